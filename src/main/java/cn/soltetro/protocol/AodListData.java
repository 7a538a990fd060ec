/*
 * Extends the play list with programName and djName strings, both empty by default.
 */
package cn.soltetro.protocol;

/** 点播节目列表 */
public class AodListData extends BaseListData {
	private static final long serialVersionUID = 1L;

	public String programName = "";
	public String djName = "";
}
