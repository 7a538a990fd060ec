/*
 * Shows the favourites screen: a top bar with left, right and refresh buttons, an ad view, and a
 * two-page ViewPager whose pages are two child fragment instances kept in fields. A RadioGroup of
 * tabs and the pager drive each other: a page change checks the matching radio button, and
 * checking a button moves the pager. The refresh button starts a sync on the child for the current
 * page, or asks the user to log in first. Context-menu selections are passed to that same child.
 * onActivityCreated creates the children, so the refresh button and the context menu depend on it
 * having run.
 */
package cn.soltetro.pad;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.soltetro.pad.lib.AdView;
import cn.soltetro.pad.lib.BaseCenterFragment;
import cn.soltetro.pad.lib.LoginStateInterface;
import cn.soltetro.pad.lib.SolteTroApplication;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.UserManager;

import java.util.ArrayList;

/**
 * 收藏界面
 * 
 *
 */
public class CollectionFragment extends BaseCenterFragment implements LoginStateInterface {
    
    private ImageView leftButton;// 左边的按钮
    private ImageView rightButton;// 右边的按钮
	private ImageView flushButton;
    private TextView titleText; // 标题
    private Activity mActivity;
    private RadioGroup radGroup;// 页面切换标签
    
    private AdView adView;// 广告
    private ViewPager pager = null;

    private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
    private CollectionFragment_Child collectionFragment_Child;
    private CollectionFragment_Child_Album collectionFragment_Child_Album;
    private ArrayList<String> titlelist = new ArrayList<String>();
    
    /**
     * 创建界面
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	
    	View mView = inflater.inflate(R.layout.collection_center_3_1, null);
        pager = (ViewPager)mView.findViewById(R.id.pager);
        radGroup = (RadioGroup)mView.findViewById(R.id.tabGroup);
        // A limit of three covers both pages, so neither child is destroyed while the pager lives.
        pager.setOffscreenPageLimit(3);
        
		leftButton = (ImageView)mView.findViewById(R.id.leftButton);// 左边打开按钮
		rightButton = (ImageView)mView.findViewById(R.id.rightButton);// 右边打开按钮
		flushButton = (ImageView)mView.findViewById(R.id.flush_button);// 刷新按钮
		titleText = (TextView)mView.findViewById(R.id.title_text);// 标题
		mActivity = getActivity();

        adView = (AdView)mView.findViewById(R.id.adView);// 广告
        
        return mView;
    }
    
	protected static void showDialog(int loadingdialog) {
		
	}
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getSlidingActivity().setContentViewPager(pager);
		adView.showAd("86005");
		// The icon is set once from the current state; after attach, UserManager reports later
		// changes through update.
		if (UserManager.getInstance().isLogin()) {
			CommUtils.setViewBackgroundResource(rightButton,R.drawable.action_bar_right_1_login);
		}
		UserManager.getInstance().attach(this);

		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showLeft();
			}
		});

		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showRight();
			}
		});

		flushButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logged out: a login dialog with the warning text. Logged in: page 0 syncs
				// collectionFragment_Child, and any other page syncs the album child.
				if (!UserManager.getInstance().isLogin()) {
					CommUtils.LoginDialog(getActivity(),
							getString(R.string.login_warnning));
				} else {
					if(pager.getCurrentItem() == 0){
						collectionFragment_Child.startSync();
					} else {
						collectionFragment_Child_Album.startSync();
					}
				}
			}
		});
		
		// These exact instances are kept so the flush button and context menu can reach them
		// directly. Cleared first: a recreated view runs this again on the same lists.
		fragmentList.clear();
		titlelist.clear();
		collectionFragment_Child = new CollectionFragment_Child();
		collectionFragment_Child_Album = new CollectionFragment_Child_Album();
		fragmentList.add(collectionFragment_Child);
		fragmentList.add(collectionFragment_Child_Album);
		// Only this first title is added; it is read once for the title text, since getPageTitle
		// here returns an empty string.
		titlelist.add(getResources().getString(R.string.cloud_collection));

		// Pages come from the child fragment manager, so they belong to this fragment.
		MyPagerAdapter adapter = new MyPagerAdapter(getChildFragmentManager(),
				getActivity(), fragmentList,titlelist);
		setViewPagerAdapter(pager, adapter);
		pager.setCurrentItem(0);
		titleText.setText(titlelist.get(0));
		setViewPagerIndex(true);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				((RadioButton) radGroup.getChildAt(arg0)).setChecked(true);
				if (arg0 == 0) {// 第一页
					setLeftOrRight(SolteTroApplication.LEFT);
				} else if (arg0 == pager.getAdapter().getCount() - 1) {// 最后一页
					setLeftOrRight(SolteTroApplication.RIGHT);
				} else {
					setLeftOrRight(SolteTroApplication.MIDDLE);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		radGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				// tabBtn1 maps to page 0 and tabBtn2 to page 1; other ids are ignored. The smooth
				// scroll then fires onPageSelected, which updates the drawer side.
				switch (arg1) {
				case R.id.tabBtn1:
					pager.setCurrentItem(0, true);
					break;
				case R.id.tabBtn2:
					pager.setCurrentItem(1, true);
					break;
				}
			}
		});

	}
	/**
	 * Unlike the category screen, there is no tab strip to hand the adapter to.
	 */
	private void setViewPagerAdapter(ViewPager viewPager, PagerAdapter adapter) {
		viewPager.setAdapter(adapter);
	}

