/*
 * Supplies the rows of a sticky-header list of one album's chapters in two modes switched by
 * setShowGrid: list mode shows one chapter per row with an expandable control strip, and grid mode
 * packs mColumns chapters into each row of five numbered cells. Both modes read the same
 * mData.mList, with getCount turning its size into a row count and getView binding rows from it.
 * Play buttons and grid cells pass mData and the chapter's index to
 * ActivityUtils.startPlayActivity. The single showIndex field is shared by all rows, so toggling
 * it and calling notifyDataSetChanged expands one row and collapses any other.
 */
package cn.soltetro.pad.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.soltetro.pad.R;
import cn.soltetro.pad.downloadmanager.DownloadManager;
import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.UserManager;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;

public class AlbumInfoListAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer, View.OnClickListener{
	/**
	 * The only section; getPositionForSection and getSectionForPosition both return 0, so every
	 * position maps to this title.
	 */
	private static final String[] sectionTitles = {"专辑点播"};
	
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Position whose control strip is expanded, or -1 when none is; getView compares each row's
	 * position with it.
	 */
	private int showIndex = -1;	
	/**
	 * Chapters per grid row; getCount divides the chapter count by it and getView multiplies a row
	 * position by it to find that row's first chapter.
	 */
	private int mColumns = 5;
	private boolean ShowGrid = false;
	
	private AlbumChaptersListData mData;
	
