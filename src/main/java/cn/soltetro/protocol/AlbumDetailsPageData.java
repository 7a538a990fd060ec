/*
 * Serializable wrapper for one album chapters page. Its list starts non-null.
 */
package cn.soltetro.protocol;

import java.io.Serializable;

/** 专辑详情的一页 */
public class AlbumDetailsPageData implements Serializable {
	private static final long serialVersionUID = 1L;

	public AlbumChaptersListData mData = new AlbumChaptersListData();
}
