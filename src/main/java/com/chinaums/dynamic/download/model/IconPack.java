/*
 * Image resource for one business code. unzip copies the single PNG from the original folder to
 * the processed folder, both named by the biz code, and getBitMap decodes the processed copy.
 * There is nothing to parse, so initPack simply succeeds. The show state comes from the BizPack
 * with the same code, looked up through ResourceManager.
 */
package com.chinaums.dynamic.download.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.chinaums.dynamic.cons.DynamicBizShowState;
import com.chinaums.dynamic.cons.DynamicConst;
import com.chinaums.dynamic.download.process.ResourceManager;
import com.chinaums.dynamic.download.process.ResourceManagerListener;
import com.chinaums.dynamic.manager.DynamicDataManager;
import com.chinaums.dynamic.manager.DynamicFileManager;

import java.io.File;

public class IconPack extends ShowPack {

	public Bitmap getBitMap(){
		Bitmap bitmap;
		byte[] data;
		// An exception while reading or decoding falls back to the default biz icon from
		// DynamicDataManager.
		try {
			data = DynamicFileManager.readFile(
				getResProcessPath(), getResOriginalFileName());
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception ex) {
			bitmap  = DynamicDataManager.getInstance().getDefaultBizIcon();
		}
		return bitmap;
	}
	
	@Override
	public void onError(String message, Exception exception, ResourceManagerListener listener ) throws Exception {
		log(exception.getMessage());
		// 停止监控
		stopResourceMonitorWatch();
		DynamicFileManager.removeAllFile(getResOriginalPath());
		DynamicFileManager.removeAllFile(getResProcessPath());
		listener.onError(this, true, message, exception);
	}
	
	@Override
	protected boolean unzip() throws Exception {
		// 构建最终文件目录..
		DynamicFileManager.removeFile(getResProcessPath(),getResOriginalFileName());
		return DynamicFileManager.copyFile(getResOriginalPath(), getResOriginalFileName(), 
				getResProcessPath(), getResOriginalFileName());
	}

	@Override
	protected String getResProcessPathSuffix() {
		return DynamicConst.DynamicDownloadConf.BIZ_PROCESS_IMG_FILE_FOLDER + File.separator + getBizCode();
	}

	@Override
	protected String getResOriginalPathSuffix() {
		return DynamicConst.DynamicDownloadConf.BIZ_ORIGINAL_IMG_FILE_FOLDER + File.separator + getBizCode();
	}

	@Override
	protected String getResOriginalFileName() {
		return getBizCode() + ".png";
	}

	@Override
	protected boolean initPack() throws Exception {
		return true;
	}

	@Override
	public DynamicBizShowState getShowState() {
		BizPack bizPack = null;
		// A missing BizPack and a lookup exception both yield UNKNOWN.
		try {
			bizPack = ResourceManager.getInstance().getBizPackByCode(getBizCode());
			if (bizPack == null) {
				return DynamicBizShowState.UNKNOWN;
			}
		} catch (Exception ex) {
			return DynamicBizShowState.UNKNOWN;
		}
		return bizPack.getShowState();
	}
}
