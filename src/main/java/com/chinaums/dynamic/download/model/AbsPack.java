/*
 * Prepares a downloadable resource in fixed stages: reuse the local copy when it still checks out,
 * otherwise fetch the archive into the original directory, verify it, unpack it into the process
 * directory, run subclass initialisation and start watching that directory. Subclasses supply the
 * path suffixes, the file name, verification and logging, while the path prefix comes from
 * DynamicFileManager. Results reach the caller's listener through onFinish or onError, and the
 * monitor watch stays removed from the moment a rebuild starts until it succeeds.
 */
package com.chinaums.dynamic.download.model;

import com.chinaums.dynamic.download.process.ResourceManager;
import com.chinaums.dynamic.download.process.ResourceManagerListener;
import com.chinaums.dynamic.download.service.ResourceMonitorService;
import com.chinaums.dynamic.exception.ResourceUnzipException;
import com.chinaums.dynamic.manager.DynamicFileManager;
import com.chinaums.dynamic.net.HttpTransporter;
import com.chinaums.dynamic.util.Common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 资源包基类. 资源文件从 resUrl 下载到原始目录, 以 resSign 校验, 解压到处理目录后由监控服务监控.
 * resUrl、resSign 由业务列表解析(Gson)填入.
 */
public abstract class AbsPack implements Resource {

    /**
     * A null or blank value makes download throw before any space check or request is made.
     */
    private String resUrl;

    private String resSign;

    /**
     * <pre>
     * 准备资源: 本地已是当前版本时直接完成, 否则下载、校验、解压、初始化并开启监控.
     * 结果通过 onFinish 或 onError 通知 listener.
     * </pre>
     */
    @Override
    public void prepare(ResourceManagerListener listener) throws Exception {
        try {
            // checkOriginalFile reads and verifies the whole archive only when check() passes;
            // both must hold to skip download and unpacking.
            if (check() && checkOriginalFile()) {
                log("本地资源可用.");
                onFinish(listener);
                return;
            }
            // Dropping the watch first makes checkIsMonitoring report false while the process
            // directory is rebuilt, and it stays false if a later stage fails, because the watch
            // is re-added only at the end.
            stopResourceMonitorWatch();
            // An archive that exists and verifies is reused; only a missing or rejected file is
            // fetched again.
            if (!checkOriginalFile()) {
                log("开始下载.");
                download(listener);
                // Re-verifies the bytes just written, so a bad download fails here instead of
                // being unpacked.
                if (!checkOriginalFile()) {
                    throw new Exception("原始文件校验失败.");
                }
            }
            // Unpacking runs even when the archive was reused, rebuilding the process directory
            // each time prepare gets past the early return.
            if (!unzip()) {
                throw new ResourceUnzipException("解压缩失败.");
            }
            initPack();
            startResourceMonitorWatch();
            onFinish(listener);
        } catch (Exception e) {
            // Errors thrown by onError are only logged, so failures inside the try block never
            // leave prepare.
            try {
                onError(e.getMessage(), e, listener);
            } catch (Exception ex) {
                log("出错处理失败:" + ex.getMessage());
            }
        }
    }

    @Override
    public void refresh(ResourceManagerListener listener) throws Exception {
        // The default refresh is a full prepare; BizPack and ShowPack override it to skip work for
        // some packs.
        prepare(listener);
    }

    @Override
    public void onError(String errorMsg, Exception exception, ResourceManagerListener listener) throws Exception {
        log("出错了:" + errorMsg);
        // Every error from this pack is reported with isStop set to true.
        listener.onError(this, true, errorMsg, exception);
    }

    @Override
    public void onFinish(ResourceManagerListener listener) throws Exception {
        listener.onUpdated(this);
    }

    @Override
    public HttpTransporter.RequestParam getRequestParam() {
        return new HttpTransporter.RequestParam(resUrl, null, null, null, HttpTransporter.RequestMethod.Get);
    }

