/*
 * Runs the background push connection as an Android service and turns incoming push messages into
 * stored rows and notifications. Requests arrive as start, stop and open intents (or direct static
 * calls) and are queued as START, STOP and OPEN messages on a private handler thread, so connect,
 * disconnect and open-receipt work runs one at a time off the main thread. The client, its
 * listeners and the connectivity receiver are created once in onCreate; reconnects are scheduled
 * back onto the same handler by the connection listener and the network receiver. The latest
 * location is kept in x and y and passed along when a notification is built.
 */
package com.taldario.push;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.location.Location;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.amap.api.maps.LocationSource;
import com.taldario.ddlife.util.AndroidUtil;
import com.taldario.framework.application.DDApplication;
import com.taldario.framework.sql.SqlQueryHelper;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.NotificationUtil;
import com.taldario.push.business.PushFilter;
import com.taldario.push.listener.IConnectionListener;
import com.taldario.push.listener.IPushListener;
import com.taldario.push.pojo.OpenRequest;
import com.taldario.push.pojo.PushFinish;
import com.taldario.push.pojo.PushRequest;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Also registered with the application as a location listener, so onLocationChanged keeps x and y
 * current while the service lives.
 */
public class PushService extends Service implements LocationSource.OnLocationChangedListener {

	private static String TAG = "PushService";
	public static final String ACTION_START = "start push";
	public static final String ACTION_STOP = "stop push";
	public static final String ACTION_OPEN = "open message";
	public static final String MESSAGE_ID = "messageId";
	private static final int START = 1;
	private static final int STOP = 2;
	private static final int OPEN = 3;
	/**
	 * Stays null if the push host cannot be resolved in initPushClient; start and open then do
	 * nothing.
	 */
	private KeyoClient pushClient = null;
	private Handler handler;
	private Looper looper;
	private BroadcastReceiver netBroadcast;
	private PushListener listener;
	private ConnectionListener connectionListener;
	/**
	 * Set in onCreate; the static start(context, true) path posts straight to this instance's
	 * handler.
	 */
	public static PushService instance;

	public static PushService getInstance() {
		return instance;
	}

	
	@Override
	public void onCreate() {
		Log.w(TAG, "onCreate");
		super.onCreate();
		instance = this;
		HandlerThread ht = new HandlerThread("push");
		ht.start();
		looper = ht.getLooper();
		// Every START, STOP and OPEN is handled by HandleCallBack on the "push" thread, in the
		// order queued.
		handler = new Handler(looper, new HandleCallBack());

		// 初始化推送的客户端
		initPushClient();
		startLocate();
		registLocate();
	}
	
	private void registLocate(){
		DDApplication app = (DDApplication) getApplication();
		app.registLocationChangedListener(this);
	}
	
	private void unregistLocate(){
		DDApplication app = (DDApplication) getApplication();
		app.removeLocationChangedListener(this);
	}
	
	private void startLocate(){
		DDApplication app = (DDApplication) getApplication();
		app.startLocate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.w(TAG, "onStartCommand");
		// A null intent is what the system delivers when it recreates a sticky service, so that
		// case also reconnects.
		if (intent != null) {
			if (intent.getAction().equals(ACTION_STOP)) {
				handler.sendEmptyMessage(STOP);
			} else if (intent.getAction().equals(ACTION_START)) {
				Log.w(TAG,"handler发送START-----80");
				handler.sendEmptyMessage(START);
			} else if (intent.getAction().equals(ACTION_OPEN)) {
				String messageId = intent.getStringExtra(MESSAGE_ID);
				Log.w(TAG,"handler发送OPEN-----84");
				Message.obtain(handler, OPEN, messageId).sendToTarget();
			}
		} else {
			Log.w(TAG,"handler发送START-----88");
			handler.sendEmptyMessage(START);
		}
		// START_STICKY asks the system to recreate the service after it is killed, which then
		// lands in the null-intent branch above.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.w(TAG, "onDestroy");
		super.onDestroy();
		unregistLocate();
	}

