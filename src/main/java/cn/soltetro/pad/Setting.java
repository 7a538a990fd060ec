/*
 * Builds and runs a settings screen as a fragment. onCreateView fills a list adapter with setting
 * rows in display order, and finds the header buttons and the rating button. onActivityCreated
 * then wires those views, so it depends on them having been assigned first. While the view exists,
 * the fragment is registered with UserManager for login changes, from onActivityCreated until
 * onDestroyView. On each resume it re-reads the free-flow subscription state and updates that row
 * in place.
 */
package cn.soltetro.pad;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.soltetro.FreeFlow.FreeFlowManager;
import cn.soltetro.pad.lib.SolteTroApplication;
import cn.soltetro.pad.lib.BaseCenterFragment;
import cn.soltetro.pad.lib.LoginStateInterface;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.SettingManager;
import cn.soltetro.utils.UserManager;

public class Setting extends BaseCenterFragment implements LoginStateInterface
{
	ListView listView = null;
	private ImageView leftButton;
	private ImageView rightButton;
	private ImageButton pingfenButton = null;
	private SettingListViewAdapter manageListViewAdapter;
	/**
	 * Set in onCreateView from whether the market package is installed; the initial true holds
	 * only until then.
	 */
	private boolean isNeedMark = true;// 是否拥有评分功能（有软件市场）
	private SettingManager p=SettingManager.getInstance();
		
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Passing true calls setIsSingle(true).
		setViewPagerIndex(true);
		manageListViewAdapter = new SettingListViewAdapter(
				getActivity(), getActivity());
		View mView = inflater.inflate(R.layout.setting_main, null);
		listView = (ListView) mView.findViewById(R.id.setting_listView);
		leftButton = (ImageView) mView.findViewById(R.id.leftButton);
		rightButton = (ImageView) mView.findViewById(R.id.rightButton);
		pingfenButton = (ImageButton) mView.findViewById(R.id.setting_pingfen);
		
		// 是否拥有评分功能
		isNeedMark = CommUtils.isPackagePresent(SolteTroApplication.kAndroidMarketPackageName, getActivity()
				.getPackageManager());
		
