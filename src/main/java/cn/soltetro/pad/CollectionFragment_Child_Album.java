package cn.soltetro.pad;

import cn.soltetro.pad.lib.SolteTroApplication;

/** 收藏的专辑 */
public class CollectionFragment_Child_Album extends CollectionFragment_Child {

	@Override
	protected String getFavorateFile() {
		return SolteTroApplication.gFavorateFile_Album;
	}
}
