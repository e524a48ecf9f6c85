/*
 * Builds the page-initialisation payload as {"data": <given data>, "context": {"client", "user",
 * "location"}}. getResponseData creates a fresh Client, User and Location helper on each call.
 * Each helper copies getters of the matching object from
 * DynamicEnvManager.getDynamicEnvContextProcess() into its own JSON object. The inherited response
 * object is left empty, because only the no-arg super constructor runs. Every step catches and
 * logs its exception, so a failure yields a partial result instead of an error.
 */
package com.chinaums.dynamic.load.model.reqres;

import com.chinaums.dynamic.manager.DynamicEnvManager;
import com.chinaums.dynamic.util.MyDynBizLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初始化答应数据<br/>
 */
public class InitPageResponse extends AbsWebResponseModel{
    /**
     * Reused across calls: a second getResponseData overwrites the same two keys in this object
     * and returns the same instance.
     */
    private JSONObject json = new JSONObject();
    private JSONObject data;
    public InitPageResponse(JSONObject data) {
        this.data = data;
    }

    /**
     * With org.json, put with a null value removes the key. So a null data, or a getter returning
     * null, leaves that key absent rather than null.
     */
    @Override
    public JSONObject getResponseData() {
        JSONObject context = new JSONObject(); 
        try {
            // Each helper is a fresh inner instance, so context values reflect the environment at
            // call time.
            context.put("client", new Client().intPageData());
            context.put("user", new User().intPageData());
            context.put("location", new Location().intPageData());
            json.put("data", data);
            json.put("context", context);
        } catch (JSONException e) {
            MyDynBizLog.e("", e);
        }
        // If a put throws, the keys written before it remain and the object is still returned.
        return json;
    }
    
    /**
     * Shared shape for the three helpers; each returns the JSON object it filled.
     */
    abstract class BaseInit {
        public abstract JSONObject intPageData();
    }
    
    /**
     * 初始化client
     */
    public class Client extends BaseInit{
        private JSONObject clientJson = new JSONObject();
        
        /**
         * The getter chain is re-evaluated per key. If getClient() yields null, the first put
         * throws, the exception is logged, and an empty object is returned.
         */
        @Override
        public JSONObject intPageData() {
            try {
                clientJson.put("errCode", DynamicEnvManager.getDynamicEnvContextProcess().getClient().getErrCode());
                clientJson.put("errInfo", DynamicEnvManager.getDynamicEnvContextProcess().getClient().getErrInfo());
                clientJson.put("callResultStatus", DynamicEnvManager.getDynamicEnvContextProcess().getClient().getCallResultStatus());
                clientJson.put("type", DynamicEnvManager.getDynamicEnvContextProcess().getClient().getType());
                clientJson.put("version", DynamicEnvManager.getDynamicEnvContextProcess().getClient().getVersion());
                clientJson.put("releaseState", DynamicEnvManager.getDynamicEnvContextProcess().getClient().getReleaseState());
                // cusCode is always the empty string and is not read from the client.
                clientJson.put("cusCode", "");
                clientJson.put("imei", DynamicEnvManager.getDynamicEnvContextProcess().getClient().getImei());
                clientJson.put("imsi", DynamicEnvManager.getDynamicEnvContextProcess().getClient().getImsi());
                clientJson.put("appName", DynamicEnvManager.getDynamicEnvContextProcess().getClient().getAppName());
            } catch(Exception e) {
                MyDynBizLog.e("", e);
            }
            return clientJson;
        }
    }
    
    /**
     * 初始化User
     */
    public class User extends BaseInit{
        private JSONObject json = new JSONObject();
        
