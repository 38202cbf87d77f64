/*
 * Main game activity. In onCreate it reads the device identifiers and the Umeng channel into
 * static fields. It then builds the Facebook platform, the Umeng push and feedback agents and the
 * Google pay module. Static methods reach these through the static instance, so they only work
 * after onCreate has run. An activity result goes first to the Facebook session, then to the pay
 * module, and only then to the superclass. A full wake lock is held from onResume to onPause, and
 * the back key opens an exit dialog whose texts come from setExitMessage.
 */
package com.solreria.shadowWar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.solreria.down.ObbDown;
import com.solreria.pay.GooglePay;
import com.solreria.pay.PayPlat;
import com.solreria.thirdPlat.FaceBook;
import com.solreria.thirdPlat.ThirdPlat;
import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.mobclickcpp.MobClickCppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;

public class shadowWar extends Cocos2dxActivity 
{
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // These values are read once and cached for the static getters. getMAC and getIMSI can
        // return null, for example without Wi-Fi info or a SIM, and the getters pass that null on.
        mac = getMAC();
        imsi = getIMSI();
        imei = getIMEI();
        platform = getPlat();
        fbId = getFaceBookId();
        
        // instance must be set before payModel.init below and before any static method runs,
        // because those methods dereference it.
        instance = this;
        shadowWar.savedInstance = savedInstanceState;
        
        // Only the Facebook platform is created, and every third-party getter below delegates to
        // it.
        thirdPlat = new FaceBook();
        thirdPlat.init(this, shadowWar.savedInstance);
        
        mPushAgent = PushAgent.getInstance(getApplicationContext());
        mPushAgent.enable();
        PushAgent.getInstance(getApplicationContext()).onAppStart();
        
        MobClickCppHelper.init(this);
        
        feedBack = new FeedbackAgent(this);
        
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // The full wake lock keeps the screen on. It is acquired in onResume and released in
        // onPause, so those two calls must stay paired.
        this.wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
       
        payModel = new GooglePay();
        payModel.init(instance, shadowWar.savedInstance);
        
