package com.chinaums.mpos;

import android.graphics.ImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

/**
 * The host's image decoder: Robolectric's own reads no file descriptor under SDK 35 (ImageView.setImageURI on a
 * file), so the file is handed on to it as a stream.
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false)
public class ShadowFileImageDecoder extends ShadowImageDecoder {
	@Implementation(minSdk = 34)
	protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
			ImageDecoder.Source src) throws IOException {
		return nCreate(new FileInputStream(fd), new byte[16 * 1024], preferAnimation, src);
	}
}
