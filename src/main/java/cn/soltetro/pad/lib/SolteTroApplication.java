/*
 * Keeps process-wide state in static fields and static helpers, with the Application itself stored
 * in mContext during onCreate so helpers can reach resources without a caller's context. Most
 * getters load lazily: an ID, version string, device identifier or orientation setting is fetched
 * from CommUtils settings, the package manager or the telephony service only while its cached
 * field is 0 or empty, then served from the cache. Ad lookups all go through the first AdListData
 * of gAdListProtocol, and hidden WebViews are held in a list trimmed to three. Helpers that check
 * mContext return the cached value unchanged when called before onCreate.
 */
package cn.soltetro.pad.lib;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.soltetro.pad.ExceptionHandler;
import cn.soltetro.pad.downloadmanager.DownloadManager;
import cn.soltetro.protocol.AdData;
import cn.soltetro.protocol.AdListData;
import cn.soltetro.protocol.AdListProtocol;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlayManager;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class SolteTroApplication extends Application {
	
	public final static int LEFT = 0;
	public final static int MIDDLE = 1;
	public final static int RIGHT = 2;
	
	public static PlayManager gPlayManager = null; 
	public static DownloadManager gDownloadManager = null;    //下载管理器
	public static int isFromWelcome = -1;

	/**
	 * Last instance handed out by getFinalBitmap; releaseFinalBitmap sets it back to null.
	 */
	private static FinalBitmap mFinalBitmap;
	/**
	 * Set to the Application in onCreate and null before that; the static helpers below use it
	 * whenever no caller context is passed.
	 */
	public static Context mContext = null;
	public static AdListProtocol gAdListProtocol = null;
	
	public static String gVersionInfo = "";
	/**
	 * These IDs start nonzero, and every lazy load below runs only while a value is 0, so the
	 * settings keys are read only if some code first sets a field to 0.
	 */
	public static int gIntSysID = 8036;
	public static int gIntVersionID = 7112;
	public static int gIntChannelID = 6010;
	public static int gSubIntVersionID = 5200;
	
	/** 三方客户key列表 */
	public static final String ADKEY_DOMOB = "YOUR_DOMOB_KEY";
	public static final String ADKEY_DOMOB_TEST = "YOUR_DOMOB_TEST_KEY";
	public static final String ADKEY_MobiSage = "YOUR_MOBISAGE_KEY";
	public static final String ADKEY_YiChuanMei = "YOUR_YICHUANMEI_KEY";
	public static final String ADKEY_YiDong = "YOUR_YIDONG_KEY";
	public static final String FLURRY_APP_KEY = "YOUR_FLURRY_APP_KEY";
	
	public static final String ENCODE_GBK = "gbk";
	public static final String ENCODE_UTF = "utf-8";
	
	public static String gVersionTime = null;
	
    // 联盟KEY
    public static String gUmeng_appkey = "";
    public static String gYJF_APP_KEY = "";
	
	/**
	 * Empty means not yet loaded, so getScreenOrientation(Context) reads the setting again on each
	 * call while it stays empty.
	 */
	private static String ScreenOrientation = "";
	public static boolean isCheckStopTimer = false;//是否需要检测定时器
	
	public static final String GET_ACTION_PAGE = "cn.soltetro.pad.action_page";
	
	public static final String UpdateFile = "Update";
	public static String gMyFilePath;
	public static String gFileProtocolCachePath = null;
	public static String gFileFolder = null;						/*下载主目录*/
	public static String gFileFolderRecommend = null;						/*推荐目录*/
	public static String gFileFolderDownload = null;						/*主目录*/
	public static String gFileFolderAudioAD = null;
	public static String gFileFolderAudioPack = null;						/*音效包目录*/
	public static String gFileFolderUpImage = null;							/*上传图片目录*/
	public static String gFileFolderDownImage = null;							/*下载图片目录*/
	public static String gFileFolderAudio = null;
	
	public static String gFileFolderHistoryPlay = null;
	
	public static final String ProtocolCachePath = "protocol";//协议缓存目录
	
	public static int gWifi = 0;
	
	public static final String gLastClearCacheTime = "LastClearCacheTime.dat";
	
	public static final String gWelcomeFile = "welcome.dat";
	public static final String gWelcomeAdFile = "welcomead.dat";
	public static final String gFavorateFile = "fvrt.dat";
	public static final String gFavorateFile_Album = "fvrt_album.dat";
	public static final String gFavorateFileOL = "fvrtol.dat";
	public static final String gFavorateFileOL_Album = "fvrtol_album.dat";
	public static final String gApplicationName = "NetRadio.apk";

	public static final String gUserRadioFile = "radiolocal.dat";
	public static final String gDefineRadioFile = "defineradio.dat";
	
	public static final int WAITTIME = 800;
	public static final int VIOCEWAITTIME = 3000;
	
	public final static String AppBaseFolder = "SolteTro";

	public static final String userNameKey = "userName";
	
	public static final String rct = "10";
	
	 /**
	  * Prefix for the welcome file paths; no separator is added, so a nonempty value must end with
	  * one.
	  */
	 public static String gFilePath = "";
	 //判断 播放时候 需要加载 选取全部
	 public static boolean Play_allAlbumOrNot = false;
	 
	 @Override
	public void onCreate() {
		super.onCreate();
		ExceptionHandler ExcHandler = ExceptionHandler.getInstance();
		ExcHandler.init(getApplicationContext());
		// Assigned here, before any static getter can rely on it.
		mContext = this;
		CommUtils.initScreenSize(this);
	}


	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * Releases FinalBitmap's shared state and drops the cached reference; the next getFinalBitmap
	 * call asks the library for an instance again.
	 */
	public static void releaseFinalBitmap() {
		FinalBitmap.release();    

		if (mFinalBitmap != null)
			mFinalBitmap = null;

	}

	/**
	 * Asks FinalBitmap for an instance bound to mContext on every call and caches it, so it
	 * depends on onCreate having run.
	 */
	public static FinalBitmap getFinalBitmap() {
		mFinalBitmap = FinalBitmap.getFinalBitmap(mContext);
		return mFinalBitmap;
	}
	
	/**
	 * Hands out the application context, or null when called before onCreate.
	 */
	public static Context getContext() {
		if (mContext != null) {
			return mContext.getApplicationContext();
		}
		else {
			return null;
		}
	}
	
	/**
	 * Only the first AdListData is consulted; with no protocol loaded or an empty list it returns
	 * null, and the three ad helpers below then do nothing or return null.
	 */
	static AdListData getAdListData(){
		if(gAdListProtocol != null && gAdListProtocol.mData.size() > 0){
			return gAdListProtocol.mData.get(0);
		}
		return null;
	}
	
	public static AdData getAdData(String pos_id){
		AdListData data = getAdListData();
		if(data != null){
			return data.getAdData(pos_id);
		}
		return null;
	}
	
	public static void clickAdData(AdData ad){
		AdListData data = getAdListData();
		if(data != null){
			data.clickAdData(ad);
		}
	}
	
	public static void closeAdData(){
		AdListData data = getAdListData();
		if(data != null){
			data.closeAdData();
		}
	}
	
	/**
	 * A null setting is stored as an empty string, so callers comparing the result never see null.
	 */
	public static String getScreenOrientation(Context mContext){
		if(TextUtils.isEmpty(ScreenOrientation)){
			ScreenOrientation = CommUtils.getString(mContext, "ScreenOrientation");
			if(null == ScreenOrientation){
				ScreenOrientation = "";
			}
		}
		return ScreenOrientation;
	}
	
	public static boolean getScreenOrientation(){
		// true means not landscape: any other value, including an unset or empty setting, counts
		// as portrait, so "" gives true.
		return !getScreenOrientation(mContext).equals("landscape");
	}
	
	/**
	 * Fills only those fields still at 0 or empty from the named settings keys, leaving loaded or
	 * default values untouched, then makes sure the version string and orientation setting are
	 * cached.
	 */
	public static void setIntChannelIDCode(Context mContext) {
		if(gIntSysID == 0){
			gIntSysID = CommUtils.getInt(mContext, "MAIN_SYSTEM");
		}
		if(gIntVersionID == 0){
			gIntVersionID = CommUtils.getInt(mContext, "MAIN_VERSION");
		}
		if(gIntChannelID == 0){
			gIntChannelID = CommUtils.getInt(mContext, "MAIN_CHANNEL");
		}
		if(gSubIntVersionID == 0){
			gSubIntVersionID = CommUtils.getInt(mContext, "SUB_CHANNEL");
		}
		if(TextUtils.isEmpty(gVersionTime)){
			gVersionTime = CommUtils.getString(mContext, "BUILD_DATE");
		}
		// 联盟KEY
		if(TextUtils.isEmpty(gUmeng_appkey)){
			gUmeng_appkey = CommUtils.getString(mContext, "UMENG_APPKEY");
		}
		if(TextUtils.isEmpty(gYJF_APP_KEY)){
			gYJF_APP_KEY = CommUtils.getString(mContext, "YJF_APP_KEY");
		}		
		
		gVersionInfo = getVersion(mContext);
		
		getScreenOrientation(mContext);//获取横竖屏状态
		
		LogUtils.DebugLog("loc gIntChannelID=" + gIntChannelID + " " + gSubIntVersionID);
	}
	
	/**
	 * If the setting itself yields 0, the field stays 0 and the lookup repeats on the next call;
	 * the same holds for the three getters below.
	 */
	public static int getSysID(){
		if(gIntSysID == 0 && mContext != null){
			gIntSysID = CommUtils.getInt(mContext, "MAIN_SYSTEM");
		}
		return gIntSysID;
	} 
	
	public static int getVersionID(){
		if(gIntVersionID == 0 && mContext != null){
			gIntVersionID = CommUtils.getInt(mContext, "MAIN_VERSION");
		}
		return gIntVersionID;
	} 
	
	public static int getChannelID(){
		if(gIntChannelID == 0 && mContext != null){
			gIntChannelID = CommUtils.getInt(mContext, "MAIN_CHANNEL");
		}
		return gIntChannelID;
	} 
	
	public static int getSubVersionID(){
		if(gSubIntVersionID == 0 && mContext != null){
			gSubIntVersionID = CommUtils.getInt(mContext, "SUB_CHANNEL");
		}
		return gSubIntVersionID;
	} 
	
	
	public static String getVersionInfo() {
		// Falls back to getVersion only when nothing is cached and a context exists; before
		// onCreate it returns the empty string.
		if(gVersionInfo.equals("") && mContext != null){
			gVersionInfo = getVersion(mContext);	
		}
		return gVersionInfo;
	} 
	
	//得到版本号
    public static String getVersion(Context mContext){
		// Reads this package's versionName once; on any exception it logs and caches "", so the
		// next call tries the package manager again.
		if(TextUtils.isEmpty(gVersionInfo)){
			try {   
			    PackageManager manager = mContext.getPackageManager();   
			    PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);   
			    gVersionInfo =  info.versionName;   
			} catch (Exception e) {   
				LogUtils.PST(e);
				gVersionInfo = "";
			}
		}
		return gVersionInfo;
	}
    
    /**
     * Joins gFilePath and the file name with nothing between them, e.g. a gFilePath of "dir/"
     * gives "dir/welcome.dat".
     */
    public static String getWelcomePath(){
		return gFilePath + gWelcomeFile;
	}
    
    public static String getWelcomeAdPicPath(){
    	return gFilePath + gWelcomeAdFile;
    }
    
    public static String getAppBaseFolder(){
    	// The base folder name depends on the orientation setting: "SolteTro" for portrait and
    	// "SolteTroPad" for landscape.
    	return getScreenOrientation() ? "SolteTro" : "SolteTroPad";
	}
    
    public static final String kAndroidMarketPackageName = "com.android.vending";
    
    private static String gImei = "";
    private static String gImei2 = "";
    private static String gImsi = "";
    private static String gPhoneNumber = "";
    
    /**
     * Prefers the settings value stored under "android_id" and falls back to the telephony device
     * ID from getImei2 when that is empty; a nonempty result is cached for later calls.
     */
    public static String getImei(){
    	if(TextUtils.isEmpty(gImei) && mContext != null){
    		gImei = Settings.System.getString(mContext.getContentResolver(), "android_id");
			if(TextUtils.isEmpty(gImei)){
				gImei = getImei2();
			}
    	}
    	return gImei;
    }
    
    public static String getImei2(){
    	if(TextUtils.isEmpty(gImei2) && mContext != null){
    		// Like the other telephony getters, this runs only while its cache is empty and
    		// mContext is set, so an empty answer is asked for again on the next call.
    		TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(TELEPHONY_SERVICE);
    		gImei2 = telephonyManager.getDeviceId();
    	}
    	return gImei2;
    }
    
    public static String getImsi(){
    	if(TextUtils.isEmpty(gImsi) && mContext != null){
    		TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(TELEPHONY_SERVICE);
    		gImsi = telephonyManager.getSubscriberId();
    	}
    	return gImsi;
    }
    
    public static String getPhoneNumber(){
    	if(TextUtils.isEmpty(gPhoneNumber) && mContext != null){
    		TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(TELEPHONY_SERVICE);
    		gPhoneNumber = telephonyManager.getLine1Number();
    	}
    	return gPhoneNumber;
    }
    
    public static int needProxy = 0;
    public static String simType = "";
    
    /**
     * 当前正在运行的Protocol Thread的数量
     */
    public static int protocolHandlerCount = 0;	
    /**
     * 当前正在运行的ProtocolActivity的数量
     */
    public static int protocolActivityCount = 0;
    /**
     * WebViews started by startHideWebView and not yet destroyed, oldest first.
     */
    private static ArrayList<WebView> webViews = new ArrayList<WebView>();	

    /**
     * Synchronized on the class so the add and trim are not interleaved across threads; each call
     * creates a WebView, loads the url with the common parameters appended, and once more than
     * three are held destroys and drops the oldest, so the fourth call destroys the first view and
     * leaves three.
     */
    public static synchronized void startHideWebView(String url, Context mContext){
    	if(webViews == null){
    		webViews = new ArrayList<WebView>();
    	}
    	LogUtils.DebugLog("startHideWebView in " + webViews.size());
    	WebView mWebView = CommUtils.getWebView(mContext);
    	webViews.add(mWebView);
    	mWebView.loadUrl(CommUtils.addCommonParameter2Url(url));
    	if (webViews.size() > 3) {
    		webViews.get(0).destroy();
    		webViews.remove(0);
		}
    	LogUtils.DebugLog("startHideWebView out " + webViews.size());
    }
    
    /**
     * Destroys every held WebView and empties the list, which stays usable for later
     * startHideWebView calls.
     */
    public static synchronized void releaseWebView() {
    	if (webViews != null) {
			for (int i = 0; i < webViews.size(); i++) {
				WebView mWebView = webViews.get(i);
				if (mWebView != null) {
					mWebView.destroy();
				}
			}
			webViews.clear();
		}
    }
    
    /**
     * 是否支持wifi电源。
     */
    public static boolean supportWifiPower() {
    	boolean supportWifiPower = true;
    	// Reads the field directly without getSubVersionID's lazy load; only 5110 disables the
    	// feature, so the default 5200 or 0 gives true.
    	if (gSubIntVersionID == 5110) {
			supportWifiPower = false;
		} 
    	return supportWifiPower;
    }
    
    /**
     * 是否检查更新。
     */
    public static boolean supportUpdataVersion() {
    	boolean supportUpdate = true;
    	// Only 5109 turns update checks off; every other value returns true.
    	if (gSubIntVersionID == 5109) {
			supportUpdate = false;
		} 
    	return supportUpdate;
    }
    
    /**
     * 是否支持推荐。
     */
    public static boolean supportRecommend() {
    	boolean supportRecommend = true;
    	// Four sub version IDs disable recommendations: 5103, 5105, 5106 and 5109; the default
    	// 5200 leaves them on.
    	if (gSubIntVersionID == 5103
    			|| gSubIntVersionID == 5106
    			|| gSubIntVersionID == 5109
    			|| gSubIntVersionID == 5105) {
    		supportRecommend = false;
		} 
    	return supportRecommend;
    }
    
    public static int BitmapInSampleSize = -1;
    
    public static boolean mRefreshRecommendList = false;
    public static boolean mRunning = false;
    public static boolean mRunningPushManager = false;
}
