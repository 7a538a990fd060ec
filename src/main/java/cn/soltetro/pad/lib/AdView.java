/*
 * Frame that shows one ad image for a position id, taken from the application's ad data. showAd
 * removes earlier children on each call, so calling it again replaces the image instead of
 * stacking another. When the position has no ad, the view is hidden.
 */
package cn.soltetro.pad.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.soltetro.protocol.AdData;
import cn.soltetro.utils.CommUtils;

/** 广告位：显示服务器为该位置列出的广告，没有广告时隐藏 */
public class AdView extends FrameLayout {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void showAd(String posId) {
		final AdData ad = SolteTroApplication.getAdData(posId);
		removeAllViews();
		if (ad == null) {
			setVisibility(View.GONE);
			return;
		}
		ImageView iv = new ImageView(getContext());
		// FIT_XY stretches the picture to fill the whole frame.
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(iv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		CommUtils.SetImage(iv, ad.pic_url);
		iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A tap passes this ad to the application's click handler.
				SolteTroApplication.clickAdData(ad);
			}
		});
		setVisibility(View.VISIBLE);
	}
}
