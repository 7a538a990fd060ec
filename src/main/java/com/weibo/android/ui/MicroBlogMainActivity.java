package com.weibo.android.ui;

import cn.soltetro.pad.lib.BaseSecondFragmentActivity;

/** TODO-SKELETON 电台的微博 */
public class MicroBlogMainActivity extends BaseSecondFragmentActivity {
}
