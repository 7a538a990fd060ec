/*
 * Static, process-wide settings and data for the Weibo screens. ids and djUsers are replaced by
 * MicroBlogMainActivity and read elsewhere, so their contents belong to whichever screen wrote
 * them last.
 */
package com.weibo.android.ui;

import com.weibo.android.api.IDS;
import com.weibo.android.model.User;

import java.util.ArrayList;

/** 微博部分共用的设置与数据 */
public class Values {
	/** 1：MicroblogDJ 显示自己的微博，0：显示DJ的微博 */
	public static int personalWeibo = 0;

	/**
	 * Sent as the app key on Weibo requests. CheckToken pairs the secret with the user's token
	 * when it builds the access token.
	 */
	public static String SINA_CONSUMER_KEY = "YOUR_SINA_APP_KEY";
	public static String SINA_CONSUMER_SECRET = "YOUR_SINA_APP_SECRET";
	/** 授权完成后的回调地址 */
	public static String URL_ACTIVITY_CALLBACK = "soltetro://weibo_callback";
	/** 应用的微博名 */
	public static String AppWeiboName = "声途电台";
	/** 发微博的落款 */
	public static String SendWeiboFrom = " (来自声途电台)";

	/** 当前电台的微博帐号与话题 */
	public static IDS ids;
	/** 当前DJ页面的DJ */
	public static ArrayList<User> djUsers = new ArrayList<User>();
}
