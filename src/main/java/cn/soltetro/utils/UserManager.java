/*
 * Holds the current user's in-memory session state. It keeps login and binding flags with old
 * snapshots for change detection, the Sina token, uid and expiry, QQ profile strings, and the user
 * info list. Observers are told only when the login flag really changes. Three UserPage requests
 * fetch info, log in by third party and upload info. Each re-reads its URL from ConfigUrlData and
 * reports to the handler passed in, using its success what. userCancel resets everything to the
 * logged-out defaults.
 */
package cn.soltetro.utils;

import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

import cn.soltetro.pad.lib.BaseFragmentActivity;
import cn.soltetro.pad.lib.LoginStateInterface;
import cn.soltetro.pad.lib.SolteTroApplication;
import cn.soltetro.protocol.ListPage;
import cn.soltetro.protocol.UploadUserInfoData;
import cn.soltetro.protocol.UserInfoData;

/** 当前用户：登录与绑定状态、新浪微博令牌、用户资料 */
public class UserManager {

	private static UserManager instance;

	/**
	 * Lazily created singleton. Unlike the getter, the fields themselves are not synchronized.
	 */
	public static synchronized UserManager getInstance() {
		if (instance == null) {
			instance = new UserManager();
		}
		return instance;
	}

	/** QQ 登录得到的头像、openid、令牌、昵称和性别 */
	public String head = "";
	/**
	 * Public and mutable. userCancel resets all five QQ fields to "".
	 */
	public String openid = "";
	public String qqtoken = "";
	public String qqName = "";
	public String sex = "";

	/**
	 * Everything starts false. oldLogin and oldBind are snapshots set by callers and compared in
	 * isLoginStateChange and isBindStateChange.
	 */
	private boolean login, oldLogin, bind, oldBind, bindQQ, loginByThird, myLoginByThird, qqLogin, sinaLogin,
			changeUserInfo;
	/**
	 * Never null: each setter maps null to "".
	 */
	private String token = "";
	private String uID = "";
	private String expires_in = "";
	/**
	 * setUserInfoData stores a copy, but the getter returns this live list.
	 */
	private ArrayList<UserInfoData> userInfoData = new ArrayList<UserInfoData>();
	private final UserPage infoPage = new UserPage("userInfo", 330);
	private final UserPage loginPage = new UserPage("thirdLogin", 1330);
	private final UserPage upPage = new UserPage("upUserInfo", 340);
	/**
	 * attach skips an observer already present, judged by equals.
	 */
	private final ArrayList<LoginStateInterface> observers = new ArrayList<LoginStateInterface>();

	public void attach(LoginStateInterface o) {
		if (!observers.contains(o)) {
			observers.add(o);
		}
	}

