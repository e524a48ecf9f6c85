package com.ixlevia.imagepick;

/**
 * Receives each preview frame from MediaCamera, with the frame's width and height.
 */
public interface IPreviewCamera {

	public void onPreviewFrame(byte[] jpegData, int width, int height);
}
