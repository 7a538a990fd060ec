/*
 * One play address of a radio with its fluency label, both strings.
 */
package cn.soltetro.protocol;

import java.io.Serializable;

/** 电台的一个播放地址 */
public class PlayUrlData implements Serializable {
	private static final long serialVersionUID = 1L;

	public String url = "";
	public String fluency = "";
}
