/*
 * Holds the single chapter that fill takes from the reply's chapter object.
 */
package cn.soltetro.protocol;

import java.io.Serializable;

/** 章节详情 */
public class ChapterDetailsPageData implements Serializable {
	private static final long serialVersionUID = 1L;

	public ChaptersData chapter = new ChaptersData();
}
