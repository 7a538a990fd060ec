/*
 * Shows the category screen: a top bar with left and right buttons and a title, an ad view, and a
 * ViewPager whose pages are built from fragment class names. onCreateView only finds the views,
 * and onActivityCreated then wires everything, so it must run after them. It registers with
 * UserManager, sets the click handlers, fills the parallel name and title lists and installs the
 * adapter. From then on, page changes update the title and tell the base class which side drawer
 * may be pulled (left, right or middle). UserManager calls update when the login state changes to
 * swap the right button's icon, and onDestroyView undoes the registration and drops the adapter.
 */
package cn.soltetro.pad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.pad.lib.AdView;
import cn.soltetro.pad.lib.BaseCenterFragment;
import cn.soltetro.pad.lib.CustomPagerTabStrip;
import cn.soltetro.pad.lib.LoginStateInterface;
import cn.soltetro.pad.lib.SolteTroApplication;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.UserManager;

import java.util.ArrayList;

/**
 * 分类列表界面
 */
public class ClassityFragment extends BaseCenterFragment implements LoginStateInterface {

    private ImageView rightButton;// 右边的按钮
    private ImageView leftButton;// 左边的按钮

    private TextView titleText; // 标题

    private AdView adView;
    private ViewPager pager = null;
    private CustomPagerTabStrip compagertab;

    private ArrayList<String> namelist = new ArrayList<String>();
    private ArrayList<String> titlelist = new ArrayList<String>();


    /**
     * 创建界面
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	View mView = inflater.inflate(R.layout.classity_center,null);
        pager = (ViewPager)mView.findViewById(R.id.pager);
        // Keeps up to three pages on each side of the current one alive, so the state adapter does
        // not destroy and later re-instantiate them while the user swipes nearby.
        pager.setOffscreenPageLimit(3);
		// 标题栏
        compagertab = (CustomPagerTabStrip) mView.findViewById(R.id.compagertab);
        compagertab.setTabIndicatorColor(Color.RED);
		compagertab.setDrawFullUnderline(false);
		compagertab.setBackgroundResource(R.color.color1);
		// The strip is bound to the pager before any adapter exists; it receives the adapter later
		// through updateAdapter in setViewPagerAdapter.
		compagertab.setViewPager(pager);
		
		leftButton = (ImageView)mView.findViewById(R.id.leftButton);// 左边打开按钮
		rightButton = (ImageView)mView.findViewById(R.id.rightButton);// 右边打开按钮
		titleText = (TextView)mView.findViewById(R.id.title_text);// 标题
		adView = (AdView)mView.findViewById(R.id.adView);// 广告
        return mView;
    }
    
    /**
     * 初始化各控件
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so every view field used below is already set.
        super.onActivityCreated(savedInstanceState);
        adView.showAd("86001");
        getSlidingActivity().setContentViewPager(pager);
        // The icon is set once from the current state here; after attach, later login changes
        // reach the button through update.
        if(UserManager.getInstance().isLogin()){
			CommUtils.setViewBackgroundResource(rightButton, R.drawable.action_bar_right_1_login);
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
        // Page list and title list are indexed together: entry i of namelist is the fragment class
        // name for page i, and entry i of titlelist is its title. Cleared first: a recreated view
        // runs this again on the same lists.
        namelist.clear();
        titlelist.clear();
        namelist.add(ClassityFragmentView.class.getName());
        titlelist.add(getString(R.string.List));
        // The child fragment manager makes the pages belong to this fragment rather than to the
        // activity. The adapter keeps references to these same two lists, not copies.
        MyPagerAdapter adapter = new MyPagerAdapter(getChildFragmentManager(),getActivity(),namelist,titlelist);
        setViewPagerAdapter(pager,adapter,compagertab);
        pager.setCurrentItem(0);
		// The page listener is attached only further down, so page 0's title must be set by hand
		// here.
		titleText.setText(titlelist.get(0));
		// With the single page built above, this passes true on to setIsSingle.
		setViewPagerIndex(true);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// The selected position indexes titlelist directly, so titlelist needs an entry
				// for every page the adapter reports.
				titleText.setText(titlelist.get(arg0));
				// Example with three pages: position 0 gives LEFT, 1 gives MIDDLE and 2 gives
				// RIGHT. With one page, position 0 matches the first test and gives LEFT.
				if(arg0 == 0){//第一页
					setLeftOrRight(SolteTroApplication.LEFT);
				} else if(arg0 == pager.getAdapter().getCount() - 1){//最后一页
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
    }
    
    /**
     * 设置标题内容和内容控件
     * @param viewPager
     * @param adapter
     * @param pagerTab
     */
    private void setViewPagerAdapter(ViewPager viewPager,PagerAdapter adapter,CustomPagerTabStrip pagerTab){
    	viewPager.setAdapter(adapter);
    	// The strip gets the new adapter with no previous one, so it can show the page titles from
    	// getPageTitle.
    	pagerTab.updateAdapter(null, adapter);
    }
    
