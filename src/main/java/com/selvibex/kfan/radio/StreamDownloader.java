package com.selvibex.kfan.radio;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Reads the stream in chunks that end at a frame header, carrying the rest over to the next call.
 */
public class StreamDownloader {
	private InputStream stream;
	/**
	 * Reads stop at 4092, leaving the last 4 bytes spare.
	 */
	private byte[] buf = new byte[4096];
	private int count = 0;
	private byte[] firstHeader = null;
	private String uri;
	private boolean isWorking;
	
	public StreamDownloader(String mediaUrl) throws IOException{
		Log.i(getClass().getName(), "mediaUrl:" + mediaUrl);
		this.uri = mediaUrl;
		this.isWorking = true;
		URL feedUrl = new URL(mediaUrl);
		stream = feedUrl.openStream();
		if (stream == null)
		{
			Log.e(getClass().getName(), "Unable to create InputStream for mediaUrl:" + mediaUrl);
		}
	}
	
	/**
	 * Blocks until 4092 bytes are buffered or close() is called, and returns null in the second
	 * case.
	 */
	public byte[] read() throws IOException 
	{
		byte[] result = null;
		int emptyReads=0;
		while((count < 4092) && isWorking)
		{
			Log.i(getClass().getName(), "cycle count=" + count);
		      try{

		    	  if (stream == null)
		    	  {
		    		URL feedUrl = new URL(uri);
				    stream = feedUrl.openStream();				
					if (stream == null){
						Log.w(getClass().getName(), "Unable to create InputStream for mediaUrl:" + uri);
					}
		    	  }
					// Asks for at most 4092 - count bytes, so count never passes 4092.
					int c = stream.read(buf, count, buf.length - count - 4);
				// end of stream counts as an empty read
				if (c < 0)
				{
					c = 0;
				}
				
				count+=c;
				if (c == 0)
				{
					emptyReads++;
					Log.i(getClass().getName(), "emptyReads++");					
				}else{
					emptyReads=0;
				}
				// too many empty reads: reopen the stream
				if (emptyReads == 10)
				{
					emptyReads = 0;
					Log.d(getClass().getName(), "Reset URI");					
					try {
						stream.close();
					} catch (Exception e) {}
					// A null stream is reopened at the top of the next pass.
					stream = null;
				}
			} catch (Exception ie){
				Log.w(getClass().getName(), "InputStream error",ie);
				try{
					Thread.sleep(100);
				}catch(Exception e){}
			}
		}//end while
		
		// Example: a header found at 3000 gives a 3004-byte result, 3000 bytes plus the saved
		// 4-byte header. The 1092 bytes from 3000 on then move to the front for the next call.
		if(count == 4092)
		{
			// cut at the last ADTS frame header and append the first header seen
			int pos = count;			
			for(int i=count-2;i>=0; i--)
			{
				if(buf[i] == (byte)0xFF && buf[i+1] == (byte)0xF1)
				{
					pos=i; break;
				}
			}
			
			// Only the first header found is kept, and it is appended to every later chunk. Until a
			// chunk holds one, 4 zero bytes stand in its place.
			if(firstHeader == null && pos < count)
			{
				firstHeader = new byte[4];
				for(int i=0;i<4;i++)
					firstHeader[i] = buf[pos+i];					
			}
			byte[] header = firstHeader == null ? new byte[4] : firstHeader;
			result = new byte[pos+4];
			for(int i=0;i<pos;i++)
				result[i]=buf[i];			
			result[pos]=header[0];
			result[pos+1]=header[1];
			result[pos+2]=header[2];
			result[pos+3]=header[3];
			count = count - pos ;
			
			Log.d(getClass().getName(), "buflen=" + buf.length +  "count=" + count + " pos=" + pos);
			for(int i=0;i<count; i++)
				buf[i] = buf[i+pos];
		}
		else
		{
			Log.w(getClass().getName(), "no bytes read");
		}
		
		return result;
	}
	
	/**
	 * Only makes read() stop looping; the stream stays open.
	 */
	public void close(){
		this.isWorking = false;
	}
	
}
