/*
 * Login screen: it prefills the user name and password, sends a Login request on a
 * NetRequestThread when the login text is tapped, and on success saves the credentials and opens
 * MainActivity. Credentials come either from the intent extras that LoadingActivity sets after a
 * failed auto-login, or from the "login" preferences written by an earlier successful login here.
 * Only one login request runs at a time, and a single progress dialog stays up while it is pending
 * until the result handler dismisses it.
 */
package com.ralrevo.showjiong;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrevo.showjiong.commtypes.CommFuncs;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

public class LoginActivity extends Activity {
	
	NetRequestThread nrThread = null;
	ProgressDialog mProgressDialog = null;
	EditText editUser;
	EditText editPwd;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		init();
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		TextView tvDirectIn = (TextView)findViewById(R.id.tvDirectIn);
		tvDirectIn.setText(Html.fromHtml("<u>直接进入</u>"));
		tvDirectIn.setOnClickListener(tvClickListener);
		
		TextView tvLogin = (TextView)findViewById(R.id.tvLogin);
		tvLogin.setOnClickListener(tvClickListener);
		
		TextView tvRegister = (TextView)findViewById(R.id.tvRegister);
		tvRegister.setOnClickListener(tvClickListener);
		
		editUser = (EditText)findViewById(R.id.edtUserName);
		editPwd = (EditText)findViewById(R.id.edtPassword);
	
		String strUserName = "";
        String strPassword = "";
        
        Intent intent = getIntent();
        strUserName = intent.getStringExtra("username");
        strPassword = intent.getStringExtra("password");
        String strError =  intent.getStringExtra("error");
        // When the extras carry no credentials, the saved preferences are used instead. An error
        // from the extras is shown only when credentials came with it.
        if( (strUserName==null) || (strUserName=="") || (strPassword==null) || (strPassword=="") )
        {
        	SharedPreferences mSetting = getSharedPreferences("login", MODE_PRIVATE);
            strUserName = mSetting.getString("username", "");
        	strPassword = mSetting.getString("password", "");
        }
        else
        {
        	if( (strError!=null) && (strError!="") )
    			Toast.makeText(LoginActivity.this, strError, Toast.LENGTH_LONG).show();
        }
        
        editUser.setText(strUserName);
        editPwd.setText(strPassword);
		return;
	}


	View.OnClickListener tvClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvRegister: // 注册新用户
				// The login screen stays in the back stack, so returning from registration lands
				// here again.
				jumpToPage(RegisterActivity.class,false);
				break;
			case R.id.tvLogin:
				String strUserName = editUser.getText().toString();
				String strPassword;
				try {
					strPassword = editPwd.getText().toString();
					// Only the hash is sent. The raw text stays in the edit box, and that raw text
					// is what gets saved after success.
					strPassword = CommFuncs.MD5.getMD5(strPassword);
					responseOnClickLogin(strUserName, strPassword);
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				break;
			case R.id.tvDirectIn:
				// This enters the app without logging in, so the shared user id keeps whatever
				// value it had, which is -1 on a fresh start.
				jumpToPage(MainActivity.class,true);
				break;
			default:
				break;
			}
		}
	};
	
	Handler loginResultHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {

			SoapObject sObj = (SoapObject)msg.obj;

			if ( sObj == null )
			{
				// The dialog exists at this point because responseOnClickLogin creates it right
				// after starting the request.
				mProgressDialog.dismiss();
				Toast.makeText(LoginActivity.this, "Web服务调用失败！", Toast.LENGTH_LONG).show();
				return;
			}
			
			LoadingActivity.appUserID = Long.parseLong( sObj.getProperty("userid").toString() );
			if ( LoadingActivity.appUserID > 0 )
			{
				LoadingActivity.appUserName = sObj.getProperty("nameorerror").toString();
				
				String strUserName = editUser.getText().toString();
				String strPassword = editPwd.getText().toString();
				
				SharedPreferences mSetting = getSharedPreferences("login", MODE_PRIVATE);
				SharedPreferences.Editor editor = mSetting.edit();
				editor.putString("username", strUserName);
				editor.putString("password", strPassword);
				// The commit writes synchronously, so the values are stored before MainActivity
				// starts, and LoadingActivity reads them on the next launch.
				editor.commit();
				
				mProgressDialog.dismiss();
				jumpToPage(MainActivity.class,true);
			}
			else
			{
				String strMsg = sObj.getProperty("nameorerror").toString();
				mProgressDialog.dismiss();
				Toast.makeText(LoginActivity.this, strMsg, Toast.LENGTH_LONG).show();
			}
		}
		
	};
	
	/**
	 * 页面跳转
	 * @param tarCls
	 * @param isFinished
	 */
	public void jumpToPage(Class<?> tarCls, boolean isFinished){
		Intent i = new Intent();
		i.setClass(this, tarCls);
		startActivity(i);
		// Finishing removes this screen from the back stack, so pressing Back does not return to
		// it.
		if(isFinished){
			this.finish();
		}
	}
	
	/**
	 * 用户登录响应函数
	 */
	public void responseOnClickLogin(String strUserName, String strPassword){
		try
    	{
			// A tap while the previous request thread is still alive is ignored, so repeated taps
			// do not send duplicate logins.
			if( nrThread!=null )
			{
				if( nrThread.isAlive() )
					return;
			}
			
			nrThread = new NetRequestThread(loginResultHandler);
			
			HashMap<String,Object> paraMap = new HashMap<String,Object>();
			paraMap.put("strUserName", strUserName);
			paraMap.put("strPassword", strPassword);
			String strMethodName = "Login";
			nrThread.doStart(strMethodName, paraMap);
			
			// The dialog is created on the first attempt and reused for later ones.
			if ( mProgressDialog == null )
			{
				mProgressDialog = new ProgressDialog(LoginActivity.this);
				mProgressDialog.setTitle("登陆提示");
		        mProgressDialog.setMessage("正在登陆，请稍后......");
		        mProgressDialog.setIndeterminate(true);
			}
	        
	        mProgressDialog.show();
	        
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
	}
	
	
}
