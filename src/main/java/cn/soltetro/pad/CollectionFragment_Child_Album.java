/*
 * Reuses the favourites screen for albums: it reads a separate favourites file, syncs with type
 * "album", and on a tap rebuilds an AlbumData from the saved fields and lets it open itself.
 */
package cn.soltetro.pad;

import cn.soltetro.pad.bean.RadioItemBean;
import cn.soltetro.pad.lib.SolteTroApplication;
import cn.soltetro.protocol.AlbumData;

/** 收藏的专辑：点一行打开专辑 */
public class CollectionFragment_Child_Album extends CollectionFragment_Child {

	@Override
	protected String getFavorateFile() {
		return SolteTroApplication.gFavorateFile_Album;
	}

	@Override
	protected String getType() {
		return "album";
	}

	@Override
	protected void open(RadioItemBean b) {
		// The shared bean's channel fields carry the album's data here: ChannelID is the album id
		// and ChannelAddress its URL.
		AlbumData album = new AlbumData();
		album.id = b.ChannelID;
		album.name = b.ChannelName;
		album.url = b.ChannelAddress;
		album.logo = b.RadioLogo;
		album.author = b.author;
		album.intro = b.intro;
		album.onClick(getActivity());
	}
}
