/*
 * Builds the pages of an automatically advancing slide carousel on a ViewPager. When
 * SolteTroApplication.getScreenOrientation() returns true, each page shows one slide's image;
 * otherwise each page pairs two slides with their images and titles. Tapping an image runs that
 * slide's action list. The constructor installs a FixedSpeedScroller in the pager, starts the
 * timer and adds a touch listener. start() and stop() share one Handler message: each message
 * moves the pager one page forward, wrapping at getCount(), and schedules the next one 3000 ms
 * later until stop() runs or 100 advances have passed.
 */
package cn.soltetro.pad;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;

import cn.soltetro.pad.lib.SolteTroApplication;
import cn.soltetro.protocol.Action;
import cn.soltetro.protocol.Slide;
import cn.soltetro.utils.LogUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class HeadViewPagerAdapter  extends PagerAdapter    {  
	
	private Context mContext;
    private ArrayList<Slide> slideList;

    
    
    
    private ViewPager viewPager;
    
    /**
     * Refreshed from the pager before every advance, so between messages it only holds the last
     * page the timer moved to.
     */
    private int currrentItem = 0;
    
    //标记停止滚动
    private boolean stoped = false;
    
    /**
     * Counts automatic advances since the last stop(); stop() clears it, so touching the pager
     * restarts the count of 100.
     */
    private int scrollTimes = 0;
    
    
    public HeadViewPagerAdapter(Context context,ArrayList<Slide> list,ViewPager vPager){
    	mContext = context;
    	slideList = list;
    	viewPager = vPager;
    	
    	scrollTimes = 0;
    	
        //通过反射改变mScroller的值，以改变滚动速度
        try{
            // Replaces the pager's private scroller through reflection so page changes use the
            // fixed duration; if the lookup or assignment throws, the pager keeps its own
            // scroller.
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            FixedSpeedScroller mScroller = new FixedSpeedScroller(context);
            mField.set(vPager, mScroller);
        }catch(Exception e){
        	
        }    
        start();	    
        viewPager.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
                // Any press or drag cancels the pending auto-advance, and lifting the finger (or a
                // parent taking the gesture) schedules it again. Returning false lets the pager
                // still handle the gesture itself.
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_MOVE) {
                	stop();
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {        
                	start();
                }				
				return false;
			}
        	
        });
        
        
        
        
    } 
    
  
    /**
     * Scroller that discards whatever duration the caller asks for, so every scroll started
     * through it takes mDuration milliseconds, whether from the timer or from the pager settling
     * after a swipe.
     */
    public class FixedSpeedScroller extends Scroller{
    	 
        private int mDuration = 1500;
 
        public FixedSpeedScroller(Context context) {
           super(context);
        }
 
        public FixedSpeedScroller(Context context, Interpolator interpolator) {
           super(context, interpolator);
        }
 
        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
           // Ignore received duration, use fixed one instead
           super.startScroll(startX, startY, dx, dy, mDuration);
        }
 
        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
           // Ignore received duration, use fixed one instead
           super.startScroll(startX, startY, dx, dy, mDuration);
        }
    }   
    
    
    @Override  
    public void destroyItem(View container, int position, Object object) {  
        ((ViewPager) container).removeView((View) object);  
    }  
  
    @Override  
    public void finishUpdate(View arg0) {  
    }  
  
    @Override  
    public int getCount() {  
    	// A null list yields zero pages, so the pager shows nothing.
    	if (slideList != null) {
    		if (SolteTroApplication.getScreenOrientation()) {
    			return slideList.size();
    		}else {
    			// In the two-per-page mode, pages round up: 4 slides give 2 pages and 5 slides
    			// give 3.
    			if (slideList.size() % 2 == 0) {
    				return slideList.size() / 2;
    			}else{
    				return (slideList.size() / 2) + 1;
    			}
    			
    		}
    	}
    	return 0;
    }  
  
    @Override  
    public Object instantiateItem(View v, int pos) {  
    	View view;
    	// The layout and the slide indexing depend on the same flag as getCount(), so both must
    	// agree or the index arithmetic below goes out of range.
    	if(SolteTroApplication.getScreenOrientation()){
    		final Slide slide = slideList.get(pos);
            view = LayoutInflater.from(mContext)  
                    .inflate(R.layout.head_viewpager_item, null); 
    		ImageView imageView = (ImageView)view.findViewById(R.id.imageView);
    		
    		SolteTroApplication.getFinalBitmap().displayNODefualtImage(imageView, slide.pic_url, 0,null,R.drawable.pic_default);
    		
    		imageView.setOnClickListener(new View.OnClickListener(){

    			@Override
    			public void onClick(View v) {
    				Action.actionOnClick(slide.actionList,mContext);	
    			}
    			
    		});    		
    	}else{
    		  
    		Slide leftslidetemp;
    		Slide rightslidetemp;
    		
    		// When the slide count is odd, the last page has no second slide. It then shows the
    		// last two slides instead, so the second-to-last slide appears twice. For example,
    		// with 5 slides, page 2 shows slides 3 and 4. A single slide shows on both sides.
    		if (((pos + 1) * 2) <= slideList.size()) {
    			// Page pos normally shows slides 2·pos and 2·pos+1; page 1, for example, shows
    			// slides 2 and 3.
    			leftslidetemp = slideList.get(((pos + 1) * 2) - 2);
    			rightslidetemp = slideList.get(((pos + 1) * 2) - 1);    			
    		}else {
    			leftslidetemp = slideList.get(Math.max(((pos + 1) * 2) - 3, 0));
    			rightslidetemp = slideList.get(((pos + 1) * 2) - 2);    			
    		}
    		
    		// Final copies are needed so the anonymous click listeners below can capture the
    		// chosen slides.
    		final Slide leftslide = leftslidetemp; 
    		final Slide rightslide = rightslidetemp; 
    		
            view = LayoutInflater.from(mContext)  
                    .inflate(R.layout.head_viewpager_item_hor, null); 
    		
    		ImageView leftImageView = (ImageView)view.findViewById(R.id.imageView1);
    		ImageView rightImageView = (ImageView)view.findViewById(R.id.imageView2);
    		
    		TextView LeftTitle = (TextView)view.findViewById(R.id.title1);
    		TextView RightTitle = (TextView)view.findViewById(R.id.title2);
    		
    		SolteTroApplication.getFinalBitmap().displayNODefualtImage(leftImageView, leftslide.pic_url, 0,null,R.drawable.pic_default);
    		SolteTroApplication.getFinalBitmap().displayNODefualtImage(rightImageView, rightslide.pic_url, 0,null,R.drawable.pic_default);
    		
    		LeftTitle.setText(leftslide.hint_text);
    		RightTitle.setText(rightslide.hint_text);     		
    		
    		leftImageView.setOnClickListener(new View.OnClickListener(){

    			@Override
    			public void onClick(View v) {
    				Action.actionOnClick(leftslide.actionList,mContext);	
    			}
    			
    		});  
    		rightImageView.setOnClickListener(new View.OnClickListener(){

    			@Override
    			public void onClick(View v) {
    				Action.actionOnClick(rightslide.actionList,mContext);	
    			}
    			
    		});  
    	}

        ((ViewPager) v).addView(view);  
        // The inflated view itself is the page key: isViewFromObject compares it by identity, and
        // destroyItem removes that same view.
        return view;  
    }  
  
    @Override  
    public boolean isViewFromObject(View v, Object arg1) {
        return v == arg1;  
    }  
  
    @Override  
    public void restoreState(Parcelable arg0, ClassLoader arg1) {  
    }  
  
    @Override  
    public Parcelable saveState() {  
        return null;  
    }  
  
    @Override  
    public void startUpdate(View arg0) {  
    }  
    
    
    protected static final int MsgWhatRefresh = 1;
    /**
     * Created with no Looper argument, so it runs on the thread that built the adapter; start()
     * and stop() queue and cancel its messages there.
     */
    private Handler handler = new Handler()
    {
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case MsgWhatRefresh:
				{					
					//autoScroll
					if (scrollTimes < 100) {
						scrollTimes++;
						// With an empty list nothing is rescheduled, so the timer ends until
						// start() is called again.
						if(slideList.size() > 0){
							LogUtils.DebugLog("ViewPagerFragment HomeHeader currrentItem: " + currrentItem + " stoped: " + stoped
									);
							// Reads the pager's own position, so a page the user swiped to is
							// respected instead of jumping back to the stored index.
							currrentItem = viewPager.getCurrentItem();
							// Wraps to the first page after the last; with 3 pages, page 2
							// advances to (2+1)%3 = 0.
							currrentItem = (currrentItem + 1) % getCount();
							viewPager.setCurrentItem(currrentItem,true);
							// A stop() during the touch gesture leaves the flag set, so this
							// message does not schedule another one.
							if(!stoped){
								start();
							}
						}						
					}else {
						stop();
					}
					
				}break;
			}
		}
    };
    
    
    public void start(){
    	stoped = false;
    	// Removing any queued message first keeps at most one pending advance, so repeated start()
    	// calls from touches never make the carousel move faster.
    	handler.removeMessages(MsgWhatRefresh);
    	handler.sendEmptyMessageDelayed(MsgWhatRefresh, 3000);		
		
		LogUtils.DebugLog("ViewPagerFragment HomeHeader postDelayed start"); 
		
    }
    public void stop(){
    	stoped = true;
    	handler.removeMessages(MsgWhatRefresh);
		scrollTimes = 0;
		LogUtils.DebugLog("ViewPagerFragment HomeHeader postDelayed stop"); 
    }
  
}
