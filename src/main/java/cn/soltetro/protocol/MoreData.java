/*
 * List item marking a further page; it adds nothing to the base.
 */
package cn.soltetro.protocol;

/** 下一页，id 为下一页的页码 */
public class MoreData extends GeneralBaseData {
	private static final long serialVersionUID = 1L;
}
