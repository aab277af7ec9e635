/*
 * Starts AspirineService, binds to it and hands the resulting IAidlAspirineService to the caller's
 * OnConnectedListener once the binding connects. connect and forceConnect differ only in how the
 * service is started; disconnect unbinds with the context saved by the last connect.
 */
package com.taldario.ddlife.activity.newedition.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class AspirineSrvInvokeMgr
{	
	private Context context;
    
    public void connect(Context context,OnConnectedListener listener)
    {
    	if(context!=null)
    	{
    		// The listener is saved before binding because onServiceConnected reports to it.
    		this.listener = listener;
    		this.context = context;
    		
    		AspirineService.start(context);
    		Intent intent = new Intent("com.taldario.ddlife.activity.newedition.service.AspirineService1");
    		intent.setPackage(context.getPackageName());
    		// With flags of 0 the bind does not create the service, which is why the service is
    		// started just above.
    		context.bindService(intent, conn,0);
    	}
    }
    
    public void forceConnect(Context context,OnConnectedListener listener)
    {
    	if(context!=null)
    	{
    		this.listener = listener;
    		this.context = context;

    		AspirineService.forceStart(context);
    		Intent intent = new Intent("com.taldario.ddlife.activity.newedition.service.AspirineService1");
    		intent.setPackage(context.getPackageName());
    		context.bindService(intent, conn,0);
    	}
    }
    public void disconnect()
    {
    	// Does nothing if no connect call ever received a non-null context.
    	if(context!=null)
    	{
    		context.unbindService(conn);
    	}
    }
    
	private OnConnectedListener listener;
	public interface OnConnectedListener
	{
		public void onConnected(IAidlAspirineService service);
	}
	
    private ServiceConnection conn = new ServiceConnection() 
    {

		@Override
		public void onServiceDisconnected(ComponentName name) 
		{
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) 
		{
			// asInterface gives the local stub directly in the same process, or a Proxy otherwise.
			IAidlAspirineService mService = IAidlAspirineService.Stub.asInterface(service);
			listener.onConnected(mService);
		}
    };
    
}
