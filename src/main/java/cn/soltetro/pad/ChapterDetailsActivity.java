package cn.soltetro.pad;

import cn.soltetro.pad.lib.BaseSecondFragmentActivity;

/** TODO-SKELETON */
public class ChapterDetailsActivity extends BaseSecondFragmentActivity {
}
