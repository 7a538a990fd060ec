/*
 * Reply shape for a program page: the program, its radio (null without a radio object), its hosts
 * and an on-demand list.
 */
package cn.soltetro.protocol;

import java.io.Serializable;
import java.util.ArrayList;

/** 节目详情：节目、电台、主持人、往期节目 */
public class ProgramDetailsPageData implements Serializable {
	private static final long serialVersionUID = 1L;

	public ProgramData program = new ProgramData();
	public RadioData radio;
	public ArrayList<DjData> dj = new ArrayList<DjData>();
	public AodListData mData = new AodListData();
}
