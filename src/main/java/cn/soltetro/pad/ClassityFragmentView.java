/*
 * Fills the category page: it loads a root list of categories and, for each category, a sub-list,
 * then draws each category as a title followed by rows of item views. All GeneralListPage objects
 * post their results to the one mHandler. A refresh is a chain: the root refresh, then one
 * sub-list refresh per handler success, one after another, and a redraw once the last one is done.
 * A stored timestamp skips the network refresh when the last success is under 15 minutes old. A
 * failure shows a tappable panel that starts the load again.
 */
package cn.soltetro.pad;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.pad.lib.SolteTroApplication;
import cn.soltetro.pad.lib.BaseFragment;
import cn.soltetro.pad.lib.BaseFragmentActivity;
import cn.soltetro.protocol.BaseProtocolPage;
import cn.soltetro.protocol.CategoryData;
import cn.soltetro.protocol.GeneralListPage;
import cn.soltetro.utils.ConfigUrlData;
import cn.soltetro.utils.GetView;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PrefUtils;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class ClassityFragmentView extends BaseFragment{

    public static final String S_URL = "URL";// 参数名称
	public static final String S_ID = "ID";// 参数名称

    ClassityFragmentView mSelf = this;
    private GeneralListPage rootPage; // 根节点列表
	private ArrayList<GeneralListPage> mPage = new ArrayList<GeneralListPage>(); // 用于保存子列表
    private LinearLayout mLinearLayout;// 显示线性布局
	/**
	 * -1 means the root refresh is still pending; 0 and above is the position in mPage of the next
	 * sub-list to refresh.
	 */
	private int index = -1;
	private static final String PrefUpdataClassity = "lastUpdataClassity";// 参数名称
    private RelativeLayout failLayout;
    private ImageButton closeBtn;
    private TextView showText;
	/**
	 * 15 × 60 × 1000 = 900,000 ms, which is fifteen minutes.
	 */
	private final static long MaxRefreshTime = 15 * 60 * 1000;
    /**
     * 创建界面
     */
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
    	View mView = inflater.inflate(R.layout.classify_center_child,null);
	
		mLinearLayout = (LinearLayout) mView.findViewById(R.id.RelativeLayoutForListView); // 显示的线性布局
		failLayout = (RelativeLayout)mView.findViewById(R.id.failLayout);// 加载失败布局
		closeBtn = (ImageButton)mView.findViewById(R.id.closeBtn);// 加载失败布局的关闭按钮
		showText = (TextView)mView.findViewById(R.id.showText);// 加载失败提示
		failLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				failLayout.setVisibility(View.GONE);
				InitData(ConfigUrlData.getInstance().getM_category_root());
			}
		});
		closeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				failLayout.setVisibility(View.GONE);
			}
		});
		
	    // Loading starts whenever the view is created, so a recreated view draws and possibly
	    // refreshes again.
	    InitData(ConfigUrlData.getInstance().getM_category_root());
		
		return mView;
	}
	
	/**
	 * 初始化数据
	 */
	private void InitData(String url){
		// The root list uses id "0" and shares mHandler with every sub-list, so all their results
		// arrive in the same handleMessage.
		rootPage = new GeneralListPage(url, "0", mHandler, (BaseFragmentActivity)getActivity(), true);// 申请根节点数据
		// Sub-lists and the drawing use whatever rootPage.mData holds right after construction;
		// with no entries, nothing is drawn yet.
		initSubPage();// 申请子节点数据      	
		refreshRootPageData(); // 更新根节点数据

		long lastUpdataTime = PrefUtils.getPrefLong(getActivity(), PrefUpdataClassity, 0L);
		// Example: a success 20 minutes ago gives about 1,200,000 > 900,000, so a refresh starts.
		// The 0 stored after a failure always passes the test.
		if(System.currentTimeMillis() - lastUpdataTime > MaxRefreshTime){
	        // Reset before the refresh, so the first success message rebuilds the sub-lists from
	        // the new root data.
	        index = -1;//记录己读到第几个子节点
			rootPage.refresh("0");// 更新
		} 
	}
	
	/**
	 * 初始化子节点数据
	 */
	private void initSubPage() {
		int i;
		for (i=0;i<mPage.size();i++)//删除子节点数据log
		{
			// Each old page is released through both calls before the list is cleared, so mPage
			// holds only pages built from the current root data.
			mPage.get(i).delAllActivity();
			mPage.get(i).delAllHandler();
		}
		mPage.clear();	
		
		// One sub-list per root category, in the same order, so mPage.get(i) belongs to
		// rootPage.mData.get(i), as refreshRootPageData relies on. Every root entry must be a
		// CategoryData.
		for (i=0;i<rootPage.mData.size();i++)
		{
			CategoryData d = (CategoryData)rootPage.mData.get(i);
			GeneralListPage page = new GeneralListPage(d.url, d.id, mHandler,  (BaseFragmentActivity)getActivity(), true);
			mPage.add(page);
		}
	}
	
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler(){
    	@Override
    	public void handleMessage (Message msg){   
    		// Results that arrive after the fragment is detached are dropped, since they need an
    		// activity and views.
    		if(getActivity() == null){// 如果界面已经关闭，则返回
    			return;
    		}    			
    		switch(msg.what) {
    		// Both codes are handled as success. Example with three categories: the root success
    		// rebuilds mPage and refreshes page 0; the next three successes refresh pages 1 and 2
    		// and then find index 3 == size and redraw.
    		case 250:
    		case 252:
                PrefUtils.setPrefLong(getActivity(), PrefUpdataClassity, System.currentTimeMillis());
                if(index == -1)//根节点数据更新完毕后更新子节点数据
                {
                    initSubPage();
                    index = 0;                	
                }
                // With no categories, the root success itself reaches the else branch at once and
                // redraws.
                if(index < mPage.size())//根据根节点数据更新子节点
                {
                    GeneralListPage page = mPage.get(index);
                    page.refresh(null);
                    index++;
                }
                else // 完成后更新显示
                {
                	refreshRootPageData();
                }
	    		break;
	    	case 251:// 加载失败
	    		// 下次重试时重新刷新，不因根节点已刷新过而只显示缓存
	    		PrefUtils.setPrefLong(getActivity(), PrefUpdataClassity, 0L);
	    		// Both branches show the failure panel; a tap on it hides the panel and calls
	    		// InitData again.
	    		if(msg.arg1 == BaseProtocolPage.NO_NETWORK){//没有网络
	    			showText.setText("没有可用网络");
	    			failLayout.setVisibility(View.VISIBLE);
				} else {
	    			LogUtils.DebugLog("更新 --失败");
	    			showText.setText("数据更新失败了"+",点此再试一次");
	    			failLayout.setVisibility(View.VISIBLE);
				}
            	break;

    		}
    		
    		super.handleMessage(msg);
    	}
    };
    
    /**
     * 更新显示数据
     */
    private void refreshRootPageData()
    {
    	LogUtils.DebugLog("refreshRootPageData begin");
        // Returning early leaves the current views in place when the root list is empty.
        if (rootPage.mData.size() == 0)
            return ;

        mLinearLayout.removeAllViews();
        
    	int HorItemCount = 3;// 默认显示行view 个数
        // When getScreenOrientation reports false, each row takes six cells instead of three.
        if(!SolteTroApplication.getScreenOrientation()){// 屏幕横向时，需要显示6个
        	HorItemCount = 6;
        }

        for (int i=0;i<rootPage.mData.size();i++)
        {
        	CategoryData categoryData = (CategoryData)rootPage.mData.get(i);    
        	mLinearLayout.addView(GetView.getTitleView(categoryData,getActivity()));        	
        	// A category with no items, or a screen with no sub-lists built yet, gets only its
        	// title view.
        	if (mPage.size() == 0 || mPage.get(i).mData.size() == 0)
        		continue;
        	
        	int prevIndex = -1;// 用于换行，当前行数据
        	LinearLayout ll = null;
    		int size = mPage.get(i).mData.size();// 显示内容的总个数
    		for (int j=0;j<size;j++){
    			// A new row starts whenever j / HorItemCount changes. With three per row, items
    			// 0–2 go in row 0 and 3–5 in row 1.
    			if(prevIndex != j / HorItemCount){// 如果增加到下一行
    				ll = newHorLinerLayout();
    				mLinearLayout.addView(ll);
    				prevIndex = j / HorItemCount;// 重新赋值当前行数索引
    			}
    			CategoryData data = (CategoryData)mPage.get(i).mData.get(j);
        		View view = GetView.getView(data, getActivity());// 获得每个节点的view
        		// Equal weight 1.0 gives every cell in a row the same width.
        		ll.addView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
    		}
    		
    		// Pads the last row so its cells keep the same width as full rows. Example: 7 items, 3
    		// per row: 7 % 3 = 1, so c = 2 empty views.
    		if(size % HorItemCount != 0){// 最后一行不满时用空view补齐
    			int c = HorItemCount - size % HorItemCount;
        		for(int k=0;k<c;k++){
        			ll.addView(GetView.getNullView(null),new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
        		}        		
    		}

	        TextView tv = new TextView(getActivity());
	        tv.setBackgroundColor(0xFFF4F3F2);
	        // A 10-pixel coloured strip separates one category block from the next.
	        mLinearLayout.addView(tv,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 10));
        }    
        LogUtils.DebugLog("refreshRootPageData end");
    }
    
    private LinearLayout newHorLinerLayout()
    {
    	LinearLayout ll = new LinearLayout(getActivity());
    	ll.setOrientation(LinearLayout.HORIZONTAL);
    	ll.setPadding(20, 10, 20, 0);
    	return ll;
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check covers a fragment whose view was never created.
		if(mLinearLayout != null){
			mLinearLayout.removeAllViews();			
		}
	}
    

}
