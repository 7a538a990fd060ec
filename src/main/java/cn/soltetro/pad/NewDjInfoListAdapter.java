/*
 * Adapts a DJ detail screen for a sticky-header list. Position 0 is the host row and position 1 is
 * the intro. The hosted programs follow, then the on-demand items from aodListData. The owning
 * NewDJDetailsActivity writes the public fields and calls the setters, then refreshes. Clicks on
 * the host row's buttons go back to that activity. Program rows open their own ProgramData.
 * On-demand rows and all section headers are built by static helpers in DjInfoListAdapter_New.
 * getItemViewType drives getItem, getView and getHeaderId, so the position layout must stay the
 * same across all of them.
 */
package cn.soltetro.pad;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import cn.soltetro.protocol.AodListData;
import cn.soltetro.protocol.ProgramData;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;

/**
 * DJ详情列表：主持人一行 (名字、性别、微博、赞和赞数、评论数)、简介、主持的节目、点播节目。
 * 评论、赞和微博由 NewDJDetailsActivity.onClick(View) 处理。
 */
public class NewDjInfoListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	/**
	 * TYPE_INFO and TYPE_INTRO must stay 0 and 1, because getItemViewType returns the position
	 * itself for the first two rows.
	 */
	private static final int TYPE_INFO = 0;
	private static final int TYPE_INTRO = 1;
	private static final int TYPE_PROGRAM = 2;
	private static final int TYPE_AOD = 3;
	/**
	 * Indexed by getHeaderId, so the host row and the intro share the first header, and programs
	 * and on-demand items get the second and third.
	 */
	private static final String[] SECTIONS = { "主持人", "主持的节目", "点播节目" };

	/**
	 * Public state written directly by the activity. isGood "1" means already praised. sex must be
	 * "male" or "female" for the gender icon to show. The counts are shown as given.
	 */
	public String goodCount = "0";
	public String isGood = "0";
	public String name = "";
	public String conmentCount = "0";
	public String sex = "";

	/**
	 * Used as the inflater context, as the string source, and as the click listener for every
	 * button on the host row.
	 */
	private final NewDJDetailsActivity mActivity;
	/**
	 * Applied as the intro TextView's minimum line count on each bind. The default of 0 sets no
	 * minimum.
	 */
	private int introLines = 0;
	private String intro = "";
	private ArrayList<ProgramData> program = new ArrayList<ProgramData>();
	private AodListData aodListData = new AodListData();

	public NewDjInfoListAdapter(NewDJDetailsActivity activity) {
		mActivity = activity;
	}

	public void setIntrolines(int lines) {
		introLines = lines;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setProgram(ArrayList<ProgramData> program) {
		this.program = program;
	}

	public void setAodListData(AodListData data) {
		aodListData = data;
	}

	@Override
	public int getCount() {
		// 数据到达之前不显示
		return name.length() == 0 ? 0 : 2 + program.size() + aodListData.mList.size();
	}

	@Override
	public Object getItem(int position) {
		int type = getItemViewType(position);
		if (type == TYPE_PROGRAM) {
			return program.get(position - 2);
		} else if (type == TYPE_AOD) {
			// On-demand items start after the two fixed rows and all programs, so their offset
			// subtracts both.
			return aodListData.mList.get(position - 2 - program.size());
		}
		// The host row and the intro row both report the DJ name as their item.
		return name;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the four TYPE_ constants so the ListView hands each row a convertView of the
		// same layout it reuses below.
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		if (position < 2) {
			return position;
		}
		// Example: with 3 programs, positions 2 to 4 are programs and position 5 is the first
		// on-demand item.
		return position < 2 + program.size() ? TYPE_PROGRAM : TYPE_AOD;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated with a null parent, so root layout params from the XML are not
		// applied.
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		switch (getItemViewType(position)) {
		case TYPE_INFO:
			View view = convertView != null ? convertView : inflater.inflate(R.layout.item_dj_info, null);
			((TextView) view.findViewById(R.id.tv_name)).setText(name);
			ImageView gender = (ImageView) view.findViewById(R.id.iv_dj_gender_indicator);
			gender.setVisibility("male".equals(sex) || "female".equals(sex) ? View.VISIBLE : View.GONE);
			// When sex is neither value the icon is GONE, so the female drawable set here in that
			// case is never seen.
			gender.setImageResource("male".equals(sex) ? R.drawable.male : R.drawable.pro_info_dj_female);
			boolean good = "1".equals(isGood);
			((ImageView) view.findViewById(R.id.zanImageView)).setImageResource(good ? R.drawable.yellow_zan : R.drawable.good);
			((TextView) view.findViewById(R.id.zanText)).setText(good ? R.string.praised : R.string.not_praised);
			((TextView) view.findViewById(R.id.tv_praise_total_num)).setText(goodCount
					+ mActivity.getString(R.string.have_praised));
			((TextView) view.findViewById(R.id.comment_count)).setText(conmentCount);
			// These four listeners are set again on every bind. The activity tells the buttons
			// apart by view id.
			view.findViewById(R.id.djComment).setOnClickListener(mActivity);
			view.findViewById(R.id.zanYiXia).setOnClickListener(mActivity);
			view.findViewById(R.id.talkImage).setOnClickListener(mActivity);
			view.findViewById(R.id.iv_sina_weibo_logo).setOnClickListener(mActivity);
			return view;
		case TYPE_INTRO:
			view = convertView != null ? convertView : inflater.inflate(R.layout.dj_info_intro_item, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_dj_introduction);
			// Set before the text, so a short intro still takes at least introLines lines.
			tv.setMinLines(introLines);
			tv.setText(intro);
			return view;
		case TYPE_PROGRAM:
			view = convertView != null ? convertView : inflater.inflate(R.layout.dj_program_item, null);
			final ProgramData p = program.get(position - 2);
			((TextView) view.findViewById(R.id.tv_program_name)).setText(p.name);
			((TextView) view.findViewById(R.id.tv_start_time)).setText(p.start_time + "-" + p.end_time);
			((TextView) view.findViewById(R.id.tv_channel_name)).setText(p.radio == null ? "" : p.radio.name);
			// INVISIBLE rather than GONE keeps the row layout the same whether or not the program
			// is on air.
			view.findViewById(R.id.rl_playing_indicator).setVisibility(p.isCurProgram() ? View.VISIBLE : View.INVISIBLE);
			// The listener is replaced on every bind, so a recycled row always opens the program
			// it now shows, captured in the final p.
			view.findViewById(R.id.click_item).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					p.onClick(mActivity);
				}
			});
			return view;
		default:
			// The index passed is relative to the on-demand list. Example: 3 programs and position
			// 6 give index 1.
			return DjInfoListAdapter_New.getAodView(mActivity, aodListData, position - 2 - program.size(), convertView);
		}
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// The header id doubles as an index into SECTIONS, so getHeaderId must stay within 0 to 2.
		return DjInfoListAdapter_New.getSectionView(mActivity, SECTIONS[(int) getHeaderId(position)], convertView);
	}

	@Override
	public long getHeaderId(int position) {
		int type = getItemViewType(position);
		// Example: with 3 programs, positions 0 and 1 map to header 0, positions 2 to 4 to header
		// 1, and position 5 on to header 2.
		return type == TYPE_AOD ? 2 : type == TYPE_PROGRAM ? 1 : 0;
	}
}
