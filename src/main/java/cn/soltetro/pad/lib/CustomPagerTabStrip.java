/*
 * Draws the pager's page titles in equal-width columns and underlines the current one.
 * setViewPager supplies the current index and redraws on page change. updateAdapter supplies the
 * titles and the count, and nothing is drawn or tapped until it is set. A tap maps its x position
 * to a column and selects that page.
 */
package cn.soltetro.pad.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** 页标题条：画出 ViewPager 各页的标题，当前页下有指示线，点击标题切换页 */
public class CustomPagerTabStrip extends View {

	private ViewPager mPager;
	private PagerAdapter mAdapter;
	private int indicatorColor = Color.RED;
	private boolean fullUnderline = true;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CustomPagerTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 16 sp converted to pixels, so the text follows the user's font scale.
		paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTabIndicatorColor(int color) {
		indicatorColor = color;
		invalidate();
	}

	public void setDrawFullUnderline(boolean full) {
		fullUnderline = full;
		invalidate();
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				invalidate();
			}
		});
	}

	public void updateAdapter(PagerAdapter oldAdapter, PagerAdapter newAdapter) {
		mAdapter = newAdapter;
		invalidate();
	}

	private int count() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int n = count();
		if (n == 0) {
			return;
		}
		// Example: width 600 with 3 pages gives 200 px columns, and the title of page 1 is centred
		// at x = 300.
		float w = (float) getWidth() / n;
		int cur = mPager == null ? 0 : mPager.getCurrentItem();
		// The indicator is 3 dp thick.
		float line = 3 * getResources().getDisplayMetrics().density;
		for (int i = 0; i < n; i++) {
			CharSequence t = mAdapter.getPageTitle(i);
			paint.setColor(i == cur ? indicatorColor : Color.DKGRAY);
			// The baseline sits at half the height minus the midpoint of ascent and descent, which
			// centres the text vertically.
			canvas.drawText(t == null ? "" : t.toString(), w * i + w / 2, getHeight() / 2 - (paint.ascent() + paint.descent()) / 2, paint);
		}
		paint.setColor(indicatorColor);
		if (fullUnderline) {
			// The full underline is a 1 px line along the bottom edge, drawn under the thicker
			// indicator.
			canvas.drawRect(0, getHeight() - 1, getWidth(), getHeight(), paint);
		}
		canvas.drawRect(w * cur, getHeight() - line, w * (cur + 1), getHeight(), paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && mPager != null && count() > 0) {
			// Example: a tap at x = 450 on width 600 with 3 pages gives 450 / 600 * 3 = 2.25,
			// which truncates to page 2.
			mPager.setCurrentItem((int) (event.getX() / getWidth() * count()));
		}
		// Returning true keeps the view receiving the gesture through to ACTION_UP.
		return true;
	}
}
