/*
 * One header carousel picture with its hint text and action list.
 */
package cn.soltetro.protocol;

import java.io.Serializable;
import java.util.ArrayList;

/** 头部轮播图 */
public class Slide implements Serializable {
	private static final long serialVersionUID = 1L;

	public String pic_url = "";
	public String hint_text = "";
	public ArrayList<Action> actionList = new ArrayList<Action>();
}
