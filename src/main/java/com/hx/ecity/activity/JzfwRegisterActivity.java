/*
 * Registers a housekeeping-service account and, on success, logs the user in and moves on. The
 * register button runs validate on the main thread, then shows a non-cancelable progress dialog
 * and starts RegisterRunnable, which posts the trimmed fields through registerFromServer, stores
 * the result in returnResData and sends its state code as message.what to registerHandler. The
 * handler dismisses the dialog and shows a message through showDialog, whose OK button, only when
 * returnResData's state is "1", saves jzfwuserid, jzfwcustomercode and jzfwislogin through
 * HXCookie. It then replaces this screen with JzfwPersonActivity when a housekeeper id arrived in
 * the intent, otherwise with JzfwHomePageActivity.
 */
package com.hx.ecity.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.hx.ecity.util.HXCookie;
import com.hx.ecity.util.JsonUtils;
import com.hx.ecity.util.ResData;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class JzfwRegisterActivity extends Activity {
	private EditText accountEdit,pwdEdit,nameEdit,phoneEdit;
	private ProgressDialog progressDialog;
	private Handler registerHandler;
	private Button registerBtn;
	private TextView topTitle;
	private Button backbutton;
	private static final int CONNECT_COMPLETE = 0;
	private static final int CONNECT_FAIL = 1;
	private static final int APP_EXCEPTION = 2;
	private static final int VALIDATE_FAIL = 3;
	private SharedPreferences sp;
	private HXCookie hxCookie;
	/**
	 * Shared by the worker thread, the handler and the dialog button; null before any attempt and
	 * after a failed connection.
	 */
	ResData returnResData = null;
	/**
	 * Taken from the "id" extra; a non-empty value sends the user back to that housekeeper's
	 * screen after registering.
	 */
	String housekeeperid = "";
	String housekeepername = "";
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		this.setContentView(R.layout.jzfwregister);
		sp = getSharedPreferences("hxCookie", MODE_PRIVATE);
		hxCookie = new HXCookie(sp);
		topTitle = (TextView) findViewById(R.id.top_title);
		setBackButton();
		topTitle.setText("家政服务注册");
		
		accountEdit = (EditText)findViewById(R.id.jzfwzhtext);
		pwdEdit = (EditText)findViewById(R.id.jzfwpasswordtext);
		nameEdit = (EditText)findViewById(R.id.jzfwnametext);
		phoneEdit = (EditText)findViewById(R.id.jzfwphonetext);
		registerBtn  = (Button)findViewById(R.id.registerBtn);
		Intent getsintent = this.getIntent();
		housekeeperid = getsintent.getStringExtra("id");
		housekeepername = getsintent.getStringExtra("name");
		registerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// validate shows its own dialog on failure, so no request or progress dialog is
				// started.
				if(validate()){
					// The final false makes the dialog non-cancelable; only registerHandler
					// dismisses it.
					progressDialog = ProgressDialog.show(JzfwRegisterActivity.this, "用户注册中", "请稍候...", true, false);
					new Thread(new RegisterRunnable()).start();
				}
			}
		});
		// Created in onCreate, before any click can build a RegisterRunnable, whose field
		// initializer calls obtainMessage on this handler.
		registerHandler = new Handler() {

			public void handleMessage(Message msg) {

				progressDialog.dismiss();
				
				switch (msg.what) {
				
				// -1 covers both a null server result (no connection or no readable reply) and a
				// state of "-1"; any other code dismisses the progress dialog without a message.
				case -1:
					showDialog(returnResData == null ? "网络连接异常！" : "注册失败，请联系系统管理员");
					break;
				case -2:
					showDialog("该账号已存在，请重新输入账号");
					break;
				case 1:
					showDialog("注册成功");
					break;
				}

			}

		};
	}
	public void setBackButton() {

		backbutton = (Button) findViewById(R.id.backbutton);
		backbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				finish();

			}
		});

	}
	/**
	 * Checks account, password, name and phone in that order and stops at the first failure with
	 * one dialog; e.g. " abc12 " trims to "abc12", length 5, and is rejected as shorter than six.
	 */
	public boolean validate(){
		String account = accountEdit.getText().toString()
		.trim();
		String pwdStr = pwdEdit.getText().toString().trim();
		String nameStr = nameEdit.getText().toString().trim();
		String phoneStr = phoneEdit.getText().toString().trim();
		boolean result = false;
		if(account.equals("")){
			showDialog("帐号是必填项！");
			}
		else if(pwdStr.equals("")){
			showDialog("密码是必填项！");
		}
		else if(pwdStr.length()<6){
			showDialog("密码至少为六位数！");
		}
		else if(nameStr.equals("")){
			showDialog("姓名是必填项！");
		}
		else if(phoneStr.equals("")){
			showDialog("手机是必填项！");
		}
		else{
			return true;
		}
		// result is never reassigned, so every failing branch returns false.
		return result;
		
	}
	private void showDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setCancelable(false).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// 仅在注册成功后保存登录信息并跳转
						if(returnResData==null||!"1".equals(returnResData.getRepsonseState())){
							return;
						}
						// Takes the first row of the reply and casts ROW_ID and CUSTOMERCODE to
						// String.
						Map<String, Object> newMap = (Map<String, Object>)returnResData.getDataList().get(0);
						// JzfwPersonActivity reads this key to choose between the reserve and
						// login screens.
						hxCookie.putString("jzfwuserid", (String)newMap.get("ROW_ID"));
						hxCookie.putString("jzfwcustomercode", (String)newMap.get("CUSTOMERCODE"));	
						hxCookie.putString("jzfwislogin", "1");
						if(housekeeperid!=null&&!housekeeperid.equals("")){
							// finish only marks this activity to close, so the startActivity call
							// that follows still runs from it.
							finish();
							Intent intent = new Intent(JzfwRegisterActivity.this,
									JzfwPersonActivity.class);
							intent.putExtra("id", housekeeperid);
							intent.putExtra("name", housekeepername);
							startActivity(intent);
						}else{
							finish();
							Intent intent = new Intent(JzfwRegisterActivity.this,
									JzfwHomePageActivity.class);
							startActivity(intent);
						}
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * Posts account, pwd, customername and mobile as UTF-8 form fields to SERVERURL plus
	 * JZRYREGISTER and parses the joined reply; any exception is swallowed and null is returned,
	 * since reData is assigned only as the last step.
	 */
	public ResData registerFromServer(String account,String pwd,String nameStr,String phoneStr ) {
		List paraList = new ArrayList();
		System.out.println("account:"+account);
		System.out.println("nameStr:"+nameStr);
		System.out.println("phoneStr:"+phoneStr);
		NameValuePair accountV = new BasicNameValuePair(
				"account",account);
		NameValuePair pwdV = new BasicNameValuePair(
				"pwd",pwd);
		NameValuePair nameV = new BasicNameValuePair(
				"customername",nameStr);
		NameValuePair phoneV = new BasicNameValuePair("mobile",
				phoneStr);
		paraList.add(accountV);
		paraList.add(pwdV);
		paraList.add(nameV);
		paraList.add(phoneV);
		ResData reData = null;
		HttpClient httpClient = new DefaultHttpClient();
		try{
			HttpEntity httpentity = new UrlEncodedFormEntity(paraList, "UTF-8");
			Resources res = JzfwRegisterActivity.this.getResources();
			StringBuilder sb = new StringBuilder();
			sb.append(res.getString(R.string.SERVERURL));
			sb.append(res.getString(R.string.JZRYREGISTER));
			String urlstr = sb.toString();
			HttpPost httpPost = new HttpPost(urlstr);
			httpPost.setEntity(httpentity);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			InputStream in = httpResponse.getEntity().getContent();
			BufferedReader rd = new BufferedReader(new InputStreamReader(in));
			String line = "";
			String content = "";
			while ((line = rd.readLine()) != null) {
				content += line;
			}
			System.out.println(content);
			reData = JsonUtils.paraJson(content,
					new TypeToken<LinkedList<Map<String, Object>>>() {
					}.getType());
			
		}catch(Exception e){
			
		}finally{
			httpClient.getConnectionManager().shutdown();
		}
		return reData;
	}
	class RegisterRunnable implements Runnable {
		/**
		 * Obtained on the main thread when the click handler builds the runnable; one message per
		 * attempt.
		 */
		Message message = registerHandler.obtainMessage();

		@Override
		public void run() {
			// Rereads the same trimmed values that validate just checked.
			String account = accountEdit.getText().toString()
					.trim();
			String pwd = pwdEdit.getText().toString().trim();
			String nameStr = nameEdit.getText().toString().trim();
			String phoneStr = phoneEdit.getText().toString().trim();
			returnResData = registerFromServer(account,pwd,nameStr,phoneStr);
			if(returnResData==null){
				message.what = -1;
			}else{
				// The state string becomes the message code, e.g. "-2" selects the "account
				// exists" dialog and "1" the success dialog.
				message.what = Integer.parseInt(returnResData.getRepsonseState());
			}
			registerHandler.sendMessage(message);

		}

	};
	

}