    /**
     * 设置是否可以左、右拉出侧栏
     */
    @Override
	public void setViewPagerIndex(boolean islock) {
		// Does nothing before an adapter is installed and after onDestroyView sets it to null.
		if(pager != null && pager.getAdapter() != null){
			// islock is read only when there is exactly one page. Otherwise the side follows the
			// current item as in onPageSelected; for example, four pages with item 3 current give
			// RIGHT.
			if(pager.getAdapter().getCount() == 1){//只有一页时
				if(islock){
					setIsSingle(true);
				} else {
					setIsSingle(false);
				}
			} else {
				if(pager.getCurrentItem() == 0){//第一页
					setLeftOrRight(SolteTroApplication.LEFT);
				} else if(pager.getCurrentItem() == pager.getAdapter().getCount() - 1){//最后一页
					setLeftOrRight(SolteTroApplication.RIGHT);
				} else {
					setLeftOrRight(SolteTroApplication.MIDDLE);
				}
			}
		}
	}
    
    /**
     * 获得当前的ViewPager
     * @return
     */
    public ViewPager getViewPager(){
    	return pager;
    }

    /**
     * 更新标示
     */
	@Override
    public void update(boolean isLogin) {
		// Called by UserManager through LoginStateInterface while this fragment is attached.
		LogUtils.d("#","更新登录状态"+isLogin);
		if(isLogin){
			CommUtils.setViewBackgroundResource(rightButton, R.drawable.action_bar_right_1_login);
		} else {
			CommUtils.setViewBackgroundResource(rightButton, R.drawable.action_bar_right_1);
		}
    }
	
	/**
	 * 界面关闭时
	 */
	@Override
	public void onDestroyView() {//界面关闭时去掉登录状态的监听
		super.onDestroyView();
		// Detaching stops UserManager from calling update on this fragment after its buttons
		// belong to a destroyed view. Clearing the adapter lets the pager release it and its
		// pages.
		UserManager.getInstance().detach(this);
		pager.setAdapter(null);
	}
	
	/**
	 * 显示广告
	 */
	public void showADFragment() {
		adView.showAd("86001");
	}

    /**
     * Static, so it holds no reference to the outer fragment; it reads the shared name and title
     * lists by position.
     */
    private static class MyPagerAdapter extends FragmentStatePagerAdapter {
        ArrayList<String> nameList = null;// fragment 名称列表
        private Fragment mFragment;
        private final Activity mActivity;
        ArrayList<String> titleList = null;// 标题列表
        public MyPagerAdapter(FragmentManager fm, Activity activity,ArrayList<String> names,ArrayList<String> titles) {
            super(fm);
            mActivity = activity;
            nameList = names;
            titleList = titles;
        }
        
        @Override
		public Fragment getItem(int position) {
        	// Each call creates a fresh instance from the class name with no arguments.
        	// FragmentStatePagerAdapter calls getItem again when a destroyed page comes back, and
        	// mFragment only ever holds the most recently created one.
        	mFragment = Fragment.instantiate(mActivity,
 	                   nameList.get(position), null);
			return mFragment;
		}

		@Override
		public int getCount() {
			// Read live from the shared list, so the count is whatever the outer fragment last put
			// in it.
			return (nameList.size());
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return titleList.get(position);
		}
	}
    
    /**
     * ViewPager 管理的代表页
     *
     */
    public static class MyAdapter extends FragmentPagerAdapter {
        /**
         * A fixed adapter of three pages that builds a new fragment on every getItem call.
         */
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public int getCount() {
            // Three matches the three switch cases; any other position makes getItem return null.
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
