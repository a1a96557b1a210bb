/*
 * Wraps one paired device record (BeanCam) around a native P2P handle kept in devHandle. Most
 * requests go to static nvcP2PComm calls, and the replies are cached in public data objects and
 * lists. openDevice creates or updates the native device, and refreshStatus sets devStatus. Nearly
 * every call first checks isOnline, which needs a nonzero handle and devStatus 4. Settings follow
 * a req/read/set pattern: a req call asks the device, a read call copies its data into the cached
 * object or list, and a set or save call sends the edited cache back. Lists are guarded by
 * synchronizing on the list itself, liveMode bits track live media and talk, and cleaning commands
 * go out as 5-byte user-data frames.
 */
package com.zenvonia.p2pComm;

import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;

import com.zenvonia.CamCleaner.R;
import com.zenvonia.p2pComm.bean.BeanAlamRec;
import com.zenvonia.p2pComm.bean.BeanCam;
import com.zenvonia.p2pComm.bean.BeanMediaRec;
import com.zenvonia.p2pComm.tools.BitmapUtils;
import com.zenvonia.p2pComm.tools.CamDbHelper;
import com.zenvonia.p2pComm.tools.SnapshotPathHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class P2PCamDevice
{
	/**
	 * Static, so one switch covers every device; when true, getStatusText appends the online user
	 * count and the link mode text.
	 */
	public static boolean showOnlineUsers = false;

	public BeanCam camBean = null;
	private Bitmap thumbnail = null;

	/**
	 * Set once a relay request succeeds, so checkAndRequestRelay skips repeat requests; openDevice
	 * clears it, and so does refreshStatus whenever the status is not 4.
	 */
	boolean relayRequested = false;
	public boolean recording = false;
	public String recordPath;
	public BeanAlamRec alarmRec = null;
	public boolean initialized = false;
	/**
	 * Set by readDdnsCfg (only for a nonzero port), readUserItems, readEmailCfg and readFtpCfg;
	 * reloadCfg clears it and asks for those configs again.
	 */
	public boolean configPending = false;
	public boolean thumbLoaded = false;
	private boolean alarmTriggered = false;
	private int stateCode = 0;
	
	/**
	 * Shared buffer that sendCleanCmd overwrites on each call to hold the 5-byte frame.
	 */
	byte[] cleanCmdBuf = new byte[5];
	int cmdSeqA = 0;
	byte[] cmdSeqB = {1, 2};
	int signatureAIdx = 0;
	byte[] signatureB = {1, 2};
	int signatureBIdx = 0;
	byte[] signatureC = {1, 2};
	
	
	
	/**
	 * Native device handle; 0 means openDevice has not added a device yet, and most methods return
	 * early on 0.
	 */
	int devHandle = 0;
	/**
	 * Status read by refreshStatus; isOnline treats only 4 as online, and getStatusText refreshes
	 * it while it is still 0.
	 */
	public int devStatus = 0;
	/**
	 * Bit set of active media: setLiveMode rewrites only the low two bits (0x01, 0x02), setTalk
	 * sets and clears 0x04, and stopAllMedia and resetDevState zero it.
	 */
	int liveMode = 0;
	/**
	 * While true, getStatusText sends the push setting the next time it sees the device online; it
	 * starts true and is set true again whenever the status text shows the device offline or in
	 * error, so push is re-sent after each reconnect.
	 */
	boolean pushPending = true;

	
	public P2PDevMediaType mediaType = new P2PDevMediaType();
	public P2PDataAlarmConfig alarmConfig = new P2PDataAlarmConfig();
	public P2PDataWifiInfor wifiInfo = new P2PDataWifiInfor();
	public List wifiAps = new ArrayList();
	public P2PDataSDCardRecCfg sdCardRecCfg = new P2PDataSDCardRecCfg();
	public P2PDataRecPlayMediaInfor recPlayMedia = new P2PDataRecPlayMediaInfor();
	public P2PDataRecFileInfor recFileInfo = new P2PDataRecFileInfor();
	public List recFiles = new ArrayList();
	
	public P2PData433MInfor alarm433Info = new P2PData433MInfor();
	public List sensors433 = new ArrayList();
	
	public List recTasks = new ArrayList();
	
	public P2PDataIRLedConfig irLedConfig = new P2PDataIRLedConfig();
	
	public boolean managePwdValid = false;
	
	public boolean directLink = false;
	public P2PDataNTPCfg ntpCfg = new P2PDataNTPCfg();

	public P2PDataEMailCfg emailCfg = new P2PDataEMailCfg();
	public P2PDataEMailTestRes emailTestRes = new P2PDataEMailTestRes();
	
	public P2PDataFtpCfg ftpCfg = new P2PDataFtpCfg();
	public P2PDataFTPTestRes ftpTestRes = new P2PDataFTPTestRes();
	public P2PDataDDNSCfg ddnsCfg = new P2PDataDDNSCfg();

	public P2PDataUserInfor userInfo = new P2PDataUserInfor();
	public P2PUserDataBuff userDataBuff = new P2PUserDataBuff();
	
	public P2PDataSchInfor schInfo = new P2PDataSchInfor();
	public List schItems = new ArrayList();
	public P2PDataDevIPInfor devIpInfo = new P2PDataDevIPInfor();
	
	public P2PDataAlarmValue alarmValue = new P2PDataAlarmValue();
	
	public P2PDataMusicInfor musicInfo = new P2PDataMusicInfor();
	public List musicFiles = new ArrayList();
	
	P2PCamDevice(BeanCam camBean)
	{
		this.camBean = camBean;
	}
	
	/**
	 * Returns 1 at once when a relay was already granted, and also returns 1 when the link mode is
	 * not 1. Only in mode 1 does it ask for relay data, and then it returns the native result. A
	 * positive result marks the relay as requested; zero or a negative result is logged and
	 * retried on the next call.
	 */
	public int checkAndRequestRelay()
	{
		if( relayRequested ) {
			return 1;
		}
		int iRet = 1;
		
		// Locks on this device so two threads cannot both send a relay request between the mode
		// check and setting the flag; setLiveMode uses the same lock.
		synchronized(this)
		{
			int iMode = nvcP2PComm.getP2PDeviceLinkMode(devHandle);
			if( iMode == 1 )
			{
				iRet = nvcP2PComm.reqP2PDeviceRelayData(devHandle, 2 * 60);
				if( iRet  > 0 ) {
					relayRequested = true;
				}
				else {
					Log.d("P2PCam", String.format("CheckAndRequRelayConnect(%d) : Error %d", devHandle, iRet));
				}
			}
		}
		
		return iRet;
	}
	
	
	
	/**
	 * Stops local audio playback, clears liveMode and stops recording, all without needing the
	 * device online. Only then, and only when online, does it tell the device to send no media
	 * (liveMode is already 0) and to end talk.
	 */
	public void stopAllMedia() 
	{
		if( devHandle == 0 ) {
			return;
		}
		
		P2PCommSev p2PCommSev = P2PCommSev.getInstance();
		if( p2PCommSev != null ) {
			p2PCommSev.audioPlayback.stopPlay(devHandle);
		}
		liveMode = 0;
		stopRecord();
		
		if( isOnline() ) {
			nvcP2PComm.reqP2PDeviceAVMedia(devHandle, liveMode);
			nvcP2PComm.reqP2PDeviceTalk(devHandle, 0);
		}
	}
	public boolean isLiveVideo()
	{
		// Reads bit 2 of liveMode; the bit values come from setLiveMode, which sets 0x01 for video
		// and 0x02 for audio.
		return isOnline() && ((liveMode & 2) > 0);
	}

	public boolean isTalking()
	{
		return isOnline() && ((liveMode & 4) > 0);
	}
	
	public int getOnlineUserCount()
	{
		if( !isOnline() )
			return 0;
		return nvcP2PComm.getP2PDeviceOnlineUserCnt(devHandle);
	}
	
	public int getPtzSpeed()
	{
		// Falls back to speed 2 while offline, because mediaType holds values only from
		// readMediaParams.
		if( !isOnline() )
			return 2;
		return mediaType.vdFrame_PTZSpeed;
	}
	/**
	 * Needs only a handle, not online status, so a recording can still be stopped after the link
	 * drops.
	 */
	public void stopRecord()
	{
		if( devHandle == 0 )
			return;
		
		recording = false;
		nvcP2PComm.recordP2PDeviceStop(devHandle);
	}
	public boolean isRecording()
	{
		
		// Asks the native layer rather than trusting the recording field, which stopRecord and
		// startRecord set only on their own calls.
		return (devHandle != 0) && ( nvcP2PComm.getRecordStatus(devHandle) == 1);
	}
	public boolean reconnect()
	{
		if( !isOnline() )
			return false;
		return nvcP2PComm.reConnectDevice(devHandle) == 0;
	}
	
	
	public int getP2PVersion()
	{
		if( devHandle == 0 )
			return 0;
		return nvcP2PComm.getDevP2PVersion(devHandle);
	}
	
	public boolean reqAlarmConfig()
	{
		if( !isOnline() )
			return false;
		int iRet = nvcP2PComm.reqDevAlarmConfig(devHandle);
		return iRet == 0;
	}
	
	public boolean readAlarmConfig()
	{
		if( !isOnline() )
			return false;
		// The read calls pass the cached object in and keep whatever comes back, so the cache
		// holds the device's data only after the matching req call has been answered.
		alarmConfig = nvcP2PComm.readP2PDevAlarmConfigData(devHandle, alarmConfig);
		return true;
	}
	
	public boolean setAlarmConfig()
	{
		if( !isOnline() )
			return false;
		
		int iRet = nvcP2PComm.setP2PDevAlarmConfig(devHandle, alarmConfig);
		return iRet == 0;
	}
	
	public boolean readAlarmValue()
	{
		if( !isOnline() )
			return false;
		alarmValue = nvcP2PComm.readP2PDevAlarmValue(devHandle, alarmValue);
		return true;
	}
	
	public boolean req433MInfor()
	{
		if( !isOnline() )
			return false;
		int iRet = nvcP2PComm.reqP2PDev433MInfor(devHandle);
		return iRet == 0;
	}
	
	/**
	 * Re-reads the sensor header, then rebuilds sensors433 from index 0 up to RecCount. It stops
	 * at the first null item; for example, with RecCount 3 and a null at index 1 the list keeps
	 * only sensor 0. It returns true even when the list ends up short.
	 */
	public boolean read433MSensors()
	{
		if( !isOnline() )
			return false;
			
		alarm433Info = nvcP2PComm.readP2PDev433MInfor(devHandle, alarm433Info);
		
		// Clear and refill happen under the list's own lock, so remove433Sensor and other readers
		// never see a half-built list.
		synchronized(sensors433)
		{
			sensors433.clear();
			for (int i = 0; i < alarm433Info.RecCount; i++)
			{
				P2PData433MSensor sensor = new P2PData433MSensor();
				sensor = nvcP2PComm.readP2PDev433MSensor(devHandle, i, sensor);
				if( sensor == null )
					break;
				
				sensors433.add(sensor);
			}
		}
		
		return true;
	}
	
	
	public boolean startWifiScan()
	{
		if( !isOnline() )
			return false;
		
		int iRet = nvcP2PComm.startP2PDevWifiScan(devHandle);
		return iRet == 0;
	}
	
	/**
	 * Builds the AP list the same way as read433MSensors: header count first, then items by index,
	 * stopping at the first null.
	 */
	public boolean readWifiAps()
	{
		if( !isOnline() )
			return false;
		
		wifiInfo = nvcP2PComm.readP2PDevWifiInforData(devHandle, wifiInfo);
		synchronized(wifiAps)
		{
			wifiAps.clear();
			for (int i = 0; i < wifiInfo.number; i++)
			{
				P2PDataWifiApItem wifiApItem = new P2PDataWifiApItem();
				wifiApItem = nvcP2PComm.readP2PDevWifiApItem(devHandle, i, wifiApItem);
				if( wifiApItem == null )
					break;
				
				wifiAps.add(wifiApItem);
			}
		}
		
		
		return true;
	}
	
	/**
	 * Returns the first cached AP that reports itself as connected, or null when there is none or
	 * readWifiAps has not filled the list.
	 */
	public P2PDataWifiApItem GetConnectedAp()
	{
		synchronized(wifiAps) 
		{
			Iterator iterator = wifiAps.iterator();
			while(iterator.hasNext()) 
			{
				P2PDataWifiApItem wifiApItem = (P2PDataWifiApItem)iterator.next();
				if( wifiApItem.isConnectAp() )
					return wifiApItem;
			}
		}
		
		return null;
	}
	
	
	public boolean reqSdCardRecConfig()
	{
		if( !isOnline() )
			return false;
		int iRet = nvcP2PComm.reqP2PDevSDCardRecConfig(devHandle);
		return iRet == 0;
	}

	
	public boolean readSdCardRecCfg()
	{
		if( !isOnline() )
			return false;
		sdCardRecCfg = nvcP2PComm.readP2PDevSDCardRecCfg(devHandle, sdCardRecCfg);
		return true;
	}

	public boolean formatSdCard()
	{
		if( !isOnline() )
			return false;
		return nvcP2PComm.setP2PDevSDCardFormat(devHandle) == 0;
	}

	/**
	 * After the device accepts the reboot, waits 200 ms and then closes the connection. The handle
	 * stays set, so refreshStatus and openDevice can reuse it.
	 */
	public boolean rebootDev()
	{
		if( !isOnline() )
			return false;
		
		int iRet = nvcP2PComm.doDevReboot(devHandle);
		if( iRet == 0 )
		{
			sleepMs(200);
			closeConnection();
			return true;
		}
		
		return false;
	}

	public boolean reqSdCardAllFiles()
	{
		if( !isOnline() )
			return false;
		
		int iRet = nvcP2PComm.reqP2PSDCardAllFiles(devHandle);
		return iRet == 0;
	}
	
	/**
	 * Rebuilds recFiles from FileCnt items, stopping at the first null, in the same way as the
	 * other list readers.
	 */
	public boolean readRecFiles()
	{
		if( !isOnline() )
			return false;
			
		recFileInfo = nvcP2PComm.readP2PDevRecFileData(devHandle, recFileInfo);
		
		synchronized(recFiles)
		{
			recFiles.clear();
			for (int i = 0; i < recFileInfo.FileCnt; i++)
			{
				P2PDataRecFileItem recFileItem = new P2PDataRecFileItem();
				recFileItem = nvcP2PComm.readP2PDevRecFileItem(devHandle, i, recFileItem);
				if( recFileItem == null )
					break;
				
				recFiles.add(recFileItem);
			}
		}
		
		return true;
	}
	
	public boolean stopRecFilePlay()
	{
		if( !isOnline() )
		{
			return false;
		}
		
		// Sends the stop twice with 100 ms between them, and only the second call's result decides
		// the return value (true when that result is nonzero).
		nvcP2PComm.stopDevSDCardRecFilePlay(devHandle);		
		sleepMs(100);
		int iRet = nvcP2PComm.stopDevSDCardRecFilePlay(devHandle);
		
		return iRet != 0;
	}
	
	/**
	 * Returns the native code, or -1 when offline. Only when the device returns 0 is the new
	 * password written to the bean, saved to the database and pushed into the native device entry,
	 * so the next reconnect uses it.
	 */
	public int setDevPassword(String strOld, String strNew)
	{
		if( !isOnline() )
			return -1;
		String strUser = camBean.getUser();
		
		int iRet = nvcP2PComm.setDevAccessPwd(devHandle, strNew, strOld, strUser);
		if( iRet == 0 ) {
			
			isCamType4();
			camBean.setPwd(strNew);
			CamDbHelper camDbHelper = CamDbHelper.getInstance(AppContextHolder.appContext);
			camDbHelper.updateCam(camBean);
			
			isCamType4();
			nvcP2PComm.UpdateP2PDevice(devHandle, camBean.getUID(), strNew, camBean.getUser());
		}
		return iRet;
		
	}
	
	/**
	 * Drops the handle, status and live mode locally without closing the native connection; after
	 * this, isOnline is false until openDevice assigns a handle again.
	 */
	public void resetDevState()
	{
		isOnline();
		
		devHandle = 0;
		devStatus = 0;
		liveMode = 0;
	}
	
	/**
	 * Finds the first task whose parameter matches and passes it the update; message 2 also
	 * removes that task. The break right after the remove stops the iterator from advancing past a
	 * modified list, which would otherwise throw ConcurrentModificationException.
	 */
	public void dispatchRecTask(int devHandle, int msgID, String recParam, int fileSize, int fileLen)
	{
		synchronized(recTasks)
		{
			if( recTasks.size() <= 0 )
				return;
			
			Iterator iterator = recTasks.iterator();
			while(iterator.hasNext())
			{
				RecordTask recordTask = (RecordTask)iterator.next();
				if( recordTask.matches(recParam) )
				{
					recordTask.updateStatus(recParam, msgID, fileSize, fileLen);
					if( msgID == 2 ) {
						recTasks.remove(recordTask);
					}
					break;
				}
			}
		}
	}
	
	
	/**
	 * Replaces the bean and re-runs openDevice, which updates the existing native entry when a
	 * handle is already held.
	 */
	public void setCam(BeanCam camBean)
	{
		this.camBean = camBean;
		openDevice();
	}
	
	/**
	 * Stores the path in the bean even when decoding fails; the thumbnail and thumbLoaded change
	 * only when a bitmap of at most 160 by 120 is produced.
	 */
	public void loadThumbnail(String strPath)
	{
		camBean.setImagePath(strPath);
		Bitmap thumb = BitmapUtils.decodeScaled(strPath, 160, 120);
		if (thumb != null) {
			thumbnail = thumb;

			thumbLoaded = true;
		}
	}
	public boolean hasId(int id) {
		return camBean.getID() == id;
	}

	public boolean setVideoResolution(int iWidth, int iHeight)
	{
		if( !isOnline() )
			return false;
		
		Log.d("CamLiveActivity", String.format("--->SetVideoResultionS %d x %d", iWidth, iHeight));
		
		// Packs width in the upper 16 bits and height in the lower 16: 640 by 480 gives (640 <<
		// 16) | 480 = 0x028001E0.
		int iOpt = nvcP2PComm.sendP2PDeviceMediaCmd(devHandle, 4, (iWidth << 16) | iHeight);
		return iOpt == 0;
	}

	/**
	 * Writes every field into the cached alarmConfig first and then sends the whole object through
	 * setAlarmConfig. The cache keeps the new values even if the send returns nonzero.
	 */
	public boolean setAlarmParams(int iMvLevel, int iInterval, byte oPirLevel, int iVlevel, boolean bVOpen, 
			boolean bOsdTimeOn, boolean b433MAlmOpen, boolean bGasAlmOpened, boolean bSchActived )
	{
		if( !isOnline() )
			return false;
		
		this.alarmConfig.MoveDetLevel = iMvLevel;
		this.alarmConfig.AlarmInterval = iInterval;
		this.alarmConfig.AlarmSCH = 0;
		this.alarmConfig.PIRAlmLevel = oPirLevel;
		this.alarmConfig.SetVoicelevelValue(bVOpen, iVlevel);
		this.alarmConfig.setOSDISChecked(bOsdTimeOn);
		this.alarmConfig.Set433MAlmOpened(b433MAlmOpen);
		this.alarmConfig.SetGasAlmOpened(bGasAlmOpened);
		this.alarmConfig.AlarmSCH = bSchActived ? 1 : 0;
		
		return setAlarmConfig();
	}
	
	
	public boolean setVideoEncode(int iVdWidth, int iVdHeight, int iVdFps)
	{
		if( !isOnline() )
			return false;
		
		Log.d("CamLiveActivity", String.format("--->SetVideoResultion %d x %d", iVdWidth, iVdHeight));
		
		// Uses the same width and height packing as setVideoResolution, sent as the resolution
		// argument along with the frame rate.
		int iOpt = nvcP2PComm.setVideoEncodeInfor(devHandle, 0, 0, iVdFps, (iVdWidth << 16) | iVdHeight, 0);
		return iOpt == 0;
		
	}
	
	public boolean setSdRecCfg(int nRecMode, int nRecFrameW, int nRecFrameH, int nRecLong, int bRecVoice, int bRecLoop)
	{
		if( !isOnline() )
			return false;
			
		sdCardRecCfg.nRecMode = nRecMode;
		sdCardRecCfg.nRecFrameW = nRecFrameW;
		sdCardRecCfg.nRecFrameH = nRecFrameH;
		sdCardRecCfg.nRecLong = nRecLong;
		sdCardRecCfg.bRecVoice = bRecVoice;
		sdCardRecCfg.bRecLoop = bRecLoop;
		int iOpt = nvcP2PComm.setP2PDevSDCardRecCfg(devHandle, sdCardRecCfg);
		return iOpt == 0;
	}
	
	/**
	 * Sends operation 2 with the sensor's name and store index; the cached entry is removed only
	 * when the device returns 0.
	 */
	public boolean remove433Sensor(P2PData433MSensor p2P433MSensor)
	{
		if( !isOnline() )
			return false;
		
		int iOpt = nvcP2PComm.doP2PDev433MOper(devHandle, 2, p2P433MSensor.Name, p2P433MSensor.StoreIndex);
		if( iOpt != 0 )
			return false;
		
		synchronized(sensors433)
		{
			sensors433.remove(p2P433MSensor);
		}
		
		return true;
	}
	
	/**
	 * Builds the media record before stopping any SD-card playback, then adds and starts the task
	 * while holding the list lock, so dispatchRecTask cannot miss its first update; always returns
	 * true.
	 */
	public boolean startRecordTask(P2PDataRecFileItem p2PDataRecFileItem)
	{
		BeanMediaRec mediaRec = RecordTask.createMediaRec(this, p2PDataRecFileItem);

		stopRecFilePlay();
		
		RecordTask recTask;
		synchronized(recTasks)
		{
	        recTask = new RecordTask(this, mediaRec);
			recTasks.add(recTask);
			
			recTask.start();
		}
			
		return true;
	}

	/**
	 * The device must accept the item before it is added to the cached schedule list.
	 */
	public boolean addSchItem(P2PDataSchItem schItem)
	{
		if( !isOnline() )
			return false;

		int iOpt = nvcP2PComm.addP2PDevSchTimerItem(devHandle, schItem);
		if( iOpt != 0 )
			return false;
			
		synchronized(schItems)
		{
			schItems.add(schItem);
		}
		
		return true;
	}
	
	public boolean setSensorAttr(String strName, int bAlarmStart)
	{
		if( !isOnline() )
			return false;
		
		int iOpt = nvcP2PComm.doP2PDev433MOper(devHandle, 3, strName, bAlarmStart);
		return iOpt == 0;
	}
	
	public boolean connectWifi(String strName, String strPwd, int iLevel, int iEncType)
	{
		if( !isOnline() )
			return false;
		
		int iOpt = nvcP2PComm.setP2PDevWifiConnect(devHandle, strName, strPwd, iLevel, iEncType, 0);
		return iOpt == 0;
	}
	
	public boolean setPirAlarm(boolean toEnable)
	{
		if( !isOnline() )
			return false;
		
		alarmConfig.SetPIRAlarmEnabled(toEnable);
		return setAlarmConfig();
	}
	
	/**
	 * Builds the request from 0x01 (video) and 0x02 (audio), and on success replaces only those
	 * two bits in liveMode, so talk bit 0x04 survives. For example, with liveMode 0x05, asking for
	 * audio alone gives (0x05 & ~0x03) | 0x02 = 0x06. Local audio playback is then started or
	 * stopped to match. A failed request is logged and leaves liveMode unchanged.
	 */
	public boolean setLiveMode(boolean bVideo, boolean bAudio)
	{

		if (!isOnline())
			return false;
		

		synchronized(this)
		{
			int iNewLiveMode = 0;
			if (bVideo)
				iNewLiveMode |= 0x01;
			if (bAudio)
				iNewLiveMode |= 0x02;
			int iOpt = nvcP2PComm.reqP2PDeviceAVMedia(devHandle, iNewLiveMode);
			if (iOpt == 0) 
			{
				liveMode = (liveMode & (~0x03)) | iNewLiveMode;
				
				P2PCommSev p2PCommSev = P2PCommSev.getInstance();
				
				if( p2PCommSev != null )
				{
					if( bAudio )
						p2PCommSev.audioPlayback.startPlay(devHandle);
					else 
						p2PCommSev.audioPlayback.stopPlay(devHandle);
					
				}
			}
			else
			{
				Log.d("P2PCam", String.format("RequLiveData(%d) : Mode 0x%x,  Error %d", devHandle, iNewLiveMode, iOpt));
				return false;
			}
		}
		
	
		return true;
	}
	
	/**
	 * Audio is sent only while the device is online and liveMode has talk bit 4 set, which setTalk
	 * sets.
	 */
	public boolean sendTalkAudio(byte[] audioBuf, int iBufLen)
	{
		if( !isOnline() )
			return false;
		
		if( !isTalking() )
			return false;
		nvcP2PComm.sendP2PDeviceTalkAudioData(devHandle, audioBuf, iBufLen);
		
		return true;
	}
	
	public boolean readDdnsCfg()
	{
		if( !isOnline() )
			return false;
		
		ddnsCfg = nvcP2PComm.readP2PDevDDNSConfigData(devHandle, ddnsCfg);
		// A nonzero port marks the config set as pending for reloadCfg.
		if( ddnsCfg.Port != 0 )
			configPending = true;
		
		return true;
	}
		
	public boolean saveDdnsCfg()
	{
		if( !isOnline() )
			return false;
		int iOpt = nvcP2PComm.setP2PDevDDNSConfig(devHandle, ddnsCfg);
		return iOpt == 0;
	}
	
	public boolean reqUserInfo()
	{
		if( !isOnline() )
			return false;
		int iRet = nvcP2PComm.reqDevUserInfor(devHandle);
		return iRet == 0;
	}
	
	/**
	 * Grows the Users array only when the device reports more users than it can hold, and updates
	 * UserCount only in that case. Slots past the count are set to null. For example, with 4 slots
	 * and a count of 2, slots 2 and 3 become null; with a count of 6, a new 6-slot array is
	 * filled.
	 */
	public boolean readUserItems()
	{
		if( !isOnline() )
			return false;

		configPending = true;
		
		int iCount = nvcP2PComm.readP2PDevUserItemCount(devHandle);
		
		synchronized(userInfo)
		{
			if (iCount > userInfo.Users.length)
			{
				userInfo.Users = new P2PDataUserItem[iCount];
				userInfo.UserCount = iCount;
			}
			
			for (int i = 0; i < userInfo.Users.length; i++)
			{
				if( i >= iCount )
				{
					userInfo.Users[i] = null;
					continue;
				}
				
				P2PDataUserItem userItem = new P2PDataUserItem();
				userInfo.Users[i] = nvcP2PComm.readP2PDevUserItem(devHandle, i, userItem);
			}
		}
		
		return true;
	}
	
	
	/**
	 * Clears the device's user table and writes each non-null slot at its own index. It returns
	 * false at the first failed write, which skips the final save; only when all writes succeed is
	 * the table saved, and the save result is returned.
	 */
	public boolean saveUserInfo()
	{
		if( !isOnline() )
			return false;

		nvcP2PComm.resetP2PDevUserInfor(devHandle);
		
		synchronized(userInfo)
		{
			for (int i = 0; i < userInfo.Users.length; i++)
			{
				P2PDataUserItem userItem = userInfo.Users[i];
				if( userItem == null )
				{
					continue;
				}
				
				int iRet = nvcP2PComm.setP2PDevUserItem(devHandle, i, userItem);
				if( iRet != 0 )
					return false;
			}
		}
		
		
		int iRet = nvcP2PComm.saveP2PDevUserInfor(devHandle);
		
		return iRet == 0;
	}
	
	/**
	 * Treats both -2 and 1 from the native account query as having an account; every other value,
	 * and being offline, gives false.
	 */
	public boolean hasAccount()
	{
		boolean bRet = false;
		if( !isOnline() )
			return bRet;
		
		int iRet = nvcP2PComm.getP2PDevAccoInfor(devHandle);
		if( iRet == -2 ) {
			bRet = true;
		}
		else if( iRet == 1 ) {
			bRet = true;
		}
		
		return bRet;
	}
	
	
	/**
	 * Runs only while recTasks is empty, so calling openDevice again does not restart or duplicate
	 * tasks. Each database row becomes a started RecordTask, and the cursor is closed after the
	 * loop.
	 */
	void loadRecTasksFromDb() {
		synchronized (recTasks) 
		{
			if (recTasks.size() > 0)
				return;
			
			CamDbHelper camDbHelper = CamDbHelper.getInstance(AppContextHolder.appContext);
			Cursor cursor = camDbHelper.queryMediaRecs(2, getCamId(), 0);
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
			{
				BeanMediaRec mediaRec = BeanMediaRec.ReadMediaRecFromDB(cursor);
				RecordTask recTask = new RecordTask(this, mediaRec);
				recTasks.add(recTask);
				
				recTask.start();
			}
			cursor.close();
			
		}
	}

	public boolean reqSchInfo()
	{
		if( !isOnline() )
			return false;
		int iRet = nvcP2PComm.reqDevSchInfor(devHandle);
		return iRet == 0;
	}
	
	public boolean readSchItems()
	{
		if( !isOnline() )
			return false;
		
		schInfo = nvcP2PComm.readP2PDevSchInfor(devHandle, schInfo);
		
		synchronized(schItems)
		{
			schItems.clear();
			for (int i = 0; i < schInfo.SchCount; i++)
			{
				P2PDataSchItem schItem = new P2PDataSchItem();
				schItem = nvcP2PComm.readP2PDevSchItem(devHandle, i, schItem);
				if( schItem == null )
					break;
				
				schItems.add(schItem);
			}
		}
		
		return true;
	}
	
	
	/**
	 * Counts the non-timer items, resets the device table to that size, writes those items at
	 * indices 0, 1, 2 and so on while skipping timers, and then saves with the same count. For
	 * example, [timer, A, B] gives a count of 2, with A at 0 and B at 1.
	 */
	public boolean saveSchItems()
	{
		if( !isOnline() )
			return false;
		
		int iSchCount = 0;
		synchronized(schItems){
			for (P2PDataSchItem item : (List<P2PDataSchItem>) schItems) {
				if (!item.isTimerSchItem())
					iSchCount++;
			}
		}
		
		int iRet = nvcP2PComm.resetDevSchInfor(devHandle, iSchCount);
		if( iRet < 0 )
			return false;
		
		
		// The list is locked again separately from the count, so the break at iIx >= iSchCount
		// keeps writes within the size sent to resetDevSchInfor even if items were added in
		// between.
		synchronized(schItems)
		{
			int iIx = 0;
			for (P2PDataSchItem item : (List<P2PDataSchItem>) schItems) {
				if (item.isTimerSchItem())
					continue;
					
				iRet = nvcP2PComm.setDevSchItem(devHandle, iIx, item);
				if( iRet < 0 )
					return false;
				
				iIx++;
				if( iIx >= iSchCount )
					break;
			}
		}
			
		int iOpt = nvcP2PComm.saveDevSchInfor(devHandle, iSchCount);
		return iOpt == 0;
	}
	
	/**
	 * Called once per tick: each timer item's SchMask is lowered by 1 until it reaches 0, and the
	 * next tick ends the item on the device. Returns true when any timer item exists.
	 */
	public boolean tickTimerSch()
	{
		synchronized(schItems)
		{
			boolean bRet = false;
			
            int i = 0;
			while( i < schItems.size() )
			{
				P2PDataSchItem schItem = (P2PDataSchItem)schItems.get(i);
				
				// The index moves past the item before it can be removed; when endSchItem removes
				// it, i-- steps back so the next item, which has shifted into this slot, is not
				// skipped. For example, with [T0, B], T0 is removed and i goes from 1 back to 0,
				// which now holds B. Nested locking on schItems is allowed because Java monitors
				// are reentrant.
				i++;
				
				if (schItem.isTimerSchItem()) 
				{
					if (schItem.SchMask > 0)
					{
						schItem.SchMask -= 1;
					}
					else 
					{
						if( endSchItem(schItem) )
						i--;
					}
					
					
					bRet = true;
					
					Log.d("SCHITM", "Timer Item " + schItem.SchMask);
				}
			}
			
			
			return bRet;
		}
	}
	
	/**
	 * True at 8 or more timer items; hasTooManyNonTimers below is true at 22 or more other items.
	 */
	public boolean hasTooManyTimers()
	{
		synchronized(schItems){
			int iCount = 0;
			
			
            int i = 0;
			while( i < schItems.size() )
			{
				P2PDataSchItem schItem = (P2PDataSchItem)schItems.get(i);
				if( schItem.isTimerSchItem() )
				{
					iCount++;
				}
				
				i++;
			}
			
			return iCount > 7;
		}
	}
	
	public boolean hasTooManyNonTimers()
	{
		synchronized(schItems){
			int iCount = 0;
			
			
            int i = 0;
			while( i < schItems.size() )
			{
				P2PDataSchItem schItem = (P2PDataSchItem)schItems.get(i);
				if( schItem.isTimerSchItem() == false )
				{
					iCount++;
				}
				
				i++;
			}
			
			return iCount > 21;
		}
	}
	
	
	public boolean reqIpInfo()
	{
		if( !isOnline() )
			return false;
		int iRet = nvcP2PComm.reqDevIPInfor(devHandle);
		return iRet == 0;
	}
	
	public boolean readIpInfo()
	{
		if( !isOnline() )
			return false;
		
		devIpInfo = nvcP2PComm.readP2PDevIPInfor(devHandle, devIpInfo);
		return true;
	}
	
	
	public boolean saveIpInfo()
	{
		if( !isOnline() )
			return false;
		int iOpt = nvcP2PComm.setP2PDevIPInfor(devHandle, devIpInfo);
		return iOpt == 0;
	}
	
	/**
	 * The name is pushed only after initialized is set and while the bean still flags it for
	 * update; updateCamName clears that flag on success.
	 */
	public void syncCamName()
	{
		if( !isOnline() )
			return;
		
		if( initialized && camBean.isNeedUpdateCamName() )
		{
			updateCamName(camBean.getName());
		}
	}
	
	/**
	 * Unlike the other list readers, adds every value returned without a null check, so the list
	 * size always equals FileCount.
	 */
	public boolean readMusicInfo()
	{
		if( !isOnline() )
			return false;

		musicInfo = nvcP2PComm.readP2PDevMuiscInfor(devHandle, musicInfo);
		synchronized(musicFiles)
		{
			musicFiles.clear();
			for (int i = 0; i < musicInfo.FileCount; i++) {
				musicFiles.add(nvcP2PComm.readP2PDevMuiscFile(devHandle, i));
			}
		}
		
		Log.d("nvcP2PComm", String.format("readDevMusicInfor  %d", musicFiles.size()));
		
		return true;
	}
	
	public boolean isH264Vga()
	{
		return mediaType.H264VGADevice();
	}
	
	public boolean isNotH264VgaDevice()
	{
		return !isH264Vga();
	}
	
	public boolean isNotH264VgaDevice2()
	{
		return !isH264Vga();
	}
	
	public boolean isNotH264VgaDevice3()
	{
		return !isH264Vga();
	}
	
	public boolean queryWorkMode() {
		Log.i("CamCleaner", "查询工作模式");
		return sendCleanCmd(0, 0x25, 0);
	}

	public boolean queryBatteryLevel() {
		Log.i("CamCleaner", "查询电池电量");
		return sendCleanCmd(0, 0x7a, 0);
	}

	public boolean queryErrorCode() {
		Log.i("CamCleaner", "查询错误");
		return sendCleanCmd(0, 0x7b, 0);
	}
	public boolean moveLeft() {
		
		return sendCleanCmd(0, 52, 0);
	}
	public boolean readRecPlayMedia()
	{
		if( !isOnline() )
			return false;
		recPlayMedia = nvcP2PComm.readP2PDevRecPlayMediaInfor(devHandle, recPlayMedia);
		return true;
	}
	
	public int getVideoTag()
	{
		return recPlayMedia.VideoTag;
	}
	

	/**
	 * Closes the native connection but keeps devHandle, so the same handle can be reopened or
	 * updated later.
	 */
	public boolean closeConnection()
	{
		if( devHandle != 0 ) {
			int iRet = nvcP2PComm.closeDeviceConnection(devHandle);
			return iRet == 0;
		}
		return false;
	}
	
	public boolean reqIrLedConfig()
	{
		if( !isOnline() )
			return false;
		int iOpt = nvcP2PComm.reqDevIRLedConfig(devHandle);
		return iOpt == 0;
	}
	
	public boolean readIrLedConfig()
	{
		if( !isOnline() )
			return false;
		
		irLedConfig = nvcP2PComm.readP2PDevIRLedConfigData(devHandle, irLedConfig);
		return true;
	}
	
	public boolean saveIrLedConfig()
	{
		if( !isOnline() )
			return false;
		
		int iOpt = nvcP2PComm.setP2PDevIRLedConfig(devHandle, irLedConfig);
		return iOpt == 0;	
	}
	
	public boolean hasManagePwd()
	{
		if( !isOnline() )
			return false;
		
		int iOpt = nvcP2PComm.haveDevManagePwd(devHandle);
		return iOpt == 0;
	}
	

	public boolean isManagePwdValid()
	{
		return managePwdValid;
	}
	
	/**
	 * Acts only when the link mode is 2. It requests relay data, ignoring that result, then
	 * switches the link to mode 1; directLink is cleared only when the switch succeeds.
	 */
	public boolean switchToRelayLink()
	{
		if( !isOnline() )
			return false;
		boolean bRet = false;
		int iMode = nvcP2PComm.getP2PDeviceLinkMode(devHandle);
		if( iMode == 2 )
		{
			nvcP2PComm.reqP2PDeviceRelayData(devHandle, 2 * 60);
			int iOpt = nvcP2PComm.setDevP2PLinkMode(devHandle, 1);
			if( iOpt == 0 ) {
				directLink = false;
				bRet = true;
			}
		}
		
		return bRet;
	}
	
	public void clearHook()
	{
	}
	
	public int getLinkMode()
	{
		if( !isOnline() )
			return 0;
		return nvcP2PComm.getP2PDeviceLinkMode(devHandle);
	}
	
	public boolean reqNtpConfig()
	{
		if( !isOnline() )
			return false;
		int iRet = nvcP2PComm.reqDevNTPConfig(devHandle);
		return iRet == 0;
	}
	
	public boolean readNtpCfg()
	{
		if( !isOnline() )
			return false;
		
		ntpCfg = nvcP2PComm.readP2PDevNTPConfigData(devHandle, ntpCfg);
		return true;
	}
	
	
	public boolean saveNtpCfg()
	{
		if( !isOnline() )
			return false;
		
		int iOpt = nvcP2PComm.setP2PDevNTPConfig(devHandle, ntpCfg);
		boolean ret = iOpt == 0;
		// For type 4 devices, schedule items are sent twice, each followed by a 100 ms sleep,
		// which adds at least 200 ms to a successful call.
		if(ret){
            // type 4 cameras get their schedule items re-sent after the time change
            if(isCamType4()){
                saveSchItems();
                sleepMs(100);
                saveSchItems();
                sleepMs(100);
            }
        }
		return ret;
	}
	
	public boolean syncNtpTime()
	{
		if( !isOnline() )
			return false;

		int iOpt = nvcP2PComm.setDevNTPSyncTime(devHandle);
		return iOpt == 0;
	}
	
	public boolean reqEmailConfig()
	{
		if( !isOnline() )
			return false;
		int iRet = nvcP2PComm.reqDevEMailConfig(devHandle);
		return iRet == 0;
	}
	
	public boolean readEmailCfg()
	{
		if( !isOnline() )
			return false;
		configPending = true;
		
		emailCfg = nvcP2PComm.readP2PDevEMailConfigData(devHandle, emailCfg);
		return true;
	}
	
	public boolean saveEmailCfg()
	{
		if( !isOnline() )
			return false;
		
		int iOpt = nvcP2PComm.setP2PDevEMailConfig(devHandle, emailCfg);
		return iOpt == 0;
	}

	
	public boolean reqEmailTest()
	{
		if( !isOnline() )
			return false;
		
		int iOpt = nvcP2PComm.reqDevEMailTestRes(devHandle);
		return iOpt == 0;
	}
	
	public boolean readEmailTestRes()
	{
		if( !isOnline() )
			return false;
		
		emailTestRes = nvcP2PComm.readP2PDevEMailTestResData(devHandle, emailTestRes);
		return true;
	}
	
	public boolean reqFtpConfig()
	{
		if( !isOnline() )
			return false;
		int iRet = nvcP2PComm.reqDevFTPConfig(devHandle);
		return iRet == 0;
	}
	
	public boolean readFtpCfg()
	{
		if( !isOnline() )
			return false;
		configPending = true;
		
		ftpCfg = nvcP2PComm.readP2PDevFTPConfigData(devHandle, ftpCfg);
		return true;
	}
	
	public boolean saveFtpCfg()
	{
		if( !isOnline() )
			return false;
		
		int iOpt = nvcP2PComm.setP2PDevFTPConfig(devHandle, ftpCfg);
		return iOpt == 0;
	}
	
	public boolean reqFtpTest()
	{
		if( !isOnline() )
			return false;
		
		int iOpt = nvcP2PComm.reqDevFTPTestRes(devHandle);
		return iOpt == 0;
	}
	
	
	public boolean readFtpTestRes()
	{
		if( !isOnline() )
			return false;
		
		ftpTestRes = nvcP2PComm.readP2PDevFTPTestResData(devHandle, ftpTestRes);
		return true;
	}
	
	
	public boolean reqDdnsConfig()
	{
		if( !isOnline() )
			return false;
		int iRet = nvcP2PComm.reqDevDDNSConfig(devHandle);
		return iRet == 0;
	}

	
	/**
	 * Does nothing for bean ID 0 or a UID shorter than 5 characters. It resets the session flags,
	 * then either adds a new native device (handle 0) or updates the credentials and closes the
	 * existing connection. It then sets the device type and seeds the last message IDs from the
	 * newest stored alarm, using 0, 0 when there is none or its record ID is 0. It loads the saved
	 * logo as a thumbnail when the file exists and restores record tasks from the database.
	 */
	public void openDevice()
	{
		if( camBean.getID() == 0 ) 
		{
			return;
		}
		
		String strUid = camBean.getUID();
		String strPass = camBean.getPwd();
		String strUser = camBean.getUser();
		
		if( strUid.length() < 5 ) {
			return;
		}
		
		pushPending = true;
		managePwdValid = false;
		relayRequested = false;
		initialized = false;
		if( devHandle == 0 ) {
			devHandle = nvcP2PComm.AddNewP2PDevice(strUid, strPass, strUser);
		}
	
		else {
			nvcP2PComm.UpdateP2PDevice(devHandle, strUid, strPass, strUser);
			nvcP2PComm.closeDeviceConnection(devHandle);
		}
		
		nvcP2PComm.setP2PDeviceType(devHandle, this.camBean.getCamType()); 
		
		CamDbHelper camDbHelper = CamDbHelper.getInstance(AppContextHolder.appContext);
		BeanAlamRec lastAlarm = camDbHelper.getLastAlarmRec(camBean.getID());
		int iNewMsgID = 0;
		int iNoticeID = 0;
		if( lastAlarm != null )
		{
			iNewMsgID = lastAlarm.getRECID();
			iNoticeID = lastAlarm.getSevID();
		}
			

		if( iNewMsgID == 0 ) {
			nvcP2PComm.setP2PDevLastMsgID(devHandle, 0, 0);
		}
		else {
			nvcP2PComm.setP2PDevLastMsgID(devHandle, iNewMsgID, iNoticeID);
		}
		
		SnapshotPathHelper snapshotPathHelper = new SnapshotPathHelper(AppContextHolder.appContext);
		String strSnapPath = snapshotPathHelper.getLogoPath(strUid);
		if( snapshotPathHelper.fileExists(strSnapPath) ) {
			loadThumbnail(strSnapPath);
		}
		
		loadRecTasksFromDb();
		
	}
	
	public boolean matchesHandle(int iHandle)
	{
		// Handle 0 never matches, so a device with no native entry is never picked for a callback.
		return ( iHandle != 0 ) && ( devHandle == iHandle );
	}
	
	public boolean sendPtzCmd(int ptzCmd, int ioCnt)
	{
		if( !isOnline() )
			return false;
		
		Log.d("P2PCam", String.format("PTZCMD Cmd %d, Tmv %d", ptzCmd, ioCnt));
		
		// Puts ioCnt in the upper 16 bits and ptzCmd in the lower 16, with masks keeping each half
		// separate; command 15 with 3 gives 0x0003000F.
		int iOpt = nvcP2PComm.sendP2PDeviceMediaCmd(devHandle, 9, (( ioCnt << 16) & 0xffff0000) | (0x0000ffff & ptzCmd) );
		return iOpt == 0;
	}
	
	// frame sent to the device: 0xff, operation, cmd, data, 0xff
	public boolean sendCleanCmd(int operation, int cmd, int data)
	{
		// Each value is cast to byte, which keeps only its low 8 bits. setReservedHour(9) sends ff
		// 08 09 00 ff. There is no isOnline check, so the native call decides what happens when
		// the device is offline.
		cleanCmdBuf[0] = (byte)0xff;
		cleanCmdBuf[1] = (byte) operation;
		cleanCmdBuf[2] = (byte) cmd;
		Log.i("P2PCam", "clean_cmd[2]:"+cleanCmdBuf[2]);
		cleanCmdBuf[3] = (byte) data;
		cleanCmdBuf[4] = (byte)0xff;
		int iOpt = nvcP2PComm.sendP2PDeviceUserData(devHandle, cleanCmdBuf, cleanCmdBuf.length, 0);
		return iOpt == 0;
	}
	

	public boolean delSchItem(P2PDataSchItem schItem)
	{
		if( !isOnline() )
			return false;

		int iOpt = nvcP2PComm.delP2PDevSchTimerItem(devHandle, schItem);
		if( iOpt != 0 )
			return false;
		
		synchronized(schItems){	
			schItems.remove(schItem);
		}
		
		return true;
	}
	
	public boolean matchesUid(String strUid)
	{
		String strDevUid = camBean.getUID();
		// Case-insensitive comparison, so UIDs differing only in letter case match.
		return ( strDevUid.compareToIgnoreCase(strUid) == 0 );
	}
	

	public boolean setTalk(boolean start)
	{
		if( !isOnline() ) 
		{
			return false;
		}
		
		// Only the first talk request's result counts. A stop is sent three times in all, with a
		// 100 ms pause before the last one.
		int iNewTalk = (start) ? 1 : 0;
		
		int iRet = nvcP2PComm.reqP2PDeviceTalk(devHandle, iNewTalk);
		if( !start ) 
		{
			nvcP2PComm.reqP2PDeviceTalk(devHandle, iNewTalk);
			try {
				Thread.sleep(100);
			}
			catch (Exception e) {	
			}
			nvcP2PComm.reqP2PDeviceTalk(devHandle, iNewTalk);
		}
		
		if( iRet != 0 )
			return false;

		
		// After resetting the last error, polls up to 3 * 1000 / 50 = 60 times, 50 ms apart, for
		// bit 4 in the device's live mode, and gives up with false as soon as an error appears.
		// After a timeout with no error, the code still sets bit 4 and starts talk audio.
		if( start )
		{
			nvcP2PComm.resetP2PDeviceLastError(devHandle);
			
			// wait up to 3 seconds for the device to report talk mode
			int  iWait = 3 * 1000 / 50;
			int iCurrLiveMode = 0;
			while( iWait > 0 )
			{
				iCurrLiveMode = nvcP2PComm.getP2PDeviceCurrLiveMode(devHandle);
				if( ( iCurrLiveMode & 4) > 0 )
				{
					liveMode = iCurrLiveMode;
					break;
				}
				
				if( nvcP2PComm.getP2PDeviceLastError(devHandle) == 0 ) {
					try {
						Thread.sleep(50);
					}
					catch (Exception e) {
					}
				}
				else {
					return false;
				}
						
				iWait--;
			}
			
			liveMode |= 4;		
			
			P2PCommSev p2PCommSrv = P2PCommSev.getInstance();
			p2PCommSrv.talkAudio.start();
			
			return true;
		}
		else {
			// Stopping clears only talk bit 4, so video and audio bits stay as setLiveMode left
			// them.
			liveMode = liveMode & (~4);		
		}
		
		return true;
	}
	
	public boolean moveRight() {
		
		return sendCleanCmd(0, 49, 0);
	}
	public boolean moveForward() {
		
		return sendCleanCmd(0, 50, 0);
	}
	public boolean moveBack() {
		
		return sendCleanCmd(0, 51, 0);
	}
	public boolean stopMove() {
		
		return sendCleanCmd(0, 64, 0);
	}
	public boolean toggleAutoClean() {
		
		return sendCleanCmd(0, 32, 0);
	}
	public boolean toggleCharging() {
		
		return sendCleanCmd(0, 36, 0);
	}
	
	public boolean queryReservedWeekday()
	{
		Log.i("CamCleaner", "查询预约星期");
		return sendCleanCmd(0, 0x26, 0);
	}
	
	public boolean queryReservedHour()
	{
		Log.i("CamCleaner", "查询预约小时");
		return sendCleanCmd(0, 0x28, 0);
	}

	public boolean queryReservedMinute()
	{
		Log.i("CamCleaner", "查询预约分钟");
		return sendCleanCmd(0, 0x27, 0);
	}
	
	public boolean queryForceClean() {
		Log.i("P2PCam", "查询是否强力清扫");
		return sendCleanCmd(0, 0x29, 0);
	}
	
	public boolean readUserDataBuf()
	{
		if( !isOnline() )
			return false;
		
		userDataBuff = nvcP2PComm.readP2PDevUserData(devHandle, userDataBuff);
		// Logs the first two bytes when there are at least two, the first one when there is one.
		if( userDataBuff.datBuff.length > 1 )
			Log.i("CamCleaner", String.format("ReadUserDataBufLast len: %d Dat: %02x Dat: %02x", userDataBuff.datBuff.length, userDataBuff.datBuff[0],userDataBuff.datBuff[1]));
		else if( userDataBuff.datBuff.length == 1 )
			Log.i("CamCleaner", String.format("ReadUserDataBufLast len: %d Dat: %02x", userDataBuff.datBuff.length, userDataBuff.datBuff[0]));
		
		return true;
	}
	
	public void reloadThumbnail() {		
		String strSnapPath = camBean.getImagePath();
		// Paths of one character or less are skipped, so an empty image path never reaches the
		// decoder.
		if( strSnapPath.length() > 1 ) {
			loadThumbnail(strSnapPath);
		}
	}
	
	public void markAlarm(int iAlmID)
	{
		alarmTriggered = true; 
	}

	
	public boolean setIrLedControl(int iAutoIRLed, int oExt)
	{
		if( !isOnline() )
			return false;
		
		int iOpt = nvcP2PComm.setDevIRLedControl(devHandle, 2, iAutoIRLed, oExt );
		if( iOpt == 0 )
		{
			// Stores the low 24 bits of oExt only when auto mode is on, and 0 otherwise; for
			// example, 0x12345678 becomes 0x345678.
			irLedConfig.LED_EXTCNT = (iAutoIRLed > 0 ) ? (oExt & 0x00ffffff) : 0;
			return true;
		}
		
		return false;
	}
	
	/**
	 * Removes the item from the cached list only, without telling the device, yet still requires
	 * the device to be online.
	 */
	public boolean removeSchItemLocal(P2PDataSchItem schItem)
	{
		if( !isOnline() )
			return false;
			
		synchronized(schItems)
		{
			schItems.remove(schItem);
		}
		
		return true;
	}
	
	public boolean startRecord(String strRecordPath)
	{
		if( !isOnline() )
			return false;

		// Returns the recording flag, which is set along with recordPath only when the native
		// start returns 0.
		int iOpt = nvcP2PComm.recordP2PDeviceStart(devHandle, strRecordPath);
		if( iOpt== 0 ) {
			recording = true;
			recordPath = strRecordPath;
		}
		
		return recording;
	}
	
	public boolean setPushMsg(boolean toEnable)
	{
		if( !isOnline() )
			return false;
		int iEnablePush = toEnable ? 1 : 0;
		int iOpt = nvcP2PComm.setupP2PDevicePushMsg(devHandle, iEnablePush);
		return iOpt == 0;
	}
	
	public Bitmap getThumbnail() {
		return thumbnail;
	}
	
	public boolean setPlayFps(int iFps)
	{
		if( !isOnline() )
			return false;
		
		int iOpt = nvcP2PComm.setP2PDevicePlayFps(devHandle, iFps);
		return iOpt == 0;
	}
	
	
	/**
	 * Ends a timer item on the device and removes it locally only on success. tickTimerSch relies
	 * on that true result to step its index back.
	 */
	public boolean endSchItem(P2PDataSchItem schItem)
	{
		if( !isOnline() )
			return false;

		int iOpt = nvcP2PComm.endP2PDevSchTimerItem(devHandle, schItem);
		if( iOpt != 0 )
			return false;
		
		synchronized(schItems){	
			schItems.remove(schItem);
		}
		
		return true;
	}
	
	public boolean removeSensor(String strName)
	{
		if( !isOnline() )
			return false;
		
		// Sends operation 1 with index -1, unlike remove433Sensor, which sends operation 2 with
		// the store index.
		int iOpt = nvcP2PComm.doP2PDev433MOper(devHandle, 1, strName, -1);
		return iOpt == 0;
	}
	
	
	public BeanCam getCam() {
		return camBean;
	}
	
	public boolean setContrast(int iContrast) {
		if (!isOnline())
			return false;

		// Values outside 0 to 100 are rejected before anything is sent; setBrightness applies the
		// same range.
		if (iContrast < 0 || iContrast > 100)
			return false;
		
		int iOpt = nvcP2PComm.sendP2PDeviceMediaCmd(devHandle, 7, iContrast);
		return iOpt == 0;
	}
	
	
	public boolean deleteRecFile(String strNamePath)
	{
		if( !isOnline() )
			return false;
		// The cached entry is removed only after the device deletes the file, and only the first
		// entry whose NamePath matches exactly is removed.
		int iOpt = nvcP2PComm.delDevSDCardFile(devHandle, strNamePath);
		if( iOpt != 0 )
			return false;
		
		synchronized(recFiles)
		{
			int i = 0;
			while( i < recFiles.size() )
			{
				P2PDataRecFileItem recFileItem = (P2PDataRecFileItem)recFiles.get(i);
				if( recFileItem.NamePath.compareTo(strNamePath) == 0 )
				{
					recFiles.remove(recFileItem);
					break;
				}
				i++;
			}
		}
		
		return true;
	}
	
	
	public boolean isCamType2()
	{
		return camBean.getCamType() == 2;
	}
	
	public boolean setBrightness(int iValue) {
		if (!isOnline())
			return false;

		if (iValue < 0 || iValue > 100)
			return false;

		
		int iOpt = nvcP2PComm.sendP2PDeviceMediaCmd(devHandle, 6, iValue);
		return iOpt == 0;
	}

	
	
	public boolean playRecFile(String strNamePath)
	{
		if( !isOnline() )
			return false;
		int iOpt = nvcP2PComm.playDevSDCardRecFile(devHandle, strNamePath, 0);
		return iOpt != 0;
	}

	public boolean isCamType4()
	{
		return camBean.getCamType() == 4;
	}
	
	public boolean setPtzSpeed(int speed) {
		if (!isOnline())
			return false;

		if (sendPtzCmd(15, speed)) {
			mediaType.vdFrame_PTZSpeed = speed;

			
			return true;
		} else {
			return false;
		}
	}
	
	
	public boolean validManagePwd(String strPwd)
	{
		boolean bRet = false;
		if( !isOnline() )
			return bRet;
		int iOpt = nvcP2PComm.validDevManagePwd(devHandle, strPwd);
		if( iOpt == 0 ) {
			managePwdValid = true;
			bRet = true;
		}
		
		return bRet;
	}

	
	public P2PDataRecFileItem getRecFile(int iIx)
	{
		synchronized(recFiles)
		{
			// Returns null for out-of-range indexes, including any index while the list is empty.
			if( iIx < 0 || iIx >= recFiles.size() )
				return null;

			return (P2PDataRecFileItem)recFiles.get(iIx);
		}
	}
	
	/**
	 * Stops and removes only the first task whose parameter matches; findRecTask below uses the
	 * same match and returns it without stopping it.
	 */
	public void stopRecTask(String strParam)
	{
		synchronized(recTasks)
		{
			if( recTasks.size() == 0 )
				return;
			
            int i = 0;
			while( i < recTasks.size() )
			{
				RecordTask recordTask = (RecordTask)recTasks.get(i);
				if( recordTask.matches(strParam) )
				{
					recordTask.stop();
					recTasks.remove(recordTask);
					break;
				}
				
				i++;
			}
		}
	}
	public boolean isCamType0()
	{
		return camBean.getCamType() == 0;
	}
	
	public RecordTask findRecTask(String strParam)
	{
		synchronized(recTasks)
		{
			if( recTasks.size() == 0 )
				return null;
			
			
            int i = 0;
			while( i < recTasks.size() )
			{
				RecordTask recordTask = (RecordTask)recTasks.get(i);
				if( recordTask.matches(strParam) )
				{
					return recordTask;
				}
				
				i++;
			}
		}
		return null;
	}
	
	
	public boolean isCamType5()
	{
		return camBean.getCamType() == 5;
	}
	
	public boolean seekRecFile(int iOffset)
	{
		if( !isOnline() )
			return false;
		
		int iOpt = nvcP2PComm.playDevSDCardRecFileGoto(devHandle, iOffset);
		return iOpt != 0;
	}
	
	public String getCamName()
	{
		return camBean.getName();
	}
	
	public boolean setIrLedOn(int iIrLedOn)
	{
		if( !isOnline() )
			return false;
		
		int iOpt = nvcP2PComm.setDevIRLedOn(devHandle, iIrLedOn);
		if( iOpt != 0 )
			return false;
		
		irLedConfig.IRLED_Opened = iIrLedOn;
		
		return true;
	}
	
	public boolean saveSnapshot(String strFile)
	{
		if( devHandle == 0 )
			return false;
		
		int iOpt = nvcP2PComm.saveP2PDevSnapshot(devHandle, strFile, 1);
		return iOpt == 0;
	}
	
	public int getCamId()
	{
		return camBean.getID();
	}
	
	public boolean setLightOn(int iControl)
	{
		if( !isOnline() )
			return false;
		
		// Sends control type 1 with the same value in both arguments; setIrLedControl uses type 2
		// and setIrLedMode uses 0x10.
		int iOpt = nvcP2PComm.setDevIRLedControl(devHandle, 1, iControl, iControl );
		return iOpt == 0;
	}
	
	/**
	 * Works only after initialized is set. When the device reports an account, the name goes into
	 * devIpInfo with UpdateIP 0 and is saved to the device, and a failed save returns false before
	 * the bean flag is cleared. The flag is then cleared and the bean saved to the database.
	 */
	public boolean updateCamName(String strName)
	{
		if( !isOnline() )
			return false;
		
		if( initialized ) {
			if( hasAccount() )
			{
				devIpInfo.CamName = strName;
				devIpInfo.UpdateIP = 0;
				if( !saveIpInfo() )
					return false;
				
			}
			
			if( camBean.isNeedUpdateCamName() )
			{
				camBean.setNeedUpdateCamName(false);
				CamDbHelper camDbHelper = CamDbHelper.getInstance(AppContextHolder.appContext);
				camDbHelper.updateCam(camBean);
			}
			
			return true;
		}
		
		return false;
	}
	
	public int getDevHandle()
	{
		return devHandle;
	}
	
	public boolean setIrLedMode(int iMode)
	{
		if( !isOnline() )
			return false;
		int iOpt = nvcP2PComm.setDevIRLedControl(devHandle, 0x10, iMode, 0 );
		return iOpt == 0;
	}
	
	public String getUid()
	{
		return camBean.getUID();
	}
	
	
	/**
	 * Interruption is caught and printed, so the sleep may end early and the caller continues
	 * either way.
	 */
	void sleepMs(int iMs)
	{
		 try{  
			 Thread.sleep(iMs);  
	        }catch (InterruptedException e){  
	            e.printStackTrace();  
	        }
	}
	
	public int getCamType() {
		return camBean.getCamType();
	}


	
	public boolean setReservedMinute(int value)
	{
		
		return sendCleanCmd(7, value, 0);
	}

	
	
	/**
	 * Online means status 4 and a nonzero handle; almost every device command checks this first.
	 */
	public boolean isOnline()
	{
		return (devStatus == 4) && ( devHandle != 0 );
	}
	
	public boolean setReservedHour(int value)
	{
		return sendCleanCmd(8, value, 0);
	}

	
	/**
	 * Refreshes the status first, then returns true only when the device is neither idle (0) nor
	 * online (4) and its last error equals 4.
	 */
	public boolean checkError()
	{
		refreshStatus();
		
		int iLastError = nvcP2PComm.getP2PDeviceLastError(devHandle);
		if( devStatus != 0 && devStatus != 4 && iLastError != 0  ) {
			if( iLastError == 4 )
				return true;
		}
		
		return false;
	}
	
	
	public boolean setReservedWeekday(int value)
	{
		return sendCleanCmd(6, value, 0);
	}

	
	public void readMediaParams()
	{
		if( !isOnline() )
			return;

		// A null result from the native read leaves the previous mediaType in place.
		P2PDevMediaType mediaType = nvcP2PComm.readP2PDeviceMediaParams(devHandle, this.mediaType);
		if( mediaType != null )
		{
			this.mediaType = mediaType;
			Log.d("P2PCam", String.format("DeviceMediaType(%d) : vdWidth %d,  vdHeight %d", devHandle, this.mediaType.vdFrame_Width, this.mediaType.vdFrame_Height));
		}
	}

	
	public boolean setForceClean(int value)
	{
		return sendCleanCmd(5, value, 0);
	}

	public void refreshStatus()
	{

		// Skipped for handle 0 or bean ID 0. Any status other than 4 clears managePwdValid and
		// relayRequested, so both must be set again after the device comes back online.
		if( devHandle != 0 && camBean.getID() != 0 )
		{
			devStatus = nvcP2PComm.getP2PDeviceStatus(devHandle);			
			if( devStatus != 4 ) {
				managePwdValid = false;
				relayRequested = false;
			}
		}
	}
	public String getLastErrorText()
	{
		return (devHandle == 0 ) ? "" : StatusText.getErrorText(nvcP2PComm.getP2PDeviceLastError(devHandle));
	}
	
	public int getLastError()
	{
		return (devHandle == 0 ) ? 0 : nvcP2PComm.getP2PDeviceLastError(devHandle);
	}
	
	/**
	 * Returns an empty string without a handle or bean ID, and refreshes the status while it is 0.
	 * An error text is chosen when the status is neither 0 nor 4 and an error is set; otherwise
	 * the status text is used. While online, it sends the push setting once per online period,
	 * appends the user count and link mode when showOnlineUsers is set, appends an alarm label for
	 * type 2 devices, and syncs the camera name.
	 */
	public String getStatusText() {
		if( devHandle == 0 || camBean.getID() == 0 )
			return "";
		
		int iLastError = nvcP2PComm.getP2PDeviceLastError(devHandle);
		String strText;
		
		if( devStatus == 0 )
			refreshStatus();
		

		if( devStatus != 0 && devStatus != 4 && iLastError != 0  ) {
			strText = StatusText.getErrorText(iLastError);
			pushPending = true;
		}
		else {
			strText = StatusText.getStatusText(devStatus);
			
			if( devStatus == 4 ) {
				if(pushPending){
					setPushMsg(camBean.isDeviceEnablePush());
					pushPending = false;
				}
				
				if( showOnlineUsers ) {
					Resources res;
					// Fallback label used when there is no app context to load the string resource
					// from.
					String usersLabel="User";
					
					if( AppContextHolder.appContext != null ) 
					{
						res = AppContextHolder.appContext.getResources();
						usersLabel = res.getString(R.string.str_OLUsers);
					}
					
					strText += "," + getOnlineUserCount() + " " + usersLabel;
					
					int iMode = nvcP2PComm.getP2PDeviceLinkMode(devHandle);
					strText += "(" + StatusText.getLinkModeText(iMode) + ")";
				}
				
				
				if( isCamType2() && isAlarmTriggered() ) {
					strText += ", " + AppContextHolder.appContext.getResources().getString(R.string.str_Alarm);
				}
				
				syncCamName();
			}
			else {
				pushPending = true;
			}
		}

		return strText;
	}
	
	public boolean isAlarmTriggered() {
		return alarmTriggered;
	}

	/**
	 * Clears the local flag even when offline; the device reset is sent only while online.
	 * clearAlarmAll sends 0xff instead of 0 as the last argument.
	 */
	public void clearAlarm() {
		alarmTriggered = false;
		if( isOnline() )
			nvcP2PComm.resetP2PDevAlarm(devHandle, 0, 0);
	}

	public void clearAlarmAll() {
		alarmTriggered = false;
		if( isOnline() )
			nvcP2PComm.resetP2PDevAlarm(devHandle, 0, 0xff);
	}


	public boolean isPirEnabled() {
		return alarmConfig.isPIRAlarmEnabled();
	}

	public boolean hasLiveMode()
	{
		return (liveMode != 0);
	}

	public void prepareMedia()
	{
		readMediaParams();
	}

	public void startMediaQueue()
	{
		checkAndRequestRelay();
	}

	/**
	 * Asks again for the configs whose reads set configPending.
	 */
	public void reloadCfg()
	{
		// The flag is cleared before the requests go out, and their results are ignored, so a
		// failed request is not retried here.
		configPending = false;
		reqDdnsConfig();
		reqEmailConfig();
		reqFtpConfig();
		reqUserInfo();
	}

	public boolean isPlug()
	{
		return isCamType5();
	}

	public boolean isLight()
	{
		return getCamType() == 3;
	}

	/**
	 * Any device that is neither a plug (type 5) nor a light (type 3) counts as a video camera.
	 */
	public boolean isVideoCam()
	{
		return !isPlug() && !isLight();
	}

	public boolean isSwitchOn()
	{
		return irLedConfig.isRelayON();
	}

	public boolean setSwitch(boolean bOn)
	{
		// The relay field is changed in the cache first, because saveIrLedConfig sends the whole
		// cached config.
		irLedConfig.RELAY_ON = bOn ? 1 : 0;
		return saveIrLedConfig();
	}

	public boolean toggleLight()
	{
		// Turns a light marked 0 on, and any nonzero value off; the cache is updated only after
		// the device accepts the change.
		int iOn = (irLedConfig.LIGHT_Opened == 0) ? 1 : 0;
		if( !setLightOn(iOn) )
			return false;
		irLedConfig.LIGHT_Opened = iOn;
		return true;
	}

	/**
	 * Starts live video for the live screen and keeps the current audio state.
	 */
	public boolean initLiveView()
	{
		return setLiveMode(true, isLiveVideo());
	}

	public boolean isPushSupported()
	{
		// Push is treated as supported from P2P version 2 up, and getP2PVersion returns 0 when
		// there is no handle.
		return getP2PVersion() >= 2;
	}

	public boolean isPtzSupported()
	{
		// PTZ counts as supported once readMediaParams has reported a positive PTZ speed.
		return mediaType.vdFrame_PTZSpeed > 0;
	}

	/**
	 * Devices without video have no motion, voice, PTZ, message or OSD settings.
	 */
	public boolean isSimpleAlarmDevice()
	{
		return !isVideoCam();
	}
}
