package cn.soltetro.pad;

import cn.soltetro.pad.lib.BaseFragmentActivity;

/** QQ 绑定 */
public class QQBindUtil {

	public void Login(BaseFragmentActivity activity) {
	}
}
