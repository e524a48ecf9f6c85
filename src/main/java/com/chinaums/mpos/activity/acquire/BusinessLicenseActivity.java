/*
 * Lets the user photograph a business license with the device camera and keeps a compressed copy
 * in the app's temp directory. The camera writes a full-size source file, and onActivityResult
 * decodes it at reduced size, rotates it with Common.rotaingImageView, shows it, saves it to a
 * fixed license path and deletes the source. checkPhoto reads that same fixed path at start-up, so
 * a photo taken in an earlier visit restores the preview and enables the Next button. The saved
 * path is also added to the session's open-info image list while that list holds fewer than four
 * entries.
 */
package com.chinaums.mpos.activity.acquire;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.ioc.AbIocView;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.FileUtil;

import java.io.File;

public class BusinessLicenseActivity extends AutoOrientationActivity{
    @AbIocView(id = R.id.head_title)
    private TextView headTitle;
    @AbIocView(click = "btnClickImageBusinessLicense", id = R.id.liner_click_carmea)
    private LinearLayout linerClickCarmea;
    @AbIocView(id = R.id.text_buttom)
    private LinearLayout textOriginal;
    @AbIocView(click = "btnClickImageBusinessLicense", id = R.id.image_business_license)
    private ImageView imageBusinessLicense;
    @AbIocView(id = R.id.text_click)
    private TextView textClick;
    @AbIocView(click = "btnClickBack", id = R.id.head_back)
    private ImageView headBack;
    @AbIocView(click = "btnClickNext", id = R.id.agree_limits_increase)
    private Button btnNext;
    private Bitmap bmpPhotoBusinessLicense;
    /**
     * Read once in initActivity; btnClickImageBusinessLicense compares it with MEDIA_MOUNTED
     * before starting the camera.
     */
    private String storageState = null;
    private String filePath;
    /**
     * Passed to startActivityForResult and matched again in onActivityResult to recognise the
     * camera's result.
     */
    private static final int REQUEST_CAMERA = 21;

    @Override
    protected void initActivity(int orietation) {
        setContentView(R.layout.activity_merchant_business_license);
        headTitle.setText(getResources().getString(R.string.merchant_open_title));
        storageState = Environment.getExternalStorageState();
        // Restores the preview from a photo saved earlier, if one exists.
        checkPhoto();
    }

    public void checkPhoto() {
        filePath = FileUtil.getTmpDir() + "/photo_business_license.jpg";
        File file = new File(filePath);
        // When the file is absent, none of the views are changed here.
        if (file.exists()) {
            textOriginal.setVisibility(View.VISIBLE);
            textClick.setVisibility(View.GONE);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decoded at full size because this file is already the reduced, compressed copy
            // written after capture.
            options.inSampleSize = 1;
            bmpPhotoBusinessLicense = BitmapFactory.decodeFile(filePath, options);
            imageBusinessLicense.setImageBitmap(bmpPhotoBusinessLicense);
            btnNext.setEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled capture leaves the previous preview and saved file untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    BitmapFactory.Options options1 = new BitmapFactory.Options();
                    String path=FileUtil.getTmpDir() + "/photo_business_license_source.jpg" ;
                    // Each side is decoded at one quarter, so a 4000x3000 source becomes 1000x750,
                    // using one sixteenth of the pixel memory.
                    options1.inSampleSize = 4;
                    bmpPhotoBusinessLicense = BitmapFactory.decodeFile(path, options1);
                    // Rotation reads the source file, so it has to run before that file is deleted
                    // below.
                    bmpPhotoBusinessLicense = Common.rotaingImageView(path, bmpPhotoBusinessLicense);
                    File file;
                    imageBusinessLicense.setImageBitmap(bmpPhotoBusinessLicense);
                    textOriginal.setVisibility(View.VISIBLE);
                    textClick.setVisibility(View.GONE);
                    filePath = FileUtil.getTmpDir() + "/photo_business_license.jpg";
                    // Caps the shared list at four paths; because each retake adds the same path
                    // again while the list is below four, the path can appear more than once.
                    if (SessionManager.getInstance().getOpenInfo().imgListPath.size() < 4) {
                        SessionManager.getInstance().getOpenInfo().imgListPath.add(filePath);
                    }
                    file = new File(filePath);
                    // Overwrites the saved copy, which is the file checkPhoto decodes on the next
                    // visit.
                    FileUtil.compressBmpToFile(bmpPhotoBusinessLicense, file);
                    FileUtil.getInstance().deleteBmp("/photo_business_license_source.jpg");
                    if (!this.btnNext.isEnabled()) {
                        this.btnNext.setEnabled(true);
                    }
                    break;
                default:
                    break;
            }


        }
    }

    public void btnClickImageBusinessLicense(View view) {

        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            Uri imageUri;
            Intent intent;
            File file;
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With EXTRA_OUTPUT the camera writes the full image to this file instead of returning
            // a thumbnail; onActivityResult decodes the same file name.
            String tmpPath = FileUtil.getTmpDir() + "/photo_business_license_source.jpg";
            file = new File(tmpPath);
            imageUri = Uri.fromFile(file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, REQUEST_CAMERA);

        } else {
            Toast.makeText(this, getResources().getString(R.string.limits_no_sdcard_text), Toast.LENGTH_LONG).show();
        }
    }

    public void btnClickNext(View view) {
        Intent intent = new Intent(BusinessLicenseActivity.this, MerchantAgreeActivity.class);
        startActivity(intent);
    }

    public void btnClickBack(View view) {
        finish();
    }
}
