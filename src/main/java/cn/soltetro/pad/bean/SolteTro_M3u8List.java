package cn.soltetro.pad.bean;

/** 播放列表中的一项: pls/m3u 的地址或 hls 的分片 */
public class SolteTro_M3u8List {
	/** hls 分片名 (#EXTINF 之后的一行) */
	public String M3u8FileID = "";
	/** pls/m3u 中的流地址或 hls 的下一级列表地址 */
	public String ShoucastURL = "";
	/** 分片时长 (秒) */
	public double timeStamp = 0;
}
