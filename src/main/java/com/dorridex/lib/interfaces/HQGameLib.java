package com.dorridex.lib.interfaces;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.dorridex.lib.config.AppConfig;
import com.dorridex.lib.device.DeviceInfo;
import com.dorridex.lib.log.Logger;
import com.dorridex.lib.net.PayPolicyHolder;
import com.dorridex.lib.net.RequestClient;
import com.dorridex.lib.protocol.PayChannelRequest;
import com.dorridex.lib.protocol.PayPolicyResponse;
import com.dorridex.lib.protocol.ProtocolCodec;
import com.dorridex.lib.pay.PayManager;
import com.dorridex.lib.recorder.Reporter;
import com.dorridex.lib.report.ReportManager;
import com.dorridex.lib.resource.ResourceCopier;
import com.dorridex.lib.resource.ResourcePaths;
import com.dorridex.lib.resource.ResourceUpdater;
import com.dorridex.lib.time.TimeSync;

import java.io.File;
import java.util.UUID;

/**
 * 
 * This class provides execution point for all HQLib features.
 *
 */
public class HQGameLib
{
	// instance of currect class
	private static HQGameLib m_instance = null;
	
	// whether SDK has been initialized
	private boolean m_inited = false;
	
	// runtime
	private HQIRuntime m_runtime;
	
	// Private Constructor
	private HQGameLib() {
		
	}
	
	/**
	 * Retrieve an instance of HQGameLib class
	 * @return an instance of HQGameLib class
	 */
	public static HQGameLib getInstance() {
		if (m_instance == null) {
			m_instance = new HQGameLib();
		}
		return m_instance;
	}
	
