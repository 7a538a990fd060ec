/*
 * Shows a long toast when the active network is a connected mobile-data connection and the user's
 * network reminder setting is on. It reads the current state from ConnectivityManager, not from
 * the broadcast's extras.
 */
package cn.soltetro.pad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.SettingManager;

/** 网络切换到移动网络时，按设置提醒用户注意流量 */
public class NetBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo can return null when no network is up, so the condition below
		// checks for null before it uses info.
		NetworkInfo info = cm.getActiveNetworkInfo();
		// 注册时收到的是粘性广播 (当前状态)，不是切换，不提醒
		if (!isInitialStickyBroadcast() && info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_MOBILE && SettingManager.getInstance().isNetRemind()) {
			LogUtils.ShowToast(context, context.getString(R.string.no_wifi_prompt), Toast.LENGTH_LONG);
		}
	}
}
