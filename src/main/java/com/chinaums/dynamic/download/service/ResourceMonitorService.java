/*
 * Bound Android service that detects changes to watched directories by comparing text snapshots:
 * addWatch stores one, and isWatching rebuilds it and compares the two. Watches are recorded only
 * after startFileMonitor, and removeFileMonitor turns recording off and drops every stored
 * snapshot. Snapshots live in a concurrent map and the flag is volatile, so these methods can be
 * called from several threads.
 */
package com.chinaums.dynamic.download.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 资源文件监控服务. 开启监控时记录目录下所有文件(路径、大小、修改时间)的快照,
 * 之后快照不变才认为资源未被改动.
 */
public class ResourceMonitorService extends Service {

    private final IBinder binder = new MyBinder();

    /** 被监控的目录到其快照 */
    private final Map<String, String> watches = new ConcurrentHashMap<String, String>();

    private volatile boolean monitoring = false;

    public class MyBinder extends Binder {
        public ResourceMonitorService getService() {
            return ResourceMonitorService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void startFileMonitor() {
        monitoring = true;
    }

    public void removeFileMonitor() {
        monitoring = false;
        watches.clear();
    }

    /**
     * Ignored while monitoring is off, so isWatching later returns false for that path.
     */
    public void addWatch(String path) {
        if (monitoring) {
            watches.put(path, snapshot(new File(path)));
        }
    }

    public void removeWatch(String path) {
        watches.remove(path);
    }

    public boolean isWatching(String path) {
        String snapshot = watches.get(path);
        // Any file added, removed, resized or re-timestamped below the path changes the string and
        // ends the match.
        return snapshot != null && snapshot.equals(snapshot(new File(path)));
    }

    private static String snapshot(File file) {
        if (!file.exists()) {
            return "";
        }
        if (file.isFile()) {
            // Example: a 120-byte file at /d/a.js gives "/d/a.js:120:" followed by its
            // modification time in milliseconds.
            return file.getPath() + ":" + file.length() + ":" + file.lastModified() + "\n";
        }
        StringBuilder sb = new StringBuilder(file.getPath()).append("/\n");
        File[] children = file.listFiles();
        if (children != null) {
            // Sorting keeps the child order, and so the whole string, stable between calls.
            Arrays.sort(children);
            for (File child : children) {
                sb.append(snapshot(child));
            }
        }
        return sb.toString();
    }
}
