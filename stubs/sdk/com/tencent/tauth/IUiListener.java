// Stand-in for the Tencent Open SDK's IUiListener: the outcome of Tencent.login.
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {
	void onComplete(JSONObject response);

	void onError(UiError e);

	void onCancel();
}
