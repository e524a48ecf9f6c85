// Stand-in for AndBase's AbFileHttpResponseListener: saves the response body into the file given at construction.
package com.ab.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AbFileHttpResponseListener extends AbHttpResponseListener {
	private final File file;

	public AbFileHttpResponseListener(File file) {
		this.file = file;
	}

	/** Called once the whole body is in the file. */
	public void onSuccess(int statusCode, File file) {
	}

	@Override
	Runnable readBody(final int statusCode, InputStream in, final int length, AbHttpUtil util) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buf = new byte[8192];
			int total = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				total += n;
				final int written = total;
				util.post(new Runnable() {
					@Override
					public void run() {
						onProgress(written, length);
					}
				});
			}
		} catch (IOException e) {
			out.close();
			// A partial download is not left behind as if it were the file.
			file.delete();
			throw e;
		}
		out.close();
		return new Runnable() {
			@Override
			public void run() {
				onSuccess(statusCode, file);
			}
		};
	}
}
