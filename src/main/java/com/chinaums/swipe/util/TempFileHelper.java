package com.chinaums.swipe.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Keeps the data of an IC transaction that went online in a file until the transaction is confirmed, so that a
 * transaction cut off by a crash or power loss is handed over at the next check-card.
 */
public class TempFileHelper {

	private final File file = new File(System.getProperty("java.io.tmpdir"), "xgdswipe_pending.properties");

	public boolean exists() {
		return file.exists();
	}

	public boolean delete() {
		return file.delete();
	}

	public void write(Hashtable<String, String> data) throws IOException {
		Properties p = new Properties();
		p.putAll(data);
		OutputStream out = new FileOutputStream(file);
		try {
			p.store(out, null);
		} finally {
			out.close();
		}
	}

	public Hashtable<String, String> read() throws IOException {
		Properties p = new Properties();
		InputStream in = new FileInputStream(file);
		try {
			p.load(in);
		} finally {
			in.close();
		}
		Hashtable<String, String> data = new Hashtable<String, String>();
		for (String key : p.stringPropertyNames()) {
			data.put(key, p.getProperty(key));
		}
		return data;
	}
}
