package com.zenvonia.p2pComm;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

/**
 * Stand-in for the camera maker's native P2P library, which can't be had: plain Java simulating,
 * per handle, a camera on a robot cleaner. It keeps each device's settings and lists, streams
 * JPEG frames and PCM audio, answers the cleaner's user-data frames and calls back P2PCommSev as
 * the library would. No network is used.
 * Settings (Java system properties, read when used):
 * nvc.stub.password - a camera's initial access password, per UID (default "888888");
 * nvc.stub.devices - comma-separated extra UIDs that LAN search finds;
 * nvc.stub.alarmMs - while online with MoveDetLevel > 0, a motion alarm every that many ms
 * (default 0 = never).
 */
public class nvcP2PComm
{
	public static int m_nDecodeMode = 0;

	static final int STATUS_ONLINE = 4, STATUS_FAILED = 5, ERR_PASSWORD = 4;
	static final int MSG_CONFIG = 1, MSG_MEDIA = 4, MSG_EMAIL_TEST = 5;
	static final int ALARM_MOTION = 1;
	static final int[] BATTERY = {0x6a, 0x6b, 0x6c, 0x7f};
	/** The four remotes in range of the simulated 433 MHz receiver; learning presses them in turn. */
	static final int REMOTES = 4;
	static final int TICK_MS = 100, LEARN_MS = 500;

	static final Map<Integer, Dev> devs = new ConcurrentHashMap<Integer, Dev>();
	static final Map<String, String> passwords = new ConcurrentHashMap<String, String>();
	static int nextHandle = 1;
	static String smartSsid, smartPwd, smartExtra;
	static int smartEnc;
	static boolean smartRunning;

	/** One daemon thread runs every callback and timer; it ends when idle. */
	static final ScheduledThreadPoolExecutor timer = new ScheduledThreadPoolExecutor(1, r -> {
		Thread t = new Thread(r, "nvcP2PComm");
		t.setDaemon(true);
		return t;
	});
	/** 100 ms of a 400 Hz tone, 8 kHz mono 16-bit little-endian. */
	static final byte[] pcm = new byte[1600];

	static {
		timer.setKeepAliveTime(1, TimeUnit.SECONDS);
		timer.allowCoreThreadTimeOut(true);
		timer.setRemoveOnCancelPolicy(true);
		for (int i = 0; i < pcm.length / 2; i++) {
			short s = (short) (8000 * Math.sin(2 * Math.PI * 400 * i / 8000));
			pcm[2 * i] = (byte) s;
			pcm[2 * i + 1] = (byte) (s >> 8);
		}
	}

	static class Dev
	{
		final int handle;
		String uid, pwd, user;
		int status, lastError, link = 2, type, decodeMode, liveMode, encodeFps, playFps, ptzCmd;
		int ledMode, relaySecs, push, talkBytes, lastMsgId, lastSevId, alarmReset, move, work = 0xc0;
		int battery = 0x6c, cleanError, strength = 0xf0, next433, presses, learn, nextSch, playPos;
		int[] reserved = new int[3];
		boolean talk;
		long ntpSync;
		String ssid, wifiPwd;
		int wifiEncType;
		byte[] jpeg;
		int jpegW, jpegH;
		FileOutputStream record;
		P2PDataRecFileItem playing;
		ScheduledFuture<?> media, alarm, play;
		final ArrayDeque<byte[]> replies = new ArrayDeque<byte[]>();
		final P2PDevMediaType mediaType = new P2PDevMediaType();
		final P2PDataAlarmConfig alarmCfg = new P2PDataAlarmConfig();
		final P2PDataAlarmValue alarmValue = new P2PDataAlarmValue();
		final P2PDataSDCardRecCfg sdRecCfg = new P2PDataSDCardRecCfg();
		final P2PDataIRLedConfig irLed = new P2PDataIRLedConfig();
		final P2PDataNTPCfg ntpCfg = new P2PDataNTPCfg();
		final P2PDataEMailCfg emailCfg = new P2PDataEMailCfg();
		final P2PDataEMailTestRes emailTest = new P2PDataEMailTestRes();
		final P2PDataFtpCfg ftpCfg = new P2PDataFtpCfg();
		final P2PDataFTPTestRes ftpTest = new P2PDataFTPTestRes();
		final P2PDataDDNSCfg ddnsCfg = new P2PDataDDNSCfg();
		final P2PDataDevIPInfor ipInfo = new P2PDataDevIPInfor();
		final List<P2PData433MSensor> sensors = new ArrayList<P2PData433MSensor>();
		final List<P2PDataWifiApItem> aps = new ArrayList<P2PDataWifiApItem>();
		final List<P2PDataRecFileItem> files = new ArrayList<P2PDataRecFileItem>();
		final List<P2PDataUserItem> users = new ArrayList<P2PDataUserItem>();
		final Map<Integer, P2PDataUserItem> newUsers = new TreeMap<Integer, P2PDataUserItem>();
		final List<P2PDataSchItem> schItems = new ArrayList<P2PDataSchItem>();
		P2PDataSchItem[] newSch;
		final List<String> music = new ArrayList<String>();

