/*
 * Plays an AAC stream. startStreaming sets up an AudioTrack, an AudioTrackPlayer that feeds it, a
 * StreamDownloader and a decoder, then starts a thread running run(). That thread reads a chunk,
 * decodes it to PCM and queues it with playThis, which can block while the queue is full.
 * stopStreaming clears the flags, closes the downloader and stops the player, and the thread ends
 * at its next check.
 */
package com.selvibex.kfan.radio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.selvibex.MyDecoderAac;

import java.io.IOException;

public class StreamingMediaPlayer implements Runnable {
	// Set from the caller's thread and read by the play thread.
	private volatile boolean isWorking = false;
	private volatile boolean closing = false;
	private Thread playThread = null;
	private StreamDownloader downloader;
	private MyDecoderAac dec; 
	private AudioTrackPlayer player;
	public StreamingMediaPlayer(){
		
	}
	
	public void startStreaming(String mediaUrl) throws IOException 
	{
		try{
		AudioTrack atrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100,
				AudioFormat.CHANNEL_CONFIGURATION_STEREO,
				AudioFormat.ENCODING_PCM_16BIT, 44100,
				AudioTrack.MODE_STREAM);
		atrack.play();
		player = new AudioTrackPlayer(atrack);
		downloader = new StreamDownloader(mediaUrl);
		dec = new MyDecoderAac();
		closing = false;
        this.isWorking = true;        
        playThread = new Thread(this);
        playThread.start();
		}catch(Exception e){
			Log.e(getClass().getName(), "load error",e);
			// Nothing plays: what was started is stopped, and the caller learns of the failure.
			stopStreaming();
			throw new IOException("load error", e);
		}
	}

	@Override
	public void run() {
		while (isWorking)
		{		
			byte[] buf=null;		
			try{
				buf = downloader.read();
			}catch(IOException ie)	
			{ 				
				// An exception while closing is expected, so the thread ends without logging it.
				if(closing)
				    return;	
				Log.e(getClass().getName(), ie.toString()); 
			}
			// read() can take a long time, so the flag is checked again before decoding.
			if(!isWorking)
			{
				break;
			}
			
			if(buf!= null){
			  Log.i(getClass().getName(), "Count = " + buf.length);
			  try{
					// A new array is needed for each chunk because the player keeps the array in
					// its queue; reusing one would overwrite audio not yet played.
					short[] pcm = new short[50000];
					int len = dec.decode(buf, buf.length, pcm);
					if(pcm != null){
						player.playThis(pcm,len);
					}else{
						Log.e(getClass().getName(), "buf is null");
					}
			  }catch(Exception e){
				  Log.e(getClass().getName(), "error",e);
			  }
			}
			else{
				// A null chunk means no full buffer was read; wait before trying again.
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		isWorking = false;
	}	

	public boolean isWorking() {
		return isWorking;
	}

	public void stopStreaming() {
		isWorking = false;
		closing = true;
		if (downloader != null) {
			downloader.close();
		}
		if(player!= null)
			player.stop();
		// The thread is not joined here; it stops on its own once it sees isWorking false.
		playThread = null;
		
		
	}
}
