/*
 * Play list built around a single radio; with playIndex 0, getCurPlayData returns that radio.
 */
package cn.soltetro.protocol;

/** 电台播放列表 */
public class RadioListData extends BaseListData {
	private static final long serialVersionUID = 1L;

	public static BaseListData createListData(RadioData radio) {
		RadioListData list = new RadioListData();
		list.mList.add(radio);
		return list;
	}
}
