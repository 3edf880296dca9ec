package com.ralrevo.showjiong;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ralrevo.showjiong.commtypes.PicDownStruct;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class PicDownloadThread extends Thread {
	Handler handle = null;
	ArrayList<PicDownStruct> lstToDownload = null;
	
	public PicDownloadThread(Handler hander){
		handle = hander;
		lstToDownload = new ArrayList<PicDownStruct>();
	}
	
	public void AddItemToDownLoad(PicDownStruct pds){
		lstToDownload.add(pds);
	}
	
	public void ClearDownloadingItems(){
		lstToDownload.clear();
	}
	
	public void run(){
		super.run();

		while(!Thread.currentThread().isInterrupted() && !LoadingActivity.isAppExit){
			if( lstToDownload.size()>0 ){
				PicDownStruct pds = lstToDownload.get(0);
				try{
					byte[] result = Download(pds.strUrl);
					Message msg = handle.obtainMessage();
					if(result == null){
						// re-queue failed item for another attempt
						lstToDownload.add(pds);
						pds.tryTimes++;
					}
					// a queue cleared meanwhile belongs to a new list, where this index points elsewhere
					if(!lstToDownload.remove(pds)){
						continue;
					}

					Bundle data = new Bundle();
					data.putInt("index", pds.index);
					msg.setData(data);
					msg.obj = result;
					handle.sendMessage(msg);
				}catch(Exception ex){
					Message msg = handle.obtainMessage();
					msg.obj = null;
					handle.sendMessage(msg);
				}
			}else{
				try {
					synchronized (this) {
						wait();
					}
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	public byte[] Download(String strUrl)
	{
		byte[] result = null;
		try 
		{
			strUrl = LoadingActivity.appWebUrl + strUrl;
			URL url;
			url = new URL(strUrl);
			URLConnection conn=  url.openConnection();
			conn.connect();
			InputStream is =  conn.getInputStream();
		
			int length = conn.getContentLength();
			if (length != -1)
			{
				result = new byte[length];
				byte[] bTemp = new byte[512];
				int curPos = 0;
				int readLen = 0;
				while(true)
				{
					readLen = is.read(bTemp);
					if(readLen>0)
					{
						System.arraycopy(bTemp, 0, result, curPos, readLen);
						curPos += readLen;
					}
					else
						break;
				} 
			}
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
