/*
 * Client side of the radio service: each RadioAccessor call is sent to the bound IRadioService
 * proxy from getService(). A call made while getService() returns null does nothing, and a
 * RemoteException is logged, not thrown.
 */
package com.selvibex.kfan.radio;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.selvibex.core.RadioAccessor;

/**
 * {@link RadioServiceAccessor} is an {@link RadioAccessor} which override the
 * {@link BaseServiceAccessor} to provide an {@link IRadioService} instance.
 * 
 */
public class RadioServiceAccessor extends BaseServiceAccessor<IRadioService> implements RadioAccessor
{
	/** TAG for this class **/
	private final static String TAG = "ServiceAccessor";
	/** Message logged with every RemoteException **/
	private static final String REMOTE_EXCEPTION = "RemoteException";

	public RadioServiceAccessor(Context context)
	{
		super(context);
	}

	@Override
	public void play(String streamUrl)
	{
		try
		{
			// getService() is called again on the next line, so the null check guards only a value
			// that does not change in between.
			if (getService() != null)
			{
				getService().play(streamUrl);
			}
		}
		catch (RemoteException e)
		{
			Log.e(TAG, REMOTE_EXCEPTION, e);
		}
	}

	@Override
	public void pause()
	{
		try
		{
			if (getService() != null)
			{
				getService().pause();
			}
		}
		catch (RemoteException e)
		{
			Log.e(TAG, REMOTE_EXCEPTION, e);
		}
	}

	@Override
	public void stop()
	{
		try
		{
			if (getService() != null)
			{
				getService().stop();
			}
		}
		catch (RemoteException e)
		{
			Log.e(TAG, REMOTE_EXCEPTION, e);
		}
	}

	@Override
	public boolean isInState(int state)
	{
		// Stays false when unbound or when the remote call fails, so callers cannot tell those
		// cases from "not in this state".
		boolean result = false;
		try
		{
			if (getService() != null)
			{
				result = getService().isInState(state);
			}
		}
		catch (RemoteException e)
		{
			Log.e(TAG, REMOTE_EXCEPTION, e);
		}
		return result;
	}

	@Override
	protected IRadioService createServiceStub(IBinder binder)
	{
		// asInterface gives a proxy across processes, or the service's own stub when it is in the
		// same process.
		return IRadioService.Stub.asInterface(binder);
	}

	@Override
	protected Class<?> getServiceClass()
	{
		return RadioService.class;
	}

}
