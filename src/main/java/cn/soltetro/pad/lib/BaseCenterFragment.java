/*
 * Center-pane fragments use these shortcuts to forward side-panel requests to the hosting
 * activity. Each call casts getActivity() to SolteTroMainActivity, so the fragment must be
 * attached to that activity.
 */
package cn.soltetro.pad.lib;

import cn.soltetro.pad.SolteTroMainActivity;

public abstract class BaseCenterFragment extends BaseFragment {

    public SolteTroMainActivity getSlidingActivity() {
        return (SolteTroMainActivity) getActivity();
    }

    public void setLeftOrRight(int LorR) {
        getSlidingActivity().setLeftOrRight(LorR);
    }

    public void setIsSingle(boolean isSingle) {
        getSlidingActivity().setIsSingle(isSingle);

    }

    public void showLeft() {
        getSlidingActivity().showLeft();
    }

    public void showRight() {
        getSlidingActivity().showRight();
    }

    public abstract void setViewPagerIndex(boolean selected);


}
