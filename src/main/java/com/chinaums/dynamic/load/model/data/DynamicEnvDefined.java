/*
 * Plain data holders for what the host app reports about the user, session, client and location,
 * plus the interface the host implements to supply them together with page configuration. User,
 * Client and Location inherit a result block from BaseEnv, while SessionEnv holds only a token.
 * Apart from BaseEnv, the fields are Strings with direct accessors, and nothing here parses or
 * validates them.
 */
package com.chinaums.dynamic.load.model.data;

import android.app.Activity;

import com.chinaums.dynamic.activity.IDynamicBizActivity;

import java.util.Map;

/**
 * 宿主应用向动态化页面提供的环境数据
 */
public class DynamicEnvDefined {

    /**
     * 宿主应用实现, 提供用户、会话、位置、客户端信息及页面配置.
     */
    public interface IDynamicEnvContextProcess {

        /**
         * Every value comes from the host's implementation; nothing here caches the results or
         * checks them for null.
         */
        User getUser();

        /**
         * The session holds only the token the host supplies.
         */
        SessionEnv getSessionEnv();

        /**
         * 打开动态化页面的Activity
         */
        Class<? extends IDynamicBizActivity> getOpenDynamicBizActivityClazz();

        /**
         * Location data arrives as the host builds it, including coordinates kept as text.
         */
        Location getLocation();

        /**
         * ums://page/{pageName} 中 pageName 对应的Activity, 可为 null.
         */
        Map<String, Class<? extends Activity>> getDynamicOpenPageMap();

        /**
         * Client details, including device identifiers, pass through as the host supplies them.
         */
        Client getClient();

        /**
         * 覆盖 DynamicConfigManager 中的配置项, 返回空时使用默认配置.
         */
        String getDynamicConfigProperty(String key);
    }

    /**
     * 环境数据的获取结果, 默认为成功.
     */
    public static class BaseEnv {
        /**
         * The defaults describe a successful result; the class has no setters, so these getters
         * return the initial values unless the fields are written some other way.
         */
        private String errCode = "0000";
        private String errInfo = "成功";
        private String callResultStatus = "success";

        public String getErrCode() {
            return errCode;
        }

        public String getErrInfo() {
            return errInfo;
        }

        public String getCallResultStatus() {
            return callResultStatus;
        }
    }

    /**
     * 会话
     */
    public static class SessionEnv {
        /**
         * SessionEnv does not extend BaseEnv, so a session carries no result code or status.
         */
        private String token;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }

    /**
     * 用户
     */
    public static class User extends BaseEnv {
        /**
         * Identity, certificate and address data all stay as Strings, and the address is split
         * into code and name pairs for country, province, city and district, plus a free-form
         * address line.
         */
        private String code;
        private String realName;
        private String name;
        private String nickName;
        private String email;
        private String mobile;
        /**
         * sex is free text, so any value the host sets is passed on unchanged.
         */
        private String sex;
        /**
         * isAuth is a String rather than a boolean, so whatever text the host sets is passed on as
         * it is.
         */
        private String isAuth;
        private String certificateType;
        /**
         * The certificate number is stored as the host gives it, with no format check.
         */
        private String certificateNumber;
        private String countryCode;
        private String country;
        private String provinceCode;
        private String province;
        private String cityCode;
        private String city;
        private String districtCode;
        private String district;
        private String address;

        /**
         * Each User accessor reads or writes one field directly, with no trimming or conversion.
         */
        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getRealName() {
            return realName;
        }

        public void setRealName(String realName) {
            this.realName = realName;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getIsAuth() {
            return isAuth;
        }

        public void setIsAuth(String isAuth) {
            this.isAuth = isAuth;
        }

        public String getCertificateType() {
            return certificateType;
        }

        public void setCertificateType(String certificateType) {
            this.certificateType = certificateType;
        }

        public String getCertificateNumber() {
            return certificateNumber;
        }

        public void setCertificateNumber(String certificateNumber) {
            this.certificateNumber = certificateNumber;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getProvinceCode() {
            return provinceCode;
        }

        public void setProvinceCode(String provinceCode) {
            this.provinceCode = provinceCode;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getCityCode() {
            return cityCode;
        }

        public void setCityCode(String cityCode) {
            this.cityCode = cityCode;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getDistrictCode() {
            return districtCode;
        }

        public void setDistrictCode(String districtCode) {
            this.districtCode = districtCode;
        }

        public String getDistrict() {
            return district;
        }

        public void setDistrict(String district) {
            this.district = district;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }
    }

    /**
     * 客户端
     */
    public static class Client extends BaseEnv {
        /**
         * type, version and releaseState are free text, and no fixed set of values is checked
         * here.
         */
        private String type;
        private String version;
        private String releaseState;
        private String cusCode;
        /**
         * imei and imsi hold device identifiers as plain text.
         */
        private String imei;
        private String imsi;
        private String appName;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getReleaseState() {
            return releaseState;
        }

        public void setReleaseState(String releaseState) {
            this.releaseState = releaseState;
        }

        public void setCusCode(String cusCode) {
            this.cusCode = cusCode;
        }

        public String getImei() {
            return imei;
        }

        public void setImei(String imei) {
            this.imei = imei;
        }

        public String getImsi() {
            return imsi;
        }

        public void setImsi(String imsi) {
            this.imsi = imsi;
        }

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }
    }

    /**
     * 位置
     */
    public static class Location extends BaseEnv {
        /**
         * Repeats User's country-to-district names without the codes, and keeps coordinates and
         * altitude as Strings, so no numeric range is enforced.
         */
        private String country;
        private String province;
        private String city;
        private String district;
        private String latitude;
        private String longitude;
        private String coorType;
        private String altitude;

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

        /**
         * Latitude and longitude are text, so callers must parse them before using them as
         * numbers.
         */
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

        public String getAltitude() {
            return altitude;
        }

        public void setAltitude(String altitude) {
            this.altitude = altitude;
        }
    }
}
