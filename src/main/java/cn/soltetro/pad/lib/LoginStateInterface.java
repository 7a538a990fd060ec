/*
 * Callback receiving whether the user is now logged in.
 */
package cn.soltetro.pad.lib;

/** 登录状态改变时通知 */
public interface LoginStateInterface {
	void update(boolean isLogin);
}
