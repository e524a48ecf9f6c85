/*
 * Lets a web page pick a phone number from the device contacts. execute posts a contact-picker
 * launch with request code 4111 to the model's handler, and onCallback routes the result. On
 * RESULT_OK, the picked contact's name and id are read and its numbers are queried. The response
 * goes out directly for zero or one number, or after a selection dialog when there are several.
 * Cancel finishes the process with no response, and other codes send an error. The setAndCallWeb
 * overloads post their callWeb step to the model's handler.
 */
package com.chinaums.mpos.dynamic.load.process;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.chinaums.dynamic.load.model.data.DynamicWebModel;
import com.chinaums.dynamic.load.model.reqres.AbsWebResponseModel;
import com.chinaums.dynamic.load.process.AbsStdDynamicProcessor;
import com.chinaums.dynamic.load.view.AbsBizWebView;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.MyLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统功能：系统获取手机号码接口
 */
public class SystemGetPhoneNumberProcessor extends AbsStdDynamicProcessor {

	@Override
	public int getType() {
		return 4111;
	}

	@Override
	public void onCallback(DynamicWebModel webModel, int requestCode, Intent data) throws Exception {
		switch (requestCode) {
		// The switch compares the code with the Activity result constants, not with 4111.
		case Activity.RESULT_OK:
			setAndCallWeb(webModel, data, "success");
			break;
		case Activity.RESULT_CANCELED:
			// Cancel ends the request through the web view without sending any response; the view
			// must be an AbsBizWebView or the cast throws.
			AbsBizWebView abswebview = (AbsBizWebView) webModel.getWebView();
			abswebview.finishProcess(webModel.getId());
			break;
		default:
			// Any other code sends errCode 0001 with errInfo "unknown".
			setAndCallWeb(webModel, "unknown", "error");
			break;
		}
	}

	@Override
	protected void execute(final DynamicWebModel webModel) throws Exception {
		// The picker is launched on the handler's thread; a launch failure is logged and sent to
		// the page as an error response.
		webModel.getHandler().post(new Runnable() {

			@Override
			public void run() {
				try {
					getPhoneNumber(webModel);
				} catch (Exception e) {
					MyLog.e("", e);
					setAndCallWeb(webModel, e.getMessage(), "error");
				}
			}
		});
	}

	/**
	 * A null SelectPhone means the multi-number dialog has taken over and will respond on its own,
	 * so nothing is sent here.
	 */
	private void setAndCallWeb(final DynamicWebModel webModel, final Intent data, final String callResultStatus) {
		webModel.getHandler().post(new Runnable() {

			@Override
			public void run() {
				try {
					SelectPhone selectPhone = getSelectPhone(webModel, data);
					if (null != selectPhone) {// 如果为空，则说明已经返回选择
						// The four-argument constructor with a null errInfo gives errCode 0000 and
						// errInfo "成功".
						setAndCallWeb(
								webModel,
								new SystemGetPhoneNumberWebResponseModel(null, selectPhone.getUserName(), selectPhone
										.getPhoneNumber(), callResultStatus));
					}
				} catch (Exception e) {
					MyLog.e("", e);
					setAndCallWeb(webModel, e.getMessage(), "error");
				}
			}
		});
	}

	/**
	 * Error shortcut that always uses errCode 0001.
	 */
	private void setAndCallWeb(DynamicWebModel webModel, String errInfo, String callResultStatus) {
		setAndCallWeb(webModel, "0001", errInfo, callResultStatus);
	}

	/**
	 * Unlike the other overloads, this one sets the model immediately and posts only callWeb. A
	 * callWeb failure is only logged, so it cannot loop back into another error response.
	 */
	private void setAndCallWeb(final DynamicWebModel webModel, String errCode, String errInfo, String callResultStatus) {
		SystemGetPhoneNumberWebResponseModel model = new SystemGetPhoneNumberWebResponseModel(errCode, errInfo,
				callResultStatus);
		webModel.setResponseModel(model);
		webModel.getHandler().post(new Runnable() {

			@Override
			public void run() {
				try {
					callWeb(webModel);
				} catch (Exception e) {
					MyLog.e("", e);
				}
			}
		});

	}

	/**
	 * The model is set inside the posted task. If callWeb fails, an error response is sent through
	 * the overload above, whose own failures are only logged.
	 */
	private void setAndCallWeb(final DynamicWebModel webModel, final SystemGetPhoneNumberWebResponseModel model) {
		webModel.getHandler().post(new Runnable() {

			@Override
			public void run() {
				try {
					webModel.setResponseModel(model);
					callWeb(webModel);
				} catch (Exception e) {
					MyLog.e("", e);
					setAndCallWeb(webModel, e.getMessage(), "error");
				}
			}
		});

	}

	/**
	 * The number count picks the case. No numbers gives the name with a null phone, one number
	 * gives that number, and two or more show the dialog and return null.
	 */
	private SelectPhone getSelectPhone(DynamicWebModel webModel, Intent data) throws Exception {
		SelectPhone selectPhone = null;
		Contact contact = getSelectContact(webModel.getActivity(), data);// 获得用户选择的User对象
		String[] phones = getSelectContactPhoneNumber(webModel.getActivity(), contact);// 获得用户选择的用户电话号码
		if (phones == null || phones.length == 0) {// 如果一个可用电话都没有
			selectPhone = new SelectPhone(contact.getName(), null);
		} else if (phones.length == 1) {// 如果只有一个可用电话
			selectPhone = new SelectPhone(contact.getName(), phones[0]);
		} else if (phones.length > 1) {// 如果具有多个可用电话
			showSelectDialog(webModel, phones, contact);
		}
		return selectPhone;
	}

