/*
 * One comment's fields as filled by reflection from the reply; all default to empty strings.
 */
package cn.soltetro.protocol;

import java.io.Serializable;

/** 一条评论 */
public class CommentData implements Serializable {
	private static final long serialVersionUID = 1L;

	public String photo = "";
	public String nickname = "";
	public String create_time = "";
	public String content = "";
}
