/*
 * Runs the QR code payment screen: saveIntentData stores the amount, display type, payment URL and
 * bill keys from the intent. queryStatus polls the bill's status by bill number and date, and
 * saveQRCodeToFile writes the code image under external storage and asks the media scanner to
 * index it.
 */
package com.chinaums.mpos.business.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.business.bean.QRCodeBean;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.QueryQRCodeBillStatusAction;
import com.chinaums.mpos.util.MyLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * QRCodeModel
 * 二维码表示层
 * 表示层的Activity应该拥有一个Model,重要的业务逻辑应该分发给Model.
 */
public class QRCodeModel extends AbMposModel<QRCodeBean> {

    @Override
    protected Class<QRCodeBean> getBeanClass() {
        return QRCodeBean.class;
    }

    //抽象intent数据到bean
    public void saveIntentData(Intent intent) {
        // The extra holds the amount in cents, so 12345 becomes 123.45; a missing extra gives 0.0.
        double amount = (double) intent.getLongExtra("codeAmount", 0) * 1.0 / 100;
        mBean.setAmount(amount);

        // A missing code type defaults to 0.
        int showType = intent.getIntExtra("codeType", 0);
        mBean.setShowType(showType);

        String payUrl = intent.getStringExtra("payUrl");
        mBean.setPayUrl(payUrl);

        String billNo = intent.getStringExtra("billNo");
        String billDate = intent.getStringExtra("billDate");
        mBean.setBillDate(billDate);
        mBean.setBillNo(billNo);
    }

    /**
     * 查询订单状态
     */
    public void queryStatus(Context context, String billNo, String billDate, DefaultRequestCallback requestCallback) {
        QueryQRCodeBillStatusAction.Request request = new QueryQRCodeBillStatusAction.Request();
        request.billDate = billDate;
        request.billNo = billNo;

        // The full request JSON is written to the log before sending.
        MyLog.i("QRCodeModel::queryStatus()::request data::" + request.toJsonString());
        NetManager.requestServer(context, request, NetManager.TIMEOUT.SLOW, com.chinaums.mpos.net.action.QueryQRCodeBillStatusAction.Response.class, requestCallback);
    }

    /**
     * 保存图片到SDCard
     *
     * @return 保存的文件, 失败时为null
     */
    public File saveQRCodeToFile(Context context, Bitmap mBitmap, String bitName) {
        // The method returns null when external storage is not mounted, the folder can't be
        // created, or writing fails.
        File file = null;

        try {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {

                String fold = "mpos/image";
                // The path is the external storage root, then mpos/image, then the given name,
                // e.g. a name of qr.jpg gives mpos/image/qr.jpg there.
                file = new File(new File(Environment.getExternalStorageDirectory(), fold), bitName);
                // 创建文件夹
                if (!file.getParentFile().exists()) {
                    // mkdirs also creates any missing ancestor folders; a false result stops the
                    // method before any file is opened.
                    boolean succsee = file.getParentFile().mkdirs();
                    if (!succsee) {
                        // 父路径创建失败
                        return null;
                    }
                }

                FileOutputStream fOut = null;
                try {
                    fOut = new FileOutputStream(file);
                    // The bitmap is written as JPEG at quality 100 whatever extension the name
                    // has.
                    mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                    fOut.flush();
                    fOut.close();

                    // 通知Gallery更新
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
                    context.sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    // On a write failure the method returns null, even though a partial file may
                    // remain on disk.
                    file = null;
                } finally {
                    // This close runs even after the close above; closing a FileOutputStream again
                    // has no effect.
                    if (fOut != null) {
                        try {
                            fOut.close();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure in the storage checks or path setup also gives null.
            e.printStackTrace();
            return null;
        }
        return file;
    }
}
