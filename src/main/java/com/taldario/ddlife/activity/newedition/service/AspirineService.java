/*
 * Keeps a counter, aspirine_now, in preferences that refills by one every ten minutes while the
 * service runs, and that bound clients change through getAspirine. onCreate seeds it to 10 if it
 * was never stored and starts the refill loop; onDestroy stops it.
 */
package com.taldario.ddlife.activity.newedition.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.taldario.framework.util.DdUtil;

/**
 * 阿司匹林服务
 */
public class AspirineService extends Service{

	protected static String TAG = "AspirineService";
	
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			Log.w(TAG, "handler 执行了一次"+msg.what);
			// Each tick adds one up to the cap of 10; a stored value of 10 or more is written back
			// unchanged.
			int aspirine = DdUtil.readPreferencesInt(AspirineService.this,"aspirine_now",10);
			if(aspirine<10)
			{
				aspirine=aspirine+1;
			}
			DdUtil.writePreferencesInt(AspirineService.this,"aspirine_now",aspirine);
			
			// Reschedules itself 600000 ms (ten minutes) later, so this one message keeps the loop
			// running until onDestroy removes it.
			handler.sendEmptyMessageDelayed(555,600000L);
		}
	};
	
	@Override
	public void onCreate() 
	{			
		super.onCreate();
		// A default of -1 detects a missing key, so an existing count is kept when the service is
		// created again.
		int aspirine = DdUtil.readPreferencesInt(AspirineService.this,"aspirine_now",-1);
		if(aspirine==-1)
		{
			DdUtil.writePreferencesInt(AspirineService.this,"aspirine_now",10);
		}
		Log.w(TAG, "onCreate");
		handler.sendEmptyMessage(555);
	}

	public static void start(Context context)
	{
		// Skips startService when the service is already reported as running; forceStart starts it
		// without this check.
		boolean isStarted=DdUtil.isServiceRunning(context.getApplicationContext(), "com.taldario.ddlife.activity.newedition.service.AspirineService");
		if(isStarted)
		{
			Log.w(TAG, "AspirineService服务已经启动.");
		}
		else
		{
			Intent i = new Intent(context,AspirineService.class);
			context.startService(i);
		}
	}
	public static void forceStart(Context context)
	{
		Log.w(TAG, "AspirineService服务强制启动!");
		Intent i = new Intent(context,AspirineService.class);
		context.startService(i);
	}
	
	@Override
	public void onStart(Intent intent, int startId) 
	{
		super.onStart(intent, startId);
	}
	
	@Override
	public boolean onUnbind(Intent intent) 
	{
		return super.onUnbind(intent);
	}
	
	private IAidlAspirineService.Stub stub = new IAidlAspirineService.Stub()
	{
		@Override
		public int getAspirine(int aspirine) throws RemoteException
		{
			// Adds the signed delta and clamps the sum to 0..10 before saving; a stored 3 with
			// delta -5 gives -2, which is saved and returned as 0, and a delta of 0 just reads the
			// current value.
			int aspirine_now = DdUtil.readPreferencesInt(AspirineService.this,"aspirine_now",10);
			
			Log.w(TAG, "aspirine78="+aspirine_now);
			
			aspirine_now = aspirine_now + aspirine;
			
			Log.w(TAG, "aspirine80="+aspirine_now);
			
			if(aspirine_now>10)
			{
				aspirine_now = 10 ;
			}
			if(aspirine_now<0)
			{
				aspirine_now = 0;
			}
			
			DdUtil.writePreferencesInt(AspirineService.this,"aspirine_now",aspirine_now);
			
			return aspirine_now;
		}
	};
	
	@Override
	public IBinder onBind(Intent arg0) 
	{
		return stub;
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		Log.w(TAG, "onDestroy");
		handler.removeMessages(555);
	}
	
}
