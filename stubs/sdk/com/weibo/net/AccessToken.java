// Stand-in for the Sina Weibo SDK's AccessToken: the user's OAuth2 token (and the secret it is kept with).
package com.weibo.net;

public class AccessToken {
	private final String token;

	public AccessToken(String token, String secret) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
