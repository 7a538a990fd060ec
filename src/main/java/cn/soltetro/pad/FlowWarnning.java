/*
 * Edits the traffic limit (in MB, the value FlowMonitor displays) and the warning percentage,
 * using a portrait or landscape layout to match the screen. The seek bar runs from 0 to 50 and
 * maps to 50–100% by adding 50. The choice is kept in Percentage until OK, which saves both values
 * to SettingManager, calls FlowManager.saveDefaultData and closes the screen. Cancel closes it
 * without saving anything.
 */
package cn.soltetro.pad;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;

import cn.soltetro.pad.lib.SolteTroApplication;
import cn.soltetro.pad.lib.BaseSecondFragmentActivity;
import cn.soltetro.pad.lib.SecondActivityTitleFragment;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.FlowManager;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.SettingManager;

/**
 * 
 * 流量警告界面
 * 
 */
public class FlowWarnning extends BaseSecondFragmentActivity {

    SettingManager sm = SettingManager.getInstance();

    /**
     * Warning share from 50 to 100, kept from the seek bar's release until OK writes it to the
     * settings.
     */
    private int Percentage = 0;// 流量进度

    private Button TrafficOKButton, TrafficCancelButton;
    private SeekBar TrafficSeekBar;
    private EditText TrafficNumber;
    private SecondActivityTitleFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SolteTroApplication.getScreenOrientation()) {
            setContentView(R.layout.traffic_monitoring_warning);
        } else {
            setContentView(R.layout.traffic_monitoring_warning_land);
        }
        initView();
        ListenerTrafficWarningButton();// 监听流量警告设置
    }

	private void initView() {
		fragment = (SecondActivityTitleFragment)getSupportFragmentManager()
				.findFragmentById(R.id.title);
        fragment.setTitleText("流量监控");
        TrafficOKButton = (Button)findViewById(R.id.Button_OK);
        TrafficCancelButton = (Button)findViewById(R.id.Button_Cancel);
        TrafficSeekBar = (SeekBar)findViewById(R.id.traffic_seekbar);
        TrafficNumber = (EditText)findViewById(R.id.traffic_key_id);
	}
    
    /**
     * 监听点击事件
     */
    private void ListenerTrafficWarningButton() {

        // A range of 0–50 plus the offset of 50 below gives 50–100%.
        TrafficSeekBar.setMax(50);
        
        int max = sm.getAvailable_TRAFFIC_MAX_NUMBER();
        // An unset or non-positive limit is shown as 30 in the text field; it is saved only if OK
        // is pressed.
        if (max <= 0) {
        	max = 30;//默认30M
        }
		TrafficNumber.setText(max + "");// 设置可用流量上限
        
        Percentage = sm.getPercentage();
        // An unset percentage starts at 90, which places the bar at 40. A stored value below 50
        // gives a negative position, which the bar shows as 0, but Percentage keeps the stored
        // value until the bar is moved.
        if (Percentage <= 0) {
        	Percentage = 90;
        }
		TrafficSeekBar.setProgress(Percentage - 50);// 设置进度

        TrafficSeekBar.setOnSeekBarChangeListener(// 监听选择器改变

                new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        LogUtils.DebugLog("当前进度：" + TrafficSeekBar.getProgress());
                        // Read only on release; a bar position of 35 becomes 85%.
                        Percentage = TrafficSeekBar.getProgress() + 50;
                    }
                });

        TrafficOKButton.setOnClickListener(new View.OnClickListener() { // 确定按钮

                    @Override
                    public void onClick(View view) {
                        sm.setPercentage(Percentage);
                        // The limit text is turned into an int by CommUtils.convert2int before it
                        // is stored.
                        sm.setAvailable_TRAFFIC_MAX_NUMBER(CommUtils.convert2int(TrafficNumber.getText().toString()));
                        // 保存设置数据
                        FlowManager.saveDefaultData();
                        ActivityUtils.finishActivity(FlowWarnning.this);
                    }
                });

        TrafficCancelButton.setOnClickListener(new View.OnClickListener() { // 取消按钮

                    @Override
                    public void onClick(View view) {
                        ActivityUtils.finishActivity(FlowWarnning.this);
                    }
                });
    }
}