	public AlbumInfoListAdapter(Context context, AlbumChaptersListData Data) {
		this.context = context;
		mData = Data;
		showIndex = -1;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * List-mode child views found once per inflated row and kept as that row's tag, so recycled
	 * rows skip the findViewById lookups.
	 */
	class ViewHolder {
		public TextView tv_index;
		public TextView tv_name;
		public TextView tv_length;
		public TextView tv_date;
		public TextView tv_uptime;
		public ImageButton iv_detail;
		public Button iv_play;
		public RelativeLayout controlLayout;
		public LinearLayout commentLayout;
		public LinearLayout shareLayout;
		public LinearLayout loadLayout;
	}
	
	@Override
	public int getCount() {
		// Grid mode rounds up: 12 chapters and 5 columns give ceil(12 / 5.0) = 3 rows, the last
		// holding chapters 11 and 12; list mode gives 12 rows, and a null mData gives 0.
		return mData != null ? (!ShowGrid ? mData.mList.size() : (int)Math.ceil((double)mData.mList.size() / mColumns)) : 0;
	}
	@Override
	public Object getItem(int position) {
		return mData.mList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {		
		if(!ShowGrid){
			final ChaptersData chapter = (ChaptersData)mData.mList.get(position);
			
			ViewHolder viewHolder = null;
			// A recycled view is reused only if its tag is a ViewHolder; a row left over from grid
			// mode carries a ViewHolder1 and is inflated afresh instead.
			if (convertView != null) {// 存在历史缓存对象，可复用
				Object object = convertView.getTag();
				if (object != null && object instanceof ViewHolder) {// 存在Holder
					viewHolder = (ViewHolder) object;
				}
			}		
			
			if(null == viewHolder) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.history_program_item, parent, false);
				viewHolder.tv_index = (TextView)convertView.findViewById(R.id.tv_index);
				viewHolder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
				viewHolder.tv_length = (TextView)convertView.findViewById(R.id.tv_length);
				viewHolder.tv_date = (TextView)convertView.findViewById(R.id.tv_date);
				viewHolder.tv_uptime = (TextView)convertView.findViewById(R.id.tv_uptime);
				viewHolder.iv_play = (Button)convertView.findViewById(R.id.click_item);
				viewHolder.iv_detail = (ImageButton)convertView.findViewById(R.id.playImage);
				viewHolder.controlLayout = (RelativeLayout)convertView.findViewById(R.id.controlLayout);
				viewHolder.shareLayout = (LinearLayout)convertView.findViewById(R.id.shareLayout);
				viewHolder.commentLayout = (LinearLayout)convertView.findViewById(R.id.commentLayout);
				viewHolder.loadLayout = (LinearLayout)convertView.findViewById(R.id.loadLayout);
				
				convertView.setTag(viewHolder);
			}	else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Both branches are needed because a recycled row may still show the strip it had for
			// another position.
			if (showIndex == position) {
				viewHolder.controlLayout.setVisibility(View.VISIBLE);
			} else {
				viewHolder.controlLayout.setVisibility(View.GONE);
			}
			
			// Numbers are 1-based for display: position 0 shows "1".
			viewHolder.tv_index.setText(Integer.toString(position+1));
			viewHolder.tv_name.setText(chapter.name);
			viewHolder.tv_length.setText(chapter.duration);
			viewHolder.tv_date.setText(chapter.size);
			viewHolder.tv_uptime.setText(chapter.played_time);
			
			// The action listeners read their chapter back from these tags, so each strip acts on
			// the chapter bound in this pass.
			viewHolder.commentLayout.setTag(chapter);
			viewHolder.shareLayout.setTag(chapter);			
			viewHolder.loadLayout.setTag(chapter);
		   
			// Tapping the detail button on the expanded row collapses it (showIndex -1); tapping
			// it on any other row moves the expansion there, and notifyDataSetChanged rebinds the
			// visible rows so the visibility choice above is applied again.
			viewHolder.iv_detail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (showIndex == position) {
						showIndex = -1;
						 notifyDataSetChanged();	
					} else {
						showIndex = position;
						notifyDataSetChanged();	
					}
				}
			});
			
			// Long-pressing play does the same toggle; returning true consumes the press, so the
			// play click listener does not also fire.
			viewHolder.iv_play.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (showIndex == position) {
						showIndex = -1;
						notifyDataSetChanged();	
					} else {
						showIndex = position;
						notifyDataSetChanged();	
					}
					
					return true;
				}
			});
			viewHolder.shareLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final ChaptersData data = (ChaptersData)v.getTag();
					if(data != null) {
						CommUtils.onClickShare(context, data.name);	
					}
				}
			});	
			
			viewHolder.commentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final ChaptersData data = (ChaptersData)v.getTag();
					if(data != null) {
						data.onClick(context);	
					}
				}
			});
			
			// Download needs a logged-in user: otherwise a login dialog is shown and nothing is
			// queued.
			viewHolder.loadLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!UserManager.getInstance().isLogin()) {				
						CommUtils.LoginDialog(context, context.getString(R.string.send_comment_no_login));		
					} else {
						final ChaptersData data = (ChaptersData)v.getTag();
						if(data != null) {
							DownloadManager.getInstance().add(data, context);
						}
					}
				}
			});		
			
			// The position travels as a string tag and is parsed back with CommUtils.convert2int
			// when play is tapped.
			viewHolder.iv_play.setTag(Integer.toString(position));
			viewHolder.iv_play.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String index = (String)v.getTag();
					if(index != null) {
						ActivityUtils.startPlayActivity(context, mData, CommUtils.convert2int(index));
					}
				}
			});
			
			// The adapter's context must be a BaseSecondFragmentActivity, or this cast throws
			// ClassCastException.
			viewHolder.iv_play.setOnTouchListener((BaseSecondFragmentActivity) context);
		}else{
			ViewHolder1 viewHolder = null;
			if (null != convertView) {
				Object object = convertView.getTag();
				if (null != object && object instanceof ViewHolder1) {
					viewHolder = (ViewHolder1) object;
				}
			}
			if(viewHolder == null) {
				viewHolder = new ViewHolder1();
				convertView = inflater.inflate(R.layout.fake_grid_item, parent, false);
				
				viewHolder.item1_text = (TextView)convertView.findViewById(R.id.item1_text);
				viewHolder.item2_text = (TextView)convertView.findViewById(R.id.item2_text);
				viewHolder.item3_text = (TextView)convertView.findViewById(R.id.item3_text);
				viewHolder.item4_text = (TextView)convertView.findViewById(R.id.item4_text);
				viewHolder.item5_text = (TextView)convertView.findViewById(R.id.item5_text);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder1) convertView.getTag();
			}
			
			// Row p covers chapters mColumns * p through mColumns * p + 4; with 5 columns row 2
			// binds indexes 10 to 14, labelled 11集 to 15集.
			initText(viewHolder.item1_text, mColumns * position);//初始化
			initText(viewHolder.item2_text, mColumns * position + 1);//初始化
			initText(viewHolder.item3_text, mColumns * position + 2);//初始化
			initText(viewHolder.item4_text, mColumns * position + 3);//初始化
			initText(viewHolder.item5_text, mColumns * position + 4);//初始化
			
			// All five cells share the adapter's own onClick, which reads the index each cell got
			// from initText.
			viewHolder.item1_text.setOnClickListener(this);
			viewHolder.item2_text.setOnClickListener(this);
			viewHolder.item3_text.setOnClickListener(this);
			viewHolder.item4_text.setOnClickListener(this);
			viewHolder.item5_text.setOnClickListener(this);
		}
		
		return convertView;
	}
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if(null == convertView) {
			// A saved landscape setting selects the landscape header layout and anything else the
			// portrait one; the layout is chosen only when no convertView is supplied.
			if (!SolteTroApplication.getScreenOrientation()) {
				convertView = inflater.inflate(R.layout.album_info_header_landspace, parent, false);
			}
			else if (SolteTroApplication.getScreenOrientation()) {
				convertView = inflater.inflate(R.layout.album_info_header, parent, false);
			}
		
		}
		return convertView;
	}
	
	@Override
	public long getHeaderId(int position) {
		// A single constant id makes every row share one sticky header.
		return 0;
	}
	
	@Override
	public int getPositionForSection(int section) {
		return 0;
	}
	
	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}
	
	@Override
	public Object[] getSections() {
		return sectionTitles;
	}
	
	class ViewHolder1 {
		public TextView item1_text;
		public TextView item2_text;
		public TextView item3_text;
		public TextView item4_text;
		public TextView item5_text;
	}
	
	/**
	 * Cells past the end of the list become INVISIBLE rather than GONE, so they keep their width
	 * and the remaining cells stay in their columns; in-range cells get a 1-based label and their
	 * index as a string tag.
	 */
	public void initText(TextView tv, int index) {
		if(index < mData.mList.size()) {
			tv.setVisibility(View.VISIBLE);
			final ChaptersData data = (ChaptersData)mData.mList.get(index);
			tv.setText((index+1) + "集");	
			tv.setTag("" + index);
		} else {
			tv.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		String index = (String)v.getTag();
		if(index != null) {
			ActivityUtils.startPlayActivity(context, mData, CommUtils.convert2int(index));
		}
	}
	
	/**
	 * Only stores the flag; no notifyDataSetChanged call follows here, so rows already on screen
	 * keep their old mode until the list rebinds them.
	 */
	public void setShowGrid(boolean showGrid) {
		ShowGrid = showGrid;
	}
}
