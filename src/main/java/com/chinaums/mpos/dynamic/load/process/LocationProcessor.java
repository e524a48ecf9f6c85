/*
 * Answers a web-page location request with the values LocationManager currently holds, without any
 * network call. execute rejects a null model, then posts a Runnable to the model's handler. The
 * Runnable copies province, city, district, coordinates and coordinate type into a LocateResponse,
 * flattens it with createResponseMap and returns it through setWebResponseModel and callWeb. The
 * request carries no parameters of its own, so makeNewWebRequestModel defers to the base class.
 */
package com.chinaums.mpos.dynamic.load.process;

import android.content.Intent;

import com.chinaums.dynamic.load.model.data.DynamicWebModel;
import com.chinaums.dynamic.load.model.reqres.AbsWebRequestModel;
import com.chinaums.dynamic.load.process.AbsStdDynamicProcessor;
import com.chinaums.mpos.app.LocationManager;

import java.util.HashMap;
import java.util.Map;

public class LocationProcessor extends AbsStdDynamicProcessor {
    @Override
    public int getType() {
        return 4012;
    }

    @Override
    protected void execute(final DynamicWebModel model) throws Exception {
        try {
            // A null model is turned into an exception here, so it is handled by
            // apiRunExceptionCallBack in the catch below instead of failing on getHandler.
            if (model == null) {
                throw new Exception("数据上下文出现异常");
            } else {
                model.getHandler().post(new Runnable() {
                    @Override
                    public void run() {

                        LocationManager.getInstance();

                        LocateResponse locateResponse = new LocateResponse();
                        // The country is a fixed string, not a value read from LocationManager.
                        locateResponse.setCountry("中国");
                        locateResponse.setProvince(LocationManager.getProvince());
                        locateResponse.setCity(LocationManager.getCity());
                        locateResponse.setDistrict(LocationManager.getDistrict());
                        // Latitude is taken from getLocY and longitude from getLocX, so the Y
                        // value is reported as latitude and the X value as longitude.
                        locateResponse.setLatitude(LocationManager.getLocY());
                        locateResponse.setLongitude(LocationManager.getLocX());
                        locateResponse.setCoorType(LocationManager.getCoorType());

                        setWebResponseModel(model, new DefaultWebResponseModel(createResponseMap(locateResponse)));
                        callWeb(model);
                    }
                });
            }
        } catch (Exception e) {
            apiRunExceptionCallBack(model, e);
        }
    }

    /**
     * Copies the seven location fields into a map under their JSON key names and adds errCode
     * "0000", an empty errInfo and callResultStatus "success". This path has no error status, so
     * any location value that LocationManager returns as null reaches the page as null.
     */
    private Map<String, Object> createResponseMap(LocateResponse locateResponse) {
        Map<String, Object> responseMap = new HashMap<>();
        responseMap.put("country", locateResponse.getCountry());
        responseMap.put("province", locateResponse.getProvince());
        responseMap.put("city", locateResponse.getCity());
        responseMap.put("district", locateResponse.getDistrict());
        responseMap.put("latitude", locateResponse.getLatitude());
        responseMap.put("longitude", locateResponse.getLongitude());
        responseMap.put("coorType", locateResponse.getCoorType());

        responseMap.put("errCode", "0000");
        responseMap.put("errInfo", "");
        responseMap.put("callResultStatus", "success");
        return responseMap;
    }

    @Override
    public void onCallback(DynamicWebModel model, int resultCode, Intent data) throws Exception {

    }

    @Override
    protected AbsWebRequestModel makeNewWebRequestModel(DynamicWebModel model) {
        return super.makeNewWebRequestModel(model);
    }

    /**
     * Plain holder for the location values, all kept as strings, latitude and longitude included.
     */
    public class LocateResponse {
        private String country;
        private String province;
        private String city;
        private String district;
        private String latitude;
        private String longitude;
        private String coorType;

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getDistrict() {
            return district;
        }

        public void setDistrict(String district) {
            this.district = district;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public String getCoorType() {
            return coorType;
        }

        public void setCoorType(String coorType) {
            this.coorType = coorType;
        }
    }
}