		Dev(int handle, String uid, String pwd, String user)
		{
			this.handle = handle;
			this.uid = uid;
			this.pwd = pwd;
			this.user = user;
			mediaType.vdFrame_Width = 640;
			mediaType.vdFrame_Height = 480;
			mediaType.vdFrame_Brightness = 50;
			mediaType.vdFrame_Contrast = 50;
			mediaType.vdFrame_PTZSpeed = 2;
			alarmCfg.Capability = 0x1f;
			ddnsCfg.DDNSStatus = 1;
			ddnsCfg.Port = 80;
			for (int i = 1; i <= 3; i++) {
				P2PDataWifiApItem ap = new P2PDataWifiApItem();
				ap.SSID = "WLAN-" + i;
				ap.Level = 100 - 25 * i;
				ap.EncType = 4;
				aps.add(ap);
				P2PDataRecFileItem file = new P2PDataRecFileItem();
				file.NamePath = String.format("/sd/rec/%tY%<tm%<td_%<tH%<tM%<tS.asf", System.currentTimeMillis() - i * 3600000L);
				file.FileSize = i * 1024 * 1024;
				file.FileLen = i * 60;
				files.add(file);
				music.add("music" + i + ".mp3");
			}
			ssid = aps.get(0).SSID;
			P2PDataUserItem admin = new P2PDataUserItem();
			admin.UserName = user;
			admin.UserPwd = pwd;
			users.add(admin);
		}
	}

	static Dev dev(int h)
	{
		return devs.get(h);
	}

	static Dev on(int h)
	{
		Dev d = devs.get(h);
		return (d != null && d.status == STATUS_ONLINE) ? d : null;
	}

	/** Copies the public fields of src into dst. */
	static <T> T copy(Object src, T dst)
	{
		try {
			for (Field f : src.getClass().getFields())
				f.set(dst, f.get(src));
		}
		catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return dst;
	}

	static <T> T read(int h, Function<Dev, Object> stored, T dst)
	{
		Dev d = dev(h);
		if( d != null ) {
			synchronized (d) {
				copy(stored.apply(d), dst);
			}
		}
		return dst;
	}

	static int store(int h, Object src, Function<Dev, Object> stored)
	{
		Dev d = on(h);
		if( d == null )
			return -1;
		synchronized (d) {
			copy(src, stored.apply(d));
		}
		return 0;
	}

	static int ready(int h, int msgType)
	{
		if( on(h) == null )
			return -1;
		P2PCommSev.onDataChanged(h, msgType);
		return 0;
	}

	static void cancel(ScheduledFuture<?> f)
	{
		if( f != null )
			f.cancel(false);
	}

	static String password(String uid)
	{
		return passwords.computeIfAbsent(uid.toUpperCase(), k -> System.getProperty("nvc.stub.password", "888888"));
	}

	/** (Re)connects with the current credentials; the status is known at once, told later. */
	static void connect(Dev d)
	{
		synchronized (d) {
			stopAll(d);
			boolean ok = d.pwd != null && d.pwd.equals(password(d.uid));
			d.status = ok ? STATUS_ONLINE : STATUS_FAILED;
			d.lastError = ok ? 0 : ERR_PASSWORD;
			long ms = Long.getLong("nvc.stub.alarmMs", 0);
			if( ok && ms > 0 )
				d.alarm = timer.scheduleAtFixedRate(() -> raiseAlarm(d), ms, ms, TimeUnit.MILLISECONDS);
			int status = d.status;
			timer.schedule(() -> P2PCommSev.onDeviceStatus(d.handle, status), TICK_MS, TimeUnit.MILLISECONDS);
		}
	}

	static void stopAll(Dev d)
	{
		if( d.liveMode != 0 )
			timer.execute(() -> P2PCommSev.onLinkLost(d.handle));
		d.liveMode = 0;
		d.talk = false;
		cancel(d.media);
		cancel(d.alarm);
		stopPlay(d);
		stopRecord(d);
	}

	static void raiseAlarm(Dev d)
	{
		int recId, sevId;
		synchronized (d) {
			if( d.status != STATUS_ONLINE || d.alarmCfg.MoveDetLevel <= 0 )
				return;
			recId = ++d.lastMsgId;
			sevId = ++d.lastSevId;
		}
		P2PCommSev.onAlarm(d.handle, ALARM_MOTION, recId, sevId);
	}

	static byte[] jpeg(Dev d)
	{
		int w = d.mediaType.vdFrame_Width, h = d.mediaType.vdFrame_Height;
		if( d.jpeg == null || d.jpegW != w || d.jpegH != h ) {
			Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
			bmp.eraseColor(0xff000000 | d.uid.hashCode());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
			bmp.recycle();
			d.jpeg = out.toByteArray();
			d.jpegW = w;
			d.jpegH = h;
		}
		return d.jpeg;
	}

	/** Makes a frame, writes it to a running record and hands it to the app. */
	static void sendFrame(Dev d)
	{
		byte[] frame;
		int w, h;
		synchronized (d) {
			frame = jpeg(d);
			w = d.jpegW;
			h = d.jpegH;
			if( d.record != null ) {
				try {
					d.record.write(frame);
				}
				catch (IOException e) {
					stopRecord(d);
				}
			}
		}
		P2PCommSev.onFrameData(d.handle, 1, w, h, d.decodeMode, frame, frame.length);
	}

