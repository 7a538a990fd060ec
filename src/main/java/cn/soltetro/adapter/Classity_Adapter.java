/*
 * Renders a mixed list of GeneralBaseData items, choosing a layout and holder for each item. Items
 * with show_type 0 are dispatched on type to category, radio, program, DJ, on-demand, album or
 * chapter rows; any other show_type is shown as a NewCategoryData row. Each branch reuses the
 * recycled view only when its tag is that branch's holder class, otherwise it inflates its own
 * layout, so rows of different kinds can share one recycler. Radio rows also wire click handlers
 * that call the radio's own onClick or start playback over all radio items in the list.
 */
package cn.soltetro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.pad.R;
import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.CategoryData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.DjData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.NewCategoryData;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.SettingManager;

import java.util.ArrayList;

public class Classity_Adapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<GeneralBaseData> mDataList;
	/**
	 * Fixed at construction: when true, child category rows use the layout with a logo, otherwise
	 * the text-only layout.
	 */
	private boolean LogoOn = false;

	public Classity_Adapter(Context context, ArrayList<GeneralBaseData> data, boolean onoff) {
		mContext = context;
		mDataList = data;
		LogoOn = onoff;
	}

	/**
	 * Replaces the list reference without calling notifyDataSetChanged, so the caller must do that
	 * for the ListView to redraw.
	 */
	public void setmDataList(ArrayList<GeneralBaseData> mDataList) {
		this.mDataList = mDataList;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GeneralBaseData d = mDataList.get(position);
		// Screen width drives the image sizes below; logos are requested as w/5 squares, so w =
		// 1080 gives 216 by 216.
		int w = CommUtils.getScreenWidth();

		// show_type 0 means dispatch on type; any other show_type casts the item to
		// NewCategoryData, so such items must be of that class.
		if (d.show_type == 0) {
			// A type outside 1 to 7 matches no case, so convertView is returned as it was passed
			// in.
			switch (d.type) {
			case 1://分类
				CategoryData categoryData = (CategoryData) d;
				// parent_id "0" marks a top-level category, drawn as a plain title row; child
				// categories get a content row.
				if (categoryData.parent_id.equals("0")) {
					ClassifyTitleHolder holder = null;
					// A recycled view is reused only if its tag is this branch's holder; a view
					// from a different row kind falls through to a fresh inflate, which replaces
					// convertView.
					if (convertView != null) {
						Object obj = convertView.getTag();
						if (obj != null && obj instanceof ClassifyTitleHolder) {
							holder = (ClassifyTitleHolder) obj;
						}
					}
					if (holder == null) {
						holder = new ClassifyTitleHolder();
						convertView = View.inflate(mContext, R.layout.classify_mian_title, null);
						holder.title = (TextView) convertView.findViewById(R.id.title);
						convertView.setTag(holder);
					}
					holder.title.setText(categoryData.name);
				} else {
					if (LogoOn) {
						// Both the logo and no-logo branches use ClassifyContentHolder; because
						// LogoOn never changes after construction, one adapter only builds one of
						// the two layouts, so a reused holder always matches.
						ClassifyContentHolder holder = null;
						if (convertView != null) {
							Object obj = convertView.getTag();
							if (obj != null && obj instanceof ClassifyContentHolder) {
								holder = (ClassifyContentHolder) obj;
							}
						}
						if (holder == null) {
							holder = new ClassifyContentHolder();
							convertView = View.inflate(mContext, R.layout.classify_mian_item, null);
							holder.headImage = (ImageView) convertView.findViewById(R.id.logo);
							holder.title = (TextView) convertView.findViewById(R.id.name);
							convertView.setTag(holder);
						}

						// A missing logo hides the image with INVISIBLE, which keeps its layout
						// space. Rows that do have a logo set it VISIBLE again, since the view may
						// be recycled from a hidden one.
						if (TextUtils.isEmpty(categoryData.logo)) {
							holder.headImage.setVisibility(View.INVISIBLE);
						} else {
							holder.headImage.setVisibility(View.VISIBLE);
							holder.headImage.setTag(categoryData.logo);
							CommUtils.SetImage(holder.headImage, categoryData.logo, w / 5, w / 5);
						}

						holder.title.setText(categoryData.name);
					} else {
						ClassifyContentHolder holder = null;
						if (convertView != null) {
							Object obj = convertView.getTag();
							if (obj != null && obj instanceof ClassifyContentHolder) {
								holder = (ClassifyContentHolder) obj;
							}
						}
						if (holder == null) {
							holder = new ClassifyContentHolder();
							// This layout has no logo view, so holder.headImage stays null for
							// these rows.
							convertView = View.inflate(mContext, R.layout.classify_item_no_logo, null);
							holder.title = (TextView) convertView.findViewById(R.id.name);
							convertView.setTag(holder);
						}
						holder.title.setText(categoryData.name);
					}
				}
				break;
			case 2://电台
				RadioHolder holder = null;
				if (convertView != null) {
					Object obj = convertView.getTag();
					if (obj != null && obj instanceof RadioHolder) {
						holder = (RadioHolder) obj;
					}
				}
				final RadioData radioData = (RadioData) d;
				if (holder == null) {
					holder = new RadioHolder();
					convertView = View.inflate(mContext, R.layout.item_radio_info, null);
					holder.detailLayout = (RelativeLayout) convertView.findViewById(R.id.detailLayout);
					holder.title = (TextView) convertView.findViewById(R.id.title);
					holder.time = (TextView) convertView.findViewById(R.id.time);
					holder.dj = (TextView) convertView.findViewById(R.id.dj);
					holder.playLayout = (RelativeLayout) convertView.findViewById(R.id.playLayout);
					convertView.setTag(holder);
				}
				// With isAvailableChannel on, every radio title is 0xff333333; otherwise only
				// radios whose enable is false get the lighter 0xff888888.
				if(SettingManager.getInstance().isAvailableChannel()){
					holder.title.setTextColor(0xff333333);
				} else {
					if (radioData.enable) {
						holder.title.setTextColor(0xff333333);
					} else {
						holder.title.setTextColor(0xff888888);
					}
				}
				
				// Only the first program in programList is shown; with no programs, both lines are
				// hidden through setText.
				if (radioData.programList != null && radioData.programList.size() > 0) {
					ProgramData proData = radioData.programList.get(0);
					// Without a start time only the name is shown; otherwise start 08:00, end
					// 09:00 and name News give "08:00-09:00 News".
					if (proData.start_time.length() <= 0) {
						setText(holder.time, proData.name);
					} else {
						setText(holder.time, proData.start_time + "-" + proData.end_time + " " + proData.name);
					}
					if (proData.dj != null) {
						// Each DJ name is prefixed with a space, so A and B give " A B". An empty
						// DJ list gives an empty string, which setText hides.
						String dj = "";
						for (int i = 0; i < proData.dj.size(); i++) {
							dj += " " + proData.dj.get(i).name;
						}
						setText(holder.dj, dj);
					} else {
						setText(holder.dj, "");
					}
				} else {
					setText(holder.dj, "");
					setText(holder.time, "");
				}

				// With logging on, the title becomes multi-line text: the radio name, then each
				// play URL followed by its fluency value. Otherwise the name is fitted into three
				// quarters of the screen width.
				if (LogUtils.LOG_ON) {
					String text = radioData.name + "\n";
					for (int i = 0; i < radioData.playUrlList.size(); i ++) {
						text += radioData.playUrlList.get(i).url + "\n";
						text += "流畅度:" + radioData.playUrlList.get(i).fluency + "\n";
					}
					holder.title.setSingleLine(false);
					holder.title.setText(text);
				} else {
					CommUtils.autoAdjustSetText(holder.title, radioData.name, CommUtils.getScreenWidth() * 3 / 4);
				}
				// Listeners are set on every bind so a recycled row never keeps the handlers, or
				// the captured radioData and position, of the row it showed before.
				holder.detailLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						radioData.onClick(mContext);
					}
				});
				holder.playLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (radioData != null) {
							RadioListData radioList = new RadioListData();
							int index = 0;
							// Builds the play queue from only the RadioData entries of mDataList
							// as it is at click time, and maps position to its index among them.
							// For example, items [category, radio, radio] and position 2 give a
							// two-radio list and index 1.
							for (int i = 0; i < mDataList.size(); i++) {
								GeneralBaseData data = mDataList.get(i);
								if (data instanceof RadioData) {
									radioList.mList.add(data);
								}
								// Checked after the add, so when position is a radio row, index is
								// that radio's slot in radioList.
								if (position == i) {
									index = radioList.mList.size() - 1;
								}
							}
							ActivityUtils.startPlayActivity(mContext, radioList, index);
						}
					}
				});
				break;
			case 3://节目
				ProgrammeHolder programmeHolder = null;
				if (convertView != null) {
					Object obj = convertView.getTag();
					if (obj != null && obj instanceof ProgrammeHolder) {
						programmeHolder = (ProgrammeHolder) obj;
					}
				}
				if (programmeHolder == null) {
					programmeHolder = new ProgrammeHolder();
					convertView = View.inflate(mContext, R.layout.item_programme, null);
					programmeHolder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
					programmeHolder.title = (TextView) convertView.findViewById(R.id.title);
					programmeHolder.title1 = (TextView) convertView.findViewById(R.id.title1);
					programmeHolder.title2 = (TextView) convertView.findViewById(R.id.title2);
					convertView.setTag(programmeHolder);
				}
				ProgramData programData = (ProgramData) d;
				programmeHolder.headImage.setTag(programData.logo);
				CommUtils.SetImage(programmeHolder.headImage, programData.logo, w / 5, w / 5);
				programmeHolder.title.setText(programData.name);
				programmeHolder.title1.setText(programData.intro);
				// Start and end time are joined with a hyphen exactly as stored.
				programmeHolder.title2.setText(programData.start_time+"-"+programData.end_time);
				break;
			case 4://主持人
				DjHolder djHolder = null;
				if (convertView != null) {
					Object obj = convertView.getTag();
					if (obj != null && obj instanceof DjHolder) {
						djHolder = (DjHolder) obj;
					}
				}
				if (djHolder == null) {
					djHolder = new DjHolder();
					convertView = View.inflate(mContext, R.layout.search_listitem_item_dj, null);
					djHolder.headImage = (ImageView) convertView.findViewById(R.id.iv_default_dj_photo);
					djHolder.title = (TextView) convertView.findViewById(R.id.tv_dj_name);
					djHolder.title1 = (TextView) convertView.findViewById(R.id.tv_dj_introduction);
					djHolder.iv_dj_gender = (ImageView) convertView.findViewById(R.id.iv_dj_gender);
					convertView.setTag(djHolder);
				}
				DjData djData = (DjData) d;
                djHolder.headImage.setTag(djData.logo);
                // Only "male" and "female" set a gender icon; any other value clears the image so
                // a recycled row does not keep a previous DJ's icon.
                if(djData.sex.equals("male")){
                    CommUtils.setCacheImageResource(mContext,djHolder.iv_dj_gender,R.drawable.comm_0058);
                }else if(djData.sex.equals("female")){
                    CommUtils.setCacheImageResource(mContext,djHolder.iv_dj_gender,R.drawable.comm_0060);
                }else{
                    djHolder.iv_dj_gender.setImageBitmap(null);
                }
				CommUtils.SetImage(djHolder.headImage, djData.logo,2);
				djHolder.title.setText(djData.name);
				djHolder.title1.setText(djData.intro);
				break;
			case 5://点播
				AodHolder aodHolder = null;
				if (convertView != null) {
					Object obj = convertView.getTag();
					if (obj != null && obj instanceof AodHolder) {
						aodHolder = (AodHolder) obj;
					}
				}
				if (aodHolder == null) {
					aodHolder = new AodHolder();
					convertView = View.inflate(mContext, R.layout.item_aod, null);
					aodHolder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
					aodHolder.title = (TextView) convertView.findViewById(R.id.title);
					aodHolder.title1 = (TextView) convertView.findViewById(R.id.title1);
					convertView.setTag(aodHolder);
				}
				AodData aodData = (AodData) d;
				aodHolder.headImage.setTag(aodData.logo);
				CommUtils.SetImage(aodHolder.headImage, aodData.logo,3);
				aodHolder.title.setText(aodData.name);
				aodHolder.title1.setText(aodData.intro);
				break;
			case 6://专辑
				
				AlbumHolder albumHolder = null;
				if (convertView != null) {
					Object obj = convertView.getTag();
					if (obj != null && obj instanceof AlbumHolder) {
						albumHolder = (AlbumHolder) obj;
					}
				}
				if (albumHolder == null) {
					albumHolder = new AlbumHolder();
					convertView = View.inflate(mContext, R.layout.item_album, null);
					albumHolder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
					albumHolder.title = (TextView) convertView.findViewById(R.id.title);
					albumHolder.title1 = (TextView) convertView.findViewById(R.id.title1);
					albumHolder.title2 = (TextView) convertView.findViewById(R.id.title2);
					convertView.setTag(albumHolder);
				}
				AlbumData albumData = (AlbumData) d;
				albumHolder.headImage.setTag(albumData.logo);
				CommUtils.SetImage(albumHolder.headImage, albumData.logo, w / 5, w / 5);
				// Title width is screen width minus 133 dp converted to pixels, so 1080 px at
				// density 2.0 gives 1080 - 266 = 814 px.
				int textWidth = 133;
				textWidth = CommUtils.dip2px(mContext, textWidth);
				textWidth = CommUtils.getScreenWidth() - textWidth;
				
				CommUtils.autoAdjustSetText(albumHolder.title, albumData.name, textWidth,18);
				// Prefixes the localized author label from string resources to the raw author
				// string.
				albumHolder.title1.setText(mContext.getString(R.string.author) + albumData.author);
				albumHolder.title2.setText(albumData.intro);
				break;
				
			case 7://分集列表
				CharacterHolder characterHolder = null;
				if (convertView != null) {
					Object obj = convertView.getTag();
					if (obj != null && obj instanceof CharacterHolder) {
						characterHolder = (CharacterHolder) obj;
					}
				}
				if (characterHolder == null) {
					characterHolder = new CharacterHolder();
					convertView = View.inflate(mContext, R.layout.item_chapters, null);
					characterHolder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
					characterHolder.title = (TextView) convertView.findViewById(R.id.title);
					characterHolder.title1 = (TextView) convertView.findViewById(R.id.title1);
					characterHolder.title2 = (TextView) convertView.findViewById(R.id.title2);
					convertView.setTag(characterHolder);
				}
				ChaptersData chaptersData = (ChaptersData) d;
				characterHolder.headImage.setTag(chaptersData.logo);
				CommUtils.SetImage(characterHolder.headImage, chaptersData.logo,3);
				characterHolder.title.setText(chaptersData.name);
				// Each count follows its localized label, and the two label-value pairs are
				// separated by two spaces.
				characterHolder.title1.setText(mContext.getString(R.string.listened_count)+chaptersData.listened_count+"  "+mContext.getString(R.string.comment_list)+chaptersData.comment_list);
				characterHolder.title2.setText(mContext.getString(R.string.chapters_duration)+chaptersData.duration+"  "+mContext.getString(R.string.chapters_size)+chaptersData.size);
				break;
			}
		} else {
			ClassifyHolder holder = null;
			if (convertView != null) {
				Object obj = convertView.getTag();
				if (obj != null && obj instanceof ClassifyHolder) {
					holder = (ClassifyHolder) obj;
				}
			}
			if (holder == null) {
				holder = new ClassifyHolder();
				convertView = View.inflate(mContext, R.layout.item_classify, null);
				holder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.title1 = (TextView) convertView.findViewById(R.id.title1);
				convertView.setTag(holder);
			}
			// The cast assumes every item with a nonzero show_type is a NewCategoryData; any other
			// class throws ClassCastException here.
			NewCategoryData newCategoryData = (NewCategoryData) d;
			holder.headImage.setTag(newCategoryData.logo);
			CommUtils.SetImage(holder.headImage, newCategoryData.logo, w / 5, w / 5);
			// Same width rule as album rows: screen width minus 133 dp in pixels.
			int textWidth = 133;
			textWidth = CommUtils.dip2px(mContext, textWidth);
			textWidth = CommUtils.getScreenWidth() - textWidth;
			
			CommUtils.autoAdjustSetText(holder.title, newCategoryData.name, textWidth,18);
			holder.title1.setText(newCategoryData.intro);
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the data item itself, while getItemId reports the position as the id.
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Blank or whitespace-only strings hide the view with INVISIBLE, which keeps its space; the
	 * old text stays in place but unseen. Non-blank text is shown and the view made visible again,
	 * which a recycled row needs after it was hidden.
	 */
	private void setText(TextView tv, String str) {
		if (!str.trim().equals("")) {
			tv.setVisibility(View.VISIBLE);
			tv.setText(str);
		} else {
			tv.setVisibility(View.INVISIBLE);
		}
	}

	class ClassifyTitleHolder {
		TextView title;
	}

	/**
	 * Shared by the logo and no-logo content layouts; headImage is filled only for the logo
	 * layout.
	 */
	class ClassifyContentHolder {
		ImageView headImage;
		TextView title;
	}

	/**
	 * detailLayout and playLayout are the two click targets wired in getView.
	 */
	class RadioHolder {
		RelativeLayout detailLayout;
		RelativeLayout playLayout;
		TextView title;
		TextView dj;
		TextView time;
	}

	class AlbumHolder {
		ImageView headImage;
		TextView title;
		TextView title1;
		TextView title2;
	}

	class ClassifyHolder {
		ImageView headImage;
		TextView title;
		TextView title1;
		TextView title2;
	}
	class AodHolder {
		ImageView headImage;
		TextView title;
		TextView title1;
	}
	class DjHolder {
		ImageView headImage;
		TextView title;
		TextView title1;
		ImageView iv_dj_gender;
	}
	class ProgrammeHolder {
		ImageView headImage;
		TextView title;
		TextView title1;
		TextView title2;
	}
	class CharacterHolder {
		ImageView headImage;
		TextView title;
		TextView title1;
		TextView title2;
	}
}
