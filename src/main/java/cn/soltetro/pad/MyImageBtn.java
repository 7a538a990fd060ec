/*
 * RelativeLayout that builds its two children in code. One is a centred ImageView; the other is a
 * small white-on-red TextView pinned to the top-right corner and hidden until a count is set. Both
 * constructors run the same init. The count label is exposed as comment_count, so setTextCount and
 * setCountGo can switch it between showing text and being gone.
 */
package cn.soltetro.pad;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.utils.CommUtils;

/** 播放界面的按钮: 居中的图标, 右上角的评论数 */
public class MyImageBtn extends RelativeLayout {
	private ImageView icon;
	/** 评论数角标 */
	public View comment_count;

	public MyImageBtn(Context context) {
		super(context);
		init(context);
	}

	public MyImageBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		icon = new ImageView(context);
		// Fixed ids let other code find these children with findViewById, as with views declared
		// in a layout.
		icon.setId(R.id.play_btn_real);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_IN_PARENT);
		addView(icon, lp);

		TextView count = new TextView(context);
		count.setId(R.id.comment_count_btn);
		count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		count.setTextColor(Color.WHITE);
		count.setBackgroundColor(0xffcc3333);
		count.setGravity(Gravity.CENTER);
		// 3 dp of horizontal padding, converted to pixels for the screen density.
		int pad = CommUtils.dip2px(context, 3);
		count.setPadding(pad, 0, pad, 0);
		count.setVisibility(GONE);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_TOP);
		lp.addRule(ALIGN_PARENT_RIGHT);
		addView(count, lp);
		comment_count = count;
	}

	/** 背景图, -1 为没有背景 */
	public void setBackGround(int resId) {
		if (resId == -1) {
			setBackgroundDrawable(null);
		} else {
			setBackgroundResource(resId);
		}
	}

	public void setImageResource(Context context, int resId) {
		CommUtils.setCacheImageResource(context, icon, resId);
	}

	/** 隐藏评论数 */
	public void setCountGo() {
		((TextView) comment_count).setText("");
		comment_count.setVisibility(GONE);
	}

	/** 显示评论数, 为空或 0 时不显示 */
	public void setTextCount(String count) {
		// Null, empty or exactly "0" hide the badge; e.g. "12" shows 12.
		if (TextUtils.isEmpty(count) || "0".equals(count)) {
			setCountGo();
		} else {
			((TextView) comment_count).setText(count);
			comment_count.setVisibility(VISIBLE);
		}
	}
}
