/*
 * Lets the user crop a square head portrait from an image file and set it as the merchant's
 * portrait. initActivity sizes a square frame half the screen width, centres it below the status
 * bar, and loads the image named by the PATH_SOURCE extra through init. After each layout pass it
 * gives the drag view its screen size, aspect ratio and drag limits. Save maps the frame back to
 * bitmap pixels, scales the crop to 288x288, writes it to a temporary file and uploads it; the
 * returned path is then submitted, and on success the crop is saved locally and the screen closes.
 * bmpSource and portraitBitmap are shared across these steps and recycled in onDestroy.
 */
package com.chinaums.mpos.activity.user;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.common.util.BitmapUtil;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.HeadPortraitAction;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.DialogUtil;
import com.chinaums.mpos.util.FileUtil;
import com.chinaums.mpos.util.MyLog;
import com.chinaums.mpos.view.DragImageView;

import java.io.File;
import java.lang.reflect.Field;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人头像
 */
public class HeadPortraitActivity extends AutoOrientationActivity {

	private Button btnCancel;
	private Button btnSave;
	private ImageView imageRound;

	/**
	 * Request code of the gallery pick started by Cancel; onActivityResult finishes the screen for
	 * any other code or a non-OK result.
	 */
	public static final int IMAGE_REQUEST_CODE = 22;

	private DragImageView dragImageView;// 可拖动的自定义类
	private ViewTreeObserver viewTreeObserver;

	private int windowWidth;// 手机屏幕宽度
	private int windowHeight;// 手机屏幕高度
	private int stateHeight;// 手机状态栏高度
	private int height;//图片原始主体的高度
	private int width;//图片原始主体的寬度
	private Bitmap bmpSource;//原图
	private Bitmap portraitBitmap;//最终生成的头像图
	private String storageState;

	/**
	 * Side of the square crop frame, set to half the screen width in initActivity, e.g. 1080 ->
	 * 540; init also scales small images up against it.
	 */
	private int dragArea = 0;//中间拖动区域宽度
	/**
	 * Sizes are formatted to two decimals and parsed back before they are divided.
	 */
	DecimalFormat df = new DecimalFormat("#.##");// 取2位小数
	/**
	 * xpx and ypx are the output size of the portrait that Save passes to
	 * BitmapUtil.getBitmapWidth.
	 */
	private int xpx = 288;
	private int ypx = 288;

	LinearLayout viewTop = null;
	LinearLayout viewLeft = null;
	LinearLayout linerImage = null;

	/**
	 * Read from the IS_CAMERA extra, default true; it decides whether Cancel closes the screen or
	 * reopens the gallery.
	 */
	private boolean is_camera=true;
	/**
	 * Path that init decodes; a successful gallery pick replaces it.
	 */
	private String path_source="";

	@Override
	public void initActivity(int orietation) {
		setContentView(R.layout.activity_head_portrait);

		WindowManager manager = this.getWindowManager();
		windowWidth = manager.getDefaultDisplay().getWidth();
		windowHeight = manager.getDefaultDisplay().getHeight();
		dragArea = (int) (windowWidth * 0.5);
		stateHeight = getStatusBarHeight();


		dragImageView = (DragImageView) findViewById(R.id.div_main);
		btnCancel = (Button) findViewById(R.id.head_portrait_cancel);
		btnSave = (Button) findViewById(R.id.head_portrait_save);
		viewTop = (LinearLayout) findViewById(R.id.view_top);
		viewLeft = (LinearLayout) findViewById(R.id.view_left);
		linerImage = (LinearLayout) findViewById(R.id.liner_image);
		imageRound = (ImageView) findViewById(R.id.image_round);

		ViewGroup.LayoutParams ps = imageRound.getLayoutParams();
		ps.height = dragArea;
		ps.width = dragArea;
		imageRound.setLayoutParams(ps);

		// Top spacer centres the frame vertically in the area below the status bar, e.g. (1920 -
		// 50 - 540) / 2 = 665.
		LinearLayout.LayoutParams layout_top = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				(windowHeight - stateHeight - dragArea) / 2, 0);
		viewTop.setLayoutParams(layout_top);

		// Left spacer centres the frame horizontally, e.g. (1080 - 540) / 2 = 270.
		LinearLayout.LayoutParams layout_left = new LinearLayout.LayoutParams(
				(windowWidth - dragArea) / 2,
				LinearLayout.LayoutParams.FILL_PARENT, 0);
		viewLeft.setLayoutParams(layout_left);
		
		// The extras must be read before init, because init decodes path_source.
		Intent intent =getIntent();
		is_camera=intent.getBooleanExtra("IS_CAMERA", true);
		path_source=intent.getStringExtra("PATH_SOURCE");
		init();