	/**
	 * 设置是否可以左、右拉出侧栏
	 */
	@Override
	public void setViewPagerIndex(boolean islock) {
		// A no-op before the adapter is set and after onDestroyView clears it. islock matters only
		// with one page; with the two pages here, the side follows the current item.
		if (pager != null && pager.getAdapter() != null) {
			if (pager.getAdapter().getCount() == 1) {// 只有一页时
				if (islock) {
					setIsSingle(true);
				} else {
					setIsSingle(false);
				}
			} else {
				if (pager.getCurrentItem() == 0) {// 第一页
					setLeftOrRight(SolteTroApplication.LEFT);
				} else if (pager.getCurrentItem() == pager.getAdapter()
						.getCount() - 1) {// 最后一页
					setLeftOrRight(SolteTroApplication.RIGHT);
				} else {
					setLeftOrRight(SolteTroApplication.MIDDLE);
				}
			}
		}
	}

	/**
	 * 获得当前的ViewPager
	 * 
	 * @return
	 */
	public ViewPager getViewPager() {
		return pager;
	}

	/**
	 * 更新标示
	 */
	@Override
	public void update(boolean isLogin) {
		// Called by UserManager through LoginStateInterface until onDestroyView detaches this
		// fragment.
		if (isLogin) {
			CommUtils.setViewBackgroundResource(rightButton,R.drawable.action_bar_right_1_login);
		} else {
			CommUtils.setViewBackgroundResource(rightButton,R.drawable.action_bar_right_1);
		}

	}

	/**
	 * 界面关闭时
	 */
	@Override
	public void onDestroyView() {// 界面关闭时去掉登录状态的监听
		super.onDestroyView();
		// Detaching stops update calls after the view is gone; the null adapter lets the pager
		// drop its pages.
		UserManager.getInstance().detach(this);
		pager.setAdapter(null);
	}

	/**
	 * 显示广告
	 */
	public void showADFragment() {
		adView.showAd("86005");
	}
	
    
    @Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item goes to the child on the current page, as the refresh button does. Returning
		// true marks it handled whatever the child returns.
		if(pager.getCurrentItem() == 0){
			collectionFragment_Child.onContextItemSelected(item);
		} else {
			collectionFragment_Child_Album.onContextItemSelected(item);
		}
		
		return true;
	}

	/**
	 * Returns the stored instances rather than creating new ones, so the fields used by the
	 * refresh button and the context menu are the fragments the pager shows.
	 */
	private class MyPagerAdapter extends FragmentStatePagerAdapter {
		ArrayList<Fragment> fragmentList = null;
		ArrayList<String> titleList = null;// 标题列表
		public MyPagerAdapter(FragmentManager fm, Activity activity,
				ArrayList<Fragment> list,ArrayList<String> titles) {
			super(fm);
			fragmentList = list;
			titleList = titles;
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Always empty; no tab strip reads titles on this screen.
			return "";
		}
	}
    
    /**
     * ViewPager 管理的代表页
     *
     */
    public static class MyAdapter extends FragmentPagerAdapter {
        /**
         * A fixed three-page adapter, the same as on the category screen. Any position other than
         * 0, 1 or 2 gives null.
         */
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public int getCount() {
            return 3;
        }
        @Override
    	public Fragment getItem(int position) {
    		Fragment result = null;
    		switch (position) {        		
    		case 0:
    			result = new RecommendHomeFragment();
    			break;
    		case 1:
    			result = new RecommendDJFragment();
    			break;
    		case 2:
    			result = new RecommentProgramFrament();
    			break;
    		}
    		return result;
    	}

    }
    
}