		listView.setDivider(null);
		// Rows appear in the order of these add calls. Item rows pass kind 0 or 3, a title, on and
		// off drawables and a numeric id. Rows of kind 1 or 2 pass empty text and zero drawables.
		manageListViewAdapter.add(0,
				getString(R.string.chanel_dis),
				R.drawable.setting_on, R.drawable.setting_off,
				1);
		manageListViewAdapter.add(2,
				"", 0, 0);
		manageListViewAdapter.add(0,
				getString(R.string.net_remind),
				R.drawable.setting_on, R.drawable.setting_off,
				2);
		manageListViewAdapter.add(1,
				"", 0, 0);
		// 免流量设置
		if (CommUtils.isFreeFlowUsable(getActivity()))
		{
			// This picks one of three states. Ordered with a non-empty key gives id 15; ordered
			// with an empty key gives 16; anything else gives 17. onResume reuses the same ids and
			// titles, so the two places must stay in step.
			if (FreeFlowManager.getInstance().isOrder() && !FreeFlowManager.getInstance().mFreeFlowBean.key.equals("")) {
				manageListViewAdapter.add(3,
						"联通免流量(已启用)", R.drawable.setting_right,
						R.drawable.setting_right,
						15, "已启用");
				manageListViewAdapter.add(2,
						"", 0, 0);
				
			} else if (FreeFlowManager.getInstance().isOrder() && FreeFlowManager.getInstance().mFreeFlowBean.key.equals("")) {
				manageListViewAdapter.add(3,
						"联通免流量(鉴权失败)", R.drawable.setting_right,
						R.drawable.setting_right,
						16, "鉴权失败");
				manageListViewAdapter.add(2,
						"", 0, 0);
			} else {
				manageListViewAdapter.add(3,
						"联通免流量(未订购)", R.drawable.setting_right,
						R.drawable.setting_right,
						17, "未订购");
				manageListViewAdapter.add(2,
						"", 0, 0);
			}
		}
		// 反馈
		manageListViewAdapter.add(3,
				getString(R.string.user_comm), R.drawable.setting_right,
				R.drawable.setting_right, 5);
		manageListViewAdapter.add(2,
				"", 0, 0);
		// 优听信息
		manageListViewAdapter.add(3,
				getString(R.string.youting_info), R.drawable.setting_right,
				R.drawable.setting_right, 6);
		manageListViewAdapter.add(1,
				"", 0, 0);
		// 缓存时间设置
		manageListViewAdapter.add(3,
				getString(R.string.play_buffer), R.drawable.setting_right,
				R.drawable.setting_right, 8);
		manageListViewAdapter.add(2,
				"", 0, 0);
		manageListViewAdapter.add(3,
				getString(R.string.flow_monitor), R.drawable.setting_right,
				R.drawable.setting_right, 9);
		manageListViewAdapter.add(2,
				"", 0, 0);
		// 版本信息	
		manageListViewAdapter.add(3,
				getString(R.string.version_title), R.drawable.setting_right,
				R.drawable.setting_right, 10);
		manageListViewAdapter.add(2,
				"", 0, 0);
		// 帮助常见问题
		manageListViewAdapter.add(3,
				getString(R.string.help_faq), R.drawable.setting_right,
				R.drawable.setting_right, 11);
		manageListViewAdapter.add(1,
				"", 0, 0);
		// The auto-update toggle (id 12) and the update-now row (id 13) are added only when
		// supportUpdataVersion is true.
		if (SolteTroApplication.supportUpdataVersion()) {
			manageListViewAdapter.add(3,
					getString(R.string.atu_update),
					R.drawable.setting_checkon, R.drawable.setting_checkoff,
					12);
			manageListViewAdapter.add(2,
					"", 0, 0);
			manageListViewAdapter.add(3,
					getString(R.string.update_now), R.drawable.setting_right,
					R.drawable.setting_right, 13);
			manageListViewAdapter.add(1,
					"", 0, 0);
		}
		// 退出
		manageListViewAdapter.add(3,
				getString(R.string.setting_exit), R.drawable.setting_right,
				R.drawable.setting_right, 14);
		manageListViewAdapter.add(1,
				"", 0, 0);
		// 底部留白
		manageListViewAdapter.add(1,
				"", 0, 0);
		// A cache colour hint of 0 makes it transparent, so the list draws no solid colour behind
		// rows while scrolling.
		listView.setCacheColorHint(0);
		listView.setAlwaysDrawnWithCacheEnabled(true);
		View footView = LayoutInflater.from(getActivity()).inflate(
				R.layout.bottom_item, null);
		// The footer is added before setAdapter, which older Android versions require for ListView
		// footers.
		listView.addFooterView(footView);
		listView.setAdapter(manageListViewAdapter);
		
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This sets the right button to its logged-in look for a user who is already logged in.
		// attach then makes later login changes arrive through update.
		if (UserManager.getInstance().isLogin()) {
			CommUtils.setViewBackgroundResource(rightButton,
					R.drawable.action_bar_right_1_login);
		}
		UserManager.getInstance().attach(this);
		// INVISIBLE hides the button but keeps its space in the layout.
		if (isNeedMark) {
			pingfenButton
					.setVisibility(View.VISIBLE);
		} else {
			pingfenButton
					.setVisibility(View.INVISIBLE);
		}
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showLeft();
			}
		});
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showRight();
			}
		});
		// 评分
		pingfenButton
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// With a market installed, this opens the app's market page. Otherwise it
						// shows a toast pointing to another market.
						if (isNeedMark) {// 软件市场评论
							Uri uri = Uri
									.parse("market://details?id=cn.soltetro.pad");
							Intent it = new Intent(
									Intent.ACTION_VIEW, uri);
							startActivity(it);
						} else {
							LogUtils.ShowToast(getActivity(),
									getString(R.string.score_to_soltetro_market),
									Toast.LENGTH_LONG);
						}
					}
				});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// isNeedMark is not re-checked here, so the value computed in onCreateView is applied
		// again.
		if (isNeedMark) {
			pingfenButton
					.setVisibility(View.VISIBLE);
		} else {
			pingfenButton
					.setVisibility(View.INVISIBLE);
		}
		// 是否拥有免流量设置
		if (CommUtils.isFreeFlowUsable(getActivity()))
		{
			if (FreeFlowManager.getInstance().isOrder() && !FreeFlowManager.getInstance().mFreeFlowBean.key.equals("")) {
				refreshAdapter("联通免流量(已启用)", 15);
			} else if (FreeFlowManager.getInstance().isOrder() && FreeFlowManager.getInstance().mFreeFlowBean.key.equals("")) {
				refreshAdapter("联通免流量(鉴权失败)", 16);
			} else {
				refreshAdapter("联通免流量(未订购)", 17);
			}
		}
	}
	
	@Override
	public void setViewPagerIndex(boolean islock) {
		if (islock) {
			setIsSingle(true);
		} else {
			setIsSingle(false);
		}
	}
	
	@Override
	public void update(boolean isLogin) {
		if (isLogin) {
			CommUtils.setViewBackgroundResource(rightButton,
					R.drawable.action_bar_right_1_login);
		} else {
			CommUtils.setViewBackgroundResource(rightButton,
					R.drawable.action_bar_right_1);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaching pairs with the attach in onActivityCreated, so the fragment gets no login
		// callbacks once its views are gone. The adapter is also detached from the list.
		UserManager.getInstance().detach(this);
		listView.setAdapter(null);
	}
	
	/**
	 * 刷新适配器
	 */
	private void refreshAdapter(String text, int id) {
		// The adapter exists only once onCreateView has run, so before that the call does nothing.
		if (manageListViewAdapter != null) {
			manageListViewAdapter.refresh(text, id);
		}
	}
}
