/*
 * Category item that adds an intro; newItem makes it whenever show_type is non-zero.
 */
package cn.soltetro.protocol;

/** 新样式分类 (show_type 非0) */
public class NewCategoryData extends CategoryData {
	private static final long serialVersionUID = 1L;

	public String intro = "";
}