	/**
	 * 通过联系人ID获得电话号码
	 * 
	 * @param activity
	 * @throws Exception
	 */
	private String[] getSelectContactPhoneNumber(Activity activity, Contact contact) throws Exception {
		Cursor c2 = null;
		try {
			ContentResolver cr = activity.getContentResolver();
			// Selects phone rows whose CONTACT_ID equals the contact's id.
			c2 = cr.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = ?",
					new String[] { contact.getContactId() }, null);
			List<String> phones = new ArrayList<String>();// 创建可以可手机号码的列表
			// Each row's NUMBER is collected in cursor order, duplicates included; no rows give an
			// empty array.
			while (c2.moveToNext()) {
				String phone = c2.getString(c2.getColumnIndex(Phone.NUMBER));
				phones.add(phone);// 将可用的手机号码添加到列表
			}
			return phones.toArray(new String[] {});// 返回电话列表组成的数组
		} catch (Exception e) {
			throw e;
		} finally {
			// The cursor is closed even when the query or a read throws.
			if (c2 != null) {
				c2.close();
			}
		}
	}

	/**
	 * 通过Intent的Uri获得用户选择的联系人
	 */
	private Contact getSelectContact(Activity activity, Intent data) throws Exception {
		Cursor cursor = null;
		try {
			ContentResolver cr = activity.getContentResolver();
			Uri contactData = data.getData();// 获得用户选择的组件Uri
			// Only the first row of the picked contact's Uri is read. A null data, a null cursor
			// or an empty result makes this throw, and the posted task in setAndCallWeb turns that
			// into an error response.
			cursor = cr.query(contactData, null, null, null, null);// 获得Cursor对象
			cursor.moveToFirst();
			String name = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));// 获得用户名
			String contactId = cursor.getString(cursor.getColumnIndex(Contacts._ID));
			return new Contact(name, contactId);
		} catch (Exception e) {
			throw e;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 显示电话选择对话框
	 * 
	 * @param phoneArray
	 * @param contact
	 * @throws Exception
	 */
	private void showSelectDialog(final DynamicWebModel webModel, final String[] phoneArray, final Contact contact)
			throws Exception {
		AbsBizWebView aswv = (AbsBizWebView) webModel.getWebView();
		// The chosen index selects the number, and the success response is sent from this callback
		// instead of from getSelectPhone.
		aswv.showSelect(webModel, phoneArray, new AbsBizWebView.CallWeb() {

			@Override
			public void onCallWeb(int select) {
				SystemGetPhoneNumberWebResponseModel model = new SystemGetPhoneNumberWebResponseModel(null, contact
						.getName(), phoneArray[select], "success");
				setAndCallWeb(webModel, model);
			}
		});
	}

	private void getPhoneNumber(DynamicWebModel webModel) throws Exception {
		Activity activity = webModel.getActivity();
		// ACTION_PICK on the contacts Uri returns the chosen contact's Uri as the result Intent's
		// data, which getSelectContact reads.
		Intent intent = new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI);
		activity.startActivityForResult(intent, 4111);
	}

	private final class Contact {

		private String name;

		private String contactId;

		public Contact(String name, String contactId) {
			this.name = name;
			this.contactId = contactId;
		}

		/**
		 * @return the name
		 */
		public final String getName() {
			return name;
		}

		/**
		 * @return the contactId
		 */
		public final String getContactId() {
			return contactId;
		}

	}

	private final class SelectPhone {

		/**
		 * The constructor overwrites these defaults, so a null phone passed in stays null.
		 */
		private String userName = "";

		private String phoneNumber = "";

		public SelectPhone(String userName, String phoneNumber) {
			this.userName = userName;
			this.phoneNumber = phoneNumber;
		}

		/**
		 * @return the userName
		 */
		public final String getUserName() {
			return userName;
		}

		/**
		 * @return the phoneNumber
		 */
		public final String getPhoneNumber() {
			return phoneNumber;
		}

	}

	private class SystemGetPhoneNumberWebResponseModel extends AbsWebResponseModel {

		private String errorCode;
		private String errorInfo;
		private String callResultStatus;

		/** 真实姓名 **/
		private String userName;
		/** 手机号码 **/
		private String phoneNumber;

		/**
		 * Error form: userName and phoneNumber stay null and are left out of the JSON.
		 */
		public SystemGetPhoneNumberWebResponseModel(String errorCode, String errorInfo, String callResultStatus) {
			this.errorCode = errorCode;
			this.errorInfo = errorInfo;
			this.callResultStatus = callResultStatus;
		}

		public SystemGetPhoneNumberWebResponseModel(String errorInfo, String userName, String phoneNumber,
				String callResultStatus) {
			// The success form always uses errCode 0000 and replaces errInfo with "成功" when
			// Common.hasValue reports no value.
			this("0000", !Common.hasValue(errorInfo) ? "成功" : errorInfo, callResultStatus);
			this.userName = userName;
			this.phoneNumber = phoneNumber;
		}

		@Override
		public JSONObject getResponseData() {
			JSONObject json = new JSONObject();
			try {
				// A null value removes its key, so absent fields are omitted rather than sent as
				// null.
				json.put("errCode", errorCode);
				json.put("errInfo", errorInfo);
				json.put("callResultStatus", callResultStatus);
				json.put("userName", userName);
				json.put("phoneNumber", phoneNumber);

			} catch (JSONException e) {
				MyLog.e("", e);
			}
			return json;
		}

	}

}
