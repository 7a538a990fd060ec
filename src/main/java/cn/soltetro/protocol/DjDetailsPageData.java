/*
 * Reply shape for a host page: the host, a list of programs, and an on-demand list whose items
 * newItem picks by type.
 */
package cn.soltetro.protocol;

import java.io.Serializable;
import java.util.ArrayList;

/** DJ详情：主持人、节目、点播节目 */
public class DjDetailsPageData implements Serializable {
	private static final long serialVersionUID = 1L;

	public DjData dj = new DjData();
	public ArrayList<ProgramData> program = new ArrayList<ProgramData>();
	public AodListData aodListData = new AodListData();
}
