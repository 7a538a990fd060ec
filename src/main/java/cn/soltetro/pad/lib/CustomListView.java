/*
 * ListView that takes move events away from its children once a drag leaves a small area around
 * the down point, unless the drag began inside the header's vertical span. The threshold is the
 * header width divided by 24. setHeadView must be called before any move arrives, since headView
 * is used unchecked.
 */
package cn.soltetro.pad.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 可以解决特殊布局的ListView的冲突
 *
 */
public class CustomListView extends ListView {

    private float firstDownY = 0;
    private float firstDownX = 0;
    private View headView;
    private GestureDetector mGestureDetector = new GestureDetector(new YScrollDetector());
    View.OnTouchListener mGestureListener;

    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Every constructor sets the fading-edge length to 0.
        setFadingEdgeLength(0);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFadingEdgeLength(0);

    }

    public CustomListView(Context context) {
        super(context);
        setFadingEdgeLength(0);
    }

    public View getHeadView() {
        return headView;
    }

    public void setHeadView(View headView) {
        this.headView = headView;
    }

    /**
     * Reports a scroll only when the vertical distance is at least the horizontal one.
     */
    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            if (Math.abs(distanceY) < Math.abs(distanceX)) {
                return false;
            }
            return true;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A cancel is always intercepted.
        if (ev.getAction() == MotionEvent.ACTION_CANCEL)

        {
            return true;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // A drag that starts between the header's top and bottom stays with the children.
            if (firstDownY > headView.getTop()
                    && firstDownY < headView.getBottom()) {
                return false;
            }

            // Integer division: a 480 px wide header gives a threshold of 20, so a 25 px vertical
            // move is intercepted.
            if (Math.abs(ev.getY() - firstDownY) > headView.getWidth() / 24) {
                // 移动距离超过阈值时拦截事件
                return true;
            }

            if (Math.abs(ev.getX() - firstDownX) > headView.getWidth() / 24) {
                // 移动距离超过阈值时拦截事件
                return true;
            }

            return false;
        } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            // Stores the down point for later move checks. The call still goes to super so the
            // ListView tracks the gesture.
            firstDownY = ev.getY();
            firstDownX = ev.getX();
            return super.onInterceptTouchEvent(ev);
        } else
            return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }
}
