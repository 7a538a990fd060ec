package cn.soltetro.pad;

import android.support.v4.app.Fragment;

/** 推荐页 (尚无界面使用) */
public class RecommendHomeFragment extends Fragment {
}
