/*
 * Home screen built on a DrawerLayout. The centre frame holds categories, cloud favourites or
 * settings, the left drawer holds the menu and the right drawer holds the user centre. On first
 * creation it adds the centre and right fragments and may check for updates quietly. If nothing is
 * playing, it resumes the radio that CommUtils.getRadioData returns. Centre fragments call
 * setLeftOrRight and setIsSingle to lock or unlock each drawer. An intent with the Exit extra, in
 * onCreate or onNewIntent, stops playback and finishes.
 */
package cn.soltetro.pad;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soltetro.pad.lib.BaseFragmentActivity;
import cn.soltetro.pad.lib.SolteTroApplication;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.SettingManager;

/**
 * 主界面：中间为分类、云收藏或设置，左侧为菜单，右侧为用户中心。中间的页可以左右滑动时，
 * 只在第一页从左边缘拉出菜单、在最后一页从右边缘拉出用户中心。
 */
public class SolteTroMainActivity extends BaseFragmentActivity implements View.OnClickListener {

	private DrawerLayout mDrawer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An Exit intent finishes right away, so no layout or fragments are set up for it.
		if (isExit(getIntent())) {
			return;
		}
		mIsHome = true;
		setContentView(R.layout.main);
		mDrawer = (DrawerLayout) findViewById(R.id.slidingMenu);
		// The menu layout is inflated straight into left_frame. The root returned is the frame,
		// and the buttons are found under it.
		View left = LayoutInflater.from(this).inflate(R.layout.left, (ViewGroup) findViewById(R.id.left_frame), true);
		left.findViewById(R.id.btn_classify).setOnClickListener(this);
		left.findViewById(R.id.btn_collection).setOnClickListener(this);
		left.findViewById(R.id.btn_setting).setOnClickListener(this);
		// Skipped when restoring state, because the fragment manager restores these fragments
		// itself and the update check and autoplay would repeat.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.center_frame, new ClassityFragment())
					.replace(R.id.right_frame, new RightFragment()).commit();
			if (SettingManager.getInstance().isAutoUpdate()) {
				// The quiet check only speaks up when a newer version exists.
				SettingListViewAdapter.checkUpdate(this, true);
			}
			RadioListData radio = CommUtils.getRadioData();
			// Playback starts only when the player is stopped, so returning to home does not
			// interrupt audio that is already playing.
			if (radio != null && PlayManager.getInstance().isStop()) {
				PlayManager.getInstance().play(radio, -1, this);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reached when the settings exit row brings this activity back with CLEAR_TOP.
		isExit(intent);
	}

	/** 带 "Exit" 时停止播放并退出 */
	private boolean isExit(Intent intent) {
		if (intent != null && intent.getBooleanExtra("Exit", false)) {
			PlayManager.getInstance().stop();
			finish();
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		Fragment center;
		switch (v.getId()) {
		case R.id.btn_collection:
			center = new CollectionFragment();
			break;
		case R.id.btn_setting:
			center = new Setting();
			break;
		default:
			center = new ClassityFragment();
			break;
		}
		// A new fragment replaces the centre on each click, even if the same page is already
		// showing. Unknown ids fall back to categories.
		getSupportFragmentManager().beginTransaction().replace(R.id.center_frame, center).commit();
		mDrawer.closeDrawers();
	}

	/** 中间页的 ViewPager；两侧菜单能否拉出由 setLeftOrRight、setIsSingle 决定，这里不必留着它 */
	public void setContentViewPager(ViewPager pager) {
	}

	/** 中间页在第一页 (LEFT)、中间 (MIDDLE) 或最后一页 (RIGHT) */
	public void setLeftOrRight(int leftOrRight) {
		// Example: LEFT unlocks the left drawer and locks the right one closed. MIDDLE locks both.
		mDrawer.setDrawerLockMode(leftOrRight == SolteTroApplication.LEFT ? DrawerLayout.LOCK_MODE_UNLOCKED
				: DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START);
		mDrawer.setDrawerLockMode(leftOrRight == SolteTroApplication.RIGHT ? DrawerLayout.LOCK_MODE_UNLOCKED
				: DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
	}

	/** 中间只有一页时两侧都可拉出 */
	public void setIsSingle(boolean isSingle) {
		// This call without a gravity sets both drawers at once.
		mDrawer.setDrawerLockMode(isSingle ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	public void showLeft() {
		mDrawer.openDrawer(GravityCompat.START);
	}

	public void showRight() {
		mDrawer.openDrawer(GravityCompat.END);
	}
}
