/*
 * Shows mobile (flowGprs) and Wi-Fi traffic from FlowManager for today, yesterday, this month and
 * last month. Next to these it shows the limit, warning share and remainder from SettingManager,
 * and two on/off settings. onCreate sets the day index, binds the views, wires the listeners and
 * draws once. It then starts a Timer whose task posts TRAFFIC_MESSAGE every 2 s to
 * MessageProcessing, which redraws the figures on the main thread; onDestroy cancels the timer.
 * One button opens FlowWarnning to edit the limit and percentage, and another clears the counters
 * after a confirmation.
 */
package cn.soltetro.pad;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.soltetro.pad.lib.BaseSecondFragmentActivity;
import cn.soltetro.pad.lib.SecondActivityTitleFragment;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.FlowManager;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.SettingManager;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 展示流量情况界面类
 * 
 */
@SuppressLint("HandlerLeak")
public class FlowMonitor extends BaseSecondFragmentActivity {
    /**
     * Message code posted by the timer task and handled by MessageProcessing.
     */
    private static final int TRAFFIC_MESSAGE = 2;
    TextView YesterdayWifi, TodayWifi, Today2G3G, Yesterday2G3G;
    TextView PreviousMonthWifi, CurrentMonthWifi, CurrentMonth2G3G, PreviousMonth2G3G;
    /**
     * The limit from getAvailable_TRAFFIC_MAX_NUMBER is handled as megabytes throughout: it is the
     * progress bar's maximum and is formatted with TransformationMB.
     */
    TextView AvailableAll, HaveUsed, Surplus, Warning;
    SettingManager sm = SettingManager.getInstance();
    
    Button EmptyFlow;
    ImageView TrafficOnOff, CheckOverflowOnOff;
    private ProgressBar progressbarHorizontal;
    /**
     * The running refresh timer, or null when none is running.
     */
    Timer FlushTrafficTimer = null;
    SeekBar TrafficSeekBar = null;
    EditText TrafficNumber = null;
    Button TrafficOKButton = null;
    Button TrafficCancelButton = null;
    Button TrafficWarning;
    public static RelativeLayout LayoutTrafficWarning;
	private SecondActivityTitleFragment fragment;

