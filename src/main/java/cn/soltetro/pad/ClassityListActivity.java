package cn.soltetro.pad;

import cn.soltetro.pad.lib.BaseSecondFragmentActivity;

/** TODO-SKELETON */
public class ClassityListActivity extends BaseSecondFragmentActivity {
}
