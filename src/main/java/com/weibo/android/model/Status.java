/*
 * Models one post parsed from Weibo API JSON. parseWeiboStatus fills the fields and the nested
 * User. created_at is converted to epoch millis so getCreatedAtDif can show a relative time. The
 * retweeted status is not parsed here; callers attach it with setRetweeted_status.
 */
package com.weibo.android.model;

import android.content.Context;

import com.weibo.org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** 一条微博 */
public class Status {

	private String id = "";
	private String text = "";
	private String createdAt = "";
	/**
	 * Epoch millis. Stays 0 until a parse succeeds.
	 */
	private long createdTime;
	private String source = "";
	private String thumbnail_pic = "";
	private String bmiddle_pic = "";
	private String reposts_count = "0";
	private String comments_count = "0";
	private User user = new User();
	private Status retweeted_status;

	public Status(Context context) {
	}

	/** 解析微博接口的一条微博，成功返回 0，缺少 id、内容或时间时返回 -1 */
	public int parseWeiboStatus(JSONObject o) {
		try {
			// Prefers the string idstr over the numeric id.
			id = o.has("idstr") ? o.getString("idstr") : o.getString("id");
			text = o.getString("text");
			createdAt = o.getString("created_at");
			// Locale.US lets English day and month names parse on any device locale. A parse
			// failure returns -1, but fields assigned before it keep their new values.
			createdTime = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).parse(createdAt).getTime();
			// Strips HTML tags. For example, "<a href=x>client</a>" becomes "client".
			source = o.optString("source").replaceAll("<[^>]*>", "");
			thumbnail_pic = o.optString("thumbnail_pic");
			bmiddle_pic = o.optString("bmiddle_pic");
			// Counts are kept as strings and default to "0" when absent.
			reposts_count = o.has("reposts_count") ? o.getString("reposts_count") : "0";
			comments_count = o.has("comments_count") ? o.getString("comments_count") : "0";
			// Without a user key, the empty default User stays.
			if (o.has("user")) {
				user.parse(o.getJSONObject("user"));
			}
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	/** 微博接口的时间文字，如 "Tue May 31 17:46:55 +0800 2011" */
	public String getCreatedAt() {
		return createdAt;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	/** 距现在多久：刚刚、N分钟前、N小时前，更早的给日期 */
	public String getCreatedAtDif() {
		// Seconds since posting. For example, 90 gives "1分钟前" and 7200 gives "2小时前". A future time
		// gives a negative value and "刚刚".
		long dif = (System.currentTimeMillis() - createdTime) / 1000;
		if (dif < 60) {
			return "刚刚";
		} else if (dif < 3600) {
			return dif / 60 + "分钟前";
		} else if (dif < 86400) {
			return dif / 3600 + "小时前";
		}
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(createdTime);
		// The year is dropped for posts from the current calendar year.
		return new SimpleDateFormat(now.get(Calendar.YEAR) == then.get(Calendar.YEAR) ? "M月d日 HH:mm"
				: "yyyy-M-d HH:mm", Locale.CHINA).format(new Date(createdTime));
	}

	public String getSource() {
		return source;
	}

	public String getThumbnail_pic() {
		return thumbnail_pic;
	}

	public String getBmiddle_pic() {
		return bmiddle_pic;
	}

	public String getReposts_count() {
		return reposts_count;
	}

	public String getComments_count() {
		return comments_count;
	}

	public User getUser() {
		return user;
	}

	public Status getRetweeted_status() {
		return retweeted_status;
	}

	public void setRetweeted_status(Status retweeted_status) {
		this.retweeted_status = retweeted_status;
	}
}
