/*
 * Runs the in-car playback screen for whatever PlayManager is playing: title and author, a
 * percentage seek bar with time labels (swapped for an image for radio), previous and next names,
 * a play/pause button with a loading spinner, and two mirrored volume bars. onCreate binds the
 * views, then preparePlayData starts playback and registers mHandler, which PlayManager feeds with
 * state and progress messages until onDestroy removes it. A horizontal fling wider than a quarter
 * of the screen, or a tap on the previous/next label, moves one item along the play list. A
 * vertical drag or a volume key changes the music stream volume and shows the volume bars, which
 * hide three seconds later. The fields seekToPlace, seekbarTouching and enableSeekbar are shared
 * between the seek bar listener, the state handler and initSeekbar.
 */
package cn.soltetro.pad;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.soltetro.pad.lib.BaseSecondFragmentActivity;
import cn.soltetro.pad.lib.VerticalSeekBar;
import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.AodListData;
import cn.soltetro.protocol.BaseListData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioDetailsPage;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.PrefUtils;

public class Play_Vehicle extends BaseSecondFragmentActivity {
    /**
     * Intent extra keys read in preparePlayData: PLAY_DATA carries a serializable BaseListData and
     * PLAY_INDEX an int index into it; a missing index reads as 0.
     */
    public static String PLAY_DATA = "PlayData";
    public static String PLAY_INDEX = "PlayIndex";
    /**
     * Preference key that stays true until the first-run shadow overlay is tapped, after which the
     * overlay is not shown again.
     */
    public static final String FIRST_RUN = "first_vehicle";
	/**
	 * Progress on the seek bar is a percentage, 0 to 100, matching the ratio computed in
	 * initSeekbar and the fraction computed in onStopTrackingTouch.
	 */
	private static final int PROGRESS_INDICATOR_MAX = 100;
    private TextView radio_name;
    private TextView author;
    private ProgressBar loadingCircle;

    private SeekBar sb_progress_indicator;
    private TextView tv_play_length;
    private TextView current_time;

    private MyImageBtn play_btn;
    private MyImageBtn play_btn_temp;

    private ImageButton backBtn;
    private ViewFlipper play_name;

    private RelativeLayout time_layout;
    private ImageView radio_image;
    /**
     * Last title shown by updateTitle; starting empty means the first non-empty title always flips
     * the title view.
     */
    private String mText = "";

    private TextView previous;
    private TextView next;

    private RadioDetailsPage mRadioDetailsPage;

    /**
     * Copied from PlayActivity.enableSeekbar in preparePlayData and changed by play states 17 and
     * 18; the seek bar's touch listener returns this value.
     */
    private boolean enableSeekbar = false;
    /**
     * Fraction from 0 to 1 of the last user seek; initSeekbar holds the bar at this point until
     * playback passes it, and it is reset to 0 on every item switch and on state -9.
     */
    private double seekToPlace = 0;
    /**
     * 1 while the user drags the seek bar thumb, 0 otherwise; initSeekbar does not overwrite the
     * bar while it is 1, so the thumb does not jump under the finger.
     */
    private int seekbarTouching = 0;
    private TextView tv1;

    private TextView tv2;
    private VerticalSeekBar voice_left;
    private VerticalSeekBar voice_right;
    private RelativeLayout shadow_layout;

    private final int HideVoiceSeekBar = 1008;
    /**
     * Replaced in initVolumeMax by the music stream's real maximum; used to turn a 0 to 100 bar
     * percentage into a stream volume index.
     */
    private int volume_bar_max = 15;

    private boolean first;

    private boolean isActivityPause = false;

    /**
     * Only ever carries hideVolumeBar; each caller clears it before posting so at most one hide is
     * pending and the three-second timer restarts.
     */
    private Handler vioceHandler = new Handler();

