package cn.soltetro.pad;

import cn.soltetro.pad.lib.BaseSecondFragmentActivity;

/**
 * 收藏界面
 */
public class CollectionEdit extends BaseSecondFragmentActivity {
}