		// Storage state is read once here; Cancel checks this stored value rather than the current
		// state.
		storageState = Environment.getExternalStorageState();
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(is_camera){
					finish();					
				}else{
					if (storageState.equals(Environment.MEDIA_MOUNTED)) {
						Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(intent,IMAGE_REQUEST_CODE);
					} else {
						showToast(R.string.limits_no_sdcard_text);
					}
				}								
			}
		});
		
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// temp is the view's current height over the height recorded at the last global
				// layout pass, e.g. 1200 / 800 = 1.5, so a 540-pixel frame becomes a 360-pixel
				// crop.
				double temp = Double
						.parseDouble(df.format(dragImageView
								.getHeight()))
						/ Double.parseDouble(df.format(height));

				int width = (int) (imageRound.getWidth() / temp);
				int height = (int) (imageRound.getHeight() / temp);
				// The frame's offset from the image's top-left corner in view pixels, divided by
				// temp to get bitmap pixels; the vertical offset comes from the frame's row,
				// linerImage.
				int x = (int) ((imageRound.getLeft() - dragImageView.getLeft()) / temp);
				int y = (int) ((linerImage.getTop() - dragImageView.getTop()) / temp);;
				
				// Pulls the crop back inside the bitmap, e.g. x = 700, width = 400 on a 1000-wide
				// bitmap gives x = 600.
				if(x + width > bmpSource.getWidth()){
					x = x - (x + width - bmpSource.getWidth());
				}
				
				if(y + height > bmpSource.getHeight()){
					y = y - (y + height - bmpSource.getHeight());
				}		

				Bitmap head_portrait_bitmap = Bitmap.createBitmap(bmpSource,
						x,y,width, height);
				portraitBitmap = BitmapUtil.getBitmapWidth(head_portrait_bitmap,
						xpx, ypx);
				// The same temporary path is written here and then uploaded by imageUpload.
				FileUtil.getInstance().saveBitmap(portraitBitmap, FileUtil.getTmpDir() + "/head_portrait_temporary.jpg");
				
				imageUpload(FileUtil.getTmpDir() + "/head_portrait_temporary.jpg");
			}
		});
		
		// View sizes are zero until layout, so height, width and the drag limits are taken in this
		// callback, which runs after each layout pass.
		viewTreeObserver = dragImageView.getViewTreeObserver();
		viewTreeObserver
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						dragImageView.setScreen_H(windowHeight - stateHeight);
						dragImageView.setScreen_W(windowWidth);
						height = dragImageView.getHeight();
						width = dragImageView.getWidth();

						dragImageView.setImageTemp(Double.parseDouble(df
								.format(width))
								/ Double.parseDouble(df.format(height)));
						// Drag limits are the frame edges: left and right from imageRound, top and
						// bottom from its row.
						dragImageView.setDragLimit(imageRound.getLeft(),
								imageRound.getRight(), linerImage.getTop(), linerImage.getBottom());
					}
				});
	}
	
	/**
	 * Decodes path_source, rotates it with Common.rotaingImageView, and scales it down if either
	 * side exceeds the screen. It then scales it up through BitmapUtil with dragArea if the
	 * shorter side is under dragArea, e.g. a 600x400 image with dragArea 540 goes through
	 * getBitmapHeight.
	 */
	public void init(){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inInputShareable = true;
		options.inPurgeable = true;
		// decodeFile returns null when the path is null or not a decodable image. In that case
		// the current image is kept, or the screen closes when there is none.
		Bitmap decoded=BitmapFactory.decodeFile(path_source, options);
		if(decoded == null){
			if(bmpSource == null){
				finish();
			}
			return;
		}
		
		// The rotation result becomes the source bitmap for display and for every later crop.
		bmpSource=Common.rotaingImageView(path_source, decoded);
		
		if((bmpSource.getHeight() > windowHeight)||(bmpSource.getWidth() > windowWidth)){
			bmpSource = BitmapUtil.getBitmapWidth(bmpSource, windowWidth, windowHeight);
		}
						
		if(bmpSource.getHeight() < bmpSource.getWidth()){
			if(bmpSource.getHeight() < dragArea){
				bmpSource = BitmapUtil.getBitmapHeight(bmpSource, dragArea, dragArea);
			}
		}else{
			if(bmpSource.getWidth() < dragArea){
				bmpSource = BitmapUtil.getBitmapWidth(bmpSource, dragArea, dragArea);
			}
		}	
		dragImageView.setImageBitmap(bmpSource);
		dragImageView.setmActivity(HeadPortraitActivity.this);
	}
			
	
	@Override
	@SuppressWarnings("deprecation")
	protected void onActivityResult(int requestCode,int resultCode, Intent data) {
				
		// Only a successful gallery pick is handled; backing out of the picker closes this screen.
		if(requestCode==IMAGE_REQUEST_CODE && resultCode==RESULT_OK){
			try {				
				Uri uri = data.getData();
				String path="";
				// With no Uri the path stays empty, and its size comes from FileUtil.getFileSizes.
				if (uri != null) {
					path=getAbsoluteImagePath(uri);
				}
				double fileSize=FileUtil.getInstance().getFileSizes(path);
				MyLog.d("选择的文件大小："+fileSize);
				// Only files whose size from getFileSizes is under 10240 replace the image;
				// otherwise a hint is shown and the current image stays.
				if(fileSize < 10240){
					path_source=path;
					init();	
				}else{
					showToast(R.string.my_logo_hint);
				}										
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			finish();			
		}				
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (bmpSource != null && !bmpSource.isRecycled()) {
			bmpSource.recycle();
			bmpSource = null;
		}
		if (portraitBitmap != null && !portraitBitmap.isRecycled()) {
			portraitBitmap.recycle();
			portraitBitmap = null;
		}
	}
	
	/**
	 * Posts the file as the multipart field "file" to the image.url property. The fileHttpPath
	 * field of the JSON reply is passed to headPortraitSubmit, and a loading dialog is shown from
	 * onStart until onFinish.
	 */
	public void imageUpload(String file_path){
		
		AbHttpUtil httpUtil=AbHttpUtil.getInstance(this);
        AbRequestParams params = new AbRequestParams();
        
        File file=new File(file_path);  
        params.put("file", file); 
        
        String url=ConfigManager.getProperty("image.url");
        
        httpUtil.post(url, params, new AbStringHttpResponseListener(){

			@Override
			public void onSuccess(int statusCode, String content) {
				// If the JSON cannot be parsed, nothing is submitted.
				String path="";
				try {
					JSONObject json = new JSONObject(content);
					path=(String) json.get("fileHttpPath");					
				} catch (JSONException e) {
					e.printStackTrace();
					showToast(e.getMessage());
					return;
				}
				headPortraitSubmit(path);
			}

			@Override
			public void onStart() {
				DialogUtil.showLoading(HeadPortraitActivity.this,  R.string.connectInternet, false);
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				showToast(error.getMessage());
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
			}

			@Override
			public void onFinish() {
				DialogUtil.cancelLoading();
			}
		});
	}
	
	/**
	 * 头像提交
	 * */
	public void headPortraitSubmit(String picInfo) {
		// The request carries the server path returned by the image upload.
		HeadPortraitAction.HeadPortraitRequest request = new HeadPortraitAction.HeadPortraitRequest();
		request.imageInfo = picInfo;
		NetManager.requestServer(HeadPortraitActivity.this, request,
				NetManager.TIMEOUT.NORMAL,
				HeadPortraitAction.HeadPortraitResponse.class,
				new DefaultRequestCallback() {
					@Override
					public void onSuccess(Context context, BaseResponse resp) {
						HeadPortraitAction.HeadPortraitResponse response = (HeadPortraitAction.HeadPortraitResponse) resp;						
						showToast(response.errInfo);
						
						// The portrait is stored as <merchantId>.jpg when a merchant id is set,
						// otherwise as head_portrait.jpg.
						String file_path=FileUtil.getTmpDir() + "/head_portrait.jpg";
						if(Common.hasValue(SessionManager.getMerchantInfo().merchantId)){
							file_path=FileUtil.getTmpDir() + "/"+SessionManager.getMerchantInfo().merchantId+".jpg";							
						}
						// portraitBitmap was set by Save before the upload, so the saved file is
						// the cropped 288x288 image.
						FileUtil.getInstance().saveBitmap(portraitBitmap, file_path);

						FileUtil.getInstance().deleteBmp("/head_portrait_temporary.jpg");
						FileUtil.getInstance().deleteBmp("/head_portrait_source.jpg");
						finish();
					}
				});

	}

	/**
	 * Looks up the internal status_bar_height resource by reflection; any failure returns 0, so
	 * layout then uses the full window height.
	 */
	private int getStatusBarHeight() {
		int statusBarHeight = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(o).toString());
			statusBarHeight = getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return statusBarHeight;
	}

	/**
	 * Resolves a content Uri to a file path by reading the MediaStore DATA column of the first
	 * row.
	 */
	protected String getAbsoluteImagePath(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };

		Cursor cursor = managedQuery(uri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();

		return cursor.getString(column_index);
	}
	

}
