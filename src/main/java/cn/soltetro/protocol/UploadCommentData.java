package cn.soltetro.protocol;

/** 评论请求：rtp 类型, rid 编号, mcd 起始评论(-1 为最新) */
public class UploadCommentData {
	public String rtp = "";
	public String rid = "";
	public String mcd = "-1";
}
