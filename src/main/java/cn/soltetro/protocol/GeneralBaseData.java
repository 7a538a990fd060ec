/*
 * Base for every list item, with the common id, name, url, logo and type fields. Its onClick does
 * nothing here, and subclasses override it to open their screen.
 */
package cn.soltetro.protocol;

import android.content.Context;

import java.io.Serializable;

/**
 * 所有列表项数据的基类。type: 1 分类 2 电台 3 节目 4 DJ 5 点播 6 专辑 7 章节；show_type 非0 为新分类样式。
 */
public class GeneralBaseData implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id = "";
	public String name = "";
	public String url = "";
	public String logo = "";
	public int type = 0;
	public int show_type = 0;

	/** 点击后打开各自的详情界面 */
	public void onClick(Context context) {
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || o.getClass() != getClass()) {
			return false;
		}
		GeneralBaseData d = (GeneralBaseData) o;
		// Equal only for the exact same class with the same id and url. hashCode uses id alone,
		// which stays consistent because equal items share an id.
		return id.equals(d.id) && url.equals(d.url);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}
}