    /**
     * 从 resUrl 下载原始文件.
     */
    private void download(final ResourceManagerListener listener) throws Exception {
        if (Common.isBlank(resUrl)) {
            throw new Exception("没有下载地址.");
        }
        // Space is checked against the shared data prefix rather than the pack's own directory.
        if (!DynamicFileManager.hasEnoughSpace(getResPathPrefix())) {
            throw new Exception("存储空间太少.");
        }
        byte[] data = new HttpTransporter().sendAndRecv(getRequestParam(),
                new HttpTransporter.ProgressUpdateInterface() {
                    @Override
                    public void onProgressUpdate(HttpTransporter.ProgressValue progressValue) {
                        onProgress("download", progressValue.progress, listener);
                    }
                });
        // A null body counts as failure, and the original file is written only when data was
        // returned.
        if (data == null) {
            throw new Exception("下载失败.");
        }
        DynamicFileManager.createFile(getResOriginalPath(), getResOriginalFileName(), data);
    }

    /**
     * 原始文件存在且签名正确时为 true.
     */
    public boolean checkOriginalFile() throws Exception {
        if (!new File(getResOriginalPath(), getResOriginalFileName()).exists()) {
            return false;
        }
        return verify(DynamicFileManager.readFile(getResOriginalPath(), getResOriginalFileName()));
    }

    /**
     * 把原始 zip 文件解压到处理目录(先清空).
     */
    protected boolean unzip() throws Exception {
        // Clearing first removes files left by an earlier version that this archive no longer
        // contains.
        DynamicFileManager.removeAllFile(getResProcessPath());
        ZipInputStream zis = new ZipInputStream(new FileInputStream(new File(getResOriginalPath(),
                getResOriginalFileName())));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File file = new File(getResProcessPath(), entry.getName());
                // Each entry must resolve inside the process directory, and the trailing separator
                // also rejects a sibling sharing the prefix: with process directory /d/p, an entry
                // resolving to /d/pack/x fails because it does not start with /d/p/. A rejected
                // entry aborts the whole unzip and leaves any files already extracted.
                if (!file.getCanonicalPath().startsWith(
                        new File(getResProcessPath()).getCanonicalPath() + File.separator)) {
                    throw new ResourceUnzipException("解压缩失败.");
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                try {
                    int len;
                    // read returns -1 at the end of the current entry, so this loop copies exactly
                    // one file.
                    while ((len = zis.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            zis.close();
        }
        return true;
    }

    /**
     * 处理目录开始被监控.
     */
    protected void startResourceMonitorWatch() {
        ResourceMonitorService service = ResourceManager.getInstance().getResourceMonitorService();
        // With no service, watches are neither added nor removed, and checkIsMonitoring returns
        // false.
        if (service != null) {
            service.addWatch(getResProcessPath());
        }
    }

    protected void stopResourceMonitorWatch() {
        ResourceMonitorService service = ResourceManager.getInstance().getResourceMonitorService();
        if (service != null) {
            service.removeWatch(getResProcessPath());
        }
    }

    /**
     * 处理目录被监控, 且自开启监控后未被改动时为 true.
     */
    protected boolean checkIsMonitoring() {
        ResourceMonitorService service = ResourceManager.getInstance().getResourceMonitorService();
        return service != null && service.isWatching(getResProcessPath());
    }

    protected String getResPathPrefix() {
        return DynamicFileManager.getDataFilePathPrefix();
    }

    public String getResOriginalPath() {
        return getResPathPrefix() + getResOriginalPathSuffix();
    }

    public String getResProcessPath() {
        return getResPathPrefix() + getResProcessPathSuffix();
    }

    public String getResUrl() {
        return resUrl;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    public String getResSign() {
        return resSign;
    }

    public void setResSign(String resSign) {
        this.resSign = resSign;
    }

    protected abstract String getResOriginalPathSuffix();

    protected abstract String getResProcessPathSuffix();

    protected abstract String getResOriginalFileName();

    /**
     * 解压后初始化数据.
     */
    protected abstract boolean initPack() throws Exception;

    /**
     * 校验原始文件内容.
     */
    protected abstract boolean verify(byte[] resBytes) throws Exception;

    protected abstract void log(String msg);
}
