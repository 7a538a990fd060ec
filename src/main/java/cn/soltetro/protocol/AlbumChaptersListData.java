/*
 * Page of album chapters, with the album, paging data and refresh fields. The constructor sets the
 * inherited type to 2.
 */
package cn.soltetro.protocol;

/** 专辑章节列表，moreData 为空时没有下一页 */
public class AlbumChaptersListData extends BaseListData {
	private static final long serialVersionUID = 1L;

	public AlbumData album;
	public MoreData moreData;
	public String refreshId = "";
	public String refreshUrl = "";

	public AlbumChaptersListData() {
		type = 2;
	}
}
