/*
 * Reads the bundled area.csv asset into area entries, one per row, with the code in column 0 and
 * the name in column 1. It sorts them into three levels by code length: 3, 6 or 10 characters.
 * Each public method repeats the full parse and builds the same prefix-based parent-to-child maps,
 * then returns one level's list, so every call rereads the file. Nothing is kept between calls.
 */
package com.unionpay.mysends.utils;

import android.content.Context;

import com.opencsv.CSVReader;
import com.unionpay.mysends.model.CsvInfo;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 解析csv文件工具类
 */
public final class CsvParse {

    /**
     * 获取省份信息
     */
    public static List<CsvInfo> getProvice(Context mContext) {
        // Rows are added to these lists in file order; each map is keyed by a parent code and
        // holds that parent's children.
        ArrayList<CsvInfo> provinceList = new ArrayList<>();// 保存省级信息
        ArrayList<CsvInfo> citysList = new ArrayList<>();// 保存市级信息
        ArrayList<CsvInfo> countysList = new ArrayList<>();// 保存县级信息
        HashMap<String, List<CsvInfo>> cityMap = new HashMap<>();// 保存省级和市级映射
        HashMap<String, List<CsvInfo>> countyMap = new HashMap<>();// 保存市级和县级映射

        CSVReader reader = null;
        try {
            // If opening fails, the IOException (FileNotFoundException when the asset is absent)
            // is handled below, and reader stays null so finally closes nothing.
            InputStream is = mContext.getAssets().open("area.csv");
            // No charset is given, so bytes are decoded with the platform default, which on
            // Android is UTF-8.
            InputStreamReader isr = new InputStreamReader(is);
            reader = new CSVReader(isr);

            // readAll loads every row into memory before any classification, so a read error
            // leaves all three lists empty.
            List<String[]> list = reader.readAll();

            for (String[] strings : list) {
                // Each row needs at least two columns; a shorter row throws
                // ArrayIndexOutOfBoundsException, which the catch blocks here do not handle.
                String csvInfo_code = strings[0];

                CsvInfo csvInfo = new CsvInfo(csvInfo_code, strings[1]);
                // Levels are told apart by code length alone; a code of any other length, such as
                // 4 or 8 characters, lands in no list.
                if (csvInfo_code.length() == 3) {
                    provinceList.add(csvInfo);// 省级
                }
                if (csvInfo_code.length() == 6) {
                    citysList.add(csvInfo);// 市级
                }
                if (csvInfo_code.length() == 10) {
                    countysList.add(csvInfo);// 县级别
                }
            }

            for (CsvInfo csvInfo : provinceList) {
                List<CsvInfo> cityList = new ArrayList<>();
                String code = csvInfo.getCode();
                for (CsvInfo csvi : citysList) {
                    // Prefix matching links the levels: for province "123", city "123456" matches
                    // and "124000" does not. The cost is provinces times cities comparisons.
                    if (csvi.getCode().startsWith(code)) {// 找到省级相对应的市级
                        cityList.add(csvi);
                    }
                }
                cityMap.put(code, cityList);
            }
            for (CsvInfo csvInfo : citysList) {
                List<CsvInfo> countyList = new ArrayList<>();
                String code = csvInfo.getCode();
                for (CsvInfo csvi : countysList) {
                    // A county joins every city whose 6-character code begins its 10-character
                    // code, e.g. city "123456" takes county "1234567890".
                    if (csvi.getCode().startsWith(code)) {// 找到市级相对应的县级信息
                        countyList.add(csvi);
                    }
                }
                countyMap.put(code, countyList);
            }

            // Prints each province code and its cities' names to standard output; cityMap is a
            // HashMap, so provinces come out in no fixed order.
            for (String key : cityMap.keySet()) {
                System.out.println("\u942a\u4f77\u5524:" + key);
                for (CsvInfo bb : cityMap.get(key)) {
                    System.out.println("\u752f\ufffd:" + bb.getAreaName());
                }
            }

        } catch (FileNotFoundException e) {

            // FileNotFoundException must be caught before its superclass IOException to compile;
            // both only print the trace, and the method then returns whatever was collected.
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            // Closing in finally releases the reader whether parsing succeeded or threw; a failure
            // while closing is only printed.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Provinces in file order, or an empty list if the asset could not be read.
        return provinceList;
    }


    /**
     * 获取市级信息
     */
    public static ArrayList<CsvInfo> getCity(Context mContext) {
        // Same parse as getProvice, but the result is the list of 6-character city codes.
        ArrayList<CsvInfo> provinceList = new ArrayList<>();// 保存省级信息
        ArrayList<CsvInfo> citysList = new ArrayList<>();// 保存市级信息
        ArrayList<CsvInfo> countysList = new ArrayList<>();// 保存县级信息
        HashMap<String, List<CsvInfo>> cityMap = new HashMap<>();// 保存省级和市级映射
        HashMap<String, List<CsvInfo>> countyMap = new HashMap<>();// 保存市级和县级映射

        CSVReader reader = null;
        try {
            InputStream is = mContext.getAssets().open("area.csv");
            InputStreamReader isr = new InputStreamReader(is);
            reader = new CSVReader(isr);

            List<String[]> list = reader.readAll();

            for (String[] strings : list) {
                String csvInfo_code = strings[0];

                CsvInfo csvInfo = new CsvInfo(csvInfo_code, strings[1]);
                if (csvInfo_code.length() == 3) {
                    provinceList.add(csvInfo);// 省级
                }
                if (csvInfo_code.length() == 6) {
                    citysList.add(csvInfo);// 市级
                }
                if (csvInfo_code.length() == 10) {
                    countysList.add(csvInfo);// 县级别
                }
            }

            for (CsvInfo csvInfo : provinceList) {
                List<CsvInfo> cityList = new ArrayList<>();
                String code = csvInfo.getCode();
                for (CsvInfo csvi : citysList) {
                    if (csvi.getCode().startsWith(code)) {// 找到省级相对应的市级
                        cityList.add(csvi);
                    }
                }
                cityMap.put(code, cityList);
            }
            for (CsvInfo csvInfo : citysList) {
                List<CsvInfo> countyList = new ArrayList<>();
                String code = csvInfo.getCode();
                for (CsvInfo csvi : countysList) {
                    if (csvi.getCode().startsWith(code)) {// 找到市级相对应的县级信息
                        countyList.add(csvi);
                    }
                }
                countyMap.put(code, countyList);
            }

            for (String key : cityMap.keySet()) {
                System.out.println("\u942a\u4f77\u5524:" + key);
                for (CsvInfo bb : cityMap.get(key)) {
                    System.out.println("\u752f\ufffd:" + bb.getAreaName());
                }
            }

        } catch (FileNotFoundException e) {

            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // All cities in file order, not grouped by province; empty if reading failed.
        return citysList;
    }


    /**
     * 获取县级信息
     */
    public static ArrayList<CsvInfo> getCountys(Context mContext) {
        // Repeats the parse without the printing loop and returns only the 10-character county
        // entries.
        ArrayList<CsvInfo> provinceList = new ArrayList<>();// 保存省级信息
        ArrayList<CsvInfo> citysList = new ArrayList<>();// 保存市级信息
        ArrayList<CsvInfo> countysList = new ArrayList<>();// 保存县级信息
        HashMap<String, List<CsvInfo>> cityMap = new HashMap<>();// 保存省级和市级映射
        HashMap<String, List<CsvInfo>> countyMap = new HashMap<>();// 保存市级和县级映射

        CSVReader reader = null;
        try {
            InputStream is = mContext.getAssets().open("area.csv");
            InputStreamReader isr = new InputStreamReader(is);
            reader = new CSVReader(isr);

            List<String[]> list = reader.readAll();

            for (String[] strings : list) {
                String csvInfo_code = strings[0];

                CsvInfo csvInfo = new CsvInfo(csvInfo_code, strings[1]);
                if (csvInfo_code.length() == 3) {
                    provinceList.add(csvInfo);// 省级
                }
                if (csvInfo_code.length() == 6) {
                    citysList.add(csvInfo);// 市级
                }
                if (csvInfo_code.length() == 10) {
                    countysList.add(csvInfo);// 县级别
                }
            }

            for (CsvInfo csvInfo : provinceList) {
                List<CsvInfo> cityList = new ArrayList<>();
                String code = csvInfo.getCode();
                for (CsvInfo csvi : citysList) {
                    if (csvi.getCode().startsWith(code)) {// 找到省级相对应的市级
                        cityList.add(csvi);
                    }
                }
                cityMap.put(code, cityList);
            }
            for (CsvInfo csvInfo : citysList) {
                List<CsvInfo> countyList = new ArrayList<>();
                String code = csvInfo.getCode();
                for (CsvInfo csvi : countysList) {
                    if (csvi.getCode().startsWith(code)) {// 找到市级相对应的县级信息
                        countyList.add(csvi);
                    }
                }
                countyMap.put(code, countyList);
            }

        } catch (FileNotFoundException e) {

            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Counties in file order, or an empty list if reading failed.
        return countysList;
    }
}