	/**
	 * SDK initialization.
	 * @param ctx Activity context
	 * @param sdcard_condition whether or not to store resource package into SDCard
	 * @param netSync whether or not to start NTP time synchronization
	 * @return success or fail, fail means user can't use any interfaces before
	 *         next success initialization.
	 */
	public boolean init( Context ctx, boolean sdcard_condition, boolean netSync ) {
		if (m_inited) {
			return true;
		}
		boolean success = false;
		try {
			Logger.debug( "base", "=======HQGameLib init begin======" );
			System.loadLibrary( "future" );
					
			AppConfig ac = AppConfig.getInstance();
			// init configs
			if (!ac.loadConfig( ctx )) {
				throw new Exception( "init hqconfig.dat fail" );
			}
				
			// Device information
			DeviceInfo di = DeviceInfo.getInstance();
				
			// terminal infor
			di.terminalInfo = new HQTerminalInfo();
				
			// get IMEI
			try {
				TelephonyManager tm = (TelephonyManager)ctx.getSystemService( Context.TELEPHONY_SERVICE );
				di.terminalInfo.imei = tm.getDeviceId();
			}
			catch (Exception e) {
				di.terminalInfo.imei = "";
			}
			
			// get IMSI
			try {
				TelephonyManager tm = (TelephonyManager)ctx.getSystemService( Context.TELEPHONY_SERVICE );
				di.terminalInfo.imsi = tm.getSubscriberId();
			}
			catch (Exception e) {
				di.terminalInfo.imsi = "";
			}
			
			// get mac address
			try {
				di.terminalInfo.mac = DeviceInfo.getMacAddress( ctx );
			}
			catch (Exception e) {
				di.terminalInfo.mac = "";
			}
			
			// get uuid
			SharedPreferences sp = ctx.getSharedPreferences( "__hq_game_sp__", Context.MODE_PRIVATE );
			String uuid = sp.getString( "__hq_user_id_", "" );
			if (TextUtils.isEmpty( uuid )) {
				uuid = UUID.randomUUID().toString();
				
				sp = ctx.getSharedPreferences( "__hq_game_sp__", Context.MODE_PRIVATE );
				SharedPreferences.Editor e = sp.edit();
				e.putString( "__hq_user_id_", uuid );
				e.commit();
			}
			di.terminalInfo.uuid = uuid;
			
			// phone info
			try {
				di.terminalInfo.product = Build.PRODUCT;
				di.terminalInfo.model = Build.MODEL;
				di.terminalInfo.osVer = Build.VERSION.RELEASE;
				di.terminalInfo.sdkVer = Build.VERSION.SDK_INT;
			}
			catch (Exception e) {
				di.terminalInfo.product = "";
				di.terminalInfo.model = "";
				di.terminalInfo.osVer = "";
				di.terminalInfo.sdkVer = 0;
			}
			
			// screen info
			try {
				DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
				di.terminalInfo.screenWidth = dm.widthPixels;
				di.terminalInfo.screenHeight = dm.heightPixels;
			}
			catch (Exception e) {
				di.terminalInfo.screenWidth = 0;
				di.terminalInfo.screenHeight = 0;
			}
			
			// ram size
			try {
				di.terminalInfo.ramSize = DeviceInfo.getRamSize();
			}
			catch (Exception e) {
				di.terminalInfo.ramSize = 0;
			}
			
			// phone nubmer
			try {
				TelephonyManager tm = (TelephonyManager)ctx.getSystemService( Context.TELEPHONY_SERVICE );
				di.terminalInfo.phoneNumber = tm.getLine1Number();
			}
			catch (Exception e) {
				di.terminalInfo.phoneNumber = "";
			}
			
			// network type
			int state = 0;
			ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService( Context.CONNECTIVITY_SERVICE );
			if (null != cm) {
				NetworkInfo info = cm.getActiveNetworkInfo();
				if (null != info) {
					if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
						TelephonyManager tm = (TelephonyManager)ctx.getSystemService( Context.TELEPHONY_SERVICE );
						int networkType = tm.getNetworkType();
						switch (networkType) {
						case TelephonyManager.NETWORK_TYPE_UNKNOWN:
							state = 4;
							break;
						case TelephonyManager.NETWORK_TYPE_EDGE:
						case TelephonyManager.NETWORK_TYPE_GPRS:
						case TelephonyManager.NETWORK_TYPE_UMTS:
						case TelephonyManager.NETWORK_TYPE_CDMA:
						case TelephonyManager.NETWORK_TYPE_EVDO_0:
						case TelephonyManager.NETWORK_TYPE_EVDO_A:
						case TelephonyManager.NETWORK_TYPE_1xRTT:
							state = 1;
							break;
						case TelephonyManager.NETWORK_TYPE_HSDPA:
						case TelephonyManager.NETWORK_TYPE_HSUPA:
						case TelephonyManager.NETWORK_TYPE_HSPA:
							state = 2;
							break;
						default:
							// another mobile network type, such as LTE
							state = 4;
						}
					}
					else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
						state = 3;
					}
					else {
						state = 0;
					}
				}
				else {
					state = 0;
				}
			}
			else {
				state = 0;
			}
			di.terminalInfo.networkType = state;
			
			// ip
			di.terminalInfo.ip = DeviceInfo.getIp();
			
			// version code
			di.terminalInfo.versionCode = DeviceInfo.getVersionCode( ctx );
			
			// version name
			di.terminalInfo.versionName = DeviceInfo.getVersionName( ctx );
			
			// channel id
			di.terminalInfo.channelId = ac.channelId;
			
			// app id
			di.terminalInfo.appId = ac.appId;
			
			// package name
			di.terminalInfo.packageName = DeviceInfo.getPackageName( ctx );
			
			// display terminal info
			Logger.debug( "base", "uuid=" + di.terminalInfo.uuid );
			Logger.debug( "base", "packageName=" + di.terminalInfo.packageName );
			Logger.debug( "base", "versionName=" + di.terminalInfo.versionName );
			Logger.debug( "base", "versionCode=" + di.terminalInfo.versionCode );
			
			ResourcePaths rp = ResourcePaths.getInstance();
			
