package cn.soltetro.pad.alarm;

import cn.soltetro.pad.lib.BaseSecondFragmentActivity;

/** TODO-SKELETON */
public class TimerPlaySetActivity extends BaseSecondFragmentActivity {
}
