/*
 * WebView placed in a ViewPager that keeps horizontal drags for itself until its content reaches a
 * scroll edge. On touch down it asks the pager not to intercept. During a move, a drag of more
 * than 5 px toward an edge the content already shows releases the pager, so the swipe can turn the
 * page. Up and cancel always release it. Events still go on to WebView's own dispatch. setmPager
 * must be called before the first touch, because dispatchTouchEvent uses mPager unchecked.
 */
package cn.soltetro.pad.lib;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class CostomWebView extends WebView {

    /**
     * 最初的平移状态
     */
    private int panState = 1;
    /**
     * 调试专用TAG
     */
    String TAG = "@";
    private boolean flag = false;
    private float firstDownX;
    private float firstDownY;
    /**
     * 记录最后被点击时的X坐标
     */
    private float mLastMotionX;
    /**
     * 该自定义WebView的父视图，我们需要修复它的事件分发系统
     */
    private ViewPager mPager;

    public CostomWebView(Context context) {
        super(context);
    }

    public CostomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public ViewPager getmPager() {
        return mPager;
    }

    public void setmPager(ViewPager mPager) {
        this.mPager = mPager;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        float currentX = ev.getX();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 请求ViewPager不要摧毁子视图的事件
                mPager.requestDisallowInterceptTouchEvent(true);

                // 表明WebView可以上下左右滑动
                panState = 1;

                // 当按下的时候，记录当前被点击事件的X坐标
                mLastMotionX = currentX;
                break;
            case MotionEvent.ACTION_MOVE:
                // panState becomes 0 once the pager has been released, and the edge checks stop until
                // the next down.
                if (panState == 1) {
                    // Example: down at x=100, move to x=108 with getScrollX() 0 gives 8 > 5 at the
                    // left edge, so the pager may take the swipe.
                    if (currentX - mLastMotionX > 5 && getScrollX() <= 0) {
                        panState = 0;
                        // viewpager
                        // 消耗事件所以当webview不能平移时，我们请求viewpager不要消耗这个事件
                        mPager.requestDisallowInterceptTouchEvent(false);

                    }

                    // A leftward drag counts only once the content's right edge is in view, that
                    // is, when scrollX plus the width reaches the horizontal scroll range.
                    if (currentX - mLastMotionX < -5
                            && (getScrollX() + this.getWidth()) >= computeHorizontalScrollRange()) {
                        panState = 0;
                        mPager.requestDisallowInterceptTouchEvent(false);

                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // 当手指松开的时候，让父视图也拥有事件支配权，这里说明一下，
                // 如果最上层的父视图，也就是viewpager已经被摧毁了点击事件，那么接下来系列的事件序列
                // 将被全部交给父视图
                // 也就是viewgroup像viewpager
                mPager.requestDisallowInterceptTouchEvent(false);

                break;
        }
        // 这里我们让WebView继续事件的消耗
        return super.dispatchTouchEvent(ev);

    }
}
