/*
 * Base for second-level screens. It feeds every touch on the window to onTouch before normal
 * dispatch, and can add an ad view to a container.
 */
package cn.soltetro.pad.lib;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 二级界面的基类。整个窗口的触摸事件也交给 onTouch，子类可据此处理滑动手势。
 */
public class BaseSecondFragmentActivity extends BaseFragmentActivity implements View.OnTouchListener {

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// onTouch's result is ignored, so subclasses see every event but cannot consume it. super
		// still dispatches the event normally.
		onTouch(getWindow().getDecorView(), ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/** 在 containerId 中显示 posId 位置的广告 */
	public void showADFragment(String posId, int containerId) {
		ViewGroup container = (ViewGroup) findViewById(containerId);
		// An id with no matching view simply skips the ad.
		if (container != null) {
			AdView adView = new AdView(this, null);
			container.addView(adView);
			adView.showAd(posId);
		}
	}
}
