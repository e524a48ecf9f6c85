/*
 * Reads the same address.csv asset as ReadFile and splits its rows into province, city and county
 * lists of CsvInfo by code length 3, 6 or 10, building them once in the constructor. Lookups scan
 * those lists and link levels by code prefix, and the two map builders return each parent code
 * mapped to its children. Unlike the ReadFile lookups, the province and city searches here test
 * whether the caller's text contains a stored name, and the city search applies no province
 * filter.
 */
package com.unionpay.mysends.utils;

import android.content.Context;

import com.opencsv.CSVReader;
import com.unionpay.mysends.model.CsvInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WRFile {

    private List<String[]> datas;

    private ArrayList<CsvInfo> provinceList;
    private ArrayList<CsvInfo> citysList;
    private ArrayList<CsvInfo> countysList;

    public WRFile(Context context){
        readFile(context);
    }

    private void readFile(Context context){
        CSVReader csvreader = null;
        try {
            InputStream is = context.getAssets().open("address.csv");
            InputStreamReader isReader = new InputStreamReader(is);
            csvreader = new CSVReader(isReader);
            datas = csvreader.readAll();
            getPCC();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            // Closing in finally releases the reader whether reading succeeds or fails; a failed
            // open leaves csvreader null and the level lists unbuilt.
            if(csvreader != null){
                try {
                    csvreader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 按Code长度分为省(3)、市(6)、县(10)三级
     */
    private void getPCC(){
        provinceList = new ArrayList<>();
        citysList = new ArrayList<>();
        countysList = new ArrayList<>();
        for(String [] strs : datas) {
            CsvInfo csvInfo = new CsvInfo(strs[0], strs[1]);
            if(strs[0].length() == 3) {
                provinceList.add(csvInfo);
            }else if(strs[0].length() == 6) {
                citysList.add(csvInfo);
            }else if(strs[0].length() == 10) {
                countysList.add(csvInfo);
            }
        }
    }

    /**
     * Returns the internal list itself, so changes by a caller affect later lookups.
     */
    public ArrayList<CsvInfo> getprovinces(){
        return provinceList;
    }

    public HashMap<String, List<CsvInfo>> getCitys() {
        HashMap<String, List<CsvInfo>> cityMap = new HashMap<>();
        for (CsvInfo province : provinceList) {
            List<CsvInfo> cityList = new ArrayList<>();
            String code = province.getCode();
            for (CsvInfo city : citysList) {
                if (city.getCode().startsWith(code)) {
                    cityList.add(city);
                }
            }
            cityMap.put(code, cityList);
            // Logs the whole map after each province is added, so the output grows with every
            // pass.
            L.i("WRFile", "city ****************"+ cityMap.toString());
        }

        return cityMap;
    }


    public HashMap<String, List<CsvInfo>> getCountys() {
        HashMap<String, List<CsvInfo>> countyMap = new HashMap<>();
        for (CsvInfo city : citysList) {
            List<CsvInfo> countyList = new ArrayList<>();
            String code = city.getCode();
            for (CsvInfo countys : countysList) {
                String conutyCode = countys.getCode();
                if (conutyCode.startsWith(code)) {
                    countyList.add(countys);
                }
            }
            countyMap.put(code, countyList);
            L.i("WRFile", "county ========="+ countyMap.toString());
        }

        return countyMap;
    }


    public CsvInfo getprovinceInfo(String province){
        for(int i=0;i< provinceList.size();i++){
            String counrtyName = provinceList.get(i).getAreaName();
            // Tests whether the query contains the stored name, so a longer input that includes a
            // province name still matches; the first province in file order whose name appears
            // wins.
            if(province.contains(counrtyName)){
                return provinceList.get(i);
            }
        }

        // Returns null, not an empty code, when no province name appears in the input.
        return null;
    }


    public String getCityCode(String city){

        for(int i=0;i<citysList.size();i++){
            String cityName = citysList.get(i).getAreaName();

            // Searches all cities and returns the first one in file order whose name occurs in the
            // input, so a name shared by cities in two provinces resolves to the earlier row.
            if(city.contains(cityName)){
                return citysList.get(i).getCode();
            }
        }

        return "";
    }


    public String getCountyCode(String cityCode, String county){

        L.i("lg","citysList === "+ citysList.toString());
        for(int i=0;i<countysList.size();i++){
            String countyName = countysList.get(i).getAreaName();
            // Exact name match among the counties of the given city. The first row in file
            // order wins.
            if(countysList.get(i).getCode().startsWith(cityCode) && countyName.equals(county)){
                return countysList.get(i).getCode();
            }
        }

        return "";
    }

}