			// SD card is avaliable or not aavaliable
			if (sdcard_condition && Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED )) {
				rp.resDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
						+ ".com.dorridex" + File.separator +
						ctx.getPackageName() + File.separator + "res" + File.separator;
				rp.tmpDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
						+ ".com.dorridex" + File.separator +
						ctx.getPackageName() + File.separator + "tmp" + File.separator;
				rp.downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
						+ ".com.dorridex" + File.separator +
						ctx.getPackageName() + File.separator + "download" + File.separator;
			}
			else {
				rp.resDir = ctx.getFilesDir().getAbsolutePath() + File.separator + "res" + File.separator;
				rp.tmpDir = ctx.getFilesDir().getAbsolutePath() + File.separator + "tmp" + File.separator;
				rp.downloadDir = ctx.getFilesDir().getAbsolutePath() + File.separator + "download" + File.separator;
			}
			
			// create resource directory
			File f = new File( rp.resDir );
			if (!f.exists()) {
				f.mkdirs();
			}
			
			// display
			Logger.debug( "res", "Resource path=" + rp.resDir );
			Logger.debug( "res", "templete path=" + rp.tmpDir );
			Logger.debug( "res", "download path=" + rp.downloadDir );
			
			// init report manager
			ReportManager rm = ReportManager.getInstance();
			rm.init( ctx );
			
			// initialize default runtime
			m_runtime = new HQIRuntime();
			
			// start NTP time synchronization
			if (netSync) {
				TimeSync ts = TimeSync.getInstance();
				ts.m_currectNtpTime = 0L;
				ts.m_syncThread = ts.new SyncThread();
				ts.m_syncThread.start();
			}
				
			// set init result
			m_inited = true;
			
			success = true;
			
			Logger.debug( "base", "=======HQGameLib init success======" );
		}
		catch (Exception ex) {
			Logger.errorException( "base", ex );
			Logger.debug( "base", "=======HQGameLib init fail======" );
			success = false;
		}
		
		return success;
	}
	
	/**
	 * Initialize the third party micro payment channels.
	 * @param ctx Activity context
	 * @param mpcs channel instance array
	 */
	public void setMircoPayChannel( Context ctx, HQIPaymentChannel[] mpcs ) {
		if (!m_inited) {
			Logger.error( "game", "SDK not init" );
			return;
		}
		
		try {
			PayManager mpm = PayManager.getInstance();
			try {
				mpm.m_channelIds = new int[mpcs.length];
				for (int i=0; i<mpcs.length; i++) {
					mpm.m_channelIds[i] = mpcs[i].getPayChannelId();
					// a duplicate keeps the channel registered first; the rest are still added
					if (mpm.m_channels.containsKey( mpcs[i].getPayChannelId() )) {
						Logger.error( "game", "duplicate pay channel type " + mpcs[i].getPayChannelId() );
						continue;
					}
					mpm.m_channels.put( mpcs[i].getPayChannelId(), mpcs[i] );
					Logger.debug( "game", "add third part pay channel " + mpcs[i].getClass().getName() );
				}
			}
			catch (Exception ex) {
				Logger.errorException( "game", ex );
			}
		}
		catch (Exception ex) {
			Logger.errorException( "game", ex );
		}
			
		// request pay policy
		try {
			PayManager mpm = PayManager.getInstance();
			try {
				// check network
				if (!Reporter.isNetworkAvailable( ctx )) {
					Logger.error( "pay", "no network" );
					return;	
				}
				
				// init request client
				RequestClient client = new RequestClient( ctx );
				
				// zip debug
				boolean zipDebug;
				
				// url
				String address;
				if (AppConfig.getInstance().debugMode) {
					address = "http://192.168.1.33:9999/HQRecorder/paypolicy";
					zipDebug = true;
				}
				else {
					address = "http://paypolicy.example:9999/HQRecorder/paypolicy";
					zipDebug = false;
				}
				
				// request data
				PayChannelRequest request = new PayChannelRequest();
				request.terminalInfo = DeviceInfo.getInstance().terminalInfo;
				request.payChannelId.addAll( mpm.m_channels.keySet() );
				byte [] inData = ProtocolCodec.getInstance().serialize( request, zipDebug );
				
				// send request
				client.request( address, inData, new PayPolicyHolder( mpm ) );
			}
			catch (Exception ex) {
				Logger.errorException( "pay", ex );
			}
		}
		catch (Exception ex) {
			Logger.errorException( "game", ex );
		}
	}
	
	/**
	 * Set custom runtime.
	 * @param runtime customer runtime instance
	 */
	public void setRuntime( HQIRuntime runtime ) {
		if (!m_inited) {
			Logger.error( "game", "SDK not init" );
			return;
		}
		
		if (null != runtime) {
			m_runtime = runtime;
		}
	}
	
	/**
	 * Register custom reporter.
	 * @param r customer reporter instance
	 */
	public void addReporter( HQIReporter r ) {
		ReportManager rm = ReportManager.getInstance();
		rm.addReporter( r );
	}

	/**
	 * game pause
	 */
	public void onPause( Context ctx ) {
		if (!m_inited) {
			Logger.error( "game", "SDK not init" );
			return;
		}
		
		// pause report manager
		ReportManager rm = ReportManager.getInstance();
		rm.onPause( ctx );
		
		// pause runtime
		if (null != m_runtime) {
			m_runtime.onPause( ctx );
		}
	}

	/**
	 * game resume
	 */
	public void onResume( Context ctx ) {
		if (!m_inited) {
			Logger.error( "game", "SDK not init" );
			return;
		}
		
		// resume report manager
		ReportManager rm = ReportManager.getInstance();
		rm.onResume( ctx );
		
		// resume runtime
		if (null != m_runtime) {
			m_runtime.onResume( ctx );
		}
	}
	
	/**
	 * Whether this is a dev build.
	 * @return is dev build
	 */
	public boolean isDevBuild() {
		if (!m_inited) {
			Logger.error( "game", "SDK not init" );
			return false;
		}

		return AppConfig.getInstance().debugMode;
	}
	
	/**
	 * Should I print log?
	 * @return print log
	 */
	public boolean isPrintLog() {
		if (!m_inited) {
			Logger.error( "game", "SDK not init" );
			return false;
		}

		return AppConfig.getInstance().logEnabled;
	}
	
	/**
	 * Retrieve application id.
	 * @return application id
	 */
	public String getAppid() {
		if (!m_inited) {
			Logger.error( "game", "SDK not init" );
			return null;
		}

		return AppConfig.getInstance().appId;
	}
	
	/**
	 * Retrieve channel id.
	 * @return Channel id
	 */
	public String getChannelId() {
		if (!m_inited) {
			Logger.error( "game", "SDK not init" );
			return null;
		}

		return AppConfig.getInstance().channelId;
	}
	
	/**
	 * Retrieve sub channel id.
	 * @return Sub channel id
	 */
	public String getSubChannelId() {
		if (!m_inited) {
			Logger.error( "game", "SDK not init" );
			return null;
		}

		return AppConfig.getInstance().subChannelId;
	}
	
	/**
	 * Retrieve configration extend information 1.
	 * @return configration file extend information 1
	 */
	public String getConfigExtend1() {
		if (!m_inited) {
			Logger.error( "game", "SDK not init" );
			return null;
		}

		return AppConfig.getInstance().extend1;
	}
	
	/**
	 * Retrieve configration extend information 2.
	 * @return configration file extend information 2
	 */
	public String getConfigExtend2() {
		if (!m_inited) {
			Logger.error( "game", "SDK not init" );
			return null;
		}

		return AppConfig.getInstance().extend2;
	}
	
	
	/**
	 * Retrieve terminal info.
	 * @return Terminal information
	 */
	public HQTerminalInfo getTerminalInfo() {
		if (!m_inited) {
			Logger.error( "game", "SDK not init" );
			return null;
		}

		return DeviceInfo.getInstance().terminalInfo;
	}
	
	/**
	 * Generate uuid string.
	 * @return UUID
	 */
	public String getUUID() {
		return UUID.randomUUID().toString();
	}
	
	/**
	 * Retrieve current verify time, unit second
	 * @return NTP time, 0 if not synchronized yet, -1 if the time manager was reset
	 */
	public long getNtpVerifyTime() {
		long time = 0L;
		TimeSync ts = TimeSync.getInstance();
		if (ts.m_currectNtpTime > 0L) {
			Logger.debug( "time", "return ntp time, m_currectNtpTime=" + ts.m_currectNtpTime );
			time = ts.m_currectNtpTime / 1000L;
		}
		else if (ts.m_currectNtpTime == 0L) {
			Logger.debug( "time", "return ntp time as flag, m_currectNtpTime=" + ts.m_currectNtpTime );
		}
		else {
			Logger.debug( "time", "reset time manager,m_currectNtpTime=" + ts.m_currectNtpTime );
			ts.m_currectNtpTime = 0L;
			ts.m_syncThread.interrupt();
			time = -1L;
		}
		return time;
	}
	
	/**
	 * Retrieve resource storage path.
	 * @return Resource storage path
	 */
	public String getResourcePath( Context ctx ) {
		if (!m_inited) {
			Logger.error( "game", "SDK not init" );
			return "";
		}

		ResourcePaths rp = ResourcePaths.getInstance();
		
		return rp.resDir;
	}
	
	/**
	 * Asynchronous copy resource package from asset folder to specified folder.
	 * @param ctx Activity context
	 * @param listener copy process notification listener
	 */
	public void copyAssets( Context ctx, HQICopyResListener listener ) {
		if (!m_inited) {
			Logger.error( "game", "SDK not init" );
			return;
		}
		
		ResourcePaths rp = ResourcePaths.getInstance();
		
		// copy resource
		ResourceCopier copier = new ResourceCopier();
		copier.copyListener = listener;
		copier.context = ctx;
		copier.resDir = rp.resDir;
		copier.downloadDir = rp.downloadDir;
		
		// if need force to copy
		int tempVersionCode = Reporter.getResVersion( ctx );
		String tempChannelId = ctx.getSharedPreferences(
				"__hq_game_sp__",
				Context.MODE_PRIVATE ).getString(
						"__hq_res_channel_", "" );
		
		// only check lost files by default
		copier.skipExisting = true;
		
		// channel id changes
		if (!AppConfig.getInstance().channelId.equals( tempChannelId )) {
			copier.skipExisting = false;
			
			// delete all files under destination directory
			for (ResourceCopier.CopyTask entry : ResourceCopier.listFiles( copier.downloadDir, copier.resDir )) {
				File f = new File( entry.sourcePath );
				if (f.exists()) {
					f.delete();		
				}
			}
			
			// set update resource version to zero
			Reporter.setTempResVersion( ctx, 0 );
		}
		// temp res version is less than package res version
		else if (tempVersionCode < AppConfig.getInstance().resVersion) {
			copier.skipExisting = false;
		}
		// channel id not changed
		else {
			copier.skipExisting = true;
		}
		
		if (tempVersionCode < AppConfig.getInstance().resVersion &&
			AppConfig.getInstance().channelId.equals( tempChannelId ) ) {
			copier.skipExisting = false;
		}
		
		Logger.debug("res", "local res ver=" + tempVersionCode +",res channel=" + tempChannelId +
				", pkg res ver=" + AppConfig.getInstance().resVersion +", res channel=" + AppConfig.getInstance().channelId);
		Logger.debug("res", "only check=" + copier.skipExisting );
		
		// start copy
		ResourceCopier.CopyThread t = copier.new CopyThread();
		t.setPriority( Thread.NORM_PRIORITY );
		t.start();
	}
	
	/**
	 * Asynchronous update resource package.
	 * @param ctx Activity context
	 * @param listener update resource process notification listener
	 */
	public void updateRes( Context ctx, HQIUpdateResListener listener ) {
		if (!m_inited) {
			Logger.error( "game", "SDK not init" );
			return;
		}
		
		ResourcePaths rp = ResourcePaths.getInstance();
		
		// update resource
		ResourceUpdater updater = new ResourceUpdater();
		updater.updateListener = listener;
		updater.context = ctx;
		updater.targetDir = rp.downloadDir;
		updater.tempDir = rp.tmpDir;
		
		// check network
		if (Reporter.isNetworkAvailable( ctx )) {
			// start update
			updater.new UpdateThread().start();
		}
		else {
			Logger.error( "res", "no network" );
			updater.handleFailure();
		}
	}
	
	/**
	 * Retrieve default pay channel id.
	 * @return default pay channel id
	 */
	public int getDefaultPayChannelId() {
		int payChannelId = -1;
		
		try {
			PayManager mpm = PayManager.getInstance();
			if (null != mpm.m_payInfo && mpm.m_payInfo.payChannel > 0) {
				payChannelId = mpm.m_payInfo.payChannel;
			}
			else if (mpm.m_channelIds.length > 0) {
				payChannelId = mpm.m_channelIds[0];
			}
		}
		catch (Exception ex) {
			Logger.errorException( "game", ex );
		}
		
		return payChannelId;
	}
	
	/**
	 * Micro payment.
	 * @param ctx Activity context
	 * @param param payment info
	 * @param listener payment result notification listener
	 */
	public void mircoPay( Context ctx, HQPaymentParm param, HQIPaymentListener listener ) {
		if (!m_inited) {
			Logger.error( "game", "SDK not init" );
			return;
		}
		
		// save paymenet parameter
		PayManager mpm = PayManager.getInstance();
		mpm.m_listener = listener;
		mpm.m_payParam = param;
		
		// check payment status
		if (null == mpm.m_payParam) {
			Logger.error( "pay", "pay parm is null" );
			mpm.onPayResult( false, 0, 0, "[HQ] MircoPaymentParm is null" );
			return;
		}
		
		// check payment channel
		if (!mpm.m_channels.containsKey( mpm.m_payParam.getPayChannelId() )) {
			Logger.error( "pay", "pay channel " + mpm.m_payParam.getPayChannelId() + " not found" );
			mpm.onPayResult( false, mpm.m_payParam.getPayAmount(), mpm.m_payParam.getTriggerId(),
					"[HQ] pay channel " + mpm.m_payParam.getPayChannelId() + " not found" );
			return;
		}
		
		// debug get payment channel
		Logger.error( "pay", "pay channel " + mpm.m_payParam.getPayChannelId() +
				", hqpay code " + mpm.m_payParam.getHqPayCode() +
				", pay code " + mpm.m_payParam.getPayCode() +
				", pay amount " + mpm.m_payParam.getPayAmount() );
		
		// set context
		mpm.ctx = ctx;
		
		// payment limit
		if (null != mpm.m_payInfo) {
			if (mpm.m_payInfo.policy == PayPolicyResponse.PAY_POLICY_FAIL) {
				Toast.makeText( ctx, "无法完成支付", Toast.LENGTH_SHORT ).show();
				Logger.debug( "pay", "pay policy is fail" );
				mpm.onPayResult( false, mpm.m_payParam.getPayAmount(), mpm.m_payParam.getTriggerId(), "[HQ] pay policy is fail" );
				return;
			}
			else if (mpm.m_payInfo.policy == PayPolicyResponse.PAY_POLICY_FREE) {
				Logger.debug( "pay", "pay policy is free" );
				mpm.onPayResult( true, mpm.m_payParam.getPayAmount(), mpm.m_payParam.getTriggerId(), null );
				return;
			}
		}
		Logger.debug( "pay", "pay policy is normal" );
		
		// pay
		try {
			mpm.m_channels.get( mpm.m_payParam.getPayChannelId() )
						  .pay( ctx, mpm.m_payParam, mpm );
		}
		catch (Exception ex) {
			mpm.onPayResult( false, mpm.m_payParam.getPayAmount(), mpm.m_payParam.getTriggerId(), "[HQ] " + ex.getMessage() );
		}
	}
	
	// whether quit deposit has shown
	public boolean hasQuitDeposit( Context ctx ) {
		if (!m_inited) {
			Logger.error( "game", "SDK not init" );
			return false;
		}
		
		if (null != m_runtime) {
			return m_runtime.hasQuitDeposit();
		}
			
		return false;
	}
	
	// game exit
	public void quitGame( Context ctx ) {
		if (!m_inited) {
			Logger.error( "game", "SDK not init" );
			return;
		}
		
		if (null != m_runtime) {
			m_runtime.onExit( ctx );
		}
	}
	
	// whether sound is enabled
	public boolean isSoundEnable( Context ctx ) {
		if (!m_inited) {
			Logger.error( "game", "SDK not init" );
			return true;
		}
		
		return m_runtime.isSoundEnable( ctx );
	}
	
	// set sound flag
	public void setSoundEnable( Context ctx, boolean sound_enable ) {
		if (!m_inited) {
			Logger.error( "game", "SDK not init" );
			return;
		}
		
		m_runtime.setSoundEnable( ctx, sound_enable );
	}
	
	// more games
	public void moreGame( Context ctx ) {
		if (!m_inited) {
			Logger.error( "game", "SDK not init" );
			return;
		}
		if (null != m_runtime) {
			m_runtime.moreGame( ctx );
		}
	}
	
	// report event
	public void reportEvent( Context ctx, String category, String label ) {
		if (!m_inited) {
			Logger.error( "game", "SDK not init" );
			return;
		}
		
		// report  manager
		ReportManager rm = ReportManager.getInstance();
		rm.reportEvent( ctx, category, label );
	}
	
	// report level begin
	public void reportLevelBegin(Context ctx, int levelId) {
		if (!m_inited) {
			Logger.error( "game", "SDK not init" );
			return;
		}
		
		// report  manager
		ReportManager rm = ReportManager.getInstance();
		rm.reportLevelBegin( ctx, levelId );
	}
	
	// report level pass
	public void reportPassLevel(Context ctx, int levelId) {
		if (!m_inited) {
			Logger.error( "game", "SDK not init" );
			return;
		}
		
		// report  manager
		ReportManager rm = ReportManager.getInstance();
		rm.reportPassLevel( ctx, levelId );
	}
	
	// report level fail
	public void reportFailLevel(Context ctx, int levelId, String failScore) {
		if (!m_inited) {
			Logger.error( "game", "SDK not init" );
			return;
		}
		
		// report  manager
		ReportManager rm = ReportManager.getInstance();
		rm.reportFailLevel( ctx, levelId, failScore );
	}
	
	// report pay success
	public void reportPaySuccess(Context ctx, int paySource, int payTarget, int payChannel, int payAmount) {
		if (!m_inited) {
			Logger.error( "game", "SDK not init" );
			return;
		}
		
		// report  manager
		ReportManager rm = ReportManager.getInstance();
		rm.reportPaySuccess(ctx, paySource, payTarget, payChannel, payAmount );
	}
	
	// report pay fail
	public void reportPayFail(Context ctx, int paySource, int payTarget, int payChannel, int payAmount, String failScore) {
		if (!m_inited) {
			Logger.error( "game", "SDK not init" );
			return;
		}
		
		// report  manager
		ReportManager rm = ReportManager.getInstance();
		rm.reportPayFail(ctx, paySource, payTarget, payChannel, payAmount, failScore );
	}
	
	// report get coin
	public void reportGetCoin(Context ctx, String userId, String coinType, int coinCount, int coinBalance) {
		if (!m_inited) {
			Logger.error( "game", "SDK not init" );
			return;
		}
		
		// report  manager
		ReportManager rm = ReportManager.getInstance();
		rm.reportGainCoin(ctx, userId, coinType, coinCount, coinBalance );
	}
	
	// report comsume coin
	public void reportComsumeCoin(Context ctx, String userId, String coinType, int coinCount, int coinBalance) {
		if (!m_inited) {
			Logger.error( "game", "SDK not init" );
			return;
		}
		
		// report  manager
		ReportManager rm = ReportManager.getInstance();
		rm.reportComsumeCoin(ctx, userId, coinType, coinCount, coinBalance );
	}
	
	// report buy item
	public void reportBuyItem(Context ctx, String userId, String coinType, int coinCount, String itemId, int itemCount, String itemName) {
		if (!m_inited) {
			Logger.error( "game", "SDK not init" );
			return;
		}
		
		// report  manager
		ReportManager rm = ReportManager.getInstance();
		rm.reportBuyItem(ctx, userId, coinType, coinCount, itemId, itemCount, itemName );
	}
	
	// report get item
	public void reportGetItem(Context ctx, String itemId, String itemName, int itemCount, String recvMethod) {
		if (!m_inited) {
			Logger.error( "game", "SDK not init" );
			return;
		}
		
		// report  manager
		ReportManager rm = ReportManager.getInstance();
		rm.reportGetItem(ctx, itemId, itemName, itemCount, recvMethod );
	}
	
	// report comsume item
	public void reportComsumeItem(Context ctx, String itemId, String itemName, int itemCount, String comsumeMethod) {
		if (!m_inited) {
			Logger.error( "game", "SDK not init" );
			return;
		}
		
		// report  manager
		ReportManager rm = ReportManager.getInstance();
		rm.reportComsumeItem(ctx, itemId, itemName, itemCount, comsumeMethod );
	}
	
	// report pay success in level
	public void reportPaySuccessInLevel(Context ctx, int paySource, int payTarget, int payChannel, int payAmount) {
		if (!m_inited) {
			Logger.error( "game", "SDK not init" );
			return;
		}
		
		// report  manager
		ReportManager rm = ReportManager.getInstance();
		rm.reportPaySuccessInLevel( ctx, paySource, payTarget, payChannel, payAmount );
	}
	
	// report get coin in level
	public void reportGetCoinInLevel(Context ctx, String userId, String coinType, int coinCount, int coinBalance, int levelId) {
		if (!m_inited) {
			Logger.error( "game", "SDK not init" );
			return;
		}
		
		// report  manager
		ReportManager rm = ReportManager.getInstance();
		rm.reportGainCoinInLevel(ctx, userId, coinType, coinCount, coinBalance, levelId );
	}
	
	// report comsume coin in level
	public void reportComsumeCoinInLevel(Context ctx, String userId, String coinType, int coinCount, int coinBalance, int levelId) {
		if (!m_inited) {
			Logger.error( "game", "SDK not init" );
			return;
		}
		
		// report  manager
		ReportManager rm = ReportManager.getInstance();
		rm.reportComsumeCoinInLevel(ctx, userId, coinType, coinCount, coinBalance, levelId );
	}
	
	// report buy item in level
	public void reportBuyItemInLevel(Context ctx, String userId, String coinType, int coinCount, String itemId, int itemCount, String itemName, int levelId) {
		if (!m_inited) {
			Logger.error( "game", "SDK not init" );
			return;
		}
		
		// report  manager
		ReportManager rm = ReportManager.getInstance();
		rm.reportBuyItemInLevel(ctx, userId, coinType, coinCount, itemId, itemCount, itemName, levelId );
	}
	
	// report get item in level
	public void reportGetItemInLevel(Context ctx, String itemId, String itemName, int itemCount, String recvMethod, int levelId) {
		if (!m_inited) {
			Logger.error( "game", "SDK not init" );
			return;
		}
		
		// report  manager
		ReportManager rm = ReportManager.getInstance();
		rm.reportGetItemInLevel(ctx, itemId, itemName, itemCount, recvMethod, levelId );
	}
	
	// report comsume item in level
	public void reportComsumeItemInLevel(Context ctx, String itemId, String itemName, int itemCount, String comsumeMethod, int levelId) {
		if (!m_inited) {
			Logger.error( "game", "SDK not init" );
			return;
		}
		
		// report  manager
		ReportManager rm = ReportManager.getInstance();
		rm.reportComsumeItemInLevel(ctx, itemId, itemName, itemCount, comsumeMethod, levelId );
	}
}