        /**
         * Same pattern as Client. A failure at any key keeps only the keys before it, in the order
         * listed.
         */
        @Override
        public JSONObject intPageData() {
            try {
                json.put("errCode", DynamicEnvManager.getDynamicEnvContextProcess().getUser().getErrCode());
                json.put("errInfo", DynamicEnvManager.getDynamicEnvContextProcess().getUser().getErrInfo());
                json.put("callResultStatus", DynamicEnvManager.getDynamicEnvContextProcess().getUser().getCallResultStatus());
                json.put("code", DynamicEnvManager.getDynamicEnvContextProcess().getUser().getCode());
                json.put("realName", DynamicEnvManager.getDynamicEnvContextProcess().getUser().getRealName());
                json.put("name", DynamicEnvManager.getDynamicEnvContextProcess().getUser().getName());
                json.put("nickName", DynamicEnvManager.getDynamicEnvContextProcess().getUser().getNickName());
                json.put("email", DynamicEnvManager.getDynamicEnvContextProcess().getUser().getEmail());
                json.put("mobile", DynamicEnvManager.getDynamicEnvContextProcess().getUser().getMobile());
                json.put("sex", DynamicEnvManager.getDynamicEnvContextProcess().getUser().getSex());
                json.put("isAuth", DynamicEnvManager.getDynamicEnvContextProcess().getUser().getIsAuth());
                json.put("certificateType", DynamicEnvManager.getDynamicEnvContextProcess().getUser().getCertificateType());
                json.put("certificateNumber", DynamicEnvManager.getDynamicEnvContextProcess().getUser().getCertificateNumber());
                json.put("countryCode", DynamicEnvManager.getDynamicEnvContextProcess().getUser().getCountryCode());
                json.put("country", DynamicEnvManager.getDynamicEnvContextProcess().getUser().getCountry());
                json.put("provinceCode", DynamicEnvManager.getDynamicEnvContextProcess().getUser().getProvinceCode());
                json.put("province", DynamicEnvManager.getDynamicEnvContextProcess().getUser().getProvince());
                json.put("cityCode", DynamicEnvManager.getDynamicEnvContextProcess().getUser().getCityCode());
                json.put("city", DynamicEnvManager.getDynamicEnvContextProcess().getUser().getCity());
                json.put("districtCode", DynamicEnvManager.getDynamicEnvContextProcess().getUser().getDistrictCode());
                json.put("district", DynamicEnvManager.getDynamicEnvContextProcess().getUser().getDistrict());
                json.put("address", DynamicEnvManager.getDynamicEnvContextProcess().getUser().getAddress());
            } catch(Exception e) {
                MyDynBizLog.e("", e);
            }
            return json;
        }
    }

    /**
     *  初始化Location
     */
    public class Location extends BaseInit{
        private JSONObject json = new JSONObject();
        
        /**
         * Same pattern as Client, except country, which is not taken from the location.
         */
        @Override
        public JSONObject intPageData() {
            try {
                json.put("errCode", DynamicEnvManager.getDynamicEnvContextProcess().getLocation().getErrCode());
                json.put("errInfo", DynamicEnvManager.getDynamicEnvContextProcess().getLocation().getErrInfo());
                json.put("callResultStatus", DynamicEnvManager.getDynamicEnvContextProcess().getLocation().getCallResultStatus());
                // Fixed literal, written whatever the location reports.
                json.put("country", "中国");
                json.put("province", DynamicEnvManager.getDynamicEnvContextProcess().getLocation().getProvince());
                json.put("city", DynamicEnvManager.getDynamicEnvContextProcess().getLocation().getCity());
                json.put("district", DynamicEnvManager.getDynamicEnvContextProcess().getLocation().getDistrict());
                json.put("latitude", DynamicEnvManager.getDynamicEnvContextProcess().getLocation().getLatitude());
                json.put("longitude", DynamicEnvManager.getDynamicEnvContextProcess().getLocation().getLongitude());
                json.put("coorType", DynamicEnvManager.getDynamicEnvContextProcess().getLocation().getCoorType());
                json.put("altitude", DynamicEnvManager.getDynamicEnvContextProcess().getLocation().getAltitude());
            } catch(Exception e) {
                MyDynBizLog.e("", e);
            }
            return json;
        }
    }
    
    /**
     * Returns the payload last given to the constructor or setData; getResponseData embeds it at
     * call time.
     */
    public JSONObject getData() {
        return data;
    }
    public void setData(JSONObject data) {
        this.data = data;
    }
}
