/*
 * Serializable so the whole list can travel in a Bundle, as getCurrentDJArray does with
 * putSerializable.
 */
package com.weibo.android.api;

import java.io.Serializable;
import java.util.ArrayList;

/** 一个电台的微博帐号与话题 */
public class IDS implements Serializable {
	private static final long serialVersionUID = 1L;

	public ArrayList<CurrentIDS> currentIDS = new ArrayList<CurrentIDS>();
}
