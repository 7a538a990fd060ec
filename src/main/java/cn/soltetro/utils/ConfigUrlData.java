/*
 * Builds protocol URLs by appending a name and ".jsp" to the server URL from AppServerUtils,
 * through one lazily created, synchronized shared instance.
 */
package cn.soltetro.utils;

/** 各协议的地址 */
public class ConfigUrlData {

	private static ConfigUrlData instance;

	public static synchronized ConfigUrlData getInstance() {
		if (instance == null) {
			instance = new ConfigUrlData();
		}
		return instance;
	}

	/** 分类根节点 */
	public String getM_category_root() {
		return getUrl("category");
	}

	public String getUrl(String name) {
		return AppServerUtils.getInstance().getServerUrl() + name + ".jsp";
	}
}
