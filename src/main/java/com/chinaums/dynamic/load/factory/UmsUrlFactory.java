/*
 * Maps a URL string to the AbsUmsUrl subtype chosen by UmsUrlUtil's classification checks. The
 * checks run in a fixed order, and the first match wins. The two-argument form also resolves
 * relative business URLs by reusing the type of the page they were opened from.
 */
package com.chinaums.dynamic.load.factory;

import com.chinaums.dynamic.load.model.url.AbsUmsUrl;
import com.chinaums.dynamic.load.model.url.UmsUrlLocalBiz;
import com.chinaums.dynamic.load.model.url.UmsUrlNativeBiz;
import com.chinaums.dynamic.load.model.url.UmsUrlRemoteBiz;
import com.chinaums.dynamic.load.model.url.UmsUrlRemoteNativeBiz;
import com.chinaums.dynamic.load.model.url.UmsUrlRemoteWeb;
import com.chinaums.dynamic.util.Common;
import com.chinaums.dynamic.util.UmsUrlUtil;

public final class UmsUrlFactory {
	
	private UmsUrlFactory(){
		
	}
	
	
	public static AbsUmsUrl getUmsUrl(String url){
		AbsUmsUrl umsUrl = null;
		// Blank input, or a URL that matches none of the checks, yields null.
		if(!Common.isBlank(url)){
			if(UmsUrlUtil.isLocalBiz(url)){
				umsUrl = new UmsUrlLocalBiz(url);
			}else if(UmsUrlUtil.isRemoteBiz(url)){
				umsUrl = new UmsUrlRemoteBiz(url);
			}else if(UmsUrlUtil.isRemoteWeb(url)){
				umsUrl = new UmsUrlRemoteWeb(url);
			}else if(UmsUrlUtil.isThirdAppBiz(url)){
				umsUrl = new UmsUrlRemoteNativeBiz(url);
			}else if(UmsUrlUtil.isNativeBiz(url)){
				umsUrl = new UmsUrlNativeBiz(url);
			}
		}
		return umsUrl;
	}
	
	/**
	 * @param url 新url
	 * @param fromUrl 当前所在的来源页面
	 */
	public static AbsUmsUrl getUmsUrl(String url , AbsUmsUrl fromUrl){
		AbsUmsUrl umsUrl = null;
		if(!Common.isBlank(url)){
			umsUrl = getUmsUrl(url);
			// Relative resolution runs only when no absolute type matched; a fromUrl that is null
			// or of another subtype leaves the result null.
			if(umsUrl == null){
				if(UmsUrlUtil.isRelativeBiz(url) 
						&& fromUrl instanceof UmsUrlLocalBiz){
					umsUrl = new UmsUrlLocalBiz(url);
				}else if(UmsUrlUtil.isRelativeBiz(url)
						&& fromUrl instanceof UmsUrlRemoteBiz){
					umsUrl = new UmsUrlRemoteBiz(url);
				}
			}
		}
		return umsUrl;
	}

}
