/*
 * One picture or web page by url, with its list of actions, filled by reflection.
 */
package cn.soltetro.protocol;

import java.io.Serializable;
import java.util.ArrayList;

/** 播放页中的一张图片或一个网页，点击时执行 actionList */
public class PlayPageItemData implements Serializable {
	private static final long serialVersionUID = 1L;

	public String url = "";
	public ArrayList<Action> actionList = new ArrayList<Action>();
}
