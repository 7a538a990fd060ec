/*
 * Serializable ad entry: the position it belongs to, the image address, and the actions run when
 * it is tapped.
 */
package cn.soltetro.protocol;

import java.io.Serializable;
import java.util.ArrayList;

/** 一条广告：位置 pos_id 上显示的图片及点击动作 */
public class AdData implements Serializable {
	private static final long serialVersionUID = 1L;

	public String pos_id = "";
	public String pic_url = "";
	public ArrayList<Action> actionList = new ArrayList<Action>();
}