	public void detach(LoginStateInterface o) {
		observers.remove(o);
	}

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		// Notifies only on a real change. For example, false to true calls update(true) once, and
		// a second setLogin(true) calls nothing.
		boolean changed = this.login != login;
		this.login = login;
		if (changed) {
			// Iterates a copy, so an observer may attach or detach inside update without
			// ConcurrentModificationException.
			for (LoginStateInterface o : new ArrayList<LoginStateInterface>(observers)) {
				o.update(login);
			}
		}
	}

	public void setOldLoginState(boolean b) {
		oldLogin = b;
	}

	public boolean isLoginStateChange() {
		// True when login differs from the last setOldLoginState value.
		return login != oldLogin;
	}

	public boolean isBind() {
		return bind;
	}

	public void setBind(boolean b) {
		bind = b;
	}

	public void setOldBindState(boolean b) {
		oldBind = b;
	}

	public boolean isBindStateChange() {
		return bind != oldBind;
	}

	public boolean isBindQQ() {
		return bindQQ;
	}

	public void setBindQQ(boolean b) {
		bindQQ = b;
	}

	public boolean isLoginByThird() {
		return loginByThird;
	}

	public void setLoginByThird(boolean b) {
		loginByThird = b;
	}

	public boolean isMyLoginByThird() {
		return myLoginByThird;
	}

	public void setMyLoginByThird(boolean b) {
		myLoginByThird = b;
	}

	public boolean isQQLogin() {
		return qqLogin;
	}

	public void setQQLogin(boolean b) {
		qqLogin = b;
	}

	public boolean isSinaLogin() {
		return sinaLogin;
	}

	public void setSinaLogin(boolean b) {
		sinaLogin = b;
	}

	public boolean isChangeUserInfo() {
		return changeUserInfo;
	}

	public void setChangeUserInfo(boolean b) {
		changeUserInfo = b;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token == null ? "" : token;
	}

	public String getuID() {
		return uID;
	}

	public void setuID(String uID) {
		this.uID = uID == null ? "" : uID;
	}

	public String getExpires_in() {
		return expires_in;
	}

	public void setExpires_in(String expires_in) {
		this.expires_in = expires_in == null ? "" : expires_in;
	}

	/** 登录用的用户名 */
	public String getUserName() {
		// Read from preferences on each call. Returns "" when nothing is stored.
		return PrefUtils.getPrefString(SolteTroApplication.getContext(), SolteTroApplication.userNameKey, "");
	}

	public ArrayList<UserInfoData> getUserInfoData() {
		return userInfoData;
	}

	public void setUserInfoData(ArrayList<UserInfoData> data) {
		userInfoData = new ArrayList<UserInfoData>(data);
	}

	public ArrayList<UserInfoData> getmUserInfoPageData() {
		// The page's own list is returned, not a copy.
		return infoPage.mData;
	}

	public ArrayList<UserInfoData> getLoginPageData() {
		return loginPage.mData;
	}

	/** 取用户资料，成功 330，失败 331 */
	public void getUserInfo(Handler handler, BaseFragmentActivity activity) {
		// Sends an empty parameter string.
		infoPage.request(handler, "");
	}

	/** 修改用户资料，成功 340，失败 341 */
	public void UpUserInfo(Handler handler, UploadUserInfoData d, BaseFragmentActivity activity) {
		// Set before the request is sent, so it is true whether or not the update succeeds.
		changeUserInfo = true;
		// Each field is URL-encoded through CommUtils.ToEncoder and joined as form parameters.
		upPage.request(handler, "unk=" + CommUtils.ToEncoder(d.unk) + "&usx=" + CommUtils.ToEncoder(d.usx) + "&ubd="
				+ CommUtils.ToEncoder(d.ubd) + "&uir=" + CommUtils.ToEncoder(d.uir) + "&uit="
				+ CommUtils.ToEncoder(d.uit) + "&uop=" + CommUtils.ToEncoder(d.uop));
	}

	/** 上传头像 */
	public void upUserPhoto(byte[] image) throws Exception {
		// A blocking network call on the calling thread. The image is Base64-encoded without line
		// breaks, then URL-encoded.
		CommUtils.getProtocolData(ConfigUrlData.getInstance().getUrl("upPhoto"),
				"photo=" + CommUtils.ToEncoder(android.util.Base64.encodeToString(image, android.util.Base64.NO_WRAP)));
		// Reached only if the upload did not throw.
		changeUserInfo = true;
	}

	/** 第三方登录 (platform "qq" 或 "sina")，成功 1330，失败 1331 */
	public void userLoginByThirdParty(SharedPreferences prefs, Handler handler, Fragment fragment, String platform,
			String token, String openid) {
		// Stored in the caller's preferences under tpf, ats and uid before the request is sent.
		prefs.edit().putString("tpf", platform).putString("ats", token).putString("uid", openid).commit();
		loginPage.request(handler, "tpf=" + CommUtils.ToEncoder(platform) + "&ats=" + CommUtils.ToEncoder(token)
				+ "&uid=" + CommUtils.ToEncoder(openid));
	}

	/** 注销 (右侧面板随即显示未登录，再登录时 isLoginStateChange 为真) */
	public void userCancel() {
		// Runs first, so observers see the old token, uid and profile fields still in place during
		// update(false).
		setLogin(false);
		oldLogin = false;
		bind = false;
		bindQQ = false;
		qqLogin = false;
		sinaLogin = false;
		myLoginByThird = false;
		loginByThird = false;
		changeUserInfo = false;
		head = openid = qqtoken = qqName = sex = "";
		token = "";
		uID = "";
		expires_in = "";
		// Cleared in place, so any list already returned by getUserInfoData becomes empty too.
		userInfoData.clear();
	}

	/** 用户资料协议 */
	private static class UserPage extends ListPage<UserInfoData> {
		private final String name;

		UserPage(String name, int okWhat) {
			super("", null, null, null, okWhat, UserInfoData.class, false);
			this.name = name;
			setShowWaitDialogState(false);
		}

		void request(Handler handler, String params) {
			// The URL is looked up on every request, so a config change applies to the next call.
			mUrl = ConfigUrlData.getInstance().getUrl(name);
			// Handlers are reset before this caller's handler is added, then the params are passed
			// to doRefresh.
			delAllHandler();
			addHandler(handler);
			doRefresh(params);
		}

		@Override
		protected String getParams(Object req) {
			// Receives the params given to doRefresh, which must be a String or the cast throws.
			return (String) req;
		}
	}
}
