/*
 * Holds the parsed business list. initPack reads the processed XML into a list of packs and a map
 * of groups keyed by group code, then initPacksStatus marks which ad and icon packs are shown, and
 * in what order, from the codes held in resposne. Lookups by code and type scan basePacks in list
 * order and match on getBizCode. The list can be rebuilt in two ways: from a stored history
 * record, which checks the archive, unzips it and parses it, or from preload data written straight
 * to the processed file. Both paths stop resource monitoring before touching files and restart it
 * only after parsing succeeds.
 */
package com.chinaums.dynamic.download.model;

import com.chinaums.dynamic.cons.DynamicConst;
import com.chinaums.dynamic.download.process.BizListXmlProcess;
import com.chinaums.dynamic.download.process.ResourceManager;
import com.chinaums.dynamic.download.process.ResourceManagerListener;
import com.chinaums.dynamic.manager.DynamicFileManager;
import com.chinaums.dynamic.manager.DynamicSecurityManager;
import com.chinaums.dynamic.net.bizlist.BizListResponse;
import com.chinaums.dynamic.util.Common;
import com.chinaums.dynamic.util.MyDynBizLog;
import com.chinaums.dynamic.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BizListPack extends AbsPack{

	/**
	 * Last business list response. It supplies the shown ad code and the map from shown business
	 * code to display order, and it fills the history record. Both init paths create it when it is
	 * missing.
	 */
	private BizListResponse resposne;
	/**
	 * Packs parsed from the XML, replaced as a whole on each initPack. All scans skip null
	 * entries.
	 */
	private List<BasePack> basePacks;
	/**
	 * Groups keyed by group code. Groups whose code is null or blank are dropped when the map is
	 * built.
	 */
	private Map<String, BizGroup> bizGroupMap;
	
	public final List<BasePack> getBasePacks(){
		return basePacks;
	}
	
	/**
	 * 根据参数判断获取展示资源以供显示
	 * @return
	 * @throws Exception 
	 */
	public List<IconPack> getShowIconPacks() throws Exception {
		// Returns null rather than an empty list when no packs are loaded.
		// getShowIconPacksWithBizGroup passes that null on to its own caller.
		List<IconPack> iconPacks = new ArrayList<IconPack>();
		if (basePacks == null) {
			iconPacks = null;
		} else {
			BasePack iconPack;
			// Only IconPack entries whose show flag was set by initPacksStatus are kept.
			for (BasePack basePack : basePacks) {
				if (basePack != null && basePack instanceof IconPack) {
					iconPack = (IconPack) basePack;
					if (((IconPack) iconPack).isShow()) {
						iconPacks.add((IconPack) iconPack);
					}
				}
			}
			
			// 排序..
			Collections.sort(iconPacks, new Comparator<IconPack> (){
				@Override
				public int compare(IconPack lhs, IconPack rhs) {
					// Sorts in ascending showIndex order, using only the sign of the difference.
					// For example, indexes 3, 1 and 2 come out as 1, 2, 3.
					int value = lhs.getShowIndex() - rhs.getShowIndex();
					return value > 0 ? 1 : (value < 0 ? -1 : 0);
				}
			});
		}
		return iconPacks;
	}
	
	/**
	 * Puts the sorted shown icons into buckets by group code, keeping the sort order within each
	 * group. Icons with no group code or an unknown group code are logged and dropped, and groups
	 * left empty are removed. Returns null when no packs are loaded or no groups exist.
	 */
	public Map<String, List<IconPack>> getShowIconPacksWithBizGroup() throws Exception {
		List<IconPack> iconPacks = getShowIconPacks();
		Map<String, List<IconPack>> iconPackMap;
		if (iconPacks == null) {
			iconPackMap = null;
		} else {
			// Starts with one empty list per parsed group, so an icon can only be placed if its
			// group code came from the XML.
			iconPackMap = createBizGroupsWithIconPack();
			if (iconPackMap == null || iconPackMap.isEmpty()) {
				MyDynBizLog.d("没有分组信息，所以返回要展示的icon时，返回空。");
				iconPackMap = null;
			} else {
				for (IconPack iconPack : iconPacks) {
					if (iconPack.getBizGroupCode() == null || !iconPackMap.containsKey(iconPack.getBizGroupCode())) {
						MyDynBizLog.e("怎么iconPack[bizcode]=" + iconPack.getBizCode() + "的group不在列表中。");
						continue;
					}
					iconPackMap.get(iconPack.getBizGroupCode()).add(iconPack);
				}
				
				// Entries are removed through the iterator so that the map can shrink while it is
				// being walked.
				Iterator<Map.Entry<String, List<IconPack>>> iter = iconPackMap.entrySet().iterator();
				Map.Entry<String, List<IconPack>> entry;
				while (iter.hasNext()) {
					entry = iter.next();
					if (entry.getValue() == null || entry.getValue().isEmpty()) {
						MyDynBizLog.d("移除空的分组[" + entry.getKey() + "]。");
						iter.remove();
					}
				}
			}
		}
		return iconPackMap;
	}
	
	/**
	 * 获取要展示的广告package
	 * @return
	 * @throws Exception 
	 */
	public AdsPack getShowAdsPack() throws Exception {
		// Returns the first AdsPack in list order whose show flag is set, or null when there is
		// none.
		AdsPack adsPack = null;
		for (BasePack basePack : basePacks) {
			if (basePack == null || !(basePack instanceof AdsPack)) {
				continue;
			}
			adsPack = (AdsPack) basePack;
			if (adsPack.isShow()) {
				break;
			} else {
				adsPack = null;
			}
		}
		return adsPack;
	}
	
	/**
	 * 根据code获取所有的package
	 * @param code
	 * @return
	 * @throws Exception 
	 */
	public List<BasePack> getPacksByCode(String code) throws Exception {
		// Every entry is a BasePack, so this matches all packs with the code regardless of
		// subtype. Returns an empty list, not null, when nothing matches.
		return getArrayByClassTypeAndCode(BasePack.class, code);
	}
	
	public BizPack getBizPackByCode(String code) throws Exception {
		return (BizPack)getByClassTypeAndCode(BizPack.class, code);
	}
	
	public SharePack getSharePackByCode(String code) throws Exception {
		return (SharePack)getByClassTypeAndCode(SharePack.class, code);
	}
	
	public IconPack getIconPackByCode(String code) throws Exception {
		return (IconPack)getByClassTypeAndCode(IconPack.class, code);
	}
	
	/**
	 * Returns the first pack that is an instance of classType and has this biz code, or null. The
	 * code argument must be non-null because equals is called on it.
	 */
	private BasePack getByClassTypeAndCode(Class<?> classType, String code) throws Exception {
		BasePack basePack = null;
		for (BasePack pack : basePacks) {
			if (pack != null && classType.isInstance(pack) && code.equals(pack.getBizCode())) {
				basePack = pack;
				break;
			}
		}
		return basePack;
	}
	
	private List<BasePack> getArrayByClassTypeAndCode(Class<?> classType, String code) throws Exception {
		List<BasePack> targetBasePacks = new ArrayList<BasePack>();
		for (BasePack pack : basePacks) {
			if (pack != null && classType.isInstance(pack) && code.equals(pack.getBizCode())) {
				targetBasePacks.add(pack);
			}
		}
		return targetBasePacks;
	}
	
	// 获取历史记录
	public ResourceManager.ResourceHistory getResourceHistory() {
		// The sign and URL come from the base pack. Each field taken from resposne falls back to
		// an empty string when no response is set.
		return new ResourceManager.ResourceHistory(getResSign(), (
				resposne != null ? resposne.curBizCodes : ""), (
				resposne != null ? resposne.curAdsCode : ""), getResUrl(), (
				resposne != null ? resposne.boxId : ""), (
				resposne != null ? resposne.merchantCode : ""), (
				resposne != null ? resposne.merchantName : ""), (
				resposne != null ? resposne.terminalId : ""));
	}
	
	// 使用历史记录进行初始化..
	public boolean initByResourceHistory(ResourceManager.ResourceHistory resourcehistory) {
		// Restores the URL, sign and shown codes from the history, then checks the stored archive,
		// unzips it and parses it, each step running only if the one before succeeded. Monitoring
		// restarts only on full success, so any failure leaves it stopped. Exceptions are logged
		// and reported as false.
		boolean result = false;
		try {
			if (resourcehistory != null) {
				log ("根据历史记录初始化.");
				setResUrl( resourcehistory.getBizListResUrl());
				setResSign(resourcehistory.getBizListResSign());
				// Only the ad code and biz codes are copied into the response. Its other fields
				// keep whatever they already held.
				if (resposne == null) {
					resposne = new BizListResponse();
				}
				resposne.curAdsCode = resourcehistory.getCurAdsCode();
				resposne.curBizCodes = resourcehistory.getCurBizCodes();
				log ("根据预装完成对象初始化操作，进行停止监控操作.");
				stopResourceMonitorWatch();
				log ("完成停止监控操作，开始校验原始文件.");
				if (!checkOriginalFile()) {
					log ("对文件进行校验后发现出错了。");
				} else {
					log ("原始文件校验成功。");
					if (!unzip()) {
						log ("对文件进行解压缩后出错。");
					} else {
						log ("文件解压缩成功.");
						if (!initPack()) {
							log ("数据初始化失败。");
						} else {
							log ("初始化数据成功");
							startResourceMonitorWatch();
							log ("开启监控成功。根据历史记录初始化业务完成.");
							result = true;
						}
					}
				}
			}
		} catch (Exception ex) {
			log(ex.getMessage());
			MyDynBizLog.e("根据历史记录初始化业务列表失败", ex);
		}
		return result;
	}
	
	// 使用预装记录进行初始化..
	public boolean initByResourcePreload(ResourceManager.ResourcePreload resourcepreload) throws Exception {
		// Unlike the history path, this clears the URL and sign, wipes the biz data folder and
		// writes the preload's list data directly as the processed XML, with no archive check or
		// unzip. Exceptions are logged and then rethrown. A null preload returns false.
		boolean result = false;
		if (resourcepreload != null) {
			try {
				log ("根据预装初始化.");
				// 设置远程地址为空
				setResUrl(null);
				setResSign(null);
				// 设置上一次请求的记录
				if (resposne == null) {
					resposne = new BizListResponse();
				}
				resposne.curAdsCode = resourcepreload.getCurAdsCode();
				resposne.curBizCodes = resourcepreload.getCurBizCodes();
				log ("根据预装完成对象初始化操作，进行停止监控操作.");
				// 停止监控。
				stopResourceMonitorWatch();
				log ("完成停止监控操作，开始清空所有文件.");
				// 移除所有文件
				DynamicFileManager.removeAllFile(DynamicFileManager.getDataFilePathPrefix() 
	                    + File.separator + "/biz");
				log ("完成清空所有文件操作，开始创建列表的预装文件.");
				// 使用预装内的文件创建新文件
				DynamicFileManager.createFile(getResProcessPath(), getResProcessFileName(),
						resourcepreload.getBizListFileData());
				log ("完成业务列表文件创建.开始初始化数据.");
				// 重新初始化
				if (!initPack()) {
					log ("数据初始化失败。");
				} else {
					log ("初始化数据成功.开始开启监控.");
					// 开启监控
					startResourceMonitorWatch();
					log ("开启监控成功。");
					result = true;
				}
			} catch (Exception ex) {
				log(ex.getMessage());
				throw ex;
			}
		}
		return result;
	}
	
	@Override
	public boolean initPack() throws Exception {
		// The parser returns two lists: packs at index 0 and groups at index 1. The casts below
		// depend on that order. The method always returns true, because parse failures surface as
		// exceptions.
		List<?>[] results = BizListXmlProcess.getInstance().parserXMLtoBasePacksAndBizGroups(
				getResProcessPath() + File.separator + getResProcessFileName());
		basePacks = (List<BasePack>) results[0];
		bizGroupMap = convertBizGroups2Map((List<BizGroup>)results[1]);
		// 初始化显示以及隐藏数据..
		initPacksStatus();
		return true;
	}
	
	/**
	 * The ad whose code equals curAdsCode gets index 0. An icon whose code is in the shown map
	 * gets the mapped index, so a map of {A: 2} gives IconPack A index 2. Any other ShowPack is
	 * hidden with index Integer.MAX_VALUE. Packs of other types are left unchanged.
	 */
	public void initPacksStatus() throws Exception {
		Map<String, Integer> showBizCode = resposne.getCurBizCodes();
		for (BasePack basePack : basePacks) {
			if (basePack instanceof AdsPack && Common.hasValue(resposne.curAdsCode) 
					&& resposne.curAdsCode.equals(basePack.getBizCode())) {
				((AdsPack) basePack).setShow(true);
				((AdsPack) basePack).setShowIndex(0);
			} else if (basePack instanceof IconPack && showBizCode.containsKey(basePack.getBizCode())) {
				((IconPack) basePack).setShow(true);
				((IconPack) basePack).setShowIndex(showBizCode.get(basePack.getBizCode()));
			} else if (basePack instanceof ShowPack) {
				((ShowPack) basePack).setShow(false);
				((ShowPack) basePack).setShowIndex(Integer.MAX_VALUE);
			}
		}
	}
	
	@Override
	protected String getResOriginalPathSuffix() {
		return DynamicConst.DynamicDownloadConf.BIZ_LIST_ORIGINAL_FOLDER ;
	}
	
	@Override
	protected String getResProcessPathSuffix() {
		return DynamicConst.DynamicDownloadConf.BIZ_LIST_PROCESS_FOLDER ;
	}
	
	@Override
	protected String getResOriginalFileName() {
		return "MonitorBizList.zip";
	}
	
	/**
	 * Name of the parsed list file, shared by initPack and the preload path.
	 */
	private String getResProcessFileName() {
		return "MonitorBizList.xml";
	}
	
	@Override
	protected void log(String message) {
		MyDynBizLog.d( getClass().toString() + " [全业务列表] " + message);
	}

	@Override
	public void onProgress(String message, int progress, ResourceManagerListener listener) {
		listener.onProgress(this, message, progress);
	}

	public BizListResponse getResposne() {
		return resposne;
	}

	public void setResposne(BizListResponse resposne) {
		this.resposne = resposne;
	}

	@Override
	protected boolean verify(byte[] oringinal) throws Exception {
		// Checks the raw archive bytes against the stored resource sign.
		return DynamicSecurityManager.getInstance().verify(oringinal , getResSign());
	}

	@Override
	public boolean check() throws Exception {
		// Starts as true and is combined only with the monitoring check, so it ends up equal to
		// checkIsMonitoring().
		boolean result = true;
		log ("开始校验.");
		result &= checkIsMonitoring();
		if (!result) {
			log ("监控校验失败。");
		} else {
			log ("校验成功。");
		}
		return result;
	}
	
	private Map<String, BizGroup> convertBizGroups2Map(List<BizGroup> bizGroups) {
		// A later group with a duplicate code overwrites an earlier one. A null or empty list
		// gives an empty map, never null.
		Map<String, BizGroup> bizGroupMap = new ConcurrentHashMap<String, BizGroup>();
		if (bizGroups != null && !bizGroups.isEmpty()) {
			for (BizGroup group : bizGroups) {
				if (group != null && !StringUtil.isBlank(group.getGroupCode())) {
					bizGroupMap.put(group.getGroupCode(), group);
				}
			}
		}
		return bizGroupMap;
	}
	
	private Map<String, List<IconPack>> createBizGroupsWithIconPack() {
		MyDynBizLog.d("创建临时的分组map开始。");
		// Keys mirror bizGroupMap, and each value is a fresh list for the caller to fill. Returns
		// an empty map, not null, when no groups are loaded.
		Map<String, List<IconPack>> iconPackMap = new ConcurrentHashMap<String, List<IconPack>>();
		if (bizGroupMap != null && !bizGroupMap.isEmpty()) {
			MyDynBizLog.d("bizGroupMap不为空，开始遍历创建。");
			Iterator<Map.Entry<String, BizGroup>> iter = bizGroupMap.entrySet().iterator();
			Map.Entry<String, BizGroup> entry;
			while (iter.hasNext()) {
				entry = iter.next();
				MyDynBizLog.d("[key]=" + entry.getKey());
				iconPackMap.put(entry.getKey(), new ArrayList<IconPack>());
			}
			MyDynBizLog.d("创建临时的分组map完成.");
		} else {
			MyDynBizLog.d("bizGroupMap为空，开始返回。");
		}
		return iconPackMap;
	}
}
