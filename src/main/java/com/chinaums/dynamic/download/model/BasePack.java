/*
 * Base for business resource packs: it holds the business code, name, status, params, group and
 * forced-update status, and derives file paths and names from the code. prepareByAssets installs a
 * pack from the bundled preload assets in a fixed order: stop monitoring, check space, copy,
 * verify, unzip, then restart monitoring and report success. Error, finish and asset-preparation
 * results all flow into changedShowState, which subclasses implement to keep the displayed state
 * in sync. check accepts a pack only if it is being monitored and its dependents pass
 * ResourceManager's check.
 */
package com.chinaums.dynamic.download.model;

import android.content.Context;

import com.chinaums.dynamic.cons.DynamicBizShowState;
import com.chinaums.dynamic.cons.DynamicConst;
import com.chinaums.dynamic.download.process.ResourceManager;
import com.chinaums.dynamic.download.process.ResourceManagerListener;
import com.chinaums.dynamic.exception.ResourceNotFoundException;
import com.chinaums.dynamic.exception.StorageSpaceLowException;
import com.chinaums.dynamic.manager.DynamicFileManager;
import com.chinaums.dynamic.util.Common;
import com.chinaums.dynamic.util.MyDynBizLog;
import com.chinaums.dynamic.util.MyMessageDigest;

import java.io.File;

public abstract class BasePack extends AbsPack {

    private String bizCode;

    private String bizName;

    private String bizStatus;
    // 资源提示信息
    private String bizTip;
    private String bizParams;
    private String bizGroupCode;

    private String mustUpdateStatus;

    /**
     * Stays UNKNOWN until changedShowState or setShowState changes it.
     */
    private DynamicBizShowState showState = DynamicBizShowState.UNKNOWN;

    /**
     * <pre>
     * 出错时将显示状态置为失败.
     * </pre>
     *
     * @param errorMsg
     * @param exception
     * @param listener
     * @see com.chinaums.dynamic.download.model.AbsPack#onError(java.lang.String, java.lang.Exception, com.chinaums.dynamic.download.process.ResourceManagerListener)
     */
    @Override
    public void onError(String errorMsg, Exception exception, ResourceManagerListener listener) throws Exception {
        // The parent's error handling runs before the state change, so if it throws, the show
        // state is not set to failed.
        super.onError(errorMsg, exception, listener);
        changedShowState(false);
    }

    /**
     * <pre>
     * 完成时将显示状态置为成功.
     * </pre>
     * 
     * @see com.chinaums.dynamic.download.model.AbsPack#onFinish(com.chinaums.dynamic.download.process.ResourceManagerListener)
     */
    @Override
    public void onFinish(ResourceManagerListener listener) throws Exception {
        super.onFinish(listener);
        changedShowState(true);
    }

    /**
     * <pre>
     * 根据assets中的预装文件进行处理.
     * </pre>
     *
     * @param context
     * @param listener
     * @throws Exception
     */
    public void prepareByAssets(Context context, ResourceManagerListener listener)
            throws Exception {
        try {
            log("根据预装进行处理.开始停止监控。");

            // Monitoring is stopped before files are overwritten; it is restarted only on the
            // success path, so after a failure it stays stopped.
            stopResourceMonitorWatch();

            log("完成停止监控处理.判断空间是否足够。");

            if (!DynamicFileManager.hasEnoughSpace(getResPathPrefix())) {
                throw new StorageSpaceLowException("存储空间太少.");
            }

            log("存储空间足够。开始创建原始文件.");

            // The asset is read from preload/<bizCode>.dl, for example preload/A01.dl, and copied
            // under the same name into the original-resource path.
            boolean copyFileFlag = DynamicFileManager.copyFile(
                    context.getAssets().open("preload" + "/" + this.getResOriginalFileName()),
                    getResOriginalPath(), this.getResOriginalFileName());
            log("复制文件完成，标识为" + copyFileFlag);

            if (!copyFileFlag) {
                throw new ResourceNotFoundException("无文件或文件不可用.");
            }

            log("创建原始文件成功.开始原始文件校验.");

            // Verification runs before unzip so that a corrupt or mismatched file is never
            // extracted.
            if (!checkOriginalFile()) {
                throw new Exception("原始文件校验失败.");
            }

            log("原始文件校验成功.");

            if (!unzip()) {
                throw new Exception("解压缩失败.");
            }

            log("解压缩成功.");

            startResourceMonitorWatch();

            // Success is only marked after every step has passed; listener.onUpdated follows, and
            // only if a listener was given.
            changedShowState(true);

            if (listener != null) {
                listener.onUpdated(this);
            }

        } catch (Exception e) {
            log("出错了:" + e.getMessage());

            // App and third-party web packs are still shown as normal after a failure; every other
            // pack type is marked failed.
            if (this instanceof AppPack || this instanceof ThirdPartyWebPack) {
                log("忽略了类型为AppPack和ThirdPartyWebPack的错误，设置显示状态为正常");
                changedShowState(true);
            } else {
                changedShowState(false);
            }

            if (listener != null) {
                // The true flag is passed on every failure from this asset-based path.
                listener.onError(this, true, e.getMessage(), e);
            }
        }
    }

