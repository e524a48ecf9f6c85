/*
 * Shares text, a title, a link and an optional icon through the share library's ShareAction, and
 * reports the outcome to the web page. execute reads a ShareModel and turns its comma-separated
 * shareType into SHARE_MEDIA values. For action share it sends straight to the first platform; for
 * showShare it opens a chooser listing them all. Invalid input throws inside execute, is caught
 * there and is reported with status error. User outcomes arrive in ShareListener, which shows a
 * toast and reports success, error or cancel. onCallback does nothing.
 */
package com.chinaums.mpos.dynamic.thridpartyh5.process;

import android.content.Intent;
import android.widget.Toast;

import com.chinaums.dynamic.load.model.data.DynamicWebModel;
import com.chinaums.dynamic.load.model.reqres.AbsWebRequestModel;
import com.chinaums.dynamic.load.model.reqres.AbsWebResponseModel;
import com.chinaums.dynamic.load.process.AbsStdDynamicProcessor;
import com.chinaums.mpos.R;
import com.chinaums.mpos.common.util.StringUtil;
import com.chinaums.mpos.util.MyLog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ShareProcessor extends AbsStdDynamicProcessor {

    @Override
    public void onCallback(DynamicWebModel dynamicWebModel, int resultCode, Intent data) throws Exception {

    }

    @Override
    public int getType() {
        return 3008;
    }

    @Override
    protected void execute(DynamicWebModel dynamicWebModel) throws Exception {
        try {
            ShareModel requestModel = (ShareModel) dynamicWebModel.getRequestModel();
            String action = requestModel.getAction();
            MyLog.d("ShareProcessor::execute()::requestModel:" + requestModel + ";action:" + action);
            SHARE_MEDIA[] shareTypes = requestModel.getShareMedias();
            MyLog.d("ShareProcessor::execute()::requestModel:shareTypes:" + Arrays.toString(shareTypes));
            // An absent shareType makes getShareMedias throw on the null string, and a list with
            // no known names comes back empty. Both cases end in the catch below and are reported
            // as errors.
            if (shareTypes == null || shareTypes.length == 0) {
                throw new Exception(dynamicWebModel.getActivity().getString(R.string.mposCommonShareInvalidShareType));
            }
            // The listener is attached before share or open so the final outcome reaches the page.
            // On the success path nothing is answered from execute itself.
            ShareAction shareAction = new ShareAction(dynamicWebModel.getActivity());
            shareAction
                    .withText(requestModel.getShareText())
                    .withTitle(requestModel.getShareTitle())
                    .withTargetUrl(requestModel.getShareUrl())
                    .setCallback(new ShareListener(dynamicWebModel));

            // The icon is attached only when StringUtil reports shareIcon as not empty.
            if (StringUtil.isNotEmpty(requestModel.getShareIcon())) {
                UMImage image = new UMImage(dynamicWebModel.getActivity(), requestModel.getShareIcon());
                shareAction.withMedia(image);
            }
            if ("share".equals(action)) {
                // share sends to the first recognised platform only; getShareMedias is rebuilt
                // from shareType here and gives the same array as above. Any other action,
                // including a missing one, falls to the throw below.
                shareAction.setPlatform(requestModel.getShareMedias()[0]).share();
            } else if ("showShare".equals(action)) {
                shareAction.setDisplayList(requestModel.getShareMedias()).open();
            } else {
                throw new Exception(dynamicWebModel.getActivity().getString(R.string.mposCommonShareInvalidAction));
            }
        } catch (Exception e) {
            // The exception message, which may be null, becomes errInfo. errCode is still 0000, so
            // the outcome is carried only by callResultStatus.
            setAndCallWeb(dynamicWebModel, e.getMessage(), "error");
            MyLog.e(e.getMessage());
        }
    }

    /**
     * 设置响应model并且回调h5
     */
    private void setAndCallWeb(DynamicWebModel model, String errorInfo, String callStatus) {
        try {
            AbsWebResponseModel responseModel = createResponseModel(errorInfo, callStatus);
            model.setResponseModel(responseModel);
            callWeb(model);
        } catch (Exception e) {
            MyLog.e("", e);
        }
    }

    /**
     * 构建分享响应model
     */
    private AbsWebResponseModel createResponseModel(String errorInfo, String callStatus) {
        // errCode is fixed at 0000 for every outcome; only errInfo and callResultStatus vary.
        Map<String, Object> responseMap = new HashMap<String, Object>();
        responseMap.put("errCode", "0000");
        responseMap.put("errInfo", errorInfo);
        responseMap.put("callResultStatus", callStatus);
        return new DefaultWebResponseModel(responseMap);
    }

    @Override
    protected AbsWebRequestModel makeNewWebRequestModel(DynamicWebModel dynamicWebModel) {
        return new ShareModel(dynamicWebModel.getRequestObj());

    }

    /**
     * Holds the request's model so that each outcome, whenever the library reports it, is answered
     * on that same request. Each callback shows a toast and calls setAndCallWeb with the matching
     * status.
     */
    private class ShareListener implements UMShareListener {
        private DynamicWebModel dynamicWebModel;

        ShareListener(DynamicWebModel dynamicWebModel) {
            this.dynamicWebModel = dynamicWebModel;
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            MyLog.i("ShareListener::onResult::platform:" + platform);
            Toast.makeText(dynamicWebModel.getActivity(), R.string.mposCommonShareSuccess, Toast.LENGTH_SHORT).show();
            setAndCallWeb(dynamicWebModel, dynamicWebModel.getActivity().getString(R.string.mposCommonShareSuccess), "success");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            MyLog.e("ShareListener::onError::platform:" + platform + ";throwable:" + t);
            Toast.makeText(dynamicWebModel.getActivity(), R.string.mposCommonShareFail, Toast.LENGTH_SHORT).show();
            setAndCallWeb(dynamicWebModel, dynamicWebModel.getActivity().getString(R.string.mposCommonShareFail), "error");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            MyLog.i("ShareListener::onCancel::platform:" + platform);
            Toast.makeText(dynamicWebModel.getActivity(), R.string.mposCommonShareCancel, Toast.LENGTH_SHORT).show();
            setAndCallWeb(dynamicWebModel, dynamicWebModel.getActivity().getString(R.string.mposCommonShareCancel), "cancel");
        }
    }

    private class ShareModel extends AbsWebRequestModel {

        static final String ACTION_SHARE = "share";
        static final String ACTION_SHOW_SHARE = "showShare";

        private String action;
        private String shareType;
        private String shareTitle;
        private String shareText;
        private String shareUrl;
        private String shareIcon;

        public ShareModel(JSONObject requestObj) {
            super(requestObj);
        }

        /**
         * Reads each key from data in its own try, so one missing key leaves only that field null;
         * the exceptions are only printed.
         */
        @Override
        protected void initByRequest() {
            MyLog.i("ShareModel", "ShareModel:" + getRequest());
            try {
                action = getRequest().getJSONObject("data").getString("action");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                shareType = getRequest().getJSONObject("data").getString("shareType");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                shareTitle = getRequest().getJSONObject("data").getString("shareTitle");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                shareText = getRequest().getJSONObject("data").getString("shareText");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                shareUrl = getRequest().getJSONObject("data").getString("shareUrl");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                shareIcon = getRequest().getJSONObject("data").getString("shareIcon");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public String getAction() {
            return action;
        }

        public String getShareType() {
            return shareType;
        }

        /**
         * Splits shareType on commas, maps each token with getShareMedia and keeps only the known
         * ones, growing the array by one per match. Tokens are not trimmed: "QQ, qzone,FOO" gives
         * [QQ] because " qzone" and FOO do not match, while "qq,weixin_moments" gives [QQ,
         * WEIXIN_CIRCLE].
         */
        public SHARE_MEDIA[] getShareMedias() {
            String[] types = this.shareType.split(",");
            SHARE_MEDIA[] shareTypes = new SHARE_MEDIA[0];
            for (String type : types) {
                SHARE_MEDIA shareType = getShareMedia(type);
                if (shareType != null) {
                    shareTypes = Arrays.copyOf(shareTypes, shareTypes.length + 1);
                    shareTypes[shareTypes.length - 1] = shareType;
                }
            }
            return shareTypes;
        }

        /**
         * Maps one name to a SHARE_MEDIA value, or to null when the name is unknown. SMS is
         * compared case-sensitively while the others ignore case, so sms yields null but weixin
         * yields WEIXIN.
         */
        private SHARE_MEDIA getShareMedia(String type) {
            SHARE_MEDIA shareMedia = null;
            if ("SMS".equals(type)) {
                shareMedia = SHARE_MEDIA.SMS;
            } else if ("WEIXIN".equalsIgnoreCase(type)) {
                shareMedia = SHARE_MEDIA.WEIXIN;
            } else if ("WEIXIN_MOMENTS".equalsIgnoreCase(type)) {
                shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
            } else if ("SINA_MICROBLOG".equalsIgnoreCase(type)) {
                shareMedia = SHARE_MEDIA.SINA;
            } else if ("QQ".equalsIgnoreCase(type)) {
                shareMedia = SHARE_MEDIA.QQ;
            } else if ("QZONE".equalsIgnoreCase(type)) {
                shareMedia = SHARE_MEDIA.QZONE;
            } else if ("TENCENT_MICROBLOG".equalsIgnoreCase(type)) {
                shareMedia = SHARE_MEDIA.TENCENT;
            }
            return shareMedia;
        }

        public String getShareTitle() {
            return shareTitle;
        }

        public String getShareText() {
            return shareText;
        }

        public String getShareIcon() {
            return shareIcon;
        }

        public String getShareUrl() {
            return shareUrl;
        }

        /**
         * Used by the debug log in execute to print all raw fields of the request.
         */
        @Override
        public String toString() {
            return "ShareModel{" +
                    "action='" + action + '\'' +
                    ", shareType='" + shareType + '\'' +
                    ", shareTitle='" + shareTitle + '\'' +
                    ", shareText='" + shareText + '\'' +
                    ", shareUrl='" + shareUrl + '\'' +
                    ", shareIcon='" + shareIcon + '\'' +
                    '}';
        }
    }
}
