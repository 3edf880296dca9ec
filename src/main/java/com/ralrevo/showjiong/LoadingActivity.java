/*
 * Start-up screen that fetches the mark list once, then either logs in with the saved credentials
 * or hands over to LoginActivity. Network calls run on NetRequestThread, and their SoapObject
 * results return through the two handlers, which belong to the thread that created the activity.
 * The public static fields hold state that the rest of the app reads: the server base URL, the
 * logged-in user id and name, the loaded marks, and the exit flag that the picture downloader
 * polls.
 */
package com.ralrevo.showjiong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ralrevo.showjiong.commtypes.CommFuncs;
import com.ralrevo.showjiong.commtypes.MarkStruct;

import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

public class LoadingActivity extends Activity {
	
	public static String appWebUrl = "http://www.app-server.example";
	/**
	 * The value -1 means not logged in. The login handlers set this field from the server's
	 * userid, and only values above zero count as a login.
	 */
	public static long appUserID = -1;
	public static String appUserName = "游客";
	/**
	 * This list stays null until the first onResume, so it acts as the once-per-process guard for
	 * fetching marks.
	 */
	public static ArrayList<MarkStruct> appMarkArray = null;
	public static boolean isAppExit = false;
	
	String mUserName;
    String mPassword;
    
    public Intent myIntent = null;
	
	Handler marksResultHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {

			SoapObject sObj = (SoapObject)msg.obj;
			if( sObj!= null)
			{
				// Each property of the result is one mark carrying markName and showName, and the
				// marks are appended to the shared list in server order.
				for(int i=0; i<sObj.getPropertyCount(); ++i)
				{
					MarkStruct mark = new MarkStruct();
					SoapObject objItem = (SoapObject)sObj.getProperty(i);
					
					mark.markName = objItem.getProperty("markName").toString();
					mark.showName = objItem.getProperty("showName").toString();
						
					LoadingActivity.appMarkArray.add(mark);
				}
			}
		}
	};
	
	Handler loginHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {

			SoapObject sObj = (SoapObject)msg.obj;
			String strError;
			if ( sObj != null )
			{
				// The reply's nameorerror field holds the user name when userid is positive, and
				// an error message otherwise.
				LoadingActivity.appUserID = Long.parseLong( sObj.getProperty("userid").toString() );
				if ( LoadingActivity.appUserID > 0 )
				{
					LoadingActivity.appUserName = sObj.getProperty("nameorerror").toString();
						
					myIntent = new Intent();
					myIntent.setClass(LoadingActivity.this, MainActivity.class);
					startActivity(myIntent);
					finish();
			    	return;
				}
				else
				{
					strError = sObj.getProperty("nameorerror").toString();
				}
			}
			else
			{
				// 错误信息无法获取，传回登录界面
				strError = "WebService调用失败!";
			}
			
			// On any failure the credentials and the error go to LoginActivity, which prefills its
			// fields and shows the error.
			myIntent = new Intent();
    		myIntent.putExtra("username", mUserName);
    		myIntent.putExtra("password", mPassword);
    		myIntent.putExtra("error", strError);
    		myIntent.setClass(LoadingActivity.this, LoginActivity.class);
			startActivity(myIntent);
			finish();
			
			return;
		}
		
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.loading);
        
    }
    
    @Override
    public void onResume(){

    	super.onResume();

    	if ( appMarkArray==null )
    	{
    		appMarkArray = new ArrayList<MarkStruct>();
    		NetRequestThread nrThread = new NetRequestThread(marksResultHandler);
    		String strMethodName = "GetAllMarks";
    		nrThread.doStart(strMethodName, null);
    	}
    	
    	SharedPreferences mSetting = getSharedPreferences("login", MODE_PRIVATE);
        mUserName = mSetting.getString("username", "");
    	mPassword = mSetting.getString("password", "");
        // Auto-login is tried only when both saved values are non-empty; otherwise the user goes
        // straight to the login screen.
        if( !mUserName.contentEquals("") && !mPassword.contentEquals("") )
        {
        	Login(mUserName, mPassword);
        }
        else
        {
        	myIntent = new Intent();
        	myIntent.setClass(this, LoginActivity.class);
    		startActivity(myIntent);
    		finish();
        }
    }
    
	public void Login(String username, String password)
    {
		try
    	{
			NetRequestThread nrThread = new NetRequestThread(loginHandler);
			HashMap<String,Object> paraMap = new HashMap<String,Object>();
			// The saved password is the typed text, so it is hashed here before sending, which
			// matches what LoginActivity sends.
			String strPassword = CommFuncs.MD5.getMD5(password);
			paraMap.put("strUserName", username);
			paraMap.put("strPassword", strPassword);
			String strMethodName = "Login";
			nrThread.doStart(strMethodName, paraMap);
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }
    
    public static void ExitApplication(final Context context){
		AlertDialog.Builder builder=new AlertDialog.Builder(context);
		builder.setTitle("退出程序").setMessage("确认退出吗？");
		
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				// Setting this flag ends the picture download loop at its next check. The home
				// intent sends the app to the background, and the given context, which must be an
				// Activity, is finished.
				isAppExit = true;  
		        Intent intent = new Intent(Intent.ACTION_MAIN);  
		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
		        intent.addCategory(Intent.CATEGORY_HOME);  
		        ((Activity) context).startActivity(intent);  
		        ((Activity) context).finish();
			}
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.create().show();
	}
}
