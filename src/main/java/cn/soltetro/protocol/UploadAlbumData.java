package cn.soltetro.protocol;

/** 专辑页请求：pno 页码, amd 专辑编号；count 为该页的条数 */
public class UploadAlbumData {
	public String pno = "1";
	public String amd = "";
	public int count = 0;
}
