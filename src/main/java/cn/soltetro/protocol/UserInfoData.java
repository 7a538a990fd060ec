/*
 * Serializable user profile with account names, profile fields, points and rank, and the ids and
 * tokens of linked third-party accounts. All are kept as strings with empty or "0" defaults.
 */
package cn.soltetro.protocol;

import java.io.Serializable;

/** 用户资料 */
public class UserInfoData implements Serializable {
	private static final long serialVersionUID = 1L;

	public String register_name = "";
	public String resister_password = "";
	public String nickname = "";
	public String photo = "";
	public String integrity = "0";
	public String sex = "";
	public String birthday = "";
	public String interest = "";
	public String industry = "";
	public String occupation = "";
	public String available_points = "0";
	public String rank = "0";
	public String sina_weibo_token = "";
	public String sina_weibo_id = "";
	public String qq_token = "";
	public String qq_id = "";
}