        // Only logged here. The same identifiers are also cached in the static fields above.
        String deviceInfo = getDeviceInfo(this);
        Log.e("devInfor",deviceInfo);
        
    }
    public Cocos2dxGLSurfaceView onCreateGLSurfaceView() 
    {
    	return new LuaGLSurfaceView(this);
    }
    // Load the .so
    static 
    {
         // Runs when the class is initialised, so the native library is present before payCallBack
         // or any JNI call is made.
         System.loadLibrary("shadowWar");
    }
    /**
     * Builds the OBB directory path under external storage. For example, storage root /sdcard and
     * package com.example.game give /sdcard/Android/obb/com.example.game/, with a trailing slash.
     * Needs instance set.
     */
    public static String getExternalPath()
    {
    	String extern = Environment.getExternalStorageDirectory().getAbsolutePath();
    	return extern + "/Android/obb/"+instance.getPackageName()+"/";
    }
	/**
	 * Implemented in the native shadowWar library loaded above.
	 */
	public native int payCallBack(int nCallBack);
	
    /**
     * Picks device_id by fallback: the telephony device ID first, then the Wi-Fi MAC if that is
     * empty, then ANDROID_ID if both are empty. For example, with no telephony ID it returns
     * {"mac":M,"device_id":M}. Any exception, such as a missing permission, is printed and gives
     * null.
     */
    public static String getDeviceInfo(Context context) 
    {
		String result = null;
		try 
		{
			JSONObject json = new JSONObject();
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String device_id = tm.getDeviceId();
			
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			json.put("mac", mac);
			if (TextUtils.isEmpty(device_id)) 
			{
				device_id = mac;
			}

			if (TextUtils.isEmpty(device_id)) 
			{
				device_id = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
			}
			json.put("device_id", device_id);
			result = json.toString();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		return result;
	}
    //支付部分
	private static Thread payThread = null;
    /**
     * Stays null until onCreate runs, which is why onActivityResult and onDestroy check it.
     */
    private PayPlat payModel = null;
    private ObbDown downModel = null;
    public PayPlat getPayPlat()
    {
    	return payModel;
    }
    /**
     * Every pay method below goes through instance, so calling one before onCreate throws
     * NullPointerException.
     */
    public static int getPayState()
    {
    	return instance.getPayPlat().getPayState();
    }
  	public static String getProductPrice(String strGoodsID)
    {
    	return instance.getPayPlat().getProductPrice(strGoodsID);
    }
    public static String getProductPayName()
    {
    	return instance.getPayPlat().getProductPayName();
    }

    /**
     * Splits an &-joined list. "a&b&c" gives [a, b, c]. Trailing empty parts are dropped, so
     * "a&b&" gives [a, b], and "" gives one empty id.
     */
    public static void requestProductList(String strGoodsID)
    {
    	String[] arrayGoodsID = strGoodsID.split("&");
    	List<String> list = new ArrayList<String>();
    	for (int i = 0; i < arrayGoodsID.length; i++)
    	{
    		list.add(arrayGoodsID[i]);
    	}
    	instance.getPayPlat().requestProductList(list);
    }
    public static String getPayError()
    {
        return instance.getPayPlat().getErrorMessage();
    }
    /**
     * The order map uses keys that differ from the argument names (id=productId, name=server,
     * detail=curTime, code=playerID). The pay module reads the map by these keys. The price is
     * sent as a decimal string, so 600 becomes "600".
     */
    public static boolean startPay(String playerID, String server, String curTime, String productId, int nPrice)
    {
    	Map<String, String> order = new HashMap<String, String>();
    	order.put("id",productId);
    	order.put("name",server);
    	order.put("detail",curTime);
    	order.put("code",playerID);
    	order.put("price",nPrice + "");
        return instance.getPayPlat().startPay(order);
    }

    //友盟社交部分
    private static PushAgent mPushAgent = null;

    /**
     * Set in onCreate. getInstance hands it out as a plain Object.
     */
    private static shadowWar instance = null;

    private static Bundle savedInstance = null;

    public static Object getInstance()
    {
    	return instance;
    }
    
    private static String platform = "";
    private static String mac = "";    
    private static String imsi = "";
    private static String imei = "";
    private static String fbId = "";
    
    private static FeedbackAgent feedBack = null;
    
    private static ThirdPlat thirdPlat = null;
    
    //第三方平台部分
    public String getThirdPlatId() 
    {
    	return thirdPlat.getUserId();
	}

	public String getThridPlatName() 
	{
		return thirdPlat.getUserName();
	}

	public String getThirdPlatFriends() 
	{
		return thirdPlat.getUserFriends();
	}
	public int getThirdPlatState() 
	{
		return thirdPlat.getLoginState();
	}
	public boolean loginThirdPlat() 
	{
		return thirdPlat.login();
	}
	
	public void shareThirdPlat(String text,String name,String caption,String pic,String link) 
	{
		thirdPlat.share(text,name,caption,pic,link);
	}
	
	public void deleteThirdPlat() 
	{
		 thirdPlat.deleteAuth();
	}
	
	/**
	 * Reads the com.facebook.sdk.ApplicationId meta-data. A missing meta-data bundle throws, and
	 * that gives "". A bundle without the key gives null.
	 */
	private String getFaceBookId()
	{
		try 
		{
	        ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
	        return appInfo.metaData.getString("com.facebook.sdk.ApplicationId");
	    } 
		catch (Exception e) 
		{
	        e.printStackTrace();
	    }
		return "";
	}
	
	public static String getMac()
	{
		return mac;
	}
	
	public static String getImsi()
	{
		return imsi;
	}
	
	public static String getImei()
	{
		return imei;
	}
	public static String getFbId()
	{
		return fbId;
	}
	
	/**
	 * Asks the Umeng registrar for the current push registration id. This needs instance.
	 */
	public static String getUMToken() 
	{
	    return UmengRegistrar.getRegistrationId(instance.getApplicationContext());
	}
	
	public static String getPlatForm()
	{
		return platform;
	}
	
	
	/**
	 * feedBack is created in onCreate, so this call must come after it.
	 */
	public static void startFeedBack()
	{
		feedBack.startFeedbackActivity();
	}
   
    private String getMAC() 
    {
    	WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
    	WifiInfo info = wifi.getConnectionInfo ();
    	return info.getMacAddress();
    }
    
    private String getIMSI() 
    {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSubscriberId();
    }
    
    private String getIMEI() 
    {
    	TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    	return tm.getDeviceId();
    }
    
    /**
     * Reads the UMENG_CHANNEL meta-data. It falls back to "UNKNOEW" when the lookup throws, and
     * returns null when the key is absent.
     */
    private String getPlat()
    {
    	String channel = "UNKNOEW";
    	//下面代码是动态获取meta-data信息
    	try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            channel = appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (Exception e) {
        	channel = "UNKNOEW";
            e.printStackTrace();
        }
        return channel;
    }
    

    //返回
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) 
    {
    	boolean bCallBack = false;
        Session session = Session.getActiveSession();
        if (null != session)
        {
            bCallBack = session.onActivityResult(this, requestCode, resultCode, intent);

        }
        if ((bCallBack == false) && (payModel != null))
        {
        	bCallBack = payModel.onActivityResult(requestCode, resultCode, intent);
        }
        
        if (bCallBack == false)
        {
        	super.onActivityResult(requestCode, resultCode, intent);
        }
    }
    
    private PowerManager.WakeLock wakeLock = null;
    
    @Override
    public void onResume() 
    {
    	super.onResume();
    	wakeLock.acquire();
    	AppEventsLogger.activateApp(this);
    }
    
    @Override
    public void onPause() 
    {
    	super.onPause();
        wakeLock.release();
        AppEventsLogger.deactivateApp(this);
    }
    
    /**
     * The pay module is destroyed only if onCreate created it.
     */
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	if (payModel != null)
    	{
    		payModel.destroy();
    	}
    	if (payThread != null)
    	{
    		payThread.stop();
    	}
    }
    
   /**
    * Config 5,6,5,0,16,8 asks for RGB565 colour with no alpha and a 16-bit depth buffer.
    */
   public Cocos2dxGLSurfaceView onCreateView() 
	{
	    	Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
	    	// request an 8-bit stencil buffer
	    	glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8); 
	    	return glSurfaceView;
	}
   
   private static String exitDetail = "";
   private static String okText = "";
   private static String cancelText = "";
   /**
    * The texts are kept statically for the back-key dialog. Until this is called, the dialog shows
    * empty message and button texts.
    */
   public static void setExitMessage(final String exitMsg,final String okMsg,final String cancelMsg)
   {
	   exitDetail = exitMsg;
	   okText = okMsg;
	   cancelText = cancelMsg;
   }
   
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event)
   {
	  // Returning true consumes the back key, so the activity stays open unless the user confirms.
	  // OK ends the whole process with System.exit(0). Cancel has a null listener, so it only
	  // closes the dialog.
	  if(keyCode == KeyEvent.KEYCODE_BACK)
	  {
		  AlertDialog.Builder builder = new AlertDialog.Builder(shadowWar.this);
		  builder.setMessage(exitDetail).setPositiveButton(okText, new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) 
		{
			System.exit(0);
		}}).setNegativeButton(cancelText, null).show();
		  return true;
	  }
	  else
	  {
		  return super.onKeyDown(keyCode, event);
	  }
   }
}
