package cn.soltetro.pad;

import cn.soltetro.pad.lib.BaseFragmentActivity;

/** QQ 登录 */
public class QQLoginUtil {

	public void Login(BaseFragmentActivity activity) {
	}
}