    /**
     * 
     * <pre>
     * 重写log，便于知道来源和过程.
     * </pre>
     * 
     * @param msg
     * @see com.chinaums.dynamic.download.model.AbsPack#log(java.lang.String)
     */
    @Override
    protected void log(String msg) {
        // Each line is prefixed with the runtime class and "[name(code)]" so logs from different
        // packs can be told apart.
        MyDynBizLog.d(this.getClass().toString() + " [" + getBizName() + "(" + getBizCode() + ")] "
                + msg);
    }

    @Override
    public void onProgress(String phase, int value, ResourceManagerListener listener) {
        // Unlike prepareByAssets, there is no null check here: the listener must be non-null.
        listener.onProgress(this, phase, value);
    }

    @Override
    protected boolean verify(byte[] resBytes) throws Exception {
        // The digest of the bytes is compared with getResSign() ignoring case, so upper- and
        // lower-case hex signatures both match.
        String sign = MyMessageDigest.encode(resBytes);
        return sign.equalsIgnoreCase(getResSign());
    }

    @Override
    protected String getResOriginalPathSuffix() {
        // Each business code gets its own folder, for example <original folder>/A01 for code A01;
        // the processed path below follows the same pattern.
        return DynamicConst.DynamicDownloadConf.BIZ_ORIGINAL_RES_FILE_FOLDER + File.separator
                + this.getBizCode();
    }

    @Override
    protected String getResProcessPathSuffix() {
        return DynamicConst.DynamicDownloadConf.BIZ_PROCESS_RES_FILE_FOLDER + File.separator
                + this.getBizCode();
    }

    @Override
    protected String getResOriginalFileName() {
        // 后缀名使用统一的.dl格式.
        return this.getBizCode() + ".dl";
    }

    /**
     * <pre>
     * 校验, 仅校验被监控, 依赖文件.
     * </pre>
     *
     * @return
     * @throws Exception
     * @see com.chinaums.dynamic.download.model.AbsPack#check()
     */
    @Override
    public boolean check() throws Exception {

        log("开始校验.");

        // Monitoring is checked first and returns early, so the dependency check runs only for
        // monitored packs.
        if (!checkIsMonitoring()) {
            log("监控校验失败。");
            return false;
        } else {
            log("监控校验成功。");
        }

        // 依赖文件校验。
        if (!ResourceManager.getInstance().checkDependent(this)) {
            log("依赖文件校验失败。");
            return false;
        }

        return true;
    }

    public String getBizCode() {
        return bizCode;
    }

    public void setBizCode(String bizCode) {
        this.bizCode = bizCode;
    }

    public String getBizName() {
        return bizName;
    }

    public void setBizName(String bizName) {
        this.bizName = bizName;
    }

    public String getBizStatus() {
        return bizStatus;
    }

    public void setBizStatus(String bizStatus) {
        this.bizStatus = bizStatus;
    }

    public String getBizTip() {
        return bizTip;
    }

    public void setBizTip(String bizTip) {
        this.bizTip = bizTip;
    }

    public String getBizParams() {
        return bizParams;
    }

    public void setBizParams(String bizParams) {
        this.bizParams = bizParams;
    }

    public String getBizGroupCode() {
        return bizGroupCode;
    }

    public void setBizGroupCode(String bizGroupCode) {
        this.bizGroupCode = bizGroupCode;
    }

    public String getMustUpdateStatus() {
        return mustUpdateStatus;
    }

    public void setMustUpdateStatus(String mustUpdateStatus) {
        this.mustUpdateStatus = mustUpdateStatus;
    }

    public DynamicBizShowState getShowState() {
        return showState;
    }

    public void setShowState(DynamicBizShowState showState) {
        this.showState = showState;
    }

    /**
     * <pre>
     * 是否强制升级. 1.升级状态不为空。 2.升级状态不是"00"。
     * </pre>
     * 
     * @return
     */
    public boolean isMustUpdate() {
        // A blank status gives false, "00" gives false, and any other value, such as "01", gives
        // true.
        return !Common.isBlank(getMustUpdateStatus()) && !"00".equals(getMustUpdateStatus());
    }

    /**
     * <pre>
     * 
     * 同步影响界面显示的数据.
     * 
     * </pre>
     */
    protected abstract void changedShowState(boolean isSuccess) throws Exception;

    /**
     * 
     * <pre>
     * 获取依赖的类.
     * </pre>
     * 
     * @return
     * @throws Exception
     */
    public abstract Class<?>[] getDependentClasses() throws Exception;

    /**
     * 
     * <pre>
     * native调用动态应用的地址.
     * </pre>
     * 
     * @param param 传入到动态应用的参数
     * @return
     */
    public abstract String getOpenUrl(String param);

}