	static void mediaTick(Dev d)
	{
		if( (d.liveMode & 0x01) != 0 )
			sendFrame(d);
		if( (d.liveMode & 0x02) != 0 )
			P2PCommSev.onAudioData(d.handle, pcm, pcm.length);
	}

	static void stopRecord(Dev d)
	{
		if( d.record == null )
			return;
		try {
			d.record.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		d.record = null;
	}

	static void stopPlay(Dev d)
	{
		cancel(d.play);
		d.playing = null;
	}

	/** One step of an SD-file play: a frame and a tenth of the file; msgID 2 at the end. */
	static void playTick(Dev d)
	{
		P2PDataRecFileItem file;
		int pos;
		synchronized (d) {
			file = d.playing;
			if( file == null )
				return;
			d.playPos = Math.min(file.FileSize, d.playPos + Math.max(1, file.FileSize / 10));
			pos = d.playPos;
			if( pos >= file.FileSize )
				stopPlay(d);
		}
		sendFrame(d);
		P2PCommSev.onRecProgress(d.handle, (pos >= file.FileSize) ? 2 : 1, file.NamePath, file.FileSize, pos);
	}

	static void setFrameSize(Dev d, int size)
	{
		synchronized (d) {
			d.mediaType.vdFrame_Width = size >>> 16;
			d.mediaType.vdFrame_Height = size & 0xffff;
		}
	}

	public static int AddNewP2PDevice(String uid, String pwd, String user)
	{
		Dev d;
		synchronized (devs) {
			d = new Dev(nextHandle++, uid, pwd, user);
		}
		devs.put(d.handle, d);
		connect(d);
		return d.handle;
	}

	public static void UpdateP2PDevice(int h, String uid, String pwd, String user)
	{
		Dev d = dev(h);
		if( d == null )
			return;
		synchronized (d) {
			d.uid = uid;
			d.pwd = pwd;
			d.user = user;
		}
	}

	/** The library reconnects by itself with the current credentials. */
	public static int closeDeviceConnection(int h)
	{
		Dev d = dev(h);
		if( d == null )
			return -1;
		connect(d);
		return 0;
	}

	public static int reConnectDevice(int h)
	{
		return closeDeviceConnection(h);
	}

	public static int getP2PDeviceStatus(int h)
	{
		Dev d = dev(h);
		return (d == null) ? 0 : d.status;
	}

	public static int getP2PDeviceLastError(int h)
	{
		Dev d = dev(h);
		return (d == null) ? 0 : d.lastError;
	}

	public static void resetP2PDeviceLastError(int h)
	{
		Dev d = dev(h);
		if( d != null )
			d.lastError = 0;
	}

	public static int getP2PDeviceLinkMode(int h)
	{
		Dev d = on(h);
		return (d == null) ? 0 : d.link;
	}

	public static int setDevP2PLinkMode(int h, int mode)
	{
		Dev d = on(h);
		if( d == null )
			return -1;
		d.link = mode;
		return 0;
	}

	/** Returns the seconds of relay data granted. */
	public static int reqP2PDeviceRelayData(int h, int secs)
	{
		Dev d = on(h);
		if( d == null )
			return -1;
		d.relaySecs = secs;
		return secs;
	}

	/** Counts the online handles to the same camera. */
	public static int getP2PDeviceOnlineUserCnt(int h)
	{
		Dev d = on(h);
		int n = 0;
		for (Dev o : devs.values()) {
			if( d != null && o.status == STATUS_ONLINE && o.uid.equalsIgnoreCase(d.uid) )
				n++;
		}
		return n;
	}

	public static int getDevP2PVersion(int h)
	{
		return (dev(h) == null) ? 0 : 2;
	}

	/** 1 when the camera has a user account, else 0. */
	public static int getP2PDevAccoInfor(int h)
	{
		Dev d = on(h);
		return (d == null || d.users.isEmpty()) ? 0 : 1;
	}

	/** The manage password is the access password. */
	public static int haveDevManagePwd(int h)
	{
		return (on(h) == null) ? -1 : 0;
	}

	public static int validDevManagePwd(int h, String pwd)
	{
		Dev d = on(h);
		return (d != null && password(d.uid).equals(pwd)) ? 0 : -1;
	}

	public static int setDevAccessPwd(int h, String newPwd, String oldPwd, String user)
	{
		Dev d = on(h);
		if( d == null || !password(d.uid).equals(oldPwd) )
			return -1;
		passwords.put(d.uid.toUpperCase(), newPwd);
		return 0;
	}

	public static void setP2PDeviceType(int h, int type)
	{
		Dev d = dev(h);
		if( d != null )
			d.type = type;
	}

	/** Alarm IDs go on from these. */
	public static void setP2PDevLastMsgID(int h, int msgId, int sevId)
	{
		Dev d = dev(h);
		if( d == null )
			return;
		synchronized (d) {
			d.lastMsgId = msgId;
			d.lastSevId = sevId;
		}
	}

	public static int setupP2PDevicePushMsg(int h, int enable)
	{
		Dev d = on(h);
		if( d == null )
			return -1;
		d.push = enable;
		return 0;
	}

	/** The mode travels with each frame. */
	public static void setP2PDecoderWorkMode(int mode, int h)
	{
		Dev d = dev(h);
		if( d != null )
			d.decodeMode = mode;
	}

	public static int doDevReboot(int h)
	{
		Dev d = on(h);
		if( d == null )
			return -1;
		synchronized (d) {
			stopAll(d);
		}
		return 0;
	}

	public static void resetP2PDevAlarm(int h, int type, int all)
	{
		Dev d = on(h);
		if( d != null )
			d.alarmReset = all;
	}

	/** Bit 0x01 video, 0x02 audio; media runs while either is on. */
	public static int reqP2PDeviceAVMedia(int h, int mode)
	{
		Dev d = on(h);
		if( d == null )
			return -1;
		synchronized (d) {
			d.liveMode = mode;
			cancel(d.media);
			d.media = (mode == 0) ? null : timer.scheduleAtFixedRate(() -> mediaTick(d), 0, TICK_MS, TimeUnit.MILLISECONDS);
		}
		return 0;
	}

	public static int reqP2PDeviceTalk(int h, int talk)
	{
		Dev d = on(h);
		if( d == null )
			return -1;
		d.talk = talk != 0;
		return 0;
	}

	/** Video 0x01, audio 0x02, talk 0x04. */
	public static int getP2PDeviceCurrLiveMode(int h)
	{
		Dev d = on(h);
		return (d == null) ? 0 : d.liveMode | (d.talk ? 4 : 0);
	}

	public static void sendP2PDeviceTalkAudioData(int h, byte[] data, int len)
	{
		Dev d = on(h);
		if( d != null && d.talk )
			d.talkBytes += len;
	}

	/** Commands: 4 frame size (width << 16 | height), 6 brightness, 7 contrast, 9 PTZ (cmd 15 sets the speed). */
	public static int sendP2PDeviceMediaCmd(int h, int cmd, int value)
	{
		Dev d = on(h);
		if( d == null )
			return -1;
		synchronized (d) {
			switch (cmd) {
			case 4:
				setFrameSize(d, value);
				break;
			case 6:
				d.mediaType.vdFrame_Brightness = value;
				break;
			case 7:
				d.mediaType.vdFrame_Contrast = value;
				break;
			case 9:
				d.ptzCmd = value & 0xffff;
				if( d.ptzCmd == 15 )
					d.mediaType.vdFrame_PTZSpeed = value >>> 16;
				break;
			default:
				return -1;
			}
		}
		return ready(h, MSG_MEDIA);
	}

	public static int setVideoEncodeInfor(int h, int a, int b, int fps, int size, int c)
	{
		Dev d = on(h);
		if( d == null )
			return -1;
		d.encodeFps = fps;
		setFrameSize(d, size);
		return ready(h, MSG_MEDIA);
	}

	public static int setP2PDevicePlayFps(int h, int fps)
	{
		Dev d = on(h);
		if( d == null )
			return -1;
		d.playFps = fps;
		return 0;
	}

	public static P2PDevMediaType readP2PDeviceMediaParams(int h, P2PDevMediaType m)
	{
		Dev d = dev(h);
		return (d == null) ? null : read(h, x -> x.mediaType, m);
	}

	public static int recordP2PDeviceStart(int h, String path)
	{
		Dev d = on(h);
		if( d == null )
			return -1;
		synchronized (d) {
			stopRecord(d);
			try {
				d.record = new FileOutputStream(path);
			}
			catch (IOException e) {
				return -1;
			}
		}
		return 0;
	}

	public static void recordP2PDeviceStop(int h)
	{
		Dev d = dev(h);
		if( d == null )
			return;
		synchronized (d) {
			stopRecord(d);
		}
	}

	public static int getRecordStatus(int h)
	{
		Dev d = dev(h);
		return (d != null && d.record != null) ? 1 : 0;
	}

	public static int saveP2PDevSnapshot(int h, String path, int x)
	{
		Dev d = dev(h);
		if( d == null )
			return -1;
		try (FileOutputStream out = new FileOutputStream(path)) {
			synchronized (d) {
				out.write(jpeg(d));
			}
			return 0;
		}
		catch (IOException e) {
			return -1;
		}
	}

	/**
	 * Cleaner frames ff op cmd data ff. Op 0: queries 0x25 work mode, 0x7a battery (each query a
	 * step up while charging, full charge at 0x7f, a step down while auto cleaning), 0x7b error,
	 * 0x29 strength, 0x26/0x27/0x28 reserved weekday/minute/hour (each answered with one byte, 0xee
	 * for an unknown query); commands 32 auto cleaning on/off, 36 charging on/off, 49..52 move,
	 * 64 stop. Op 5 strength (1 quiet, 2 strong), ops 6/7/8 reserved weekday/minute/hour; the
	 * value of ops 5..8 travels in the cmd byte.
	 */
	public static int sendP2PDeviceUserData(int h, byte[] buf, int len, int x)
	{
		Dev d = on(h);
		if( d == null || len < 5 || buf[0] != (byte) 0xff || buf[4] != (byte) 0xff )
			return -1;
		int op = buf[1], value = buf[2] & 0xff, reply = -1;
		synchronized (d) {
			switch (op) {
			case 0:
				switch (value) {
				case 0x25:
					reply = d.work;
					break;
				case 0x7a:
					int step = Arrays.binarySearch(BATTERY, d.battery) + (d.work == 0xc4 ? 1 : d.work == 0xc1 ? -1 : 0);
					d.battery = BATTERY[Math.max(0, Math.min(BATTERY.length - 1, step))];
					if( d.work == 0xc4 && d.battery == 0x7f )
						d.work = 0xc5;
					reply = d.battery;
					break;
				case 0x7b:
					reply = d.cleanError;
					break;
				case 0x29:
					reply = d.strength;
					break;
				case 0x26:
				case 0x27:
				case 0x28:
					reply = d.reserved[value - 0x26];
					break;
				case 32:
					d.work = (d.work == 0xc1) ? 0xc0 : 0xc1;
					break;
				case 36:
					d.work = (d.work >= 0xc4) ? 0xc0 : (d.battery == 0x7f) ? 0xc5 : 0xc4;
					break;
				case 49:
				case 50:
				case 51:
				case 52:
				case 64:
					d.move = value;
					break;
				default:
					reply = 0xee;
				}
				break;
			case 5:
				d.strength = (value == 2) ? 0xff : 0xf0;
				break;
			case 6:
			case 7:
			case 8:
				d.reserved[op - 6] = value;
				break;
			default:
				return -1;
			}
			if( reply >= 0 )
				d.replies.add(new byte[] { (byte) reply });
		}
		if( reply >= 0 )
			P2PCommSev.onUserData(h);
		return 0;
	}

	/** Hands over the oldest unread reply, or an empty buffer. */
	public static P2PUserDataBuff readP2PDevUserData(int h, P2PUserDataBuff buf)
	{
		Dev d = dev(h);
		if( d != null ) {
			synchronized (d) {
				buf.datBuff = d.replies.isEmpty() ? new byte[0] : d.replies.poll();
			}
		}
		return buf;
	}

	public static int reqDevAlarmConfig(int h)
	{
		return ready(h, MSG_CONFIG);
	}

	public static P2PDataAlarmConfig readP2PDevAlarmConfigData(int h, P2PDataAlarmConfig c)
	{
		return read(h, d -> d.alarmCfg, c);
	}

	/** The capability bits stay the device's own. */
	public static int setP2PDevAlarmConfig(int h, P2PDataAlarmConfig c)
	{
		Dev d = on(h);
		if( d == null )
			return -1;
		synchronized (d) {
			int caps = d.alarmCfg.Capability;
			copy(c, d.alarmCfg);
			d.alarmCfg.Capability = caps;
		}
		return 0;
	}

	public static P2PDataAlarmValue readP2PDevAlarmValue(int h, P2PDataAlarmValue v)
	{
		return read(h, d -> d.alarmValue, v);
	}

	public static int reqP2PDev433MInfor(int h)
	{
		return ready(h, MSG_CONFIG);
	}

	public static P2PData433MInfor readP2PDev433MInfor(int h, P2PData433MInfor info)
	{
		Dev d = dev(h);
		if( d != null ) {
			synchronized (d) {
				info.RecCount = d.sensors.size();
				info.LearnStatus = d.learn;
			}
		}
		return info;
	}

	public static P2PData433MSensor readP2PDev433MSensor(int h, int i, P2PData433MSensor s)
	{
		Dev d = dev(h);
		if( d == null )
			return null;
		synchronized (d) {
			return (i < d.sensors.size()) ? copy(d.sensors.get(i), s) : null;
		}
	}

	/**
	 * 0 learn a sensor named name, 1 delete by name, 2 delete by StoreIndex idx, 3 set the alarm
	 * attribute of name to idx, 4 rename the sensor at StoreIndex idx.
	 */
	public static int doP2PDev433MOper(int h, int op, String name, int idx)
	{
		Dev d = on(h);
		if( d == null )
			return -1;
		synchronized (d) {
			P2PData433MSensor s = null;
			for (P2PData433MSensor x : d.sensors) {
				if( (op == 1 || op == 3) ? x.Name.equals(name) : x.StoreIndex == idx ) {
					s = x;
					break;
				}
			}
			switch (op) {
			case 0:
				s = new P2PData433MSensor();
				s.Name = name;
				s.StoreIndex = d.next433++;
				d.sensors.add(s);
				d.learn = 1;
				P2PData433MSensor learning = s;
				timer.schedule(() -> learnCode(d, learning), LEARN_MS, TimeUnit.MILLISECONDS);
				break;
			case 1:
			case 2:
				if( !d.sensors.remove(s) )
					return -1;
				break;
			case 3:
			case 4:
				if( s == null )
					return -1;
				if( op == 3 )
					s.AlarmAttr = idx;
				else
					s.Name = name;
				break;
			default:
				return -1;
			}
		}
		P2PCommSev.onDataChanged(h, MSG_CONFIG);
		return 0;
	}

	/** The simulated remote is pressed: the learning row gets its code, or keeps none if the code is known. */
	static void learnCode(Dev d, P2PData433MSensor s)
	{
		synchronized (d) {
			if( !d.sensors.contains(s) )
				return;
			int code = 0x5a01 + d.presses++ % REMOTES;
			d.learn = 0;
			for (P2PData433MSensor o : d.sensors) {
				if( o.Code == code )
					d.learn = 2;
			}
			if( d.learn != 2 )
				s.Code = code;
		}
		P2PCommSev.onDataChanged(d.handle, MSG_CONFIG);
	}

	public static int startP2PDevWifiScan(int h)
	{
		return ready(h, MSG_CONFIG);
	}

	public static P2PDataWifiInfor readP2PDevWifiInforData(int h, P2PDataWifiInfor w)
	{
		Dev d = dev(h);
		if( d != null )
			w.number = d.aps.size();
		return w;
	}

	public static P2PDataWifiApItem readP2PDevWifiApItem(int h, int i, P2PDataWifiApItem ap)
	{
		Dev d = dev(h);
		if( d == null )
			return null;
		synchronized (d) {
			if( i >= d.aps.size() )
				return null;
			copy(d.aps.get(i), ap);
			ap.Connected = ap.SSID.equals(d.ssid) ? 1 : 0;
			return ap;
		}
	}

	/** An AP not seen yet joins the list; the change is announced. */
	public static int setP2PDevWifiConnect(int h, String ssid, String pwd, int level, int encType, int x)
	{
		Dev d = on(h);
		if( d == null )
			return -1;
		synchronized (d) {
			d.ssid = ssid;
			d.wifiPwd = pwd;
			d.wifiEncType = encType;
			boolean known = false;
			for (P2PDataWifiApItem ap : d.aps)
				known |= ap.SSID.equals(ssid);
			if( !known ) {
				P2PDataWifiApItem ap = new P2PDataWifiApItem();
				ap.SSID = ssid;
				ap.Level = level;
				ap.EncType = encType;
				d.aps.add(ap);
			}
		}
		return ready(h, MSG_CONFIG);
	}

	public static int reqP2PDevSDCardRecConfig(int h)
	{
		return ready(h, MSG_CONFIG);
	}

	public static P2PDataSDCardRecCfg readP2PDevSDCardRecCfg(int h, P2PDataSDCardRecCfg c)
	{
		return read(h, d -> d.sdRecCfg, c);
	}

	public static int setP2PDevSDCardRecCfg(int h, P2PDataSDCardRecCfg c)
	{
		return store(h, c, d -> d.sdRecCfg);
	}

	public static int setP2PDevSDCardFormat(int h)
	{
		Dev d = on(h);
		if( d == null )
			return -1;
		synchronized (d) {
			stopPlay(d);
			d.files.clear();
		}
		return 0;
	}

	public static int reqP2PSDCardAllFiles(int h)
	{
		return ready(h, MSG_CONFIG);
	}

	public static P2PDataRecFileInfor readP2PDevRecFileData(int h, P2PDataRecFileInfor info)
	{
		Dev d = dev(h);
		if( d != null )
			info.FileCnt = d.files.size();
		return info;
	}

	public static P2PDataRecFileItem readP2PDevRecFileItem(int h, int i, P2PDataRecFileItem item)
	{
		Dev d = dev(h);
		if( d == null )
			return null;
		synchronized (d) {
			return (i < d.files.size()) ? copy(d.files.get(i), item) : null;
		}
	}

	static P2PDataRecFileItem findFile(Dev d, String path)
	{
		for (P2PDataRecFileItem f : d.files) {
			if( f.NamePath.equals(path) )
				return f;
		}
		return null;
	}

	public static int delDevSDCardFile(int h, String path)
	{
		Dev d = on(h);
		if( d == null )
			return -1;
		synchronized (d) {
			P2PDataRecFileItem f = findFile(d, path);
			if( f == null )
				return -1;
			if( f == d.playing )
				stopPlay(d);
			d.files.remove(f);
		}
		return 0;
	}

	/** Non-zero when the file plays; progress goes to P2PCommSev.onRecProgress. */
	public static int playDevSDCardRecFile(int h, String path, int x)
	{
		Dev d = on(h);
		if( d == null )
			return 0;
		synchronized (d) {
			P2PDataRecFileItem f = findFile(d, path);
			if( f == null )
				return 0;
			stopPlay(d);
			d.playing = f;
			d.playPos = 0;
			d.play = timer.scheduleAtFixedRate(() -> playTick(d), TICK_MS, TICK_MS, TimeUnit.MILLISECONDS);
		}
		return 1;
	}

	/** Offset in bytes of the playing file. */
	public static int playDevSDCardRecFileGoto(int h, int offset)
	{
		Dev d = on(h);
		if( d == null )
			return 0;
		synchronized (d) {
			if( d.playing == null )
				return 0;
			d.playPos = Math.max(0, Math.min(offset, d.playing.FileSize));
		}
		return 1;
	}

	public static int stopDevSDCardRecFilePlay(int h)
	{
		Dev d = on(h);
		if( d == null )
			return 0;
		synchronized (d) {
			stopPlay(d);
		}
		return 1;
	}

	/** VideoTag is 1 while an SD file plays. */
	public static P2PDataRecPlayMediaInfor readP2PDevRecPlayMediaInfor(int h, P2PDataRecPlayMediaInfor m)
	{
		Dev d = dev(h);
		if( d != null )
			m.VideoTag = (d.playing != null) ? 1 : 0;
		return m;
	}

	public static int reqDevIRLedConfig(int h)
	{
		return ready(h, MSG_CONFIG);
	}

	/** A light (type 3) has the RGBW light, a plug (type 5) also the relay. */
	public static P2PDataIRLedConfig readP2PDevIRLedConfigData(int h, P2PDataIRLedConfig c)
	{
		Dev d = dev(h);
		read(h, x -> x.irLed, c);
		if( d != null )
			c.LEDStatus = (d.type == 3) ? 0x01 : (d.type == 5) ? 0x03 : 0;
		return c;
	}

	public static int setP2PDevIRLedConfig(int h, P2PDataIRLedConfig c)
	{
		return store(h, c, x -> x.irLed);
	}

	/** Type 1 light on/off, 2 automatic IR LED with its 24-bit count, 0x10 LED mode. */
	public static int setDevIRLedControl(int h, int type, int value, int ext)
	{
		Dev d = on(h);
		if( d == null )
			return -1;
		synchronized (d) {
			switch (type) {
			case 1:
				d.irLed.LIGHT_Opened = value;
				break;
			case 2:
				d.irLed.LED_EXTCNT = (value > 0) ? (ext & 0x00ffffff) : 0;
				break;
			case 0x10:
				d.ledMode = value;
				break;
			default:
				return -1;
			}
		}
		return 0;
	}

	public static int setDevIRLedOn(int h, int value)
	{
		Dev d = on(h);
		if( d == null )
			return -1;
		d.irLed.IRLED_Opened = value;
		return 0;
	}

	public static int reqDevNTPConfig(int h)
	{
		return ready(h, MSG_CONFIG);
	}

	public static P2PDataNTPCfg readP2PDevNTPConfigData(int h, P2PDataNTPCfg c)
	{
		return read(h, d -> d.ntpCfg, c);
	}

	public static int setP2PDevNTPConfig(int h, P2PDataNTPCfg c)
	{
		return store(h, c, d -> d.ntpCfg);
	}

	public static int setDevNTPSyncTime(int h)
	{
		Dev d = on(h);
		if( d == null )
			return -1;
		d.ntpSync = System.currentTimeMillis();
		return 0;
	}

	public static int reqDevEMailConfig(int h)
	{
		return ready(h, MSG_CONFIG);
	}

	public static P2PDataEMailCfg readP2PDevEMailConfigData(int h, P2PDataEMailCfg c)
	{
		return read(h, d -> d.emailCfg, c);
	}

	public static int setP2PDevEMailConfig(int h, P2PDataEMailCfg c)
	{
		return store(h, c, d -> d.emailCfg);
	}

	/** The test mail goes out when a server and a receiver address are set. */
	public static int reqDevEMailTestRes(int h)
	{
		Dev d = on(h);
		if( d == null )
			return -1;
		synchronized (d) {
			boolean ok = d.emailCfg.SMTPServer.length() > 0 && d.emailCfg.Receiver.contains("@");
			d.emailTest.Result = ok ? 0 : 1;
			d.emailTest.ErrInfo = ok ? "" : "No SMTP server or receiver";
		}
		return ready(h, MSG_EMAIL_TEST);
	}

	public static P2PDataEMailTestRes readP2PDevEMailTestResData(int h, P2PDataEMailTestRes r)
	{
		return read(h, d -> d.emailTest, r);
	}

	public static int reqDevFTPConfig(int h)
	{
		return ready(h, MSG_CONFIG);
	}

	public static P2PDataFtpCfg readP2PDevFTPConfigData(int h, P2PDataFtpCfg c)
	{
		return read(h, d -> d.ftpCfg, c);
	}

	public static int setP2PDevFTPConfig(int h, P2PDataFtpCfg c)
	{
		return store(h, c, d -> d.ftpCfg);
	}

	public static int reqDevFTPTestRes(int h)
	{
		Dev d = on(h);
		if( d == null )
			return -1;
		synchronized (d) {
			d.ftpTest.Result = (d.ftpCfg.FTPServer.length() > 0) ? 0 : 1;
		}
		return ready(h, MSG_CONFIG);
	}

	public static P2PDataFTPTestRes readP2PDevFTPTestResData(int h, P2PDataFTPTestRes r)
	{
		return read(h, d -> d.ftpTest, r);
	}

	public static int reqDevDDNSConfig(int h)
	{
		return ready(h, MSG_CONFIG);
	}

	public static P2PDataDDNSCfg readP2PDevDDNSConfigData(int h, P2PDataDDNSCfg c)
	{
		return read(h, d -> d.ddnsCfg, c);
	}

	public static int setP2PDevDDNSConfig(int h, P2PDataDDNSCfg c)
	{
		return store(h, c, d -> d.ddnsCfg);
	}

	public static int reqDevUserInfor(int h)
	{
		return ready(h, MSG_CONFIG);
	}

	public static int readP2PDevUserItemCount(int h)
	{
		Dev d = dev(h);
		return (d == null) ? 0 : d.users.size();
	}

	public static P2PDataUserItem readP2PDevUserItem(int h, int i, P2PDataUserItem u)
	{
		Dev d = dev(h);
		if( d == null )
			return null;
		synchronized (d) {
			return (i < d.users.size()) ? copy(d.users.get(i), u) : null;
		}
	}

	/** Starts a new user list; setP2PDevUserItem fills it and saveP2PDevUserInfor commits it. */
	public static int resetP2PDevUserInfor(int h)
	{
		Dev d = on(h);
		if( d == null )
			return -1;
		synchronized (d) {
			d.newUsers.clear();
		}
		return 0;
	}

	public static int setP2PDevUserItem(int h, int i, P2PDataUserItem u)
	{
		Dev d = on(h);
		if( d == null )
			return -1;
		synchronized (d) {
			d.newUsers.put(i, copy(u, new P2PDataUserItem()));
		}
		return 0;
	}

	public static int saveP2PDevUserInfor(int h)
	{
		Dev d = on(h);
		if( d == null )
			return -1;
		synchronized (d) {
			d.users.clear();
			d.users.addAll(d.newUsers.values());
		}
		return 0;
	}

	public static int reqDevSchInfor(int h)
	{
		return ready(h, MSG_CONFIG);
	}

	public static P2PDataSchInfor readP2PDevSchInfor(int h, P2PDataSchInfor info)
	{
		Dev d = dev(h);
		if( d != null )
			info.SchCount = d.schItems.size();
		return info;
	}

	public static P2PDataSchItem readP2PDevSchItem(int h, int i, P2PDataSchItem item)
	{
		Dev d = dev(h);
		if( d == null )
			return null;
		synchronized (d) {
			return (i < d.schItems.size()) ? copy(d.schItems.get(i), item) : null;
		}
	}

	/** The device gives the item its SchID. */
	public static int addP2PDevSchTimerItem(int h, P2PDataSchItem item)
	{
		Dev d = on(h);
		if( d == null )
			return -1;
		synchronized (d) {
			item.SchID = ++d.nextSch;
			d.schItems.add(copy(item, new P2PDataSchItem()));
		}
		return 0;
	}

	static int removeSchItem(int h, P2PDataSchItem item)
	{
		Dev d = on(h);
		if( d == null )
			return -1;
		synchronized (d) {
			return d.schItems.removeIf(s -> s.SchID == item.SchID) ? 0 : -1;
		}
	}

	public static int delP2PDevSchTimerItem(int h, P2PDataSchItem item)
	{
		return removeSchItem(h, item);
	}

	public static int endP2PDevSchTimerItem(int h, P2PDataSchItem item)
	{
		return removeSchItem(h, item);
	}

	/** Starts a new set of count non-timer items; the timer items stay. */
	public static int resetDevSchInfor(int h, int count)
	{
		Dev d = on(h);
		if( d == null )
			return -1;
		synchronized (d) {
			d.newSch = new P2PDataSchItem[count];
		}
		return 0;
	}

	public static int setDevSchItem(int h, int i, P2PDataSchItem item)
	{
		Dev d = on(h);
		if( d == null || d.newSch == null || i < 0 || i >= d.newSch.length )
			return -1;
		synchronized (d) {
			item.SchID = ++d.nextSch;
			d.newSch[i] = copy(item, new P2PDataSchItem());
		}
		return 0;
	}

	public static int saveDevSchInfor(int h, int count)
	{
		Dev d = on(h);
		if( d == null || d.newSch == null || count != d.newSch.length )
			return -1;
		synchronized (d) {
			d.schItems.removeIf(s -> !s.isTimerSchItem());
			for (P2PDataSchItem s : d.newSch) {
				if( s != null )
					d.schItems.add(s);
			}
			d.newSch = null;
		}
		return 0;
	}

	public static int reqDevIPInfor(int h)
	{
		return ready(h, MSG_CONFIG);
	}

	public static P2PDataDevIPInfor readP2PDevIPInfor(int h, P2PDataDevIPInfor info)
	{
		return read(h, d -> d.ipInfo, info);
	}

	public static int setP2PDevIPInfor(int h, P2PDataDevIPInfor info)
	{
		return store(h, info, d -> d.ipInfo);
	}

	public static P2PDataMusicInfor readP2PDevMuiscInfor(int h, P2PDataMusicInfor m)
	{
		Dev d = dev(h);
		if( d != null )
			m.FileCount = d.music.size();
		return m;
	}

	public static String readP2PDevMuiscFile(int h, int i)
	{
		Dev d = dev(h);
		return (d != null && i < d.music.size()) ? d.music.get(i) : null;
	}

	/**
	 * Finds every camera a handle was added for, plus nvc.stub.devices, each at a 10.x.x.x address
	 * made from its UID (first octet in the lowest byte).
	 */
	public static void StartSehP2PDeviceStatus()
	{
		Map<String, String> uids = new LinkedHashMap<String, String>();
		for (Dev d : devs.values())
			uids.putIfAbsent(d.uid.toUpperCase(), d.uid);
		for (String uid : System.getProperty("nvc.stub.devices", "").split(",")) {
			if( uid.trim().length() > 0 )
				uids.putIfAbsent(uid.trim().toUpperCase(), uid.trim());
		}
		for (String uid : uids.values()) {
			int x = uid.toUpperCase().hashCode() * 0x9e3779b1;
			P2PCommSev.onSearchResult(uid, 10 | (x & 0x00ffff00) | ((2 + (x >>> 24) % 250) << 24));
		}
	}

	public static void ELAINInitSmartConnection(String target, int a, int b)
	{
		smartSsid = null;
		smartPwd = null;
		smartRunning = false;
	}

	public static void ELAINStartSmartConnection(String ssid, String pwd, String extra, byte encType)
	{
		smartSsid = ssid;
		smartPwd = pwd;
		smartExtra = extra;
		smartEnc = encType;
		smartRunning = true;
	}

	public static void ELAINStopSmartConnection()
	{
		smartRunning = false;
	}
}
