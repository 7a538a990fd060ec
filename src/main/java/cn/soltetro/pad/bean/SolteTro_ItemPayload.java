package cn.soltetro.pad.bean;

import cn.soltetro.utils.waveFormatEx;

/** 直播流中取出的一段音频数据 (一帧或一段字节流) */
public class SolteTro_ItemPayload {
	public byte[] data;
	/** 字节流方式 (shoutcast) 时这一段的长度 */
	public int rangeSize = 0;
	/** 编码: 1000 flv-mp3, 1001 aac, 1002 mp3 字节流 */
	public int codeformat = 0;
	public int errorcode = 0;
	/** 这一段的时长 (毫秒) */
	public int timeStamp = 0;
	/** wma 的格式参数 */
	public waveFormatEx wf;

	public int getLen() {
		return data == null ? 0 : data.length;
	}
}
