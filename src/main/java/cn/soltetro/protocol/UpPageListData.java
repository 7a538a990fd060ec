package cn.soltetro.protocol;

/** 播放页请求：rtp 类型, rid 编号, plu 播放地址 */
public class UpPageListData {
	public String rtp = "";
	public String rid = "";
	public String plu = "";
}
