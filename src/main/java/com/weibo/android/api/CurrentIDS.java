package com.weibo.android.api;

import java.io.Serializable;

/**
 * 电台的一个微博帐号或话题：Name 为 sina_dj、sina_program、sina_radio、sina_topic 或 weibo_from，
 * ID 为微博用户id（话题时为话题，weibo_from 时为微博落款），OwnerID 为它所属的DJ、节目或电台。
 */
public class CurrentIDS implements Serializable {
	private static final long serialVersionUID = 1L;

	public String ID = "";
	public String Name = "";
	public String RealName = "";
	public String Praise_count = "";
	public String OwnerID = "";
}
