package cn.soltetro.pad;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import cn.soltetro.protocol.AodListData;
import cn.soltetro.protocol.ProgramData;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;

/** DJ详情列表：简介、节目、点播节目 */
public class NewDjInfoListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	public String goodCount = "0";
	public String isGood = "0";
	public String name = "";
	public String conmentCount = "0";
	public String sex = "";

	private final NewDJDetailsActivity mActivity;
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
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		return new View(mActivity);
	}

	@Override
	public long getHeaderId(int position) {
		return 0;
	}
}
