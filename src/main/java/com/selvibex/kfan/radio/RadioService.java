/*
 * Android service that runs the radio stream for bound clients. Each call on the IRadioService
 * binder forwards to the service method of the same name, which drives one StreamingMediaPlayer
 * made in onCreate and records an integer state in a RadioState. Play sets the playing state only
 * if streaming starts, pause records 3 and stop records 2. The listener list is static, so it is
 * shared by every instance of the service.
 */
package com.selvibex.kfan.radio;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.selvibex.core.AppManager;
import com.selvibex.core.RadioAccessor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * RadioService streams the radio audio and keeps track of the player state.
 * 
 */
public class RadioService extends Service
{
	/** TAG for this class * */
	private final static String TAG = "RadioService";
	/** list of registered RadioStateListeners */
	private static List<RadioStateListener> listeners = new ArrayList<RadioStateListener>();

	private RadioState radioState;
	private StreamingMediaPlayer radioStreamer;

	@Override
	public IBinder onBind(Intent intent)
	{
		// A new stub is made on each bind, but every stub calls into this same service instance
		// and its one streamer.
		return new IRadioService.Stub()
		{
			@Override
			public void play(String url) throws RemoteException
			{
				RadioService.this.play(url);
			}

			@Override
			public void stop() throws RemoteException
			{
				RadioService.this.stop();
			}

			@Override
			public void pause() throws RemoteException
			{
				RadioService.this.pause();
			}

			@Override
			public RadioState getState() throws RemoteException
			{
				return RadioService.this.getRadioState();
			}

			@Override
			public boolean isInState(int state) throws RemoteException
			{
				return RadioService.this.isInState(state);
			}
		};
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		radioState = new RadioState();
		radioStreamer = new StreamingMediaPlayer();
		// State 2 is also what stop() records, so a new service reports the same state as a
		// stopped one.
		setState(2);
	}

	protected RadioState getRadioState()
	{
		return radioState;
	}

	/**
	 * The url argument is not used; the stream address comes from AppManager. State 1 is set only
	 * when the stream starts; otherwise the state stays as it was.
	 */
	public void play(String url)
	{
		try
		{
			radioStreamer.startStreaming(AppManager.instance().getStreamUrl());
			setState(RadioAccessor.PLAYING);
		}
		catch (IOException e)
		{
			Log.e(getClass().getName(), "Error starting to stream audio.", e);
		}
	}

	public void pause()
	{
		// Pause ends the stream exactly as stop does; only the recorded state differs, so a later
		// play opens a new stream.
		radioStreamer.stopStreaming();
		setState(3);
	}

	public boolean isInState(int state)
	{
		return radioState.getState() == state;
	}

	public void stop()
	{
		radioStreamer.stopStreaming();
		setState(2);
	}

	protected void firePlayerStartEvent()
	{
	}

	protected void firePlayerPauseEvent()
	{
	}

	protected void firePlayerStopEvent()
	{
	}

	protected void firePlayingEvent()
	{
	}

	protected void setState(int state)
	{
		radioState.setState(state);
	}

	public static void addListener(RadioStateListener listener)
	{
		// A listener added twice is stored twice, and each removeListener call drops one
		// occurrence.
		listeners.add(listener);
	}

	public static void removeListener(RadioStateListener listener)
	{
		listeners.remove(listener);
	}
}