    private GestureDetector mGestureDetector;
    private float firstDownX;
    private float firstDownY;
    /**
     * Gesture direction: -1 undecided (reset in onDown), 0 horizontal, 1 vertical; set in onTouch
     * once movement exceeds mTouchSlop, then read by onFling and onScroll.
     */
    private int orientation = -1;
    /**
     * Obtained on the first event of a gesture and recycled on ACTION_UP; onScroll reads the
     * vertical speed from it.
     */
    private VelocityTracker mVelocityTracker;
    private int mTouchSlop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_vehicle);
        // Read before findViewById because findViewById decides from this flag whether to show the
        // first-run overlay.
        first = PrefUtils.getPrefBoolean(this, FIRST_RUN, true);

        // Must run before initVolumeMax and preparePlayData, which both use the views bound here.
        findViewById();

        backListener();

        initMoveControl();

        // Makes system volume changes on this screen act on the music stream, the same stream
        // onVolumeSlide and onKeyDown set.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        initVolumeMax();

        preparePlayData(getIntent(), savedInstanceState);
    }

    // 初始化最大音量值
    private void initVolumeMax() {
        AudioManager mAudioManager = (AudioManager) this
                .getSystemService(Context.AUDIO_SERVICE);
        // The volume bars work in percent, so the stream's range is read here and the current
        // volume converted, e.g. a maximum of 15 and a volume of 9 give 9 / 15 = 0.6, so progress
        // 60.
        volume_bar_max = mAudioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        int mVolume = mAudioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);
        // The float cast matters: integer division would give 0 for any volume below the maximum.
        float fraction = mVolume / (float) volume_bar_max;
        int curPro = (int) (fraction * 100);
        voice_left.setProgress(curPro);
        voice_right.setProgress(curPro);
    }

    private void backListener() {
        View.OnTouchListener listener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    CommUtils.setViewBackgroundResource(v,
                            R.drawable.comm_pressed);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    CommUtils.setViewBackgroundResource(v,
                            R.drawable.comm_unpressed);
                }
                // Returning false leaves the touch to the button's own handling, so the click
                // listener below still fires after the pressed/unpressed background swap.
                return false;
            }
        };
        backBtn.setOnTouchListener(listener);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityUtils.finishActivity(Play_Vehicle.this);
            }
        });
    }

    // 初始化手势识别
    private void initMoveControl() {
        mGestureDetector = new GestureDetector(new MyScrollDetector());
        mTouchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        // Every event goes into the tracker so onScroll can compute the current speed of the drag.
        mVelocityTracker.addMovement(event);

        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                firstDownX = x;
                firstDownY = y;

                break;
            case MotionEvent.ACTION_MOVE:
                int xDiff = (int) Math.abs(firstDownX - x);
                int YDiff = (int) Math.abs(firstDownY - y);

                // Direction is decided by the larger offset once either passes the slop, e.g. a
                // slop of 16 with dx 30 and dy 10 gives horizontal; it is re-evaluated on each
                // move, so a drag can change direction mid-gesture.
                if (xDiff > mTouchSlop || YDiff > mTouchSlop) {
                    if (xDiff > YDiff) {
                        orientation = 0;
                    } else {
                        // The volume bars appear as soon as a vertical drag is recognised, before
                        // any volume change is made.
                        setVoiceSeekVisibility(View.VISIBLE);
                        orientation = 1;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // The bars hide three seconds after the finger lifts; clearing first replaces any
                // hide already pending.
                vioceHandler.removeCallbacksAndMessages(null);
                vioceHandler.postDelayed(hideVolumeBar, 3000L);
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        // The detector is fed after orientation is updated, so onScroll and onFling see the
        // direction of the current gesture.
        mGestureDetector.onTouchEvent(event);
        // Returning true keeps this handler receiving the rest of the gesture after ACTION_DOWN.
        return true;
    }

    /**
     * 手势识别事件处理类
     */
    class MyScrollDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return super.onDoubleTapEvent(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Clears the previous gesture's direction so a new gesture starts undecided.
            orientation = -1;
            return super.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // Only horizontal gestures switch items; vertical flings fall through to the default
            // handling.
            if (orientation == 0) {
                // A negative difference means the finger moved right; e.g. on a 1280 px wide
                // screen the threshold is 320 px, so a 400 px rightward fling gives -400 and goes
                // to the previous item.
                if (e1.getX() - e2.getX() < -CommUtils.getScreenWidth() / 4) {
                    // The in/out animations are chosen so the title slides the same way as the
                    // finger; they replace the fade animations set in findViewById.
                    Animation in = AnimationUtils.loadAnimation(
                            Play_Vehicle.this, R.anim.push_left_in_vehicle);
                    Animation out = AnimationUtils.loadAnimation(
                            Play_Vehicle.this, R.anim.push_right_out_vehicle);
                    play_name.setInAnimation(in);
                    play_name.setOutAnimation(out);

                    PlayManager pm = PlayManager.getInstance();
                    // Only switches when PlayManager reports a previous item; it is played by
                    // index, one below the current playIndex, with null list data.
                    if (pm.getPrePlayData() != null) {
                        pm.play(null,
                                pm.getPlayListData().playIndex - 1,
                                Play_Vehicle.this);
                        seekToPlace = 0; // 切换节目后重新定位seek的位置
                        // Refreshes the album/radio name and author for the newly started item.
                        initPlayText();
                    }
                    return true;
                } else if (e1.getX() - e2.getX() > CommUtils.getScreenWidth() / 4) {
                    Animation in = AnimationUtils.loadAnimation(
                            Play_Vehicle.this, R.anim.push_right_in_vehicle);
                    Animation out = AnimationUtils.loadAnimation(
                            Play_Vehicle.this, R.anim.push_left_out_vehicle);
                    play_name.setInAnimation(in);
                    play_name.setOutAnimation(out);

                    PlayManager pm = PlayManager.getInstance();
                    if (pm.getNextPlayData() != null) {
                        pm.play(null,
                                pm.getPlayListData().playIndex + 1,
                                Play_Vehicle.this);
                        seekToPlace = 0; // 切换节目后重新定位seek的位置
                        initPlayText();
                    }
                }
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            if (orientation == -1) {
                return super.onScroll(e1, e2, distanceX, distanceY);
            } else if (orientation == 1) {
                // 控制一下速度
                final VelocityTracker velocityTracker = mVelocityTracker;
                // Velocity is measured in pixels per second over the events since the gesture
                // began; drags slower than 100 px/s leave the volume unchanged.
                velocityTracker.computeCurrentVelocity(1000);
                int velocityY = (int) velocityTracker.getYVelocity();
                if (Math.abs(velocityY) > 100) {
                    // 放大差量
                    int k = 5;
                    // distanceY is positive when the finger moves up, so an upward drag raises the
                    // volume; e.g. a 20 px step on an 800 px high screen gives 5 * 20 / 800 =
                    // 0.125, which onVolumeSlide adds as 12 percent.
                    onVolumeSlide((k * distanceY)
                            / CommUtils.getScreenHeight());
                }
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public void onShowPress(MotionEvent e) {
            super.onShowPress(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }
    }

    // 初始化前一个及后一个界面上输出节目名字
    private void initPreviousAndNext() {
        PlayManager pm = PlayManager.getInstance();
        // Hidden labels are set INVISIBLE rather than GONE so the layout around them keeps its
        // place, and their text is cleared.
        GeneralBaseData preData = pm.getPrePlayData();
        if (preData != null) {
            previous.setVisibility(View.VISIBLE);
            previous.setText(preData.name);
        } else {
            previous.setText("");
            previous.setVisibility(View.INVISIBLE);
        }
        GeneralBaseData nextData = pm.getNextPlayData();
        if (nextData != null) {
            next.setVisibility(View.VISIBLE);
            next.setText(nextData.name);
        } else {
            next.setText("");
            next.setVisibility(View.INVISIBLE);
        }
    }

    private void initSeekBarVisibility() {
        PlayManager pm = PlayManager.getInstance();
        // Radio shows an image instead of the time and seek bar; the same type is handled
        // apart in initPlayText, updateTitle and initSeekbar.
        if (pm.getPlayType() == PlayManager.PlayType_Radio) {
            time_layout.setVisibility(View.GONE);
            sb_progress_indicator.setVisibility(View.GONE);

            radio_image.setVisibility(View.VISIBLE);
        } else {
            radio_image.setVisibility(View.GONE);

            time_layout.setVisibility(View.VISIBLE);
            sb_progress_indicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化事件触发
     */
    private void initViewListener() {
        // sb_progress_indicator控件监听滚动条改变事件
        sb_progress_indicator
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Converts the thumb position to a fraction, e.g. progress 37 of 100 gives
                        // 0.37, which becomes both the seek target and the hold point used by
                        // initSeekbar.
                        int sMax = sb_progress_indicator.getMax();
                        int dest = seekBar.getProgress();
                        double persent = ((double) dest / sMax);
                        LogUtils.DebugLog("MediaPlay persent: " + persent);
                        seekToPlace = persent;
                        PlayManager pm = PlayManager.getInstance();
                        // The spinner is only shown when the player is not paused.
                        if (!pm.isPause()) {
                            setLoadingCircleVisibility(View.VISIBLE);
                        }
                        PlayManager.getInstance().seek(persent);
                        // Clearing the flag lets initSeekbar update the bar again after the seek.
                        seekbarTouching = 0;
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        seekbarTouching = 1;
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                    }
                });
        sb_progress_indicator.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch before the seek bar's own handling; returning
                // false passes it on.
                return enableSeekbar;
            }
        });
        // 播放及暂停的切换
        play_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A bar at 100 seeks back to the start instead of toggling play/pause; the button
                // image is left to later state messages.
                if (sb_progress_indicator.getProgress() == 100) {
                    // 播放完毕后重新seek点击交互
                    PlayManager.getInstance().seek(0.0);
                } else {
                    play_or_pause_click();
                    // The button image is refreshed right away instead of waiting for the next
                    // state message.
                    updateButtonState();
                }
            }
        });

        // 前一个切换
        previous.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same steps as the rightward fling in MyScrollDetector; changes to switching
                // should be made in both places.
                Animation in = AnimationUtils.loadAnimation(
                        Play_Vehicle.this, R.anim.push_left_in_vehicle);
                Animation out = AnimationUtils.loadAnimation(
                        Play_Vehicle.this, R.anim.push_right_out_vehicle);
                play_name.setInAnimation(in);
                play_name.setOutAnimation(out);

                PlayManager pm = PlayManager.getInstance();
                if (pm.getPrePlayData() != null) {
                    pm.play(null,
                            pm.getPlayListData().playIndex - 1,
                            Play_Vehicle.this);
                    seekToPlace = 0; // 切换节目后重新定位seek的位置
                    initPlayText();
                }
            }
        });

        // 后一个切换
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the leftward fling in MyScrollDetector.
                Animation in = AnimationUtils.loadAnimation(
                        Play_Vehicle.this, R.anim.push_right_in_vehicle);
                Animation out = AnimationUtils.loadAnimation(
                        Play_Vehicle.this, R.anim.push_left_out_vehicle);
                play_name.setInAnimation(in);
                play_name.setOutAnimation(out);

                PlayManager pm = PlayManager.getInstance();
                if (pm.getNextPlayData() != null) {
                    pm.play(null,
                            pm.getPlayListData().playIndex + 1,
                            Play_Vehicle.this);
                    seekToPlace = 0; // 切换节目后重新定位seek的位置
                    initPlayText();
                }
            }
        });
    }

    /**
     * 初始化控件
     */
    private void findViewById() {
        backBtn = (ImageButton) findViewById(R.id.backBtn);

        play_btn = (MyImageBtn) findViewById(R.id.play_btn);
        play_btn.setBackGround(R.drawable.vehicle_play_background);
        play_btn_temp = (MyImageBtn) findViewById(R.id.play_btn_temp);
        play_btn_temp.setBackGround(-1);
        play_btn_temp.setImageResource(this, R.drawable.vehicle_pause);

        radio_name = (TextView) findViewById(R.id.radio_name);
        play_name = (ViewFlipper) findViewById(R.id.play_name);
        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        // Fade animations apply until the first fling or previous/next tap sets the push
        // animations, which then stay.
        Animation in = AnimationUtils.loadAnimation(this,
                android.R.anim.fade_in);
        Animation out = AnimationUtils.loadAnimation(this,
                android.R.anim.fade_out);
        play_name.setInAnimation(in);
        play_name.setOutAnimation(out);

        author = (TextView) findViewById(R.id.author);
        loadingCircle = (ProgressBar) findViewById(R.id.loadingCircle);
        sb_progress_indicator = (SeekBar) findViewById(R.id.sb_progress_indicator);
        // The maximum must be set before initSeekbar below writes a percentage into the bar.
        sb_progress_indicator.setMax(PROGRESS_INDICATOR_MAX);
        tv_play_length = (TextView) findViewById(R.id.tv_play_length);
        current_time = (TextView) findViewById(R.id.current_time);

        // Runs before preparePlayData starts playback, so the bar first shows whatever position
        // and duration PlayManager last reported.
        initSeekbar();

        time_layout = (RelativeLayout) findViewById(R.id.time_layout);
        radio_image = (ImageView) findViewById(R.id.radio_image);

        previous = (TextView) findViewById(R.id.previous);
        next = (TextView) findViewById(R.id.next);

        voice_left = (VerticalSeekBar) findViewById(R.id.voice_left);
        voice_right = (VerticalSeekBar) findViewById(R.id.voice_right);
        voice_left.setOnTouchListener(null);
        voice_right.setOnTouchListener(null);
        shadow_layout = (RelativeLayout) findViewById(R.id.shadow_layout);
        // The overlay is shown only while the first-run flag is true; tapping it hides it and
        // stores false so later launches skip it.
        if (first) {
            shadow_layout.setVisibility(View.VISIBLE);

        }
        shadow_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shadow_layout.setVisibility(View.GONE);
                PrefUtils.setPrefBoolean(Play_Vehicle.this, FIRST_RUN, false);
            }
        });

    }

    /**
     * 准备播放数据
     *
     * @param intent
     * @param savedInstanceState
     */
    private void preparePlayData(Intent intent, Bundle savedInstanceState) {
        // The starting seek bar permission comes from PlayActivity; states 17 and 18 change it
        // afterwards.
        enableSeekbar = PlayActivity.enableSeekbar;

        PlayManager pm = PlayManager.getInstance();
        // The handler is registered before play is called and stays registered until onDestroy.
        pm.addHandler(mHandler, true);

        Bundle b = intent.getExtras();
        BaseListData playData = null;
        if (b != null) {
            playData = (BaseListData) b.getSerializable(PLAY_DATA);
        }
        // Without extras the list data stays null and the index is 0.
        int playIndex = b != null ? b.getInt(PLAY_INDEX) : 0;
        pm.play(playData, playIndex, this);

        // Applies the player's last known state so the spinner, button and labels match a player
        // that was already running.
        updateState(pm.getLastState());

        // initPlayText reads the current item, so it must follow the play call above.
        initPlayText();

        initSeekBarVisibility();

        initViewListener();

        initPreviousAndNext();
    }

    /**
     * 主消息响应对象
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive while the screen is finishing are dropped so no view is updated
            // on a closing activity.
            if (isFinishing()) {
                return;
            }
            // Dispatch by what: 270 loads radio programme details, 1105 refreshes the neighbour
            // names, 1001 refreshes the seek bar, and 1000 branches on arg1 (0 and 3 refresh the
            // seek bar, 1 applies arg2 as a play state, 5 refreshes the button, 12 toasts arg2 as
            // a speed when logging is on).
            switch (msg.what) {
                case 270:
                    initProgromData();
                    break;
                case 1000:
                    if (msg.arg1 == 0) {
                        initSeekbar();
                    } else if (msg.arg1 == 3) {
                        initSeekbar();
                    } else if (msg.arg1 == 1) {
                        updateState(msg.arg2);
                    } else if (msg.arg1 == 5) {
                        updateButtonState();
                    } else if (msg.arg1 == 12) {
                        if (LogUtils.LOG_ON)
                            CommUtils.showToast(Play_Vehicle.this, "网速："
                                    + msg.arg2 + " K/S");
                    }
                    break;
                case 1105:
                    initPreviousAndNext();
                    break;
                case 1001:
                    initSeekbar();
                    break;
            }
        }
    };

    private void initProgromData() {
        // mRadioDetailsPage is created in initPlayText's radio branch, whose refresh leads to the
        // 270 message that calls this method.
        ProgramData programData = mRadioDetailsPage.getCurProgram();
        if (programData != null) {
            setFlipperText(programData.name);

            if (programData.dj != null) {
                String djNameString = "";
                // DJ names are joined with a space after each, e.g. two DJs A and B give "A B "
                // with a trailing space.
                for (int djloop = 0; djloop < programData.dj.size(); djloop++) {
                    djNameString = djNameString
                            + programData.dj.get(djloop).name + " ";
                }
                setAuthor(djNameString);
            } else {
                setAuthor("");
            }
        } else {
            // With no current programme the title view is filled with a full-width space and the
            // author is hidden.
            setFlipperText("　");
            setAuthor("");
        }
    }

    /**
     * 初始化播放文本
     */
    private void initPlayText() {
        PlayManager pm = PlayManager.getInstance();
        // Assumes a current item exists; with none this dereferences null.
        String id = pm.getCurPlayData().id;
        // Each play type fills radio_name differently; an unlisted type leaves the views
        // unchanged.
        int play_type = pm.getPlayType();
        switch (play_type) {
            case PlayManager.PlayType_Radio:
                // For radio the programme details are loaded in the background and arrive on
                // mHandler as message 270.
                mRadioDetailsPage = new RadioDetailsPage(null, id, mHandler,
                        this);
                mRadioDetailsPage.setShowWaitDialogState(false);
                mRadioDetailsPage.refresh(id);

                RadioData radioData = getPlayRadioData();
                if (radioData != null) {
                    radio_name.setText("《" + radioData.name + "》");
                }
                break;
            case PlayManager.PlayType_AodDemandPlay:
                // On-demand chapters take the album's name as the title and the album's author.
                ChaptersData data = getPlayChaptersData();
                if (data != null) {
                    radio_name.setText("《" + data.album.name + "》");
                    setAuthor(data.album.author);
                }
                break;
            case PlayManager.PlayType_AodListenPlay:
                AodListData aodListData = getAodListData();
                if (aodListData != null) {
                    AodData aodData = (AodData) aodListData.getCurPlayData();
                    if (aodData != null) {
                        // Local files only update the title, so the author view keeps what it
                        // showed before.
                        if (!aodData.isLocalFile()) {
                            // An empty programme name leaves the existing title in place.
                            if (!TextUtils.isEmpty(aodListData.programName)) {
                                radio_name.setText("《" + aodListData.programName
                                        + "》");
                            }
                            setAuthor(aodListData.djName);
                        } else {
                            if (!TextUtils.isEmpty(aodListData.programName)) {
                                radio_name.setText("《" + aodListData.programName
                                        + "》");
                            }
                        }
                    }

                }
                break;
            case PlayManager.PlayType_Record:
                radio_name.setText("录音播放");
                break;
        }
    }

    /**
     * 更新状态
     */
    private void updateState(int playState) {
        // These three refreshes run for every state before the state-specific branch.
        updateTitle();
        updateButtonState();
        initPreviousAndNext();
        LogUtils.DebugLog("PlayActivity updateState playState: " + playState);
        PlayManager pm = PlayManager.getInstance();
        switch (playState) {
            // Resets the bar, the hold point and both time labels to 00:00:00.
            case -9:
                sb_progress_indicator.setProgress(0);
                seekToPlace = 0;
                setSeekTimeText(current_time, 0);
                setSeekTimeText(tv_play_length, 0);
                seekToPlace = 0;

                break;
            case -8:
                if (LogUtils.LOG_ON)
                    setTips(1, "播放文件未找到");
                // Stop is only requested when the player is not already stopped.
                if (!pm.isStop()) {
                    pm.stop();
                }
                break;
            case -7:
                setLoadingCircleVisibility(View.VISIBLE);
                break;
            case -6:
                setLoadingCircleVisibility(View.VISIBLE);
                if (LogUtils.LOG_ON)
                    setTips(1, "录音播放错误");
                break;
            case -5:
                setLoadingCircleVisibility(View.VISIBLE);
                if (LogUtils.LOG_ON)
                    setTips(1, "解码器出现错误");
                break;
            case -3:
                if (LogUtils.LOG_ON)
                    setTips(1, "录音文件未找到");
                if (!pm.isStop()) {
                    pm.stop();
                }
                break;
            case -2:
                setLoadingCircleVisibility(View.VISIBLE);
                if (LogUtils.LOG_ON)
                    setTips(1, "不支持的媒体格式");
                break;
            case -1:
                setLoadingCircleVisibility(View.VISIBLE);
                break;
            case 0:
                setLoadingCircleVisibility(View.VISIBLE);
                break;
            case 1:
                setLoadingCircleVisibility(View.VISIBLE);
                if (LogUtils.LOG_ON)
                    setTips(0, "连接中");
                break;
            case 2:
                setLoadingCircleVisibility(View.VISIBLE);
                if (LogUtils.LOG_ON)
                    setTips(0, "交互中");
                break;
            case 3:
                setLoadingCircleVisibility(View.VISIBLE);
                break;
            case 4:
                setLoadingCircleVisibility(View.GONE);
                break;
            case 5:
                setLoadingCircleVisibility(View.GONE);
                if (LogUtils.LOG_ON)
                    setTips(0, "停止中");
                break;
            // Resets the bar and current time but leaves seekToPlace and the total length as they
            // were.
            case 6:
                setLoadingCircleVisibility(View.GONE);
                setTips(0, "已停止");
                sb_progress_indicator.setProgress(0);
                current_time.setText("00:00:00");
                break;
            case 8:
                setLoadingCircleVisibility(View.GONE);
                break;
            case 10:
                if (LogUtils.LOG_ON)
                    setTips(0, "正在定位");
                break;
            case 11:
                CommUtils
                        .showToast(this, "你的网速太慢了，请用WIFI或者3G网络来收听");
                break;
            case 13:
                break;
            case 14:
                setLoadingCircleVisibility(View.VISIBLE);
                break;
            case 15:
                setLoadingCircleVisibility(View.GONE);
                break;
            case 16:
                setLoadingCircleVisibility(View.VISIBLE);
                break;
            // States 17 and 18 only toggle enableSeekbar and leave the views untouched.
            case 17:
                enableSeekbar = true;
                break;
            case 18:
                enableSeekbar = false;
                break;
            // Any state without its own case, including -4, 7, 9 and 12, ends here.
            default:
                if (LogUtils.LOG_ON)
                    setTips(1, "未知错误 " + playState);
                break;
        }
    }

    // 设置转圈的可见性
    private void setLoadingCircleVisibility(int visibility) {
        // Only acts on a change, so repeated states do not swap the button background again;
        // play_btn_temp is hidden in both branches.
        if (visibility != loadingCircle.getVisibility()) {
            loadingCircle.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                play_btn.setBackGround(-1);
                play_btn_temp.setVisibility(View.GONE);
            } else {
                play_btn.setBackGround(R.drawable.vehicle_play_background);
                play_btn_temp.setVisibility(View.GONE);
            }
        }
    }

    private void setTips(int type, String text) {
    }

    private void updateButtonState() {
        PlayManager pm = PlayManager.getInstance();
        // The pause drawable is shown while paused or stopped and the play drawable while playing.
        if (pm.isPause() || pm.isStop()) {
            play_btn.setImageResource(this, R.drawable.vehicle_pause);
        } else {
            play_btn.setImageResource(this, R.drawable.vehicle_play);
        }
    }

    /**
     * 更新主标题
     */
    private void updateTitle() {
        String text = PlayManager.getInstance().getPlayTitle();
        // Work is skipped when the title is unchanged, so repeated state messages do not flip the
        // title view again.
        if (!text.equals(mText)) {
            mText = text;
            int textWidth = 100;
            textWidth = CommUtils.dip2px(this, textWidth);
            int titleWidth = CommUtils.getScreenWidth() - textWidth;
            PlayManager pm = PlayManager.getInstance();
            // Radio titles come from initProgromData instead, so only other play types flip the
            // title here.
            if (pm.getPlayType() != PlayManager.PlayType_Radio) {
                setFlipperText(mText);
                // The title is copied into radio_name only when nothing else filled it, so names
                // from initPlayText take priority.
                if (radio_name.getText().toString().equals("")) {
                    radio_name.setText("《" + mText + "》");
                }
            }
        }
    }

    /**
     * 切换播放暂停动作
     */
    private void play_or_pause_click() {
        PlayManager pm = PlayManager.getInstance();
        // Three-way toggle: paused resumes, playing pauses, stopped starts playback again with
        // null data and index -1.
        if (pm.isPause()) {
            LogUtils.DebugLog("PlayActivity 继续播放");
            pm.resume();
        } else if (!pm.isStop()) {
            LogUtils.DebugLog("PlayActivity 暂停播放");
            pm.pause();
        } else if (pm.isStop()) {
            LogUtils.DebugLog("PlayActivity 处于停止状态，开始播放");
            pm.play(null, -1, this);
        }
    }

    /**
     * 初始化seekbar
     */
    private void initSeekbar() {
        PlayManager pm = PlayManager.getInstance();
        // Radio has no position, so its bar and labels are not touched.
        if (pm.getPlayType() != PlayManager.PlayType_Radio) {
            int total_length = pm.getLastPlayDuration();
            int current_progress = pm.getLastPlayPosition();
            setSeekTimeText(current_time, current_progress);
            setSeekTimeText(tv_play_length, total_length);
            int ratio = 0;
            if (total_length != 0) {
                // Integer percent of elapsed time, e.g. 90 s of 360 s gives 25; a zero duration
                // leaves 0.
                ratio = current_progress * 100 / total_length;
            }

            // Holds the bar at the last seek target until playback passes it, e.g. with
            // seekToPlace 0.5 and a ratio of 25 the bar shows 50, and shows the real ratio once it
            // exceeds 50.
            if (ratio <= seekToPlace * 100 && seekToPlace != 0) {
                ratio = (int) (seekToPlace * 100);
            }

            // While the user drags the thumb, times are still updated but the bar position is not.
            if (seekbarTouching == 0) {
                sb_progress_indicator.setProgress(ratio);
            }
        }
    }

    // 设置seekbar当前的时间
    private void setSeekTimeText(TextView tv, int time) {
        // Splits seconds into hours, minutes and seconds, e.g. 3725 gives 1, 2 and 5, each passed
        // through CommUtils.getDoubleTime; hours are not capped at 24.
        int hour = (time / 3600);
        int minute = (time - hour * 3600) / 60;
        int second = time - hour * 3600 - minute * 60;
        tv.setText(CommUtils.getDoubleTime(String.valueOf(hour)) + ":"
                + CommUtils.getDoubleTime(String.valueOf(minute)) + ":"
                + CommUtils.getDoubleTime(String.valueOf(second)));
    }

    private ChaptersData getPlayChaptersData() {
        GeneralBaseData data = PlayManager.getInstance().getCurPlayData();
        // Returns null when the current item is of another type, so callers branch on null instead
        // of casting.
        if (data != null && data instanceof ChaptersData) {
            data = (ChaptersData) data;
        } else {
            data = null;
        }
        return (ChaptersData) data;
    }

    private AodListData getAodListData() {
        BaseListData data = PlayManager.getInstance().getPlayListData();
        // Same type check as above, applied to the play list rather than the current item.
        if (data != null && data instanceof AodListData) {
            data = (AodListData) data;
        } else {
            data = null;
        }
        return (AodListData) data;
    }

    private RadioData getPlayRadioData() {
        GeneralBaseData data = PlayManager.getInstance().getCurPlayData();
        if (data != null && data instanceof RadioData) {
            data = (RadioData) data;
        } else {
            data = null;
        }
        return (RadioData) data;
    }

    /**
     * 设置作者名
     *
     * @param name
     */
    private void setAuthor(String name) {
        // An empty or null name hides the view but keeps its space and its old text.
        if (!TextUtils.isEmpty(name)) {
            author.setVisibility(View.VISIBLE);
            author.setText(name);
        } else {
            author.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 根据滑动的距离计算音量大小
     *
     * @param percent
     */
    private void onVolumeSlide(float percent) {
        AudioManager mAudioManager = (AudioManager) this
                .getSystemService(Context.AUDIO_SERVICE);

        // The left bar holds the current percentage; the right bar is only a mirror.
        int progress = voice_left.getProgress();
        // Adds the slide as percent and clamps to 0..100, e.g. progress 60 plus 0.125 gives 72.
        int curPro = (int) (percent * 100) + progress;
        if (curPro > 100) {
            curPro = 100;
        } else if (curPro < 0) {
            curPro = 0;
        }
        float fraction = (float) curPro / 100.0f;
        // Converts back to a stream index, e.g. 72 percent of a maximum of 15 is 10.8, truncated
        // to 10.
        int curVol = (int) (volume_bar_max * fraction);

        voice_left.setProgress(curPro);
        voice_right.setProgress(curPro);

        // Flags 0 changes the volume without showing the system volume panel.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curVol, 0);
    }

    Runnable hideVolumeBar = new Runnable() {

        @Override
        public void run() {
            CommUtils.setThreadPriorityNormal();
            // The handler was created on the activity's main thread, so this runs there and may
            // change view visibility.
            setVoiceSeekVisibility(View.INVISIBLE);
        }
    };

    private void setVoiceSeekVisibility(int visibility) {
        // Only the left bar's visibility is compared, since both bars are always set together.
        if (visibility != voice_left.getVisibility()) {
            voice_left.setVisibility(visibility);
            voice_right.setVisibility(visibility);
        }
    }

    private void setFlipperText(String text) {
        // Writes alternately into tv2 and tv1 so the flipper always brings in the view just
        // filled; an empty view gets plain setText, later writes go through
        // CommUtils.autoAdjustSetText with the view's current width.
        if (isTV1OrTV2 == 0) {
            if (tv2.getText().toString().equals("")) {
                tv2.setText(text);
            } else {
                CommUtils.autoAdjustSetText(tv2, text, tv2.getWidth());
            }
            play_name.showNext();
            isTV1OrTV2 = 1;
        } else {
            if (tv1.getText().toString().equals("")) {
                tv1.setText(text);
            } else {
                CommUtils.autoAdjustSetText(tv1, text, tv1.getWidth());
            }
            play_name.showNext();
            isTV1OrTV2 = 0;
        }
    }

    /**
     * 0 means the next title goes into tv2, 1 means tv1; setFlipperText toggles it on each call.
     */
    private int isTV1OrTV2 = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // Volume keys are handled here and return true, so the default key handling does not run;
        // other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // 音量加
            vioceHandler.removeCallbacksAndMessages(null);
            vioceHandler.postDelayed(hideVolumeBar, 3000L);
            setVoiceSeekVisibility(View.VISIBLE);

            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int progress = voice_left.getProgress();
            // Steps of 10 percent, clamped at 100; e.g. 60 becomes 70, which on a 15-step stream
            // is index 10.
            progress += 10;
            if (progress > 100) {
                progress = 100;
            }
            float fraction = (float) progress / 100.0f;
            int index = (int) (volume_bar_max * fraction);
            voice_left.setProgress(progress);
            voice_right.setProgress(progress);
            am.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // 音量减
            vioceHandler.removeCallbacksAndMessages(null);
            vioceHandler.postDelayed(hideVolumeBar, 3000L);
            setVoiceSeekVisibility(View.VISIBLE);
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int progress = voice_left.getProgress();
            // Steps down by 10 percent, clamped at 0; e.g. 60 becomes 50, which on a 15-step
            // stream is index 7.
            progress -= 10;
            if (progress < 0) {
                progress = 0;
            }
            float fraction = (float) progress / 100.0f;
            int index = (int) (volume_bar_max * fraction);
            voice_left.setProgress(progress);
            voice_right.setProgress(progress);
            am.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag is true between onPause and the next onResume.
        isActivityPause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityPause = false;
    }

    @Override
    protected void onDestroy() {
        // preparePlayData added the handler; the player must not keep this screen after it closes.
        PlayManager.getInstance().removeHandler(mHandler);
        super.onDestroy();
    }

}
