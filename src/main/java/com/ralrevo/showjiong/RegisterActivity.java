/*
 * Collects a user name, email and password on the register screen and checks them when tvRegister
 * is tapped. It then sends a "Register" request with the MD5-hashed password through a
 * NetRequestThread. The thread is given registerResultHandler, which receives the reply as a
 * SoapObject in msg.obj. A positive "userid" in the reply means success: the handler saves the id
 * and name in LoadingActivity's static fields, caches the typed credentials in the "login"
 * preferences, and opens MainActivity after the user confirms. mProgressDialog is shown for each
 * request that starts and is dismissed on every reply branch.
 */
package com.ralrevo.showjiong;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrevo.showjiong.commtypes.CommFuncs;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

/**
 * 处理用户注册
 */
public class RegisterActivity extends Activity {
    /**
     * Holds the last request thread. A new request starts only when this is null or no longer
     * alive, so taps made while a request is running are ignored.
     */
    NetRequestThread nrThread = null;
    /**
     * Created on the first request and reused afterwards. Every branch of registerResultHandler
     * dismisses it, so it must exist before a reply is handled.
     */
    ProgressDialog mProgressDialog = null;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        init();
    }
    private void init()
    {
        TextView tvRegister = (TextView)findViewById(R.id.tvRegister);
        tvRegister.setOnClickListener(tvClickListener);
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure with a toast: user name,
     * email present, email format, password present, then match with the re-entered password.
     */
    View.OnClickListener tvClickListener = new View.OnClickListener(){
        public void onClick(View v) {
            EditText txtUserName=(EditText)findViewById(R.id.edtUserName);
            String strUserName = txtUserName.getText().toString().trim();
            if(strUserName==null||strUserName.contentEquals("")){
                Toast.makeText(RegisterActivity.this, "用户名不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            EditText txtEmail=(EditText)findViewById(R.id.edtEmail);
            String strEmail=txtEmail.getText().toString().trim();
            if(strEmail==null||strEmail.contentEquals("")){
                Toast.makeText(RegisterActivity.this, "Email不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            String regularExpression="^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
            if(!strEmail.matches(regularExpression)){
                Toast.makeText(RegisterActivity.this, "Email格式不正确", Toast.LENGTH_SHORT).show();
                return;
            }
            EditText txtPwd=(EditText)findViewById(R.id.edtPassword);
            // The password is not trimmed, so leading or trailing spaces count as part of it and
            // must also appear in the confirm field.
            String strPwd=txtPwd.getText().toString();
            if(strPwd==null||strPwd.contentEquals("")){
                Toast.makeText(RegisterActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            EditText txtRePwd=(EditText)findViewById(R.id.edtRePassword);
            String strRePwd=txtRePwd.getText().toString();
            if(!strPwd.contentEquals(strRePwd)){
                Toast.makeText(RegisterActivity.this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
                return;
            }
            try{
                // Only the MD5 digest of the password is sent. If either hashing exception is
                // thrown, the click ends with a toast and no request is made.
                strPwd = CommFuncs.MD5.getMD5(strPwd);
                responseOnClickRegister(strUserName,strPwd,strEmail);
            }catch (NoSuchAlgorithmException e) {
                    Toast.makeText(RegisterActivity.this, "请确认您的密码中是否有非法字符", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    Toast.makeText(RegisterActivity.this, "请确认您的密码中是否有非法字符", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
        }
    };
    public void responseOnClickRegister(String strUserName,String strPassword,String strEmail){
        try{
            // If a request is still running, this call does nothing at all, and no second dialog
            // is shown.
            if(nrThread==null||!nrThread.isAlive()){
                nrThread = new NetRequestThread(registerResultHandler);
                HashMap<String,Object> params = new HashMap<String,Object>();
                params.put("strUserName", strUserName);
                params.put("strPassword", strPassword);
                params.put("strEmail", strEmail);
                String methodName = "Register";
                nrThread.doStart(methodName, params);
                if(mProgressDialog == null){
                    mProgressDialog = new ProgressDialog(this);
                    mProgressDialog.setTitle("登陆提示");
                    mProgressDialog.setMessage("正在登陆，请稍后......");
                    mProgressDialog.setIndeterminate(true);
                }
                mProgressDialog.show();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    Handler registerResultHandler = new Handler(){
        public void handleMessage(Message msg) {
            // A null obj is treated as a failed service call and only produces a toast.
            SoapObject sObj =(SoapObject) msg.obj;
            if(sObj == null){
                mProgressDialog.dismiss();
                Toast.makeText(RegisterActivity.this, "Web服务调用失败！", Toast.LENGTH_LONG).show();
            }
            else{
                //更新应用程序共属变量
                LoadingActivity.appUserID = Long.parseLong(sObj.getProperty("userid").toString());
                // "userid" was parsed as a long just before this test, and a non-numeric value
                // would throw inside handleMessage. Above zero, "nameorerror" holds the user name;
                // otherwise its text is shown as the error.
                if(LoadingActivity.appUserID>0){
                 LoadingActivity.appUserName = sObj.getProperty("nameorerror").toString();
                    //缓存用户名和密码
                    EditText editUser = (EditText)findViewById(R.id.edtUserName);
                    // The credentials are read back from the fields when the reply arrives, not
                    // taken from the values that were sent. The password is stored as typed, not
                    // as the hash.
                    String strUserName = editUser.getText().toString();
                    EditText editPwd = (EditText)findViewById(R.id.edtPassword);
                    String strPassword = editPwd.getText().toString();
                    SharedPreferences mSetting = getSharedPreferences("login", MODE_PRIVATE);
                    SharedPreferences.Editor editor = mSetting.edit();
                    editor.putString("username", strUserName);
                    editor.putString("password", strPassword);
                    // commit() writes synchronously before the success dialog is shown.
                    editor.commit();

                    mProgressDialog.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
                    builder.setTitle("信息提示");
                    builder.setMessage("恭喜你，注册成功!");
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int which) {
                            //转入程序主界面
                            Intent intent = new Intent();
                            intent.setClass(RegisterActivity.this, MainActivity.class);
                            startActivity(intent);
                            // Finishing removes this screen, so pressing back in MainActivity does
                            // not return to registration.
                            RegisterActivity.this.finish();
                        }
                    });
                    AlertDialog dlg = builder.create();
                    dlg.show();
                }
                else{
                    String strMsg = sObj.getProperty("nameorerror").toString();
                    mProgressDialog.dismiss();
                    Toast.makeText(RegisterActivity.this, strMsg, Toast.LENGTH_LONG).show();
                }
            }
        }
    };
}
