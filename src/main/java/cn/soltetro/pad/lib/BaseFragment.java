package cn.soltetro.pad.lib;

import android.support.v4.app.Fragment;

/** 各界面片段的基类 */
public abstract class BaseFragment extends Fragment {
}
