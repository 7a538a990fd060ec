// Stand-in for the Sina Weibo SDK's Oauth2AccessTokenHeader: "OAuth2 <token>".
package com.weibo.net;

public class Oauth2AccessTokenHeader extends HttpHeaderFactory {

	@Override
	public String getWeiboAuthHeader(String token) {
		return "OAuth2 " + token;
	}
}
