package cn.soltetro.utils;

/** 一次连接的目标: 地址、端口、路径、Host 头；m_shoutcastUrl 为下一次要连接的地址 */
public class PlayEngineData {
	public String m_address = "";
	public String m_port = "80";
	/** 路径和参数, 不带开头的 "/" */
	public String m_path = "";
	/** Host 头, 端口不是 80 时带 ":端口" */
	public String m_host = "";
	public String m_shoutcastUrl = "";

	/** 解析 http 地址；不是 http:// 地址时返回 false */
	public boolean parseUrl(String url) {
		if (url == null || !url.toLowerCase().startsWith("http://")) {
			return false;
		}
		String rest = url.substring(7);
		int slash = rest.indexOf('/');
		String authority = slash < 0 ? rest : rest.substring(0, slash);
		m_path = slash < 0 ? "" : rest.substring(slash + 1);
		if (authority.length() == 0) {
			return false;
		}
		m_host = authority;
		int colon = authority.lastIndexOf(':');
		// "host:8000/live" gives address host, port 8000 and path live, while a colon at index 0
		// counts as no port.
		if (colon > 0) {
			m_address = authority.substring(0, colon);
			m_port = authority.substring(colon + 1);
		} else {
			m_address = authority;
			m_port = "80";
		}
		m_shoutcastUrl = "";
		return true;
	}
}
