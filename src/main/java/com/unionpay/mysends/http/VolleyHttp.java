/*
 * Sends signed form POSTs to Constans.url() through one shared Volley queue, and offers helpers
 * for loading network images. volleyPOST creates the queue lazily and builds a request whose body
 * comes from map(), which adds an MD5 MAC over time, device type, transaction type, data, shop
 * name and key. The response text, or a short Chinese error message, goes to the HttpListener.
 * cancle() can reach these requests because each one is tagged with the queue object.
 */
package com.unionpay.mysends.http;

import android.content.Context;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.unionpay.mysends.R;
import com.unionpay.mysends.application.Constans;
import com.unionpay.mysends.utils.BasicTools;
import com.unionpay.mysends.utils.BitmapCache;
import com.unionpay.mysends.utils.L;
import com.unionpay.mysends.utils.ToolsMD5;

import java.util.HashMap;
import java.util.Map;

/**
 * volley网络请求
 */
public class VolleyHttp {
	/**
	 * Shared by all instances and by cancle(); it stays null until the first volleyPOST.
	 */
	private static RequestQueue requestQueue;
	private String Tag = "VolleyHttp";

	/**
	 * Appended last to the MAC input in map() but never sent as a field itself.
	 */
	private String key = "YOUR_MAC_KEY"; // mac的key值

	/**
	 * 发送post请求.
	 * @param context
	 */
	public void volleyPOST(Context context, final String data, final String trans_type, final HttpListener listener){
		if(requestQueue==null){
			// Uses the application context so the static queue does not hold on to a caller's
			// Activity.
			requestQueue= Volley.newRequestQueue(context.getApplicationContext());
		}

		@SuppressWarnings("deprecation")
		StringRequest stringRequest = new StringRequest(Request.Method.POST, Constans.url(), 
				new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				L.d(Tag, "result ======"+response.toString());
				listener.onResponse(response);
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				L.d(Tag, "error ======"+error.toString());
				// VolleyError.toString() begins with the concrete class name, so ServerError and
				// TimeoutError are matched by text; any other failure, such as no connection, gets
				// the generic message.
				if(error.toString().contains("ServerError")){
				
					listener.onError("服务器繁忙");
				}else if(error.toString().contains("TimeoutError")){
					
					listener.onError("网络超时");
				}else{
					
					listener.onError("网络异常");
				}
			}
		})
		{
			//重写getParams方法，在该方法中返回POST请求中所要传递的键值对参数
			@Override
			protected Map<String, String> getParams() throws AuthFailureError
			{
				// Volley calls getParams only when it writes the body, so request_time and mac are
				// taken then, not at the moment volleyPOST runs.
				HashMap<String,String> map = map(data, trans_type);
				
				
				return map;
			}
		};
		//设置url请求超时时间
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,1,1.0f));

		// Tagging with the queue itself is what cancle() relies on: cancelAll(requestQueue) drops
		// every request carrying that tag.
		stringRequest.setTag(requestQueue);
		requestQueue.add(stringRequest);
	}



	/**
	 * 取消网络请求
	 */
	public static void cancle(){
		if(requestQueue!=null){
			// Affects only requests added through volleyPOST; cancelled requests reach neither
			// listener.
			requestQueue.cancelAll(requestQueue);
		}

	}



	/**
	 * 获取ImageLoader
	 * @param context
	 * @return
	 */
	public static ImageLoader newImageLoader(Context context){
		// Builds a fresh queue on every call, separate from the static one, so cancle() does not
		// stop image loads.
		RequestQueue requestQueue = Volley.newRequestQueue(context);
		ImageLoader imageLoader = new ImageLoader(requestQueue, new BitmapCache());
		return imageLoader;
	}
	/**
	 * 使用ImageLoader加载网络图片
	 * @param imageLoader
	 * @param imageView
	 * @param imgUrl
	 */
	public static void setImage(ImageLoader imageLoader, ImageView imageView,
			String imgUrl) {
		// Volley's stock listener shows the same placeholder while loading and on error; the tag
		// check in getImageListener below is not applied here.
		ImageListener imageListener = ImageLoader.getImageListener(imageView, R.drawable.xgb_default_image, R.drawable.xgb_default_image);

		imageLoader.get(imgUrl, imageListener);
	}

	/**
	 * NetworkImageView加载网络图片
	 * @param imageLoader
	 * @param imageView
	 * @param imgUrl
	 */
	public static void setNetWorkImageView(ImageLoader imageLoader, NetworkImageView imageView,
			String imgUrl) {
		imageView.setDefaultImageResId(R.drawable.xgb_default_image);
		imageView.setErrorImageResId(R.drawable.xgb_default_image);
		imageView.setImageUrl(imgUrl, imageLoader);
	}


	/**
	 * A bitmap is shown only when the view's tag, as a string, equals the request URL, so a reused
	 * view is not given an image meant for an earlier URL. The caller must set that tag before
	 * loading. A zero resource id skips the placeholder.
	 */
	public static ImageListener getImageListener(final ImageView view, final int defaultImageResId, final int errorImageResId) {
		return new ImageListener() {
			public void onErrorResponse(VolleyError error) {
				if (errorImageResId != 0) {
					view.setImageResource(errorImageResId);
				}
			}

			public void onResponse(ImageContainer response, boolean isImmediate) {

				L.d("lg", "-------"+view.getTag());
				L.d("lg", "--------"+response.getRequestUrl());
				if (response.getBitmap() != null) {
					if((view.getTag().toString()).equals(response.getRequestUrl())){
						view.setImageBitmap(response.getBitmap());
					}
				} else if (defaultImageResId != 0) {
					view.setImageResource(defaultImageResId);
				}

			}
		};
	}

	/**
	* @Title: map
	* @Description: 封装正式mac加密所需要的参数 
	* @param @param data
	* @param @param trans_type
	* @param @return    
	* @return HashMap<String,String>    
	* @throws
	 */
	public HashMap<String, String> map(final String data, final String trans_type) {
		String time = BasicTools.getDate();
		// The pieces are joined with no separators in a fixed order, for example time + "android"
		// + "PGB7" + data + shop name + key, then hashed. Reordering or changing any piece changes
		// the mac.
		String md5 = time + Constans.device_type + trans_type + data + shopName() + key;
		md5 = ToolsMD5.MD5(md5);
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("request_time", time);
		map.put("device_type", Constans.device_type);
		// Matches the name that was hashed, since both come from shopName().
		map.put("shop_name", shopName());
		map.put("trans_type", trans_type);
		map.put("data", data);
		map.put("mac", md5);
		return map;
		
	}
	/**
	* @Title: shopName
	* @Description: 商户名称
	* @param @return    
	* @return String    
	* @throws
	 */
	private String shopName(){
		String shopname = "";
		// Depends only on Constans.isDebug, so the signed name follows the same switch as the
		// default URL.
		if(Constans.isDebug){
			shopname = "示例商户TEST";
		}else{
			shopname = "示例商户APP";
		}
		return shopname;
	}

}
