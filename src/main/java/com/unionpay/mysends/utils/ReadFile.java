/*
 * Loads the bundled address.csv asset once, in the constructor, and splits its rows into province,
 * city and county lists by the length of the code in the first column. Every later lookup scans
 * those in-memory lists and links levels by code prefix: a child belongs to a parent when its code
 * starts with the parent's code. The getSample methods turn one level's names into CityItem
 * entries paired with a romanized spelling, from PinYin except for a fixed set of names with
 * hard-coded spellings. The codes returned by getProvinceCode and getCityCode are what the city-
 * and county-level methods take as arguments.
 */
package com.unionpay.mysends.utils;

import android.content.Context;

import com.opencsv.CSVReader;
import com.unionpay.mysends.model.CityItem;
import com.unionpay.mysends.model.CsvInfos;
import com.unionpay.mysends.view.sort.ContactItemInterface;
import com.unionpay.mysends.view.sort.pinyin.PinYin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReadFile {
    private final String Tag ="ReadFile";
    /**
     * Raw CSV rows, each expected to hold the code in column 0 and the name in column 1.
     */
    private List<String[]> allDatas;

    /**
     * Filled by getPCCData in file order; the getters hand out these lists themselves, so a caller
     * that changes one changes what later lookups see.
     */
    private ArrayList<CsvInfos> provinceList;
    private ArrayList<CsvInfos> citysList;
    private ArrayList<CsvInfos> countysList;

    public ReadFile(Context context){
        try {
            InputStream is = context.getAssets().open("address.csv");
            InputStreamReader isReader = new InputStreamReader(is);
            CSVReader csvreader = new CSVReader(isReader);
            // readAll loads every row into memory at once. The reader and stream are closed once
            // it has read them.
            allDatas = csvreader.readAll();
            csvreader.close();
            // Splitting runs only after readAll succeeds; if opening or reading throws, the catch
            // below only logs it, the three level lists stay null, and the lookup methods then
            // throw NullPointerException when they iterate them.
            getPCCData();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 按Code长度分为省(3)、市(6)、县(10)三级
     */
    private void getPCCData(){
        provinceList = new ArrayList<>();
        citysList = new ArrayList<>();
        countysList = new ArrayList<>();
        // Each row needs at least two columns or the indexing throws; codes of any length other
        // than 3, 6 or 10 are skipped, and no prefix check is made here, so a row's level depends
        // on its code length alone.
        for(String [] datas : allDatas) {
            CsvInfos csvInfo = new CsvInfos(datas[0], datas[1]);
            if(datas[0].length() == 3) {
                provinceList.add(csvInfo);
            }else if(datas[0].length() == 6) {
                citysList.add(csvInfo);
            }else if(datas[0].length() == 10) {
                countysList.add(csvInfo);
            }
        }
    }

    /**
     * 获取省级数据
     */
    public ArrayList<CsvInfos> getProvince(){
        L.d(Tag, "省级=="+ provinceList.toString());
        return provinceList;
    }


    /**
     * 获取市级数据
     * 以map形式 ，key=省级Code，value=市级 List
     */
    public HashMap<String, List<CsvInfos>> getCitys() {
        HashMap<String, List<CsvInfos>> citys = new HashMap<>();
        // Builds one entry per province, even when no city matches, by scanning every city for
        // each province, so the cost is provinces times cities. Example: province code "123"
        // collects cities "123001" and "123002" but not "124001".
        for (CsvInfos province : provinceList) {
            List<CsvInfos> cityList = new ArrayList<>();
            String code = province.getKey();
            for (CsvInfos city : citysList) {
                if (city.getKey().startsWith(code)) {
                    cityList.add(city);
                }
            }
            // A province code that appears twice in the file replaces its earlier entry; both
            // scans see the same cities, so the list is the same.
            citys.put(code, cityList);
        }

        return citys;
    }

    /**
     * 获取指定省级Code下的市级数据
     */
    public List<CsvInfos> getCitys(String provinceCode) {
        List<CsvInfos>  citys = new ArrayList<>();
        // The result keeps file order; because only a prefix is tested, the argument should be a
        // full three-character province code, since a shorter one also takes in cities of other
        // provinces.
        for(int i=0;i<citysList.size();i++){
            if(citysList.get(i).getKey().startsWith(provinceCode)){
                citys.add(citysList.get(i));
            }
        }

        return citys;
    }


    /**
     * Same shape as getCitys() one level down: each city code maps to the counties whose
     * ten-character codes begin with it, and cities without counties get an empty list.
     */
    public HashMap<String, List<CsvInfos>> getCountys() {
        HashMap<String, List<CsvInfos>> countyMap = new HashMap<>();
        for (CsvInfos city : citysList) {
            List<CsvInfos> countyList = new ArrayList<>();
            String code = city.getKey();
            for (CsvInfos countys : countysList) {
                String conutyCode = countys.getKey();
                if (conutyCode.startsWith(code)) {
                    countyList.add(countys);
                }
            }
            countyMap.put(code, countyList);
        }

        return countyMap;
    }


    /**
     * 获取指定市级Code下的县级数据
     */
    public List<CsvInfos> getCountys(String cityCode) {
        List<CsvInfos>  countys = new ArrayList<>();
        // Filtered by prefix only, so a code from getCityCode yields that city's counties in file
        // order.
        for(int i=0;i<countysList.size();i++){
            if(countysList.get(i).getKey().startsWith(cityCode)){
                countys.add(countysList.get(i));
            }
        }

        return countys;
    }


    public String getProvinceCode(String provinceName){
        // Substring match on the stored name: a query holding only part of a name finds the first
        // province in file order whose stored name contains it.
        for(int i=0;i< provinceList.size();i++){
            String name = provinceList.get(i).getValue();
            if(name.contains(provinceName)){
                L.i(Tag,"当前选定的省===="+ provinceList.get(i).toString());
                return provinceList.get(i).getKey();
            }
        }
        // No match yields an empty string rather than null, so callers must check for it before
        // using the result as a code.
        return "";
    }

    public String getCityCode(String cityName, String provinceCode){
        for(int i=0;i<citysList.size();i++){
            String code = citysList.get(i).getKey();
            String name = citysList.get(i).getValue();

            // The city code must start with the province code. The
            // name must match exactly.
            if(code.startsWith(provinceCode) && name.equals(cityName)) {
                L.e(Tag, "选定当前city===" + citysList.get(i).toString());
                return citysList.get(i).getKey();
            }
        }

        return "";
    }


    public String getCountyCode(String cityCode, String countyName){

        for(int i=0;i<countysList.size();i++){
            String code = countysList.get(i).getKey();
            String name = countysList.get(i).getValue();
            // The county code must start with the city code. The first hit in file order
            // wins.
            if(code.startsWith(cityCode) && name.equals(countyName)){
                L.e(Tag,"选定当前county===" + countysList.get(i).toString());
                return countysList.get(i).getKey();
            }
        }

        return "";
    }

    public List<ContactItemInterface> getSampleProvinceList(){
        List<ContactItemInterface> list = new ArrayList<>();
        // getProvince also writes the whole province list to the debug log on each call.
        List<CsvInfos> datas = getProvince();

        for(int i=0;i<datas.size();i++){
            String cityName = datas.get(i).getValue();
            // A fixed spelling replaces the PinYin converter's output for this one name; every
            // other province name goes through PinYin.getPinYin.
            if(cityName.equals("重庆")){
                list.add(new CityItem(cityName, "chongqing"));

            }else {
                list.add(new CityItem(cityName, PinYin.getPinYin(cityName)));
            }
        }

        return list;

    }

    public List<ContactItemInterface> getSampleCityList(String provinceCode){
        List<ContactItemInterface> list = new ArrayList<>();
        // Takes the province code, not its name; getProvinceCode turns a name into the code.
        List<CsvInfos> datas = getCitys(provinceCode);

        for(int i=0;i<datas.size();i++){
            String cityName = datas.get(i).getValue();
            // Same override as the province list: this one city name gets a fixed spelling, all
            // others come from PinYin.
            if(cityName.equals("重庆市")){
                list.add(new CityItem(cityName, "chongqingshi"));

            }else {
                list.add(new CityItem(cityName, PinYin.getPinYin(cityName)));
            }
        }

        return list;

    }

    public List<ContactItemInterface> getSampleCountyList(String cityCode){
        List<ContactItemInterface> list = new ArrayList<>();
        List<CsvInfos> datas = getCountys(cityCode);

        for(int i=0;i<datas.size();i++){
            String cityName = datas.get(i).getValue();
            // A fixed table of county names with set romanizations, checked in order before the
            // PinYin fallback; a name in the table never reaches the converter, so editing a
            // spelling here changes only the spelling paired with that name.
            if(cityName.equals("尉犁县")){
                list.add(new CityItem(cityName, "yulixian"));

            }else if(cityName.equals("尉氏县")){
                list.add(new CityItem(cityName, "weishixian"));

            }else if(cityName.equals("荥阳市")){
                list.add(new CityItem(cityName, "xingyangxian"));
            }else if(cityName.equals("荥经县")) {
                list.add(new CityItem(cityName, "yingjingxian"));

            }else if(cityName.equals("枞阳县")) {
                list.add(new CityItem(cityName, "zongyangxian"));
            }else if(cityName.equals("泊头市")) {
                list.add(new CityItem(cityName, "botoushi"));
            }else if(cityName.equals("蔚县")) {
                list.add(new CityItem(cityName, "yuxian"));

            }else if(cityName.equals("茄子河区")) {
                list.add(new CityItem(cityName, "qieziheshi"));

            }else if(cityName.equals("浚县")) {
                list.add(new CityItem(cityName, "xunxian"));

            }else if(cityName.equals("泌阳县")) {
                list.add(new CityItem(cityName, "biyangshi"));

            }else if(cityName.equals("曾都区")) {
                list.add(new CityItem(cityName, "cengdouqu"));

            }else if(cityName.equals("略阳县")) {
                list.add(new CityItem(cityName, "lveyangxian"));

            }else if(cityName.equals("乾县")) {
                list.add(new CityItem(cityName, "qianxian"));

            }else if(cityName.equals("犍为县")) {
                list.add(new CityItem(cityName, "qianweixian"));

            }else if(cityName.equals("召陵区")) {
                list.add(new CityItem(cityName, "shaolingqu"));

            }else if(cityName.equals("单县")) {
                list.add(new CityItem(cityName, "shanxian"));

            }else {
                list.add(new CityItem(cityName, PinYin.getPinYin(cityName)));
            }
        }

        return list;

    }


}
