package com.selvibex.kfan.radio;

import android.media.AudioTrack;
import android.util.Log;

import java.util.Vector;

/**
 * Plays queued PCM buffers on its own thread: playThis() is the producer side and run() is the
 * consumer.
 */
public class AudioTrackPlayer implements Runnable {
	AudioTrack atrack;
	volatile boolean stopped;
	Vector<BufferAndLength> samples;
    private Thread playThread = null;
	AudioTrackPlayer(AudioTrack atrack)
	{
		this.atrack = atrack;
		samples = new Vector<BufferAndLength>();
		stopped = false;
        // The thread is started last, so run() already sees the queue and the flag.
        playThread = new Thread(this);
        playThread.start();
		
	}
	
	/**
	 * Sets the flag under the same lock that run() checks it with, then stops the track. The feed
	 * thread ends at its next check, before a write or at the top of its loop.
	 */
	public void stop()
	{
		synchronized (this) {
			stopped = true;
		}
		atrack.stop();
	}
	
	/**
	 * Blocks while more than 5 buffers wait, polling every 100 ms. An interrupt ends the wait and
	 * the buffer is queued anyway. The array is stored, not copied, so callers must not reuse it.
	 */
	public void playThis(short[] sampl, int len)
	{
		// throttle the producer while enough buffers are queued
		while(samples.size() > 5){
			try
			{
				Thread.sleep(100);
			}catch(InterruptedException ie){break;}
		}
		synchronized (this) {
			samples.add(new BufferAndLength(sampl, len));
		}
	  Log.d(getClass().getName(), "buffers count=" + samples.size());
	}
	
	 /**
	  * _length is the count of valid samples; _buff may be longer.
	  */
	 private class BufferAndLength {
	        private short[] _buff;
	        private int _length;
	        public BufferAndLength(short[] buff, int length) {
	            _buff = buff;
	            _length = length;
	        }
	        
	        public int getLength() {
	            return _length;
	        }
	        public void setLength(int length) {
	            _length = length;
	        }
	        public short[] getBuff() {
	            return _buff;
	        }
	        public void setBuff(short[] buff) {
	            _buff = buff;
	        }
	 }
	

	@Override
	public void run() {
		Log.d(getClass().getName(), "play(): run");
		
		// wait until a few buffers are queued before starting playback
		while (samples.size() < 3 && !stopped) {
			synchronized (this) {
				if (samples.size() >= 3 || stopped) {
					break;
				}
			}
			Log.d(getClass().getName(), "play(): waiting...");
			try {
				Thread.sleep(100);
			} catch (InterruptedException e1) {
				return;
			}
		}
		
		// feed the playback buffer until stopped
		feed_loop:
		while (!stopped) {			
			
			// After the queue runs dry, playback waits until 3 buffers are queued again, as at
			// startup.
			if (samples.size() == 0	&& !stopped) {
				// start buffering
				while (samples.size() < 3 && !stopped) {
					synchronized (this) {
						if (samples.size() >= 3 || stopped) {
							break;
						}
					}
					Log.d(getClass().getName(), "play(): waiting...");
					try {
						Thread.sleep(100);
					} catch (InterruptedException e1) {
						break feed_loop;
					}
				}
			}
			
			if (samples.size() > 0) {
				
				BufferAndLength bf = samples.get(0);
				samples.remove(0);
				int playedTotal = 0;
				// write() may accept fewer samples than asked, so the offset advances until the
				// whole buffer is written.
				do {
					Log.d(getClass().getName(), "play(): length=" + bf.getLength());
					synchronized (this) {
						if (stopped) {
							break feed_loop;
						}
					}
					//write the remaining samples to AudioTrack
					int played;
					try {
						played = atrack.write(bf.getBuff(), playedTotal, bf.getLength() - playedTotal);
					} catch (Exception e) {
						break feed_loop;
					}
					// A negative result is an error code and ends the feed thread.
					if (played < 0) {
						Log.e(getClass().getName(), "play(): error in playback feed: " + played);
						break feed_loop;
					}
					playedTotal += played;
				} while (playedTotal < bf.getLength());
			}
		}
	}
	
}
