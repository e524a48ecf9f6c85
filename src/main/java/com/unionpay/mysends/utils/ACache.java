/*
 * Stores string values in files with an expiry time, one file per key under an ACache folder in
 * the app cache directory. get lazily creates one shared instance. put writes the deadline and
 * value; getAsString reads them back and deletes an entry that has expired or has no separator.
 * put and getAsString lock the instance, so one call's file access finishes before the next
 * begins.
 */
package com.unionpay.mysends.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 带有效期的文件缓存：每个key一个文件（在应用缓存目录ACache下），
 * 文件内容为"到期时间毫秒数\n值"，过期后读取返回null并删除文件
 */
public class ACache {

    private static ACache instance;

    private File dir;

    private ACache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    /**
     * The first caller's context decides the directory. Later calls ignore their context and
     * return the same instance.
     */
    public static synchronized ACache get(Context context) {
        if (instance == null) {
            instance = new ACache(new File(context.getCacheDir(), "ACache"));
        }
        return instance;
    }

    /**
     * @param saveTime 有效期，单位秒
     */
    public synchronized void put(String key, String value, int saveTime) {
        // The multiplication is done in long, so 86400 seconds adds 86 400 000 ms without int
        // overflow.
        long deadline = System.currentTimeMillis() + saveTime * 1000L;
        OutputStream out = null;
        try {
            // FileOutputStream truncates the file, so a new put replaces both the old deadline and
            // the old value. An IOException is only printed, and the caller is not told.
            out = new FileOutputStream(file(key));
            out.write((deadline + "\n" + value).getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    public void put(String key, int value, int saveTime) {
        put(key, String.valueOf(value), saveTime);
    }

    /**
     * @return 缓存的值，没有或已过期时为null
     */
    public synchronized String getAsString(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(f);
            byte[] data = new byte[(int) f.length()];
            int read = 0;
            // read may return fewer bytes than asked for, so the loop repeats until the array is
            // full or the stream ends.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            String content = new String(data, 0, read, "UTF-8");
            int split = content.indexOf('\n');
            // An entry expires only when now is strictly later than the deadline. For example,
            // content "5000\nabc" has a deadline of 5000 ms and is deleted, because the current
            // time is far larger.
            if (split < 0 || System.currentTimeMillis() > Long.parseLong(content.substring(0, split))) {
                // The stream is closed and nulled before delete, so the file is released first and
                // finally does not close it a second time.
                close(in);
                in = null;
                f.delete();
                return null;
            }
            return content.substring(split + 1);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    private File file(String key) {
        // Keys map to file names by String.hashCode, so keys with equal hash codes share one
        // entry.
        return new File(dir, String.valueOf(key.hashCode()));
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
