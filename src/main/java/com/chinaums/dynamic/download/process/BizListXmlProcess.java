/*
 * Reads the bizList.xml file, converts it to JSON with org.json's XML class, and maps each bizApp
 * entry to a pack class and each bizGroup entry to a BizGroup with Gson. The public entry point
 * returns a two-element array: packs at index 0, groups at index 1. bizType picks the pack class.
 * Types 2, 7, 8 and 9 also get an IconPack built from the same entry, added just before the main
 * pack.
 */
package com.chinaums.dynamic.download.process;

import com.chinaums.dynamic.download.model.AdsPack;
import com.chinaums.dynamic.download.model.BasePack;
import com.chinaums.dynamic.download.model.BizGroup;
import com.chinaums.dynamic.download.model.ConfPack;
import com.chinaums.dynamic.download.model.IconPack;
import com.chinaums.dynamic.download.model.LocalAppPack;
import com.chinaums.dynamic.download.model.LocalBizPack;
import com.chinaums.dynamic.download.model.SharePack;
import com.chinaums.dynamic.download.model.ThirdPartyAppPack;
import com.chinaums.dynamic.download.model.ThirdPartyWebPack;
import com.chinaums.dynamic.manager.DynamicFileManager;
import com.chinaums.dynamic.util.StringUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class BizListXmlProcess {

	private static BizListXmlProcess instance;
	/**
	 * Created on first use; the object keeps no parsing state, so all work runs on arguments and
	 * locals.
	 */
	public static BizListXmlProcess getInstance() {
		if(instance == null){
			instance = new BizListXmlProcess();
		}
		return instance;
	}

	private BizListXmlProcess() {

	}

	private JSONObject XML2JsonObj(String filePath) throws Exception{
		String bizXmlStr = DynamicFileManager.readFile2String(filePath);
		// XML.toJSONObject makes an array only from repeated elements. A single bizApp or bizGroup
		// arrives as an object, and toJSONArray below wraps it in an array.
		JSONObject jsonObj = XML.toJSONObject(bizXmlStr);
		return jsonObj;
	}

	/**
	 * Returns the value if it is already an array, otherwise wraps the single object in a
	 * one-element array; getJSONObject throws if the value is neither.
	 */
	private JSONArray toJSONArray(JSONObject parent, String key) throws JSONException {
		JSONArray arr = parent.optJSONArray(key);
		if (arr == null) {
			arr = new JSONArray().put(parent.getJSONObject(key));
		}
		return arr;
	}
	
	/**
	 * 解析bizList.xml
	 * @param filePath bizList.xml文件路径
	 * @return
	 * @throws Exception
	 */
	public List<?>[] parserXMLtoBasePacksAndBizGroups(String filePath) throws Exception {
		
		JSONObject jsonObj = XML2JsonObj(filePath);
		
		// Both lists sit under the configrations root, and a missing bizApps or bizGroups node
		// makes getJSONObject throw, so nothing is returned.
		List<BasePack> allBizPacks = parserXMLtoBasePacks(toJSONArray(jsonObj.getJSONObject("configrations")
						.getJSONObject("bizApps"), "bizApp"));
		
		List<BizGroup> allBizGroups = parserXMLtoBizGroups(toJSONArray(jsonObj.getJSONObject("configrations")
				.getJSONObject("bizGroups"), "bizGroup"));
		
		// Generic arrays can't be created, so callers cast index 0 to List<BasePack> and index 1
		// to List<BizGroup>.
		return new List[]{allBizPacks, allBizGroups};
	}

	/**
	 * 解析bizList.xml中的bizApp列表 仅使用JSONObject方式解析
	 * @param bizAppsArray bizApp列表
	 * @return
	 * @throws Exception
	 */
	private List<BasePack> parserXMLtoBasePacks(JSONArray bizAppsArray) throws Exception {
		
		List<BasePack> allPacks = parserJsonArrToBasePacks(bizAppsArray);
		
		return allPacks;
	}
	
	/**
	 * 解析bizList.xml中的bizGroup列表 仅使用JSONObject方式解析
	 * @param bizGroupsArray bizGroup列表
	 * @return
	 * @throws Exception
	 */
	private List<BizGroup> parserXMLtoBizGroups(JSONArray bizGroupsArray) throws Exception {
		
		List<BizGroup> allBizGroups = parserJsonArrToBizGroups(bizGroupsArray);
		
		return allBizGroups;
	}
	
	
	/**
	 * 解析bizList.xml中的bizApp列表 - 转为BasePack对象
	 * @param jsonArr
	 * @return
	 * @throws JSONException
	 */
	private List<BasePack> parserJsonArrToBasePacks(JSONArray jsonArr) throws JSONException{
		
		List<BasePack> allPacks = new ArrayList<BasePack>();
		
		Gson gson = new Gson();
		for(int i = 0; i < jsonArr.length(); i++){
			JSONObject jsonItem = jsonArr.getJSONObject(i);
			// bizType 为字符串，决定解析成哪种包
			String bizType = jsonItem.getString("bizType");
			
			BasePack pack = null;
			// Stores bizResUrl and bizResMd5 under resUrl and resSign before Gson runs, so every
			// mapped pack reads them under those names; absent keys become empty strings.
			jsonItem.put("resUrl", jsonItem.optString("bizResUrl"));
			jsonItem.put("resSign", jsonItem.optString("bizResMd5"));
			if(bizType.equals("0")){ // 动态包
				pack = gson.fromJson(jsonItem.toString(), ConfPack.class);
			}else if(bizType.equals("1")){ //公用包
				pack = gson.fromJson(jsonItem.toString(), SharePack.class);
			}else if(bizType.equals("3")){ //广告包
				pack = gson.fromJson(jsonItem.toString(), AdsPack.class);
			}else if(bizType.equals("2")){ //原生
				pack = gson.fromJson(jsonItem.toString(), LocalBizPack.class);
				allPacks.add(getIconPack(gson, jsonItem));
			}else if(bizType.equals("7")){ //三方web
				pack = gson.fromJson(jsonItem.toString(), ThirdPartyWebPack.class);
				allPacks.add(getIconPack(gson, jsonItem));
			}else if(bizType.equals("8")){ //三方app
				pack = gson.fromJson(jsonItem.toString(), ThirdPartyAppPack.class);
                allPacks.add(getIconPack(gson, jsonItem));
			}else if(bizType.equals("9")){ //本地app
				pack = gson.fromJson(jsonItem.toString(), LocalAppPack.class);
                allPacks.add(getIconPack(gson, jsonItem));
			}
			// For a bizType outside 0–3 and 7–9, pack stays null and null is still added to the
			// list.
			allPacks.add(pack);
		}
		return allPacks;
	}

    private IconPack getIconPack(Gson gson, JSONObject jsonItem) {
        IconPack iconPack = gson.fromJson(jsonItem.toString(), IconPack.class);
        // Gson fills the icon from the whole entry, then resUrl and resSign are replaced with the
        // values under bizFileRes.android, overriding the copied bizRes values.
        JSONObject fileResJson = jsonItem.optJSONObject("bizFileRes").optJSONObject("android");
        iconPack.setResUrl(fileResJson.optString("resUrl"));
        iconPack.setResSign(fileResJson.optString("resSign"));
        return iconPack;
    }

    /**
	 * 解析bizList.xml中的bizGroup列表 - 转为BizGroup对象
	 * @param jsonArr
	 * @return
	 * @throws JSONException
	 */
	private List<BizGroup> parserJsonArrToBizGroups(JSONArray jsonArr) throws JSONException{
		
		List<BizGroup> allBizGroups = new ArrayList<BizGroup>();
		
		Gson gson = new Gson();
		for(int i = 0; i < jsonArr.length(); i++){
			JSONObject jsonItem = jsonArr.getJSONObject(i);
			String groupCode = jsonItem.getString("groupCode");
			// Entries with a blank groupCode are skipped, and a missing groupCode key makes
			// getString throw.
			if(!StringUtil.isBlank(groupCode)){
				BizGroup bizGroup = gson.fromJson(jsonItem.toString(), BizGroup.class);
				allBizGroups.add(bizGroup);
			}
		}
		return allBizGroups;
	}

}
