/*
 * Serializable record of a saved radio or album. Its string fields default to non-null values.
 * convert2RadioItemBean copies a RadioData into it, and a null radio yields a bean holding only
 * the defaults.
 */
package cn.soltetro.pad.bean;

import java.io.Serializable;

import cn.soltetro.protocol.RadioData;

/** 收藏的电台或专辑 (Type 为 "album" 时是专辑) */
public class RadioItemBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public String ChannelID = "";
	public String ChannelName = "";
	public String ChannelEnName = "";
	public String ChannelAvailable = "1";
	public String ChannelAddress = "";
	public String RadioLogo = "";
	public String Type = "radio";
	public String author = "";
	public String intro = "";

	public static RadioItemBean convert2RadioItemBean(RadioData radio) {
		RadioItemBean b = new RadioItemBean();
		if (radio != null) {
			b.ChannelID = radio.id;
			b.ChannelName = radio.name;
			// The boolean enable is stored as the string "1" or "0".
			b.ChannelAvailable = radio.enable ? "1" : "0";
			// Only the first play url is kept. With an empty play list the address stays "".
			b.ChannelAddress = radio.playUrlList.size() > 0 ? radio.playUrlList.get(0).url : "";
			b.RadioLogo = radio.logo;
			b.intro = radio.intro;
		}
		return b;
	}
}
