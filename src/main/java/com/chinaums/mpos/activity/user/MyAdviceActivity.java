/*
 * Collects a feedback text of up to 150 characters and up to three photos, uploads the photos one
 * at a time, then sends the text with the returned photo paths in one request. Each of the three
 * image slots keeps the local path of its saved photo in its view tag; a null or empty tag means
 * the slot is free, and initListInfo rebuilds the list of local paths from those tags in slot
 * order. Tapping a free slot records it in imageCursor and opens a dialog for camera or gallery;
 * onActivityResult then scales, saves and tags the photo for that slot and reveals the next one.
 * Tapping a filled slot reuses the same dialog to delete the photo, shifting later photos left, or
 * to view it full size. Submitting chains imageUpload calls through its success callback and calls
 * myAdviceSubmit only once every local path has a server path.
 */
package com.chinaums.mpos.activity.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.ioc.AbIocView;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.app.NetManager.TIMEOUT;
import com.chinaums.mpos.common.util.BitmapUtil;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.MyAdviceAction;
import com.chinaums.mpos.net.action.MyAdviceAction.MyAdviceResponse;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.DialogUtil;
import com.chinaums.mpos.util.FileUtil;
import com.chinaums.mpos.util.MyLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的建议
 */
public class MyAdviceActivity extends AutoOrientationActivity {
    /**拍照返回*/
    public static final int CAMERA_REQUEST_CODE = 19;
    /**
     * Request code for the gallery pick started from the choose dialog; its result is handled by
     * the second branch of onActivityResult.
     */
    public static final int IMAGE_REQUEST_CODE = 16;
    public static final int RESULT_REQUEST_CODE = 20;
    /**标题内容*/
    @AbIocView(id = R.id.head_title)
    private TextView tvTitle;
    /**后退按钮*/
    @AbIocView(click="btnBackClick",id = R.id.head_back)
    private ImageView ivBack;
    /**
     * Shows the current character count of etContent, kept up to date by the watcher from
     * addTextViewChange.
     */
    @AbIocView(id = R.id.tv_content_size)
    private TextView tvContentSize;
    /**
     * Enabled by the text watcher when text is present, by onActivityResult after any photo result
     * with RESULT_OK, and after a deletion when some slot still holds a photo.
     */
    @AbIocView(click="btnSubmitClick",id = R.id.btn_advice_submit)
    private Button btnSubmit;
    /**
     * Row holding the three slots; its measured height sets their width in the pre-draw listener.
     */
    @AbIocView(id = R.id.ll_imageview)
    private LinearLayout llImageView;
    @AbIocView(id = R.id.et_advice_content)
    private EditText etContent;
    /**选择图片*/
    @AbIocView(click="ivImageClick",id = R.id.iv_image1)
    private ImageView ivImage1;
    /**选择图片*/
    @AbIocView(click="ivImageClick",id = R.id.iv_image2)
    private ImageView ivImage2;
    /**选择图片*/
    @AbIocView(click="ivImageClick",id = R.id.iv_image3)
    private ImageView ivImage3;
    /**
     * Read once in initActivity; camera and gallery are started only when it equals MEDIA_MOUNTED,
     * otherwise a no-storage toast is shown.
     */
    private String storageState;
    /**屏幕宽度*/
    private int windowWidth;
    /**屏幕高度*/
    private int windowHeight;
    /**
     * The choose dialog; it is replaced on each showChooseDialog call, so the button listeners
     * always cancel the latest one.
     */
    Dialog dialog;
    /**显示大图Dialog*/
    Dialog dialogShowImage;
    /**图片下标*/
    private int imageCursor = 0;
    /**图片序号*/
    private int imageNameId = 3;
    /**第几张图片*/
    private int imageIndex = 0;
    /**返回的图片信息*/
    public List<String> imgListPath = new ArrayList<String>();
    /**图片path*/
    public List<String> imgListInfo = new ArrayList<String>();
    /**
     * Last camera photo after sampling, rotation and scaling; recycled in onDestroy.
     */
    Bitmap bmp;
    /**
     * Last gallery photo after rotation and scaling; recycled in onDestroy.
     */
    Bitmap bitmap;
    /**
     * Full-size photo shown by showImage; recycled in onDestroy.
     */
    Bitmap bmpSource;
    /**
     * Sets up the layout, the slot sizing and the text limit, starts with only slot 1 visible, and
     * creates the my_advice temp folder before any photo is saved into it; the orientation
     * argument is not used.
     */
    @Override
    protected void initActivity(int orietation) {
        setContentView(R.layout.activity_my_advice);
        tvTitle.setText(R.string.my_advice_title);
        // Screen size in pixels, used later as the bound that camera and gallery photos are scaled
        // down to.
        windowWidth = getResources().getDisplayMetrics().widthPixels;
        windowHeight = getResources().getDisplayMetrics().heightPixels;
        ViewTreeObserver vto = llImageView.getViewTreeObserver();
        // The listener is never removed, so it runs before every draw, not just once, and keeps
        // each slot as wide as the row is tall.
        vto.addOnPreDrawListener(new OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // 获取控件的高度
                int height = llImageView.getMeasuredHeight();
                // The same LayoutParams object from slot 1 is set on all three slots, so they
                // always share one width.
                ViewGroup.LayoutParams ps = ivImage1.getLayoutParams();
                ps.width = height;
                ivImage1.setLayoutParams(ps);
                ivImage2.setLayoutParams(ps);
                ivImage3.setLayoutParams(ps);
                // Returning true lets the current draw go ahead.
                return true;
            }
        });
        addTextViewChange(etContent);
        // Slots 2 and 3 start hidden and are revealed one at a time as the slot before them gets a
        // photo.
        ivImage2.setVisibility(View.GONE);
        ivImage3.setVisibility(View.GONE);
        FileUtil.getInstance().createFolder(FileUtil.getTmpDir() + "/my_advice");
        // CENTER_INSIDE is used for the placeholder; a slot switches to FIT_XY when it gets a
        // photo and back to CENTER_INSIDE when it is cleared.
        ivImage1.setScaleType(ScaleType.CENTER_INSIDE);
        ivImage2.setScaleType(ScaleType.CENTER_INSIDE);
        ivImage3.setScaleType(ScaleType.CENTER_INSIDE);
        storageState = Environment.getExternalStorageState();
    }
    
    /**
     * 选择图片
     * @param v
     */
    public void ivImageClick(View v){
        ImageView image = (ImageView)v;
        // A non-empty tag marks a filled slot, so the dialog opens in delete/view mode with the
        // tapped view; otherwise imageCursor records the target slot and the dialog opens in
        // camera/gallery mode with null.
        if(image.getTag()!=null && !"".equals(image.getTag()+"")){
            showChooseDialog(v);
        }else{
            if(v == ivImage1){
                imageCursor = 1;
            }else if(v == ivImage2){
                imageCursor = 2;
            }else{
                // Only the three slots are wired to this handler, so the remaining case is slot 3.
                imageCursor = 3;
            }
            showChooseDialog(null);
        }
    }
    
    /**
     * 后退键
     * @param v
     */
    public void btnBackClick(View v){
        // Hides the soft keyboard shown for etContent before the activity finishes.
        InputMethodManager inputM = (InputMethodManager)etContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputM.hideSoftInputFromWindow(etContent.getWindowToken(),0);
        finish();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Incremented on every result, cancelled ones included, so slots 2 and 3 get a new file
        // name each time. For example, the first result makes it 4, giving image_my_advice4.jpg.
        imageNameId ++;
        // The camera wrote its full photo to image_my_advice_source.jpg, the output file set in
        // showChooseDialog; the intent data is not read in this branch.
        if (requestCode == CAMERA_REQUEST_CODE) {
            if(resultCode==RESULT_OK){
                btnSubmit.setEnabled(true);
                try{
                    String path_source = FileUtil.getTmpDir() + "/my_advice/image_my_advice_source.jpg";
                    Options options = new Options();
                    // Decodes at a quarter of the width and height, so a 4000x3000 photo comes in
                    // at 1000x750, before any screen-size scaling.
                    options.inSampleSize = 4;
                    bmp = BitmapFactory.decodeFile(path_source,options);
                    bmp = Common.rotaingImageView(path_source, bmp);
                    // Scaled with BitmapUtil.getBitmapWidth only when either side exceeds the
                    // screen size read in initActivity.
                    if(bmp.getHeight()>windowHeight || bmp.getWidth()>windowWidth){
						bmp = BitmapUtil.getBitmapWidth(bmp, windowWidth, windowHeight);
					}
                    // imageCursor, set by ivImageClick, picks the slot; a value of 0 falls to
                    // default and nothing is shown or saved.
                    switch(imageCursor){
                        case 1:
                            ivImage1.setScaleType(ScaleType.FIT_XY);
                            ivImage1.setImageBitmap(bmp);
                            String path1 = FileUtil.getTmpDir() + "/my_advice/image_my_advice1.jpg";
                            // The saved copy, not the camera source file, is what gets uploaded,
                            // because initListInfo collects the tag paths.
                            FileUtil.getInstance().saveBitmap(bmp, path1);
                            ivImage1.setTag(path1);
                            // Filling slot 1 reveals slot 2 and filling slot 2 reveals slot 3;
                            // slot 3 reveals nothing.
                            ivImage2.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            ivImage2.setScaleType(ScaleType.FIT_XY);
                            ivImage2.setImageBitmap(bmp);
                            String path2 = FileUtil.getTmpDir() + "/my_advice/image_my_advice" + String.valueOf(imageNameId) + ".jpg";
                            FileUtil.getInstance().saveBitmap(bmp, path2);
                            ivImage2.setTag(path2);
                            ivImage3.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            ivImage3.setScaleType(ScaleType.FIT_XY);
                            ivImage3.setImageBitmap(bmp);
                            // Slot 1 reuses a fixed file name, while the names of slots 2 and 3
                            // depend on imageNameId.
                            String path3 = FileUtil.getTmpDir() + "/my_advice/image_my_advice" + String.valueOf(imageNameId) + ".jpg";
                            FileUtil.getInstance().saveBitmap(bmp, path3);
                            ivImage3.setTag(path3);
                            break;
                        default:
                            break;
                    }
                }catch(Exception e){
                    // Any decode, rotate or save failure is only logged, and the slot keeps its
                    // previous state.
                    e.printStackTrace();
                }
            }
        } else if (requestCode == IMAGE_REQUEST_CODE) {
            if(resultCode==RESULT_OK){
                btnSubmit.setEnabled(true);
                try{
                    // The gallery returns a content Uri; the bitmap is read through the content
                    // resolver while its file path is looked up separately for the size check and
                    // rotation.
                    Uri uri = data.getData();
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    String path_source = getAbsoluteImagePath(uri);
                    double fileSize = FileUtil.getInstance().getFileSizes(path_source);
                    MyLog.d("选择的文件大小：" + fileSize);
                    // A photo whose size from FileUtil.getFileSizes is above 10*1024 = 10240 is
                    // refused with a hint and the slot stays unchanged.
                    if(fileSize > 10*1024){
                    	showToast(R.string.my_advice_image_hint);
                    }else{
                        bitmap = Common.rotaingImageView(path_source, bitmap);
                        if(bitmap.getHeight()>windowHeight || bitmap.getWidth()>windowWidth){
                            bitmap = BitmapUtil.getBitmapWidth(bitmap, windowWidth, windowHeight);
                        }
                        // Same slot handling as the camera branch, using the gallery bitmap.
                        switch(imageCursor){
                            case 1:
                                ivImage1.setScaleType(ScaleType.FIT_XY);
                                ivImage1.setImageBitmap(bitmap);
                                String path1 = FileUtil.getTmpDir() + "/my_advice/image_my_advice1.jpg";
                                FileUtil.getInstance().saveBitmap(bitmap, path1);
                                ivImage1.setTag(path1);
                                ivImage2.setVisibility(View.VISIBLE);
                                break;
                            case 2:
                                ivImage2.setScaleType(ScaleType.FIT_XY);
                                ivImage2.setImageBitmap(bitmap);
                                String path2 = FileUtil.getTmpDir() + "/my_advice/image_my_advice" + String.valueOf(imageNameId) + ".jpg";
                                FileUtil.getInstance().saveBitmap(bitmap, path2);
                                ivImage2.setTag(path2);
                                ivImage3.setVisibility(View.VISIBLE);
                                break;
                            case 3:
                                ivImage3.setScaleType(ScaleType.FIT_XY);
                                ivImage3.setImageBitmap(bitmap);
                                String path3 = FileUtil.getTmpDir() + "/my_advice/image_my_advice" + String.valueOf(imageNameId) + ".jpg";
                                FileUtil.getInstance().saveBitmap(bitmap, path3);
                                ivImage3.setTag(path3);
                                break;
                            default:
                                break;
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * 限制文字输入长度
     * @param et
     */
    private void addTextViewChange(final EditText et){
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // This may first show a count above 150; the setText below re-enters this watcher,
                // which then shows 150.
                tvContentSize.setText(""+s.length());
                // Here the button follows only the text, so emptying the text disables it even
                // when photos are attached.
                if(s.length()>0){
                    btnSubmit.setEnabled(true);
                }else{
                    btnSubmit.setEnabled(false);
                }
                int size = 150;
                // Text longer than 150 characters is cut to 150, so pasting 200 deletes 50;
                // setText re-runs this watcher with length 150, which ends the recursion, and
                // setSelection puts the cursor at the end.
                if(s.length()>size){
                    s.delete(size, s.length());
                    et.setText(s);
                    et.setSelection(size);
                }
            }
        });
    }
    
    
    /**
     * v is the tapped filled slot in delete/view mode or null in camera/gallery mode; the same two
     * buttons change meaning between the modes.
     */
    private void showChooseDialog(final View v) {
        View view = getLayoutInflater().inflate(R.layout.photo_choose_dialog,
                null);
         //创建对话框
        dialog = new Dialog(this,
                R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));

        Window window = dialog.getWindow();
        // 设置显示动画
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // x of 0 and y set to the screen height push the full-width dialog toward the bottom of
        // the screen.
        wl.y = getResources().getDisplayMetrics().heightPixels;
         // 设置显示位置
        // 设置对话框大小
        wl.width = LayoutParams.MATCH_PARENT;
        wl.height = LayoutParams.WRAP_CONTENT;
        // Applies the edited attributes to the window before it is shown.
        dialog.onWindowAttributesChanged(wl);
        // 设置点击外围不解散
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Button btn_camera = (Button) view.findViewById(R.id.photo_camera);
         // 获取相机中的图片
        btn_camera.setOnClickListener(new OnClickListener() {
                 @Override
                public void onClick(View arg0) {
                // In delete mode later photos move one slot left so filled slots stay contiguous
                // from slot 1; deleting slot 1 with all three filled gives slot 1 the slot 2 path,
                // slot 2 the slot 3 path, and clears slot 3.
                dialog.cancel();
                     if(v!=null){
                         ImageView iv_image = (ImageView)v;
                         if(iv_image==ivImage1){
                             // The moved bitmap is reloaded from its saved file through
                             // FileUtil.getImageBitmap rather than taken from the other view.
                             if(ivImage2.getTag()!=null && !"".equals(ivImage2.getTag()+"")){
                                 iv_image.setTag(ivImage2.getTag()+"");
                                 iv_image.setImageBitmap(FileUtil.getImageBitmap(ivImage2.getTag()+""));
                                 if(ivImage3.getTag()!=null && !"".equals(ivImage3.getTag()+"")){
                                     ivImage2.setTag(ivImage3.getTag()+"");
                                     ivImage2.setImageBitmap(FileUtil.getImageBitmap(ivImage3.getTag()+""));
                                     ivImage3.setImageResource(R.drawable.my_advice_default);
                                     ivImage3.setTag("");
                                     ivImage3.setScaleType(ScaleType.CENTER_INSIDE);
                                 }else{
                                     ivImage2.setImageResource(R.drawable.my_advice_default);
                                     ivImage2.setTag("");
                                     ivImage2.setScaleType(ScaleType.CENTER_INSIDE);
                                     // With no photo after it, slot 2 becomes the free slot and
                                     // slot 3 is hidden again.
                                     ivImage3.setVisibility(View.GONE);
                                 }
                             }else{
                                 iv_image.setImageResource(R.drawable.my_advice_default);
                                 iv_image.setTag("");
                                 iv_image.setScaleType(ScaleType.CENTER_INSIDE);
                                 // Deleting the only photo resets slot 1 and hides slot 2, back to
                                 // the starting layout.
                                 ivImage2.setVisibility(View.GONE);
                             }
                         }else if(iv_image==ivImage2){
                             if(ivImage3.getTag()!=null && !"".equals(ivImage3.getTag()+"")){
                                 iv_image.setTag(ivImage3.getTag()+"");
                                 iv_image.setImageBitmap(FileUtil.getImageBitmap(ivImage3.getTag()+""));
                                 ivImage3.setImageResource(R.drawable.my_advice_default);
                                 ivImage3.setTag("");
                                 ivImage3.setScaleType(ScaleType.CENTER_INSIDE);
                             }else{
                                 iv_image.setImageResource(R.drawable.my_advice_default);
                                 iv_image.setTag("");
                                 iv_image.setScaleType(ScaleType.CENTER_INSIDE);
                                 ivImage3.setVisibility(View.GONE);
                             }
                         }else{
                             // Slot 3 has nothing after it, so it is only reset to the
                             // placeholder.
                             iv_image.setImageResource(R.drawable.my_advice_default);
                             iv_image.setTag("");
                             iv_image.setScaleType(ScaleType.CENTER_INSIDE);
                         }
                         // Recounts the remaining tags so the submit button reflects whether any
                         // photo is left.
                         initListInfo();
                         if(imgListInfo.size()>0){
                             btnSubmit.setEnabled(true);
                         }else{
                             btnSubmit.setEnabled(false);
                         }
                     }else if (storageState.equals(Environment.MEDIA_MOUNTED)) {
                         // The camera writes to a fixed source file that the camera branch of
                         // onActivityResult reads back; each capture overwrites it.
                         Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                         intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(FileUtil.getTmpDir() + "/my_advice/image_my_advice_source.jpg")));
                         startActivityForResult(intent,CAMERA_REQUEST_CODE);
                     } else {
                         showToast(R.string.limits_no_sdcard_text);
                     }
                 }
             });
        Button btn_photo_list = (Button) view.findViewById(R.id.photo_phones);
         btn_photo_list.setOnClickListener(new OnClickListener() {
                 @Override
                public void onClick(View arg0) {
                dialog.cancel();
                     if(v!=null){
                         ImageView image = (ImageView)v;
                         // In view mode the tapped slot's tag path is shown full size.
                         showImage(image.getTag()+"");
                     }else if (storageState.equals(Environment.MEDIA_MOUNTED)) {
                         // ACTION_PICK on the external images collection returns a content Uri
                         // handled by the gallery branch of onActivityResult.
                         Intent intent = new Intent(Intent.ACTION_PICK,
                                 MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                         startActivityForResult(intent, IMAGE_REQUEST_CODE);
                     } else {
                         showToast(R.string.limits_no_sdcard_text);
                     }
                 }
             });
        Button btn_cancel = (Button) view.findViewById(R.id.photo_cancel);
        btn_cancel.setOnClickListener(new OnClickListener() {
                 @Override
                public void onClick(View arg0) {
                dialog.cancel();
                    // Clearing the target slot means a result without a new slot choice falls to
                    // the default case.
                    imageCursor =0;
                 }
             });
        // In filled-slot mode the buttons are relabelled to delete and view; the first button is
        // red in both modes.
        if(v!=null){
            btn_camera.setText(R.string.my_advice_delimage);
            btn_photo_list.setText(R.string.my_advice_showimage);
        }
        btn_camera.setTextColor(Color.RED);
    }
    /**
     * 显示大图
     */
    private void showImage(String path){
        View view = getLayoutInflater().inflate(R.layout.activity_dialog_show_image,
                null);
        //创建对话框
        dialogShowImage = new Dialog(this,
               R.style.transparentFrameWindowStyle);
        dialogShowImage.setContentView(view, new LayoutParams(LayoutParams.WRAP_CONTENT,
               LayoutParams.WRAP_CONTENT));

        Window window = dialogShowImage.getWindow();
        // 设置显示动画
        window.setWindowAnimations(R.style.umsDialogStyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        // 设置对话框大小
        wl.width = LayoutParams.WRAP_CONTENT;
        wl.height = LayoutParams.WRAP_CONTENT;
        // 设置显示位置
        window.setGravity(Gravity.CENTER);
        ImageView ivShowImage = (ImageView) view.findViewById(R.id.dialog_show_image);
        // Tapping the content closes the dialog, and setCanceledOnTouchOutside(true) below also
        // closes it on an outside tap.
        view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialogShowImage.cancel();
                }
            });
        Options options = new Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inInputShareable = true;
        options.inPurgeable = true;
        // No inSampleSize is set, so the file is decoded at full resolution, unlike the
        // quarter-size camera decode.
        bmpSource = BitmapFactory.decodeFile(path,options);
        bmpSource = Common.rotaingImageView(path, bmpSource);
        ivShowImage.setImageBitmap(bmpSource);
        dialogShowImage.onWindowAttributesChanged(wl);
        // 设置点击外围解散
        dialogShowImage.setCanceledOnTouchOutside(true);
        dialogShowImage.show();
    }
    /**
     * Looks up the file path of a gallery Uri through the MediaStore DATA column and returns the
     * value from the first row; managedQuery ties the cursor to the activity's lifecycle.
     */
    protected String  getAbsoluteImagePath(Uri uri)
    {
        String [] proj={MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery( uri,
                        proj,             // Which columns to return
                        null,             // WHERE clause; which rows to return (all rows)
                        null,             // WHERE clause selection arguments (none)
                        null);             // Order-by clause
         int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

         cursor.moveToFirst();

         return cursor.getString(column_index);
    }

    /**
     * Rebuilds imgListInfo from the slot tags in order 1, 2, 3, skipping null or empty tags; since
     * slots stay contiguous, list order matches the visible order.
     */
    public void initListInfo(){
        if(imgListInfo!=null){
            imgListInfo.clear();
        }
        if(ivImage1.getTag()!=null && !"".equals(ivImage1.getTag()+"")){
            imgListInfo.add(String.valueOf(ivImage1.getTag()));
        }
        if(ivImage2.getTag()!=null && !"".equals(ivImage2.getTag()+"")){
            imgListInfo.add(String.valueOf(ivImage2.getTag()));
        }
        if(ivImage3.getTag()!=null && !"".equals(ivImage3.getTag()+"")){
            imgListInfo.add(String.valueOf(ivImage3.getTag()));
        }
    }
    
    /**
     * 提交我的建议
     * @param v
     */
    public void btnSubmitClick(View v){
        // Collects the current local paths first so the check and the upload use the slots as they
        // are now.
        initListInfo();
        MyLog.d("图片个数："+imgListInfo.size());
        // Only a submission with neither text nor photos is refused; text alone, photos alone or
        // both go ahead.
        if(!Common.hasValue(etContent.getText().toString()) && imgListInfo.size()==0){
            showToast(R.string.my_advice_content_null);
        }else{
            if(imgListInfo.size()>0){
                // Resets the upload cursor and the server path list so every submit starts from
                // the first photo.
                imageIndex = 0;
                imgListPath.clear();
                imageUpload();
            }else{
                // With no photos the request goes out at once with an empty image list.
                myAdviceSubmit(new ArrayList<String>());
            }
        }
    }

    
    /**
     * Joins the server paths with commas: for [a, b] the loop builds a,b, and the last comma is
     * cut, giving a,b; with a null or empty list imageInfo stays an empty string.
     */
    public void myAdviceSubmit(List<String> fileInfoList){
		MyAdviceAction.MyAdviceRequest request = new MyAdviceAction.MyAdviceRequest();
		String picInfo = "";
		if(fileInfoList!=null && fileInfoList.size()>0){
			for (int i = 0; i < fileInfoList.size(); i++) {
				picInfo = picInfo + fileInfoList.get(i) + ",";
			}
			if (picInfo.lastIndexOf(",") > 0) {
				picInfo = picInfo.substring(0, picInfo.lastIndexOf(","));
			}
		}
		try {
			// The OS release and the device model go into terminalInfo and deviceType.
			request.terminalInfo = Build.VERSION.RELEASE;
			request.deviceType = Build.MODEL;
		} catch (Exception e) {
			e.printStackTrace();
		}
		request.imageInfo = picInfo;
		request.content = etContent.getText().toString();
		// On success a toast is shown and the activity finishes, which leads to onDestroy clearing
		// the temp folder; on error the default handling runs before the failure toast.
		NetManager.requestServer(this, request, TIMEOUT.NORMAL, MyAdviceAction.MyAdviceResponse.class, new DefaultRequestCallback() {
			
			@Override
			public void onSuccess(Context context, BaseResponse resp) {
				MyAdviceResponse response = (MyAdviceResponse)resp;
				showToast(R.string.my_advice_success);
				finish();
			}
			@Override
			public void onError(Context context, String errorCode,
					String errorMsg, BaseResponse resp) {
				super.onError(context, errorCode, errorMsg, resp);
				showToast(R.string.my_advice_fail);
			}
			
		});
	}
    
    /**
     * 上传图片
     */
    public void imageUpload(){
        // Uploads imgListInfo[imageIndex] and, on success, calls itself for the next index; the
        // chain stops on a failure or parse error, which resets imageIndex and imgListPath, or
        // when the index reaches the end of the list.
        AbHttpUtil httpUtil = AbHttpUtil.getInstance(this);
        AbRequestParams params = new AbRequestParams();
        if(imageIndex < imgListInfo.size()){
            MyLog.d("=========开始第"+imageIndex+"张图片上传!");
            String file_path = imgListInfo.get(imageIndex);
            File file = null;
            // imageIndex is advanced before the post, so inside the callbacks it already names the
            // next photo; for the first photo the failure log shows 1.
            imageIndex ++;
            if(!FileUtil.isPitrue(file_path)){
                imageUpload();
            }
            file = new File(file_path);
            // The file is sent as the parameter named file to the URL read from the image.url
            // config property.
            params.put("file", file);
            String url = ConfigManager.getProperty("image.url");
            httpUtil.post(url, params, new AbStringHttpResponseListener() {
                @Override
                public void onStart() {
                    DialogUtil.showLoading(MyAdviceActivity.this, R.string.my_advice_send_hint,false);
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    String path = "";
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(content);
                        // The fileHttpPath value of the JSON response is the server path kept for
                        // this photo.
                        path = (String)jsonObject.get("fileHttpPath");
                    }catch (JSONException e) {
                        e.printStackTrace();
                        imageIndex = 0;
                        imgListPath.clear();
                        showToast(R.string.my_advice_fail);
                        return;
                    }
                    // The path is added only when the response is JSON with fileHttpPath.
                    imgListPath.add(path);
                    // Recursing here keeps the uploads sequential, one request at a time, in slot
                    // order.
                    imageUpload();
                }
                @Override
                public void onFailure(int statusCode, String content,
                        Throwable error) {
                    MyLog.d("=========开始第"+imageIndex+"张图片上传失败！");
                    imageIndex  = 0;
                    // 重新上传时从头开始，丢弃已返回的图片信息
                    imgListPath.clear();
                    showToast(error.getMessage());
                }
                @Override
                public void onProgress(int bytesWritten, int totalSize) {
                }
                @Override
                public void onFinish() {
                    // Closes the loading dialog after each request; the next upload's onStart
                    // opens it again.
                    DialogUtil.cancelLoading();
                }
            });
        }else if(imgListPath.size() == imgListInfo.size()){
            myAdviceSubmit(imgListPath);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the my_advice temp folder through FileUtil.delAllFile, which holds the camera
        // source file and the saved slot copies.
        FileUtil.delAllFile(FileUtil.getTmpDir() + "/my_advice");
        // Each bitmap is recycled only if it exists and is not recycled yet, then the field is
        // cleared.
        if(bmp!=null && !bmp.isRecycled()){
            bmp.recycle();
            bmp = null;
        }
        if(bitmap!=null && !bitmap.isRecycled()){
            bitmap.recycle();
            bitmap = null;
        }
        if(bmpSource != null && !bmpSource.isRecycled()){
            bmpSource.recycle();
            bmpSource = null;
        }
    }
}
