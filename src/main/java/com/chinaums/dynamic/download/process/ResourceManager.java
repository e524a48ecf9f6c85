/*
 * Keeps one shared catalog of business packages in bizListPack and drives how it is loaded,
 * checked and updated. init binds a monitor service. Once that service connects, file monitoring
 * starts and the catalog is filled from the saved history record, or failing that from preload
 * data, with each package copied from assets on its own thread. update fetches a new list from the
 * server, stores its signature, URL and response, saves a fresh history record, then hands the
 * whole catalog to the async processor. prepare and refresh pass one package with its
 * dependencies, or every package, to that same processor, reporting counts and failures through
 * the multi-listener.
 */
package com.chinaums.dynamic.download.process;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.chinaums.dynamic.download.model.AbsPack;
import com.chinaums.dynamic.download.model.AdsPack;
import com.chinaums.dynamic.download.model.BasePack;
import com.chinaums.dynamic.download.model.BizListPack;
import com.chinaums.dynamic.download.model.BizPack;
import com.chinaums.dynamic.download.model.IconPack;
import com.chinaums.dynamic.download.model.SharePack;
import com.chinaums.dynamic.download.model.ShowPack;
import com.chinaums.dynamic.download.service.ResourceMonitorService;
import com.chinaums.dynamic.exception.ResourceManagerListenerUndefinedException;
import com.chinaums.dynamic.exception.ResourceNotFoundException;
import com.chinaums.dynamic.manager.DynamicDataManager;
import com.chinaums.dynamic.manager.HttpNetManager;
import com.chinaums.dynamic.manager.IDynamicManager;
import com.chinaums.dynamic.net.DefaultRequestCallback;
import com.chinaums.dynamic.net.base.IHttpRequest;
import com.chinaums.dynamic.net.base.IHttpResponse;
import com.chinaums.dynamic.net.bizlist.BizListResponse;
import com.chinaums.dynamic.util.Common;
import com.chinaums.dynamic.util.MyDynBizLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ResourceManager implements IDynamicManager {

    /**
     * Eagerly built singleton; the constructor is private, so every caller shares this one
     * catalog, processor and service reference.
     */
    private static ResourceManager instance = new ResourceManager();
    /**
     * Takes each package to check, download or refresh; outcomes reach callers only through the
     * listener passed along, never as return values.
     */
    private ResourceAsyncProcessor processor = new ResourceAsyncProcessor();
    /**
     * Assigned only in onServiceConnected and set back to null on disconnect, so it stays null
     * until binding completes, some time after init returns.
     */
    private ResourceMonitorService resourceMonitorService;
    /**
     * The one catalog instance; history, preload and server responses all fill it in place rather
     * than replacing it, which is why every lookup below simply delegates to it.
     */
    private final BizListPack bizListPack = new BizListPack();

    private ResourceManager() {
    }

    public static ResourceManager getInstance() {
        return instance;
    }

    @Override
    public void init(Context context) {
        // Only requests the binding; resources are loaded later in the connection callback, so
        // lookups made right after init can run before any data is loaded.
        initResourceMonitorService(context);
    }

    @Override
    public void destroy() {

    }

    public List<IconPack> getShowIconPacks() throws Exception {
        return this.bizListPack.getShowIconPacks();
    }

    public Map<String, List<IconPack>> getShowIconPacksWithBizGroup() throws Exception {
        return this.bizListPack.getShowIconPacksWithBizGroup();
    }

    public AdsPack getShowAdsPack() throws Exception {
        return this.bizListPack.getShowAdsPack();
    }

    public List<BasePack> getPacksByCode(String bizCode) throws Exception {
        return this.bizListPack.getPacksByCode(bizCode);
    }

    public BizPack getBizPackByCode(String bizCode) throws Exception {
        return this.bizListPack.getBizPackByCode(bizCode);
    }

    public SharePack getSharePackByCode(String bizCode) throws Exception {
        return this.bizListPack.getSharePackByCode(bizCode);
    }

    public IconPack getIconPackByCode(String bizCode) throws Exception {
        return this.bizListPack.getIconPackByCode(bizCode);
    }

    /**
     * The null check turns a missing pack into a ResourceNotFoundException; otherwise only the
     * pack's bizCode is used, so its own type plays no part in the lookup.
     */
    public BizPack getBizPackByCode(BasePack basePack) throws Exception {
        if (basePack == null) {
            throw new ResourceNotFoundException("当前对象为空.");
        }
        return this.bizListPack.getBizPackByCode(basePack.getBizCode());
    }

    /**
     * Returns the response stored by the last successful update, read back from the catalog.
     */
    public BizListResponse getBizListResponse() throws Exception {
        return this.bizListPack.getResposne();
    }

    /**
     * 检查bizCode档期的业务进行可执行状态的检查.
     */
    public void prepare(String bizCode, ResourceManagerMultiListener multiListener) throws Exception {
        // Failures here, including a blank or unknown code, are passed to
        // multiListener.sendUnableProcessError rather than thrown to the caller.
        try {
            MyDynBizLog.i("对要加载的业务进行操作。" + bizCode);
            if (Common.isBlank(bizCode)) {
                throw new ResourceNotFoundException("要加载业务的编码不存在.");
            }
            List<BasePack> basePacks = getPacksByCode(bizCode);
            if (basePacks == null || basePacks.isEmpty()) {
                throw new ResourceNotFoundException("要加载业务的编码不存在.");
            }
            // Only the first pack that is not a ShowPack is prepared, then the loop stops. For
            // packs [ShowPack, BizPack, SharePack] under one code, the BizPack is passed on and
            // the SharePack is never reached.
            for (BasePack curBasePack : basePacks) {
                if (curBasePack instanceof ShowPack) {
                    continue;
                }
                prepare(curBasePack, multiListener);
                break;
            }
        } catch (Exception e) {
            multiListener.sendUnableProcessError("对要展示的业务批量更新时失败.", e);
        }
    }

    public void prepare(BasePack basePack, ResourceManagerMultiListener multiListener) throws Exception {
        try {
            MyDynBizLog.i("对要加载的业务进行操作。");
            // The listener is checked first because every later failure is routed to it; when it
            // is null the catch block rethrows instead.
            if (multiListener == null) {
                throw new ResourceManagerListenerUndefinedException("更新业务时的监听未定义.");
            }
            if (basePack == null) {
                throw new ResourceNotFoundException("要准备的业务未定义.");
            }

            // The argument only supplies a bizCode. The pack actually processed is the first
            // non-ShowPack registered under that code, which may be a different object from the
            // one passed in.
            List<BasePack> basePacks = getPacksByCode(basePack.getBizCode());
            if (basePacks == null || basePacks.isEmpty()) {
                throw new ResourceNotFoundException("要加载业务的编码不存在.");
            }
            BasePack curBasePack = null;
            for (BasePack curBasePackTemp : basePacks) {
                if (curBasePackTemp instanceof ShowPack) {
                    continue;
                }
                curBasePack = curBasePackTemp;
                break;
            }
            // Reached when every pack registered under the code is a ShowPack.
            if (curBasePack == null) {
                throw new ResourceNotFoundException("要准备的业务未定义.");
            }
            // doInit gets the number of packs about to be queued, the main one plus its
            // dependencies. Two dependencies give doInit(3). Both a null result (no declared
            // classes) and an empty list (nothing matched) give doInit(1).
            List<BasePack> dependent = getDependent(curBasePack);
            if (dependent != null) {
                MyDynBizLog.i("要更新的业务个数为[" + dependent.size() + "]。");
                multiListener.doInit(dependent.size() + 1);
            } else {
                multiListener.doInit(1);
            }

            MyDynBizLog.i("异步开始更新。");
            // The main pack is queued before its dependencies; when each one finishes is left to
            // the processor.
            processor.process(curBasePack, multiListener);
            if (dependent != null) {
                for (BasePack tempDepenpent : dependent) {
                    processor.process(tempDepenpent, multiListener);
                }
            }
        } catch (Exception e) {
            // multiListener is null only when the very first check failed, and in that case the
            // exception goes to the caller.
            if (multiListener == null) {
                throw e;
            }
            multiListener.sendUnableProcessError("对要展示的业务批量更新时失败.", e);
        }
    }

    /**
     * 批量检查并处理更新.
     */
    public void refresh(ResourceManagerMultiListener multiListener) throws Exception {
        try {
            MyDynBizLog.i("对要显示的业务进行批量更新操作。");
            if (multiListener == null) {
                throw new ResourceManagerListenerUndefinedException("更新业务时的监听未定义.");
            }

            // The count covers every pack in the catalog, ShowPacks included, because each one is
            // passed to the processor below.
            MyDynBizLog.i("要更新的业务个数为[" + bizListPack.getBasePacks().size() + "]。");
            multiListener.doInit(bizListPack.getBasePacks().size());

            //设置业务的状态
            MyDynBizLog.i("完成对业务状态的设置。");
            // Statuses are reset before any pack is handed on, so no pack is dispatched carrying a
            // state left over from an earlier run.
            bizListPack.initPacksStatus();

            MyDynBizLog.i("异步开始更新。");
            // Uses processor.refresh rather than process, with no dependency lookup, since every
            // pack in the catalog is already included.
            for (BasePack curBasePack : bizListPack.getBasePacks()) {
                processor.refresh(curBasePack, multiListener);
            }
        } catch (Exception e) {
            if (multiListener == null) {
                throw e;
            }
            multiListener.sendUnableProcessError("对要展示的业务批量更新时失败.", e);
        }
    }

    /**
     * 对当前业务的依赖进行逐个校验
     *
     * @return true-正常 false-有不可用依赖关系。
     */
    public boolean checkDependent(BasePack packObj) throws Exception {
        try {
            // The null guard only protects the log line; getDependent then throws
            // ResourceNotFoundException for a null pack.
            MyDynBizLog.i("对编码为[" + (packObj != null ? packObj.getBizCode() : "") + "]的业务进行依赖校验。");
            List<BasePack> dependent = getDependent(packObj);
            // Having no declared dependencies, or none found in the catalog, counts as passing and
            // leads to true.
            if (dependent == null || dependent.isEmpty()) {
                MyDynBizLog.i("没有依赖的对象.");
            } else {
                // Stops at the first dependency whose check() is false. With dependencies A
                // (passes), B (fails) and C, the method returns false after B, and C is never
                // checked.
                for (BasePack basePackTemp : dependent) {
                    MyDynBizLog.d("编码为[" + packObj.getBizCode() + "]的业务依赖于编码为["
                            + basePackTemp.getBizCode() + "]的业务.");
                    if (basePackTemp.check()) {
                        MyDynBizLog.d("校验成功.");
                        continue;
                    } else {
                        MyDynBizLog.d("校验失败.");
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions are rethrown unchanged; false means only that a dependency's check
            // failed.
            throw e;
        }
        return true;
    }

    /**
     * 获得此配置项所依赖的集合.
     */
    private List<BasePack> getDependent(BasePack packObj) throws Exception {
        try {
            MyDynBizLog.i("获得编码为[" + (packObj != null ? packObj.getBizCode() : "") + "]的依赖。");
            if (packObj == null) {
                throw new ResourceNotFoundException("当前对象为空.");
            }
            // Dependencies are declared as classes, not codes, so any catalog pack that is an
            // instance of a listed class counts, whatever its bizCode.
            Class<?>[] dependentClasses = packObj.getDependentClasses();
            if (dependentClasses == null || dependentClasses.length <= 0) {
                MyDynBizLog.i("没有依赖的对象.");
                // Returns null, not an empty list, when nothing is declared; both callers test for
                // null before using the result.
                return null;
            } else {
                List<BasePack> rtn = new ArrayList<BasePack>();
                // The outer loop walks the catalog and the inner loop walks the classes, so a pack
                // is added once for each listed class it matches. The result can therefore hold
                // the same pack more than once, and that raises the count given to doInit.
                for (BasePack basePackTemp : bizListPack.getBasePacks()) {
                    for (Class<?> dependentClz : dependentClasses) {
                        if (dependentClz == null || !dependentClz.isInstance(basePackTemp)) {
                            continue;
                        }
                        // Skips the pack itself, meaning the same bizCode and the same runtime
                        // class, compared by class string. A pack of another type that shares the
                        // code still counts as a dependency.
                        if (basePackTemp.getBizCode().equals(packObj.getBizCode())
                                && basePackTemp.getClass().toString().equals(packObj.getClass().toString())) {
                            continue;
                        }
                        MyDynBizLog.d("编码为["
                                + packObj.getBizCode()
                                + "]的业务依赖于编码为["
                                + basePackTemp.getBizCode()
                                + "]的业务.");
                        rtn.add(basePackTemp);
                    }
                }
                // An empty list here means classes were declared but no catalog pack matched any
                // of them.
                return rtn;
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 执行更新操作.
     */
    public void update(Context context, IHttpRequest request,
                       final ResourceManagerListener listener) throws Exception {
        MyDynBizLog.i("执行业务列表更新操作.");
        // The listener is required up front; unlike prepare, a missing one is thrown to the
        // caller, since nothing else could report the result.
        if (listener == null) {
            throw new ResourceManagerListenerUndefinedException("全业务列表更新时的监听未定义.");
        }

        MyDynBizLog.i("开始请求.");
        // Asks for a normal timeout and has the reply parsed as BizListResponse, which onSuccess
        // then casts back.
        HttpNetManager.requestServer(context, request,
                HttpNetManager.TIMEOUT.NORMAL, BizListResponse.class, false,
                new DefaultRequestCallback() {

                    @Override
                    public void onSuccess(Context context, IHttpResponse resp) {
                        try {
                            MyDynBizLog.i("获取业务配置系统后成功返回报文进行处理.");
                            BizListResponse response = (BizListResponse) resp;
                            // The signature and URL are stored on the catalog first, so the
                            // history record built next reads them back through its getters.
                            bizListPack
                                    .setResSign(response.bizListSignature);
                            bizListPack.setResUrl(response.bizListResUrl);
                            bizListPack.setResposne(response);

                            MyDynBizLog.i("保存历史记录信息.");
                            // Saving this record lets a later start take the history branch of
                            // initResource instead of falling back to preload data.
                            DynamicDataManager
                                    .setResourceHistory(new ResourceHistory(
                                            bizListPack.getResSign(),
                                            response.curBizCodes,
                                            response.curAdsCode,
                                            bizListPack.getResUrl(),
                                            response.boxId,
                                            response.merchantCode,
                                            response.merchantName,
                                            response.terminalId));
                            MyDynBizLog.i("异步对全业务列表进行校验、下载和数据初始化操作.");
                            // The whole catalog is queued as one AbsPack; the casts only select
                            // the process overload that takes a ResourceManagerListener.
                            processor.process(
                                    (AbsPack) bizListPack,
                                    (ResourceManagerListener) listener);
                        } catch (Exception e) {
                            // Any failure while handling the reply is reported with isStop false
                            // and the catalog as the pack.
                            listener.onError(
                                    bizListPack,
                                    false,
                                    "获取业务列表失败.",
                                    e);
                        }
                    }

                    @Override
                    public void onError(Context context, String errorCode,
                                        String errorMsg, IHttpResponse resp) {
                        MyDynBizLog.e("更新业务列表异常. errorMsg=" + errorMsg
                                + " errorCode=" + errorCode);
                        // The server error carries no exception, and errorCode is only logged; the
                        // listener receives just the message.
                        listener.onError(bizListPack, false, errorMsg, null);
                    }
                });
    }

    /**
     * =============================== Get / Set
     * =======================================================
     */
    public final ResourceMonitorService getResourceMonitorService() {
        return this.resourceMonitorService;
    }

    /**
     * 初始化监控服务.
     */
    private void initResourceMonitorService(final Context context) {
        MyDynBizLog.i("进行文件监控初始化操作.");
        Intent intent = new Intent(context, ResourceMonitorService.class);
        // Android calls these methods on the main thread, so initResource, including the preload
        // copy that waits on its threads, runs there.
        ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                // Stops monitoring and clears the field, so getResourceMonitorService returns null
                // until a new connection arrives.
                resourceMonitorService.removeFileMonitor();
                resourceMonitorService = null;
            }

            @Override
            public void onServiceConnected(ComponentName arg0, IBinder arg1) {
                ResourceMonitorService.MyBinder myBinder = (ResourceMonitorService.MyBinder) arg1;
                resourceMonitorService = myBinder.getService();
                resourceMonitorService.startFileMonitor();

                // Loading is tied to the connection, so if the service never connects, init fills
                // nothing from history or preload.
                initResource(context);
            }
        };

        // BIND_AUTO_CREATE starts the service if it is not running; the connection object is not
        // kept anywhere else.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        MyDynBizLog.i("完成文件监控初始化.");
    }

    private void initResource(Context context) {
        MyDynBizLog.i("进行初始化操作.");
        // History comes first. Preload is used only when history yields false, which covers no
        // record, a failed init, or an exception.
        boolean initByResourceHistory = initResourceHistory(context);
        MyDynBizLog.i("根据历史记录初始化完成，状态为：" + initByResourceHistory);
        if (!initByResourceHistory) {
            MyDynBizLog.i("根据预装进行初始化.");
            // With a null listener the preload reports no counts and no errors; failures show up
            // only in the log.
            initResourcePreload(context, null);
        }
    }

    /**
     * 根据历史记录初始化资源.
     */
    public boolean initResourceHistory(Context context) {
        MyDynBizLog.i("从历史记录中初始化.");
        boolean rtnFlag = false;
        try {
            ResourceHistory ResourceHistory = DynamicDataManager
                    .getResourceHistory();
            if (ResourceHistory == null) {
                MyDynBizLog.d("获取的历史记录为空.");
                return rtnFlag;
            } else {
                MyDynBizLog.d("获取的历史记录不为空.");
            }
            // The catalog's own result decides the return value, so a record that exists but
            // cannot be applied still returns false.
            rtnFlag = this.bizListPack.initByResourceHistory(ResourceHistory);
        } catch (Exception e) {
            MyDynBizLog.e("根据历史记录初始化数据出错.", e);
        }
        return rtnFlag;
    }

    /**
     * 根据预装记录初始化资源.
     */
    public void initResourcePreload(Context context,
                                    ResourceManagerMultiListener multiListener) {
        MyDynBizLog.i("从预装中初始化.");
        try {
            ResourcePreload resourcePreload = DynamicDataManager
                    .getResourcePreload();
            // A missing preload and a failed init both throw into the catch, so callers learn of
            // them only through the listener or the log.
            if (resourcePreload == null) {
                MyDynBizLog.d("获取的预装为空.");
                throw new Exception("没找到预装对象");
            } else {
                MyDynBizLog.d("获取的预装记录不为空.");
            }
            boolean initByResourcePreload = this.bizListPack.initByResourcePreload(resourcePreload);
            if (!initByResourcePreload) {
                throw new Exception("根据预装记录初始化列表失败.");
            }
            if (multiListener != null) {
                // doInit receives every pack in the catalog, matching one prepareByAssets call per
                // pack below.
                multiListener.doInit(this.bizListPack.getBasePacks().size());
            }
            // Returns only after all asset copies have been joined, so the catalog's files are
            // prepared by the time this method ends.
            initCreateFileFromAssets(context, multiListener);
        } catch (Exception e) {
            MyDynBizLog.e("根据预装记录初始化数据出错.", e);
            if (multiListener != null) {
                multiListener.sendUnableProcessError("预装记录初始化数据批量更新时失败.", e);
            }
        }
    }

    /**
     * 初始化从assets文件中拷贝数据.
     */
    private void initCreateFileFromAssets(
            final Context context,
            final ResourceManagerMultiListener multiListener) {
        MyDynBizLog.d("对业务进行预装开始.");
        // One thread per pack, all started before any join, so the copies run side by side. Five
        // packs start five threads, then the method waits on each in start order; the listener
        // handed to them may be null.
        final List<Thread> threadList = new ArrayList<Thread>();
        for (final BasePack pack : this.bizListPack.getBasePacks()) {
            //对业务进行逐个初始化.
            threadList.add(new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A failure is logged for that pack alone; the other packs carry on and
                        // the method reports nothing to its caller.
                        pack.prepareByAssets(context, multiListener);
                    } catch (Exception e) {
                        MyDynBizLog.e("初始化[" + pack.getBizCode() + "]出错了", e);
                    }
                }
            }));
            //启动线程.
            threadList.get(threadList.size() - 1).start();
        }
        //等待所有线程执行完成
        for (int i = 0; i < threadList.size(); i++) {
            try {
                // If a join is interrupted, the exception is logged and the loop moves on, so that
                // thread may still be running when the method returns.
                threadList.get(i).join();
            } catch (Exception e) {
                MyDynBizLog.d("预装阻塞异常.", e);
            }
        }
        MyDynBizLog.d("对业务进行预装结束.");
    }

    /**
     * 历史记录对象
     */
    public static class ResourceHistory {

        /**
         * 业务逻辑列表文件签名.
         */
        private String bizListResSign;
        /**
         * 当前显示的业务编号列表.
         */
        private String curBizCodes;
        /**
         * 当前显示的广告编号.
         */
        private String curAdsCode;
        /**
         * 获取最新业务列表业务配置地址.
         */
        private String bizListResUrl;

        /**
         * 盒子编号信息, 获取最新列表后记录
         */
        private String boxId;
        /**
         * 商户编号.
         */
        private String merchantCode;
        /**
         * 商户名称.
         */
        private String merchantName;
        /**
         * 终端号.
         */
        private String terminalId;

        /**
         * 构造函数.
         */
        public ResourceHistory(String bizListResSign, String curBizCodes,
                               String curAdsCode, String bizListResUrl, String boxId, String merchantCode, String merchantName, String terminalId) {
            // All eight arguments are Strings, so their order matters: update passes signature,
            // current codes, ads code, URL, box id, merchant code, merchant name and terminal id,
            // in that sequence, and swapping two would still compile.
            super();
            this.bizListResSign = bizListResSign;
            this.curBizCodes = curBizCodes;
            this.curAdsCode = curAdsCode;
            this.bizListResUrl = bizListResUrl;
            this.boxId = boxId;
            this.merchantCode = merchantCode;
            this.merchantName = merchantName;
            this.terminalId = terminalId;
        }

        /**
         * @return the bizListResSign
         */
        public String getBizListResSign() {
            return bizListResSign;
        }

        /**
         * @param bizListResSign the bizListResSign to set
         */
        public void setBizListResSign(String bizListResSign) {
            this.bizListResSign = bizListResSign;
        }

        /**
         * @return the curBizCodes
         */
        public String getCurBizCodes() {
            return curBizCodes;
        }

        /**
         * @param curBizCodes the curBizCodes to set
         */
        public void setCurBizCodes(String curBizCodes) {
            this.curBizCodes = curBizCodes;
        }

        /**
         * @return the curAdsCode
         */
        public String getCurAdsCode() {
            return curAdsCode;
        }

        /**
         * @param curAdsCode the curAdsCode to set
         */
        public void setCurAdsCode(String curAdsCode) {
            this.curAdsCode = curAdsCode;
        }

        /**
         * @return the bizListResUrl
         */
        public String getBizListResUrl() {
            return bizListResUrl;
        }

        /**
         * @param bizListResUrl the bizListResUrl to set
         */
        public void setBizListResUrl(String bizListResUrl) {
            this.bizListResUrl = bizListResUrl;
        }

        public String getBoxId() {
            return boxId;
        }

        public void setBoxId(String boxId) {
            this.boxId = boxId;
        }

        public String getMerchantCode() {
            return merchantCode;
        }

        public void setMerchantCode(String merchantCode) {
            this.merchantCode = merchantCode;
        }

        public String getMerchantName() {
            return merchantName;
        }

        public void setMerchantName(String merchantName) {
            this.merchantName = merchantName;
        }

        public String getTerminalId() {
            return terminalId;
        }

        public void setTerminalId(String terminalId) {
            this.terminalId = terminalId;
        }
    }

    /**
     * Holds the data that initResourcePreload passes to bizListPack.initByResourcePreload when no
     * usable history record exists.
     */
    public static class ResourcePreload {
        /**
         * 当前显示的业务编号列表.
         */
        private String curBizCodes;
        /**
         * 当前显示的广告编号.
         */
        private String curAdsCode;
        /**
         * 业务配置列表信息.
         */
        private byte[] bizListFileData;

        public ResourcePreload(String curBizCodes,
                               String curAdsCode, byte[] bizListFileData) {
            super();
            this.curBizCodes = curBizCodes;
            this.curAdsCode = curAdsCode;
            // The array is stored as given, not copied, so later changes by whoever supplied it
            // show up here.
            this.bizListFileData = bizListFileData;
        }

        /**
         * @return the curBizCodes
         */
        public String getCurBizCodes() {
            return curBizCodes;
        }

        /**
         * @param curBizCodes the curBizCodes to set
         */
        public void setCurBizCodes(String curBizCodes) {
            this.curBizCodes = curBizCodes;
        }

        /**
         * @return the curAdsCode
         */
        public String getCurAdsCode() {
            return curAdsCode;
        }

        /**
         * @param curAdsCode the curAdsCode to set
         */
        public void setCurAdsCode(String curAdsCode) {
            this.curAdsCode = curAdsCode;
        }

        /**
         * @return the bizListFileData
         */
        public byte[] getBizListFileData() {
            // Returns the stored array itself, so a caller that writes into it changes this
            // object's data.
            return bizListFileData;
        }

        /**
         * @param bizListFileData the bizListFileData to set
         */
        public void setBizListFileData(byte[] bizListFileData) {
            this.bizListFileData = bizListFileData;
        }
    }
}
