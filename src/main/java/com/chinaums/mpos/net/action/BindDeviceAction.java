/*
 * Sends device details under function code 81010004 with message type 71000536: serial number,
 * manufacturer, model, firmware, boot loader and hardware versions, a random number and loading
 * flags. The response returns a list of CardPublicKeyDetail and a MqmfEposRomVersionInfo.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.R;
import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.model.CardPublicKeyDetail;
import com.chinaums.mpos.model.MqmfEposRomVersionInfo;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.NormalResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BindDeviceAction {

    public static class Request extends BaseRequest {

        public String isRIDLoaded;
        public String isAIDLoaded;
        public String isForce;
        public String authNum;
        public String deviceId;
        //sn
        public String sn;
        //厂商
        public String manufacturer;
        //型号
        public String model;
        //firm版本号
        public String firmwareVersion;
        //bootLoader版本
        public String bootLoaderVersion;
        //硬件版本号
        public String hardwareVersion;
        //随机数
        public String randNum;
        public String orderSource = ConfigManager.getOSType();
        public String msgType = "71000536";

        @Override
        public String getFunctionCode() {
            return "81010004";
        }

        /**
         * Overrides the BaseRequest hook with a one-element array holding the string resource
         * R.string.pos_activing.
         */
        @Override
        public int[] getRequestingMsg() {
            return new int[]{R.string.pos_activing};
        }
    }

    public static class Response extends NormalResponse {
        public String memo;
        public List<CardPublicKeyDetail> keyList;
        /**
         * Gson fills this field from the JSON key eposRomVersion, so the Java name can differ from
         * the wire name.
         */
        @SerializedName("eposRomVersion")
        public MqmfEposRomVersionInfo mqmfEposRomInfo;

    }
}