	/**
	 * With started false the request goes through onStartCommand, which also creates the service
	 * if needed; with started true it assumes the service already exists and queues START
	 * directly.
	 */
	public static void start(Context context,boolean started) {
		if(!started){
			Intent startIntent = new Intent(context, PushService.class);
			startIntent.setAction(PushService.ACTION_START);
			context.startService(startIntent);
		}else{
			Log.w(TAG, "handler.sendEmptyMessage(START)");
			try{
				Log.w(TAG,"handler发送START-----108");
				// If the service has not been created yet, instance is null; the resulting
				// exception is caught and only printed, so no START is queued.
				instance.handler.sendEmptyMessage(START);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	public static void openMessage(Context context, String messageId) {
		Intent openIntent = new Intent(context, PushService.class);
		openIntent.putExtra(MESSAGE_ID, messageId);
		openIntent.setAction(PushService.ACTION_OPEN);
		context.startService(openIntent);
	}

	public static void stop(Context context) {
		Intent stopIntent = new Intent(context, PushService.class);
		stopIntent.setAction(PushService.ACTION_STOP);
		context.startService(stopIntent);
	}

	/**
	 * 初始化推送的客户端
	 */
	private void initPushClient() {
		// 推送服务器的地址和端口取运行设置 ddlife.push.host、ddlife.push.port(缺省本机 8766)
		String ip = System.getProperty("ddlife.push.host", "127.0.0.1");
		int port = Integer.getInteger("ddlife.push.port", 8766);

		try {
			InetAddress address = InetAddress.getByName(ip);
			// The client is built from the raw address bytes, so the name is resolved here once
			// and not again on later reconnects.
			byte[] hosts = address.getAddress();
			// Guards the one-time setup, so the receiver and both listeners are registered once
			// per client.
			if (pushClient == null) {
				this.registerReceiver(
						netBroadcast = new NetBroadcast(),
						new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
				pushClient = new KeyoClient(hosts, port);
				listener = new PushListener();
				pushClient.addPushListener(listener);
				connectionListener = new ConnectionListener();
				pushClient.addConnectionListener(connectionListener);
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**连接消息推送通道
	 * 
	 */
	private void start() {
		if (DdUtil.CheckNetwork(this)) {
			// The "ispush" preference (default true) is checked on every START; when it is false
			// the whole service shuts down instead of connecting.
			boolean ispush = DdUtil.readPreferencesBoolean(this,"ispush",true);
			if (!ispush) {
				Log.w(TAG,"readPreferencesBoolean");
				stop();
			} else {
				try {
					if (pushClient != null) {
						Log.w(TAG,"启动连接！");
						pushClient.connect(AndroidUtil.getPrimaryKey(this));
						//获取设备ID，并且传送给服务器
						String devID = DdUtil.getPreferences(this).getString("DEVICE_ID", "");
						if(!devID.equals("")){
							new TiJaoDeviceId().tijiao(this, devID);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			Log.w(TAG,"检查网络出现错误！");
		}
	}
	
	/**通知服务器消息已便打开
	 * @param messageId
	 */
	private void open(String messageId) {
		if (pushClient != null) {
			try {
				DdUtil.log("消息id："+messageId);
				HashSet<String> messageIds = new HashSet<String>();
				messageIds.add(messageId);
				// The receipt carries a one-element set, so each opened message is reported in its
				// own request.
				OpenRequest open = new OpenRequest(AndroidUtil.getPrimaryKey(this), messageIds);
				pushClient.send(open);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**断开消息推送通道，并销毁推送service
	 * 
	 */
	private void stop() {
		// stop can run from the handler thread; it unregisters the receiver, detaches both
		// listeners before disconnecting, and then ends the handler thread.
		if (netBroadcast != null) {
			this.unregisterReceiver(netBroadcast);
		}
		if (pushClient != null) {
			pushClient.removeConnectionListener(connectionListener);
			pushClient.removePushListener(listener);
			pushClient.disconnect();
		}
		if (looper != null) {
			// Quitting the looper ends the "push" thread, so START or OPEN messages queued after
			// this are not processed.
			looper.quit();
		}
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**处理handler返回事件
	 *
	 */
	private class HandleCallBack implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case STOP:
				stop();
				break;
			case START:
				start();
				break;
			case OPEN:
				if (msg.obj != null) {
					open(msg.obj.toString());
				}
				break;
			}
			// Returning false lets the Handler's own handleMessage run as well, which the base
			// Handler leaves empty.
			return false;
		}
	}

	/**推送消息监听器
	 * 
	 *
	 */
	private class PushListener implements IPushListener {
		@Override
		public void receivePushRequest(PushRequest pushRequest) {
			// 处理推送请求
			Log.w(TAG, "收到推送消息！**********************");
			HashMap<String, String> messageMap = pushRequest.getMap();
			Set<String> keySet = messageMap.keySet();
			Iterator<String> it = keySet.iterator();
			while (it.hasNext()) {
				String messageId = it.next();
				String messageContent = messageMap.get(messageId);
				Log.w(TAG, "收到推送消息！**********************" + messageId + "/"
						+ messageContent);
				// Deduplicates by message id against push_message, so a message delivered twice is
				// shown and saved only once.
				if (isNewMessage(messageId)) {
					Log.w(TAG, "收到的是新消息");
					// The notification depends on the "ispush" preference, but a new message is
					// saved whether or not it is shown.
					boolean isShowNotification = DdUtil.readPreferencesBoolean(PushService.this,"ispush",true);
					if (isShowNotification) {
						Log.w(TAG, "提示气泡");
						showNotification(messageContent, messageId);
					}
					saveMessage(messageId, messageContent);
				}
			}
		}

		@Override
		public void receivePushFinish(PushFinish pushFinish) {
			deleteMessage(pushFinish.getMessageIds());
		}

	}

	/**判断消息是否为新消息
	 * @param messageId
	 * @return
	 */
	public boolean isNewMessage(String messageId) {
		// The id is quoted and escaped by sqlEscapeString before being placed in the query; any
		// count above zero means the message was already stored.
		int id = SqlQueryHelper.getinstance(this).selectCount("select _id from push_message where message_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(messageId)));
		if (id>0) {
			return false;
		}
		return true;
	}

	/**保存消息
	 * @param messageId
	 * @param messageContent
	 */
	public void saveMessage(String messageId, String messageContent) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("message_id", messageId);
		contentValues.put("message_content", messageContent);
		// The stored date is milliseconds since the epoch at the time of receipt.
		contentValues.put("date", new Date().getTime());
		SqlQueryHelper.getinstance(this).insert("push_message",
				contentValues);
	}

	/**删除消息
	 * @param messageIds
	 */
	public void deleteMessage(Set<String> messageIds) {
		Iterator<String> it = messageIds.iterator();
		String messageId = null;
		while (it.hasNext()) {
			messageId = it.next();
			// One delete per id, each using a bound argument instead of text pasted into the SQL.
			SqlQueryHelper.getinstance(this).deleteTableDate("push_message",
					"message_id=?", new String[] { messageId });
		}
	}

	/**广播接收器，控制网络变化导致的消息推送重建
	 * 
	 *
	 */
	private class NetBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isConnect = false;
			NetworkInfo info = intent.getParcelableExtra("networkInfo");
			if (info != null) {
				if (info.isConnected()) {
					isConnect = true;
				}
			}
			if (isConnect) {
				Log.w(TAG,"handler发送START-----295");
				// Reconnect is delayed 2 seconds after the network reports connected and goes
				// through start, which checks the network again.
				handler.sendEmptyMessageDelayed(START, 2000);
				Log.w(TAG, "重新发送handler");
			} else {
				// On loss of connectivity the client is only disconnected; listeners stay
				// attached, so the client can connect again on the next START.
				if(pushClient != null){
					pushClient.disconnect();
					Log.w(TAG, "关闭消息通道");
				}
			}
		}
	}

	/**断开连接就重发start事件
	 * 
	 *
	 */
	private class ConnectionListener implements IConnectionListener {

		/**
		 * Time of the previous disconnect; starting at 0 makes the first gap very large.
		 */
		private long reconnectTime = 0;

		@Override
		public void connected() {
			Log.w(TAG, "push连上了！");
		}

		@Override
		public void disconnected() {
			Log.w(TAG, "push断开了！");
			long s = System.currentTimeMillis();
			Log.w(TAG,"handler发送START-----264");
			// The delay comes from the gap since the last disconnect: for example, a drop 3,000 ms
			// after the previous one waits 5 s, one 20,000 ms after waits 30 s, and the first drop
			// waits 10 s.
			handler.sendEmptyMessageDelayed(START, getTime(s
					- reconnectTime));
			reconnectTime = s;
		}

		/**
		 * Maps the gap to a delay: under 5 s gives 5 s, under 15 s gives 15 s, under 150 s gives
		 * 30 s, and anything longer gives 10 s.
		 */
		private int getTime(long time) {
			if (time < 5000) {
				return 5 * 1000;
			} else {
				if (time < 15000) {
					return 15 * 1000;
				} else {
					if (time < 150000) {
						return 30 * 1000;
					} else {
						return 10 * 1000;
					}
				}
			}
		}
	}

	/**
	 * When false, the next showNotification call is skipped and the flag is reset to true.
	 */
	boolean needShow = true;

	/**
	 * 显示通知气泡
	 */
	private void showNotification(String message, String id) {
		if(!needShow){
			needShow = !needShow;
			return;
		} 
		try {
			DdUtil.log(message);
			// A message is shown only if it splits on "|" into exactly two parts: part 0 becomes
			// the notification text and part 1 is passed to PushFilter.
			String[] pus = message.split("\\|");
			if (pus != null) {
				if (pus.length == 2) {
					String pushInfo = pus[1];
					Log.w(TAG,pushInfo);
					// A counter kept in preferences is incremented for each notification and
					// passed as its id; for example, the stored value 4 gives this notification id
					// 5.
					int mid = DdUtil.readPreferencesInt(this,"mid",0)+1;
					DdUtil.writePreferencesInt(this, "mid", mid);
					// x is longitude and y is latitude, both taken from the last location update,
					// or 0.0 if none has arrived yet.
					Intent it = new PushFilter(x, y).filt(pushInfo, this);
					NotificationUtil.newNotification(this, it, "丁丁生活", pus[0],mid);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private double x;
	private double y;

	@Override
	public void onLocationChanged(Location location) {
		if(location != null){
			try {
				x  = location.getLongitude();
				y = location.getLatitude();
				Log.w(TAG,x+"|"+y);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
