/*
 * Background worker that downloads pictures queued by the UI thread one at a time and posts each
 * result to a Handler. The queue is guarded by this object's monitor. The loop reads the head
 * without removing it, downloads outside the lock, then removes the item and sends the bytes with
 * the item's index in the message data. It runs until the thread is interrupted or
 * LoadingActivity.isAppExit is set.
 */
package com.ralrevo.showjiong;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ralrevo.showjiong.commtypes.PicDownStruct;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class PicDownloadThread extends Thread {
	static final int MAX_TRY_TIMES = 3;
	Handler handle = null;
	ArrayList<PicDownStruct> lstToDownload = null;
	
	public PicDownloadThread(Handler handler){
		handle = handler;
		lstToDownload = new ArrayList<PicDownStruct>();
	}
	
	public synchronized void AddItemToDownLoad(PicDownStruct pds){
		lstToDownload.add(pds);
	}
	
	public synchronized void ClearDownloadingItems(){
		lstToDownload.clear();
	}
	
	public void run(){
		super.run();

		while(!Thread.currentThread().isInterrupted() && !LoadingActivity.isAppExit){
			// the queue is shared with the UI thread, which adds, clears and notifies under this lock
			PicDownStruct pds = null;
			synchronized (this) {
				if( lstToDownload.size()>0 ){
					pds = lstToDownload.get(0);
				}else{
					try {
						// The thread sleeps here until a notify or an interrupt arrives; the loop
						// then re-checks the queue and both exit conditions.
						wait();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
			}
			if( pds!=null ){
				try{
					byte[] result = Download(pds.strUrl);
					Message msg = handle.obtainMessage();
					synchronized (this) {
						// On a failure with tries left, the item is appended again, so it briefly
						// sits in the list twice. The remove below drops the first copy at the
						// head, which moves the item to the tail: for [A,B] with A failing on try
						// 0, the list becomes [B,A] and A's tryTimes becomes 1.
						if(result == null && pds.tryTimes < MAX_TRY_TIMES){
							// re-queue failed item for another attempt
							lstToDownload.add(pds);
							pds.tryTimes++;
						}
						// a queue cleared meanwhile belongs to a new list, where this index points elsewhere
						if(!lstToDownload.remove(pds)){
							continue;
						}
					}

					Bundle data = new Bundle();
					data.putInt("index", pds.index);
					msg.setData(data);
					msg.obj = result;
					handle.sendMessage(msg);
				}catch(Exception ex){
					synchronized (this) {
						lstToDownload.remove(pds);
					}
					Message msg = handle.obtainMessage();
					msg.obj = null;
					handle.sendMessage(msg);
				}
			}
		}
	}

	public byte[] Download(String strUrl)
	{
		byte[] result = null;
		try 
		{
			// The given URL is appended to the server base, so queued items hold paths relative to
			// it.
			strUrl = LoadingActivity.appWebUrl + strUrl;
			URL url = new URL(strUrl);
			URLConnection conn=  url.openConnection();
			conn.connect();
			InputStream is =  conn.getInputStream();
		
			// read to the end, so that a reply without Content-Length (chunked) is read whole too
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] bTemp = new byte[512];
			int readLen = 0;
			while(true)
			{
				readLen = is.read(bTemp);
				if(readLen>0)
				{
					bos.write(bTemp, 0, readLen);
				}
				else
					break;
			} 
			is.close();
			// An empty body yields an empty array, not null; null means the URL was malformed or
			// the read failed.
			result = bos.toByteArray();
		}
		catch (MalformedURLException e) 
		{
			result = null;
		}
		catch (IOException e) 
		{
			result = null;
		}
		
		return result;
	}

}
