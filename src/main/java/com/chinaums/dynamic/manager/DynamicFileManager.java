/*
 * Keeps the app's private files directory as a path prefix and offers static helpers that read,
 * write, copy and delete resource files and check free space. init must run with a Context before
 * getDataFilePathPrefix returns anything but null. Reads go through readStream, which closes the
 * stream it is given. Writes go through createFile, which makes the parent folders and overwrites
 * the target. copyFile joins the two.
 */
package com.chinaums.dynamic.manager;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 资源文件管理. 所有资源位于应用私有目录(getFilesDir)下.
 */
public class DynamicFileManager implements IDynamicManager {

    /** 写入资源前要求的最小可用空间: 10M */
    private static final long MIN_FREE_SPACE = 10L * 1024 * 1024;

    /**
     * Created lazily by getInstance under the class lock, and shared by every static helper that
     * needs the prefix.
     */
    private static DynamicFileManager instance;

    private String dataFilePathPrefix;

    private DynamicFileManager() {
    }

    public synchronized static DynamicFileManager getInstance() {
        if (instance == null) {
            instance = new DynamicFileManager();
        }
        return instance;
    }

    @Override
    public void init(Context context) {
        // Set only here, so until init runs getDataFilePathPrefix returns null.
        dataFilePathPrefix = context.getFilesDir().getAbsolutePath();
    }

    @Override
    public void destroy() {
    }

    public static String getDataFilePathPrefix() {
        return getInstance().dataFilePathPrefix;
    }

    public static boolean hasEnoughSpace(String path) {
        File file = new File(path);
        // mkdirs runs first so the space is asked of an existing directory; for a path that names
        // no partition, getUsableSpace returns 0 and the check fails.
        file.mkdirs();
        return file.getUsableSpace() >= MIN_FREE_SPACE;
    }

    /**
     * Copies in 8192-byte chunks into memory until read returns -1, and closes the stream even
     * when reading throws; the whole content ends up in one array, and an empty stream gives an
     * empty array.
     */
    public static byte[] readStream(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    public static byte[] readFile(String path, String name) throws Exception {
        // A missing file makes FileInputStream throw before readStream is reached.
        return readStream(new FileInputStream(new File(path, name)));
    }

    public static String readFile2String(String fullPath) throws Exception {
        return new String(readStream(new FileInputStream(fullPath)), "UTF-8");
    }

    /**
     * 在 path 下创建(覆盖)文件 name.
     */
    public static void createFile(String path, String name, byte[] data) throws Exception {
        new File(path).mkdirs();
        FileOutputStream out = new FileOutputStream(new File(path, name));
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    /**
     * 把流写入 destPath/destName. 流不可读时返回 false.
     */
    public static boolean copyFile(InputStream in, String destPath, String destName) {
        // Any failure, in reading or in writing, is swallowed and reported as false; readStream
        // has already closed the stream by then.
        try {
            createFile(destPath, destName, readStream(in));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean copyFile(String srcPath, String srcName, String destPath, String destName) throws Exception {
        File src = new File(srcPath, srcName);
        // The && stops before a FileInputStream is opened, so a missing source gives false without
        // an exception.
        return src.exists() && copyFile(new FileInputStream(src), destPath, destName);
    }

    public static void removeFile(String path, String name) {
        // Failure shows only in the return value of delete, which is ignored, so a missing file is
        // not an error.
        new File(path, name).delete();
    }

    /**
     * 删除目录及其下所有文件.
     */
    public static void removeAllFile(String path) {
        removeAll(new File(path));
    }

    /**
     * Depth first: children are deleted before their parent, because File.delete fails on a
     * non-empty directory; listFiles is null for a plain file, which is then just deleted.
     */
    private static void removeAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                removeAll(child);
            }
        }
        file.delete();
    }
}
