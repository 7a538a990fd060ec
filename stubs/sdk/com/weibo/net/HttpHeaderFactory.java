// Stand-in for the Sina Weibo SDK's HttpHeaderFactory: makes the Authorization header of a request.
package com.weibo.net;

public abstract class HttpHeaderFactory {

	public abstract String getWeiboAuthHeader(String token);
}