	private ScrollView mScrollView;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.traffic_activity_monitoring);
        // Set first, so that it is current before DisplayTraffic and the timer query FlowManager
        // below.
        FlowManager.curIndex = FlowManager.getCurDayIndex();// 获取当前天索引
        
        // Must run before Listener and DisplayTraffic, which both use the views it looks up.
        initView();

        Listener();// 设置点击事件
        DisplayTraffic();// 展示流量情况
        RunTimeTimer();
    }

	/**
	 * Looks up the title fragment and every view the other methods write to; the scroll view's
	 * touches go to this activity.
	 */
	private void initView() {
		fragment = (SecondActivityTitleFragment)getSupportFragmentManager()
				.findFragmentById(R.id.title);
        fragment.setTitleText("流量监控");
        
		mScrollView = (ScrollView)findViewById(R.id.sv);
        EmptyFlow = (Button)findViewById(R.id.flow_empty);
        TrafficWarning =(Button)findViewById(R.id.button_available_max);
        TrafficOnOff = (ImageView)findViewById(R.id.TrafficMonitoringOnOff);
        CheckOverflowOnOff = (ImageView)findViewById(R.id.TrafficOnOff);
        Today2G3G = (TextView)findViewById(R.id.today_flush_23G);
        TodayWifi = (TextView)findViewById(R.id.today_flush_wifi);
        Yesterday2G3G = (TextView)findViewById(R.id.yesterday_flush_23g);
        YesterdayWifi = (TextView)findViewById(R.id.yesterday_flush_wifi);
        CurrentMonth2G3G = (TextView)findViewById(R.id.cur_month_flush_23g);
        CurrentMonthWifi = (TextView)findViewById(R.id.cur_month_flush_wifi);
        PreviousMonth2G3G =(TextView)findViewById(R.id.pre_month_flush_23g);
        PreviousMonthWifi = (TextView)findViewById(R.id.pre_month_flush_wifi);
        AvailableAll = (TextView)findViewById(R.id.Traffic_number);
        HaveUsed = (TextView)findViewById(R.id.use_id);
        Surplus = (TextView)findViewById(R.id.Surplus_id);
        Warning = (TextView)findViewById(R.id.Warning_id);
        
        progressbarHorizontal = (ProgressBar)findViewById(R.id.progressBarHorizontal);
        mScrollView.setOnTouchListener(this);
	}
    
    /***
     * 运行时定时器
     */
    public void RunTimeTimer(){
    	TimerTask tasktime = new TimerTask(){
    		public void run(){
    			Message message = new Message();
    			message.what = TRAFFIC_MESSAGE;
    			MessageProcessing.sendMessage(message);
    		}
    	};
    	if(FlushTrafficTimer != null){
        	FlushTrafficTimer.cancel();
        	FlushTrafficTimer = null;
        }
    	if(FlushTrafficTimer == null){
    		FlushTrafficTimer = new Timer();
        	FlushTrafficTimer.schedule(tasktime, 1000, 2000);
    	}
    }

    /***
     * 事件驱动
     */
    private void Listener() {
    	
		// One touch listener is shared by the four controls below; it changes the background only
		// for a view with id BtnBack.
		View.OnTouchListener listener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (v.getId()) {
	            case R.id.BtnBack:
	            	if (event.getAction() == MotionEvent.ACTION_DOWN) {
	            		CommUtils.setViewBackgroundResource(v,R.drawable.playbutton_ground);
					 }else if (event.getAction() == MotionEvent.ACTION_UP) {
						 CommUtils.setViewBackgroundResource(v,R.drawable.background);
					 }
					break;
				}
			// Returning false leaves the event unconsumed, so the click listeners set below still
			// fire.
			return false;
			}
		};
		TrafficOnOff.setOnTouchListener(listener);
		CheckOverflowOnOff.setOnTouchListener(listener);
		TrafficWarning.setOnTouchListener(listener);
		EmptyFlow.setOnTouchListener(listener);

        EmptyFlow.setOnClickListener(new View.OnClickListener() { // 流量清空

            @Override
            public void onClick(View view) {
                EmptyTrafficDialog();// 流量清空提示框
            }
        });

        TrafficWarning.setOnClickListener(new View.OnClickListener() {  //流量设置

            @Override
            public void onClick(View view) {
            	ActivityUtils.startActivity(FlowMonitor.this,FlowWarnning.class);
            }
        });

        TrafficOnOff.setOnClickListener(new View.OnClickListener() { //是否打开数据统计

            @Override
            public void onClick(View view) {
                // Flips the setting and swaps the icon to match its new value.
                if (sm.isTrafficControl()) {// 如果是开
                    sm.setTrafficControl(false);
                    CommUtils.setCacheImageResource(FlowMonitor.this,TrafficOnOff,R.drawable.setting_off);
                } else {// 如果是关
                    sm.setTrafficControl(true);
                    CommUtils.setCacheImageResource(FlowMonitor.this,TrafficOnOff,R.drawable.setting_on);
                }
            }
        });

        CheckOverflowOnOff.setOnClickListener(new View.OnClickListener() { 

            @Override
            public void onClick(View view) {
                // Same toggle pattern as above, for the overflow-check setting.
                if (sm.isCheckOverflow()) {// 如果是开

                    sm.setCheckOverflow(false);
                    CommUtils.setCacheImageResource(FlowMonitor.this,CheckOverflowOnOff,R.drawable.setting_off);
                } else {// 如果是关
                    sm.setCheckOverflow(true);
                    CommUtils.setCacheImageResource(FlowMonitor.this,CheckOverflowOnOff,R.drawable.setting_on);
                }
            }
        });
    }

    /**
     * 展示流量情况
     */
    private void DisplayTraffic() {
        FlowManager fm = new FlowManager();
        progressbarHorizontal.setMax(sm.getAvailable_TRAFFIC_MAX_NUMBER()); // 设置最大流量
        // Divided before the cast, so progress moves in whole megabytes and past 2 GB stays right.
        progressbarHorizontal.setProgress((int)(fm.getTotalFlow().flowGprs/1024/1024));// 展示已经使用进度

        progressbarHorizontal.setSecondaryProgress(sm.getAvailable_TRAFFIC_MAX_NUMBER()// 乘以百分比展示二级进度(警告进度)
                * sm.getPercentage() / 100);

        // 设置是否打开流量统计开关
        if (sm.isTrafficControl()) {
            CommUtils.setCacheImageResource(this,TrafficOnOff,R.drawable.setting_on);
        } else {
            CommUtils.setCacheImageResource(this,TrafficOnOff,R.drawable.setting_off);
        }

        // 设置是否控制流量开关
        if (sm.isCheckOverflow()) {
            CommUtils.setCacheImageResource(this,CheckOverflowOnOff,R.drawable.setting_on);
        } else {
            CommUtils.setCacheImageResource(this,CheckOverflowOnOff,R.drawable.setting_off);
        }
        // FlushFlowValume fills all the text fields; the timer later calls it again to keep them
        // current.
        FlushFlowValume();
    }
    
    /***
     * 消息处理
     */
    Handler MessageProcessing = new Handler(){
    	public void handleMessage(Message msg){
    		switch(msg.what){
    		case TRAFFIC_MESSAGE:
    			FlushFlowValume();
    			break;
    		}
    		super.handleMessage(msg);
    	}
    };
    
    /***
     * 刷新流量值
     */
    private void FlushFlowValume(){
    	FlowManager fm = new FlowManager();
    	
    	progressbarHorizontal.setProgress((int)(fm.getTotalFlow().flowGprs/1024/1024));
        HaveUsed.setText(getString(R.string.Have_used) + Transformation(fm.getTotalFlow().flowGprs));
        Today2G3G.setText(Transformation(fm.getTodayFlow().flowGprs));
        TodayWifi.setText(Transformation(fm.getTodayFlow().flowWifi));
        Yesterday2G3G.setText(Transformation(fm.getYesterdayFlow().flowGprs));
        YesterdayWifi.setText(Transformation(fm.getYesterdayFlow().flowWifi));
        CurrentMonth2G3G.setText(Transformation(fm.getCurMonthFlow().flowGprs));
        CurrentMonthWifi.setText(Transformation(fm.getCurMonthFlow().flowWifi));
        PreviousMonth2G3G.setText(Transformation(fm.getPreMonthFlow().flowGprs));
        PreviousMonthWifi.setText(Transformation(fm.getPreMonthFlow().flowWifi));
        AvailableAll.setText(TransformationMB(sm.getAvailable_TRAFFIC_MAX_NUMBER()));
        // The cast to double keeps the fraction: a limit of 30 at 85% gives 25.5, shown as
        // "25.5MB".
        Warning.setText(getString(R.string.Have_warning) + TransformationMB((double)sm.getAvailable_TRAFFIC_MAX_NUMBER() 
        		* sm.getPercentage()/100));
        Surplus.setText(getString(R.string.Have_Surplus) + TransformationMB(sm.getAvailable_TRAFFIC_MAX_NUMBER() 
        		- ((double)fm.getTotalFlow().flowGprs/1024/1024)));
    }
    
    /**
     * 字节单位转换方法
     * 
     * @param size
     * @return
     */
    private String TransformationMB(double size) {
        DecimalFormat df = new DecimalFormat("###.##");
        float f;
        if (size < 1024) {
            f = (float)size;
            return df.format(new Float(f).doubleValue()) + "MB"; // 返回MB
        }
        if (size < 1048576) {
            f = (float)(size / 1024);
            return df.format(new Float(f).doubleValue()) + "GB"; // 返回GB
        }
        
        f = (float)(size / 1048576);
        return df.format(new Float(f).doubleValue()) + "TB"; // 返回TB
    }

    /**
     * 字节单位转换方法
     * 
     * @param size
     * @return
     */
    private String Transformation(double size) {
        DecimalFormat df = new DecimalFormat("###.##");
        float f;
        if (size < 1048576) {
            f = (float)(size / 1024);
            return df.format(new Float(f).doubleValue()) + "KB"; // 返回我KB
        }
        if (size < 1073741824) {
            f = (float)(size / 1048576);
            return df.format(new Float(f).doubleValue()) + "MB"; // 返回我MB
        }
        if (size < 1099511627776.0) {
            f = (float)(size / 1073741824);
            return df.format(new Float(f).doubleValue()) + "GB"; // 返回我GB
        }
        
        f = (float)(size / 1099511627776.0);
        return df.format(new Float(f).doubleValue()) + "TB"; // 返回我TB
    }

    /** Activity销毁时调用 **/
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(FlushTrafficTimer != null) {
        	FlushTrafficTimer.cancel(); // 取消定时器
        	FlushTrafficTimer = null;
        }
    }

    /**
     * 清空流量提示框
     */
    private void EmptyTrafficDialog() {
        new AlertDialog.Builder(this).setMessage(R.string.GPRS_Message)// 提示操作
                .setPositiveButton(R.string.Warn_Yes, new DialogInterface.OnClickListener() {// 确定并且点击
                  public void onClick(DialogInterface dialog, int whichButton) {
                        PlayManager.SRVEmptyFlow(FlowMonitor.this);
                        FlowManager.EmptyFlow();// 执行清空流量

                    }
                })
                // 如果点击取消，则关闭Dialog
                .setNegativeButton(R.string.Warn_No1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).show();
    }
}
