/*
 * Starts and stops the dynamic business module through MyManager, giving it an environment name
 * and two callback objects. The IDialog adapter forwards loading, hint and dialog requests to
 * DialogUtil and builds a list popup for selections. The environment-context object answers the
 * module's queries for user, session token, location, client details and config properties,
 * reading SessionManager, LocationManager, ConfigManager and DataManager at the moment of each
 * query. init must run before the module is used, and destroy hands shutdown on to MyManager.
 */
package com.chinaums.mpos.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.chinaums.dynamic.activity.IDynamicBizActivity;
import com.chinaums.dynamic.load.model.data.DynamicEnvDefined;
import com.chinaums.dynamic.load.view.AbsBizWebView;
import com.chinaums.dynamic.manager.MyManager;
import com.chinaums.dynamic.view.IDialog;
import com.chinaums.mpos.Const;
import com.chinaums.mpos.Env;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.adapter.SpinnerAdapter;
import com.chinaums.mpos.dynamic.load.activity.DynamicBizActivity;
import com.chinaums.mpos.model.UserInfo;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.DialogUtil;
import com.chinaums.mpos.util.MyLog;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class DynamicBizManager implements IManager {
	private static DynamicBizManager instance;

	private DynamicBizManager() {
		// do nothing
	}

	public synchronized static DynamicBizManager getInstance() {
		if (instance == null) {
			instance = new DynamicBizManager();
		}
		return instance;
	}

	@Override
	public void init(Context context) {
		String env = Env.currentEnvironment;
		if (Env.isDynBizTest) {
			// 测试环境
			env = Const.Environment.TEST;
			Log.d("MPOS", "这个是生产环境+测试资源包的apk!");
		}
		
		MyManager.getInstance().initApp(context, env,

				new IDialog() {

					@Override
					public void updateLoading(Context context, int resId,String loadMessage) {
						DialogUtil.updateLoading(context, resId, loadMessage);

					}

					@Override
					public void showLoading(Context context, String message, boolean isBlackNeed) {
						DialogUtil.showLoading(context, message, isBlackNeed);

					}

					@Override
					public void showLoading(Context context, int resId, boolean isBlackNeed) {
						DialogUtil.showLoading(context, resId, isBlackNeed);

					}

					@Override
					public void showHint(Context context, String message) {
						DialogUtil.showHint(context, message);

					}

					@Override
					public void showHint(Context context, int resId) {
						DialogUtil.showHint(context, resId);

					}

					@Override
					public void showDialogWithTitle(Context context, boolean isCallBack, String title,
							String message, String[] btnNames, AtomicInteger rst, Runnable run) {
						DialogUtil.showDialogWithTitle(context, isCallBack, title, message, btnNames, rst, run);

					}

					@Override
					public void cancelLoading() {
						DialogUtil.cancelLoading();

					}

					@Override
					public void showSelect(final Context context, final View parent, String[] allItems,
							final AbsBizWebView.CallWeb callWeb) {
						final PopupWindow pop = new PopupWindow();
						// -2 is the WRAP_CONTENT layout constant, so the popup height follows the
						// list.
						pop.setHeight(-2);
						pop.setFocusable(true);
						pop.setOutsideTouchable(true);
						// A background is set together with outside-touchable so that taps outside
						// the popup can dismiss it.
						pop.setBackgroundDrawable(new BitmapDrawable());
						// Width is 55% of the stored screen height, e.g. 1920 gives 1056 pixels;
						// with no height saved the stored 0 gives a zero-width popup.
						int popWidth = (int) (DataManager.getScreen_height() * 0.55);
						pop.setWidth(popWidth);

						LinearLayout ll = (LinearLayout) LayoutInflater.from(context)
								.inflate(R.layout.listview_layout, null);
						final ListView lv = (ListView) ll.findViewById(R.id.listView);

						SpinnerAdapter adapter = new SpinnerAdapter(context, allItems);
						lv.setAdapter(adapter);
						pop.setContentView(ll);
						pop.showAtLocation(parent, Gravity.CENTER, 0, 10);

						// The clicked position is an index into allItems, which is what the web
						// callback receives.
						lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

								// The popup is dismissed first, then the index is reported back to
								// the web page.
								pop.dismiss();
								MyLog.i("你选择的是:" + position);
								callWeb.onCallWeb(position);

							}
						});

					}

				}, new DynamicEnvDefined.IDynamicEnvContextProcess() {

					@Override
					public DynamicEnvDefined.User getUser() {
						UserInfo userInfo = SessionManager.getUserInfo();
						DynamicEnvDefined.User user = new DynamicEnvDefined.User();
						// If userInfo is null the first setter throws, the exception is logged and
						// an empty User is returned; a failure partway leaves the fields set up to
						// that point.
						try {
							user.setCode(userInfo.usrsysid);
							user.setRealName(userInfo.realName);
							user.setName(userInfo.name);
							user.setNickName(userInfo.nickname);
							user.setEmail(userInfo.email);
							user.setMobile(userInfo.mobile);
							user.setSex(userInfo.gender);
							user.setIsAuth(userInfo.identityValidStat);

							user.setCertificateType(userInfo.certType);
							user.setCertificateNumber(userInfo.certNo);
							user.setCountryCode(userInfo.stateCode);
							user.setCountry(userInfo.state);
							user.setProvinceCode(userInfo.provinceCode);
							user.setProvince(userInfo.province);
							user.setCityCode(userInfo.cityCode);
							user.setCity(userInfo.city);
							user.setDistrictCode(userInfo.districtCode);
							user.setDistrict(userInfo.district);
							user.setAddress(userInfo.address);
						} catch (Exception e) {
							MyLog.e("", e);
						}

						return user;
					}

					@Override
					public DynamicEnvDefined.SessionEnv getSessionEnv() {
						DynamicEnvDefined.SessionEnv sessionEnv = new DynamicEnvDefined.SessionEnv();

						// If the session lookup fails, the returned SessionEnv carries no token.
						try {
							sessionEnv.setToken(SessionManager.getSessionId());
						} catch (Exception e) {
							MyLog.e("", e);
						}

						return sessionEnv;
					}

					@Override
					public Class<? extends IDynamicBizActivity> getOpenDynamicBizActivityClazz() {
						return DynamicBizActivity.class;
					}

					@Override
					public DynamicEnvDefined.Location getLocation() {
						// The return value is unused; every location field below comes from
						// LocationManager's static getters.
						LocationManager.getInstance();
						DynamicEnvDefined.Location location = new DynamicEnvDefined.Location();
						try {
							// Country is a fixed value rather than read from LocationManager.
							location.setCountry("中国");
							// Blank province, city and district values are sent as empty strings.
							location.setProvince(Common.isBlank(LocationManager.getProvince()) ? ""
									: LocationManager.getProvince());
							location.setCity(
									Common.isBlank(LocationManager.getCity()) ? "" : LocationManager.getCity());
							location.setDistrict(Common.isBlank(LocationManager.getDistrict()) ? ""
									: LocationManager.getDistrict());
							location.setLatitude(LocationManager.getLocY());// 纬度
							location.setLongitude(LocationManager.getLocX());// 经度
							location.setCoorType(LocationManager.getCoorType());
							location.setAltitude(LocationManager.getLocZ());
						} catch (Exception e) {
							MyLog.e("", e);
						}

						return location;
					}

					@Override
					public Map<String, Class<? extends Activity>> getDynamicOpenPageMap() {
						// Returning null offers the module no mapping to native pages.
						return null;
					}

					@Override
					public DynamicEnvDefined.Client getClient() {
						DynamicEnvDefined.Client client = new DynamicEnvDefined.Client();

						try {
							client.setType(ConfigManager.getOSType());
							client.setVersion(ConfigManager.getAppVersion());
							client.setReleaseState(ConfigManager.getReleaseType());
							// The customer code is sent empty.
							client.setCusCode("");
							// On first use these calls may query the hardware and persist
							// generated identifiers.
							client.setImei(DataManager.getDeviceIMEI());
							client.setImsi(DataManager.getDeviceIMSI());
							client.setAppName(ConfigManager.getAppName());
						} catch (Exception e) {
							MyLog.e("", e);
						}

						return client;
					}

					@Override
					public String getDynamicConfigProperty(String key) {
						// The key is passed to ConfigManager as given.
						return ConfigManager.getProperty(key);
					}

				});
	}

	@Override
	public void destroy() {
		// Shutdown is delegated; this manager keeps no state of its own.
		MyManager.getInstance().destroy();
	}

}
