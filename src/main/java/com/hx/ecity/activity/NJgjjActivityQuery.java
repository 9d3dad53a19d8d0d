/*
 * Signs a user in to a housing-fund query service and, on success, opens the detail screen with
 * the logged-in API object. The submit button checks that an account was typed, shows a blocking
 * progress dialog and starts a worker thread. That thread builds the API object from the trimmed
 * account and password, runs its requests and posts a result code to loginHandler. loginHandler
 * dismisses the dialog and then either moves on or shows an alert. The last successful account is
 * kept in the "hxCookie" preferences and filled in again on the next launch.
 */
package com.hx.ecity.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hx.ecity.util.HXCookie;
import com.hx.ecity.util.njgjjAPI;

public class NJgjjActivityQuery extends Activity{
	
	private Button comitBtn,btnCall,backbutton;
	
	private EditText accountEdit, pwdEdit;
	
	private SharedPreferences sp;
	private HXCookie hxCookie;
	
	private ProgressDialog progressDialog;
	
	private TextView topTitle;
	
	private njgjjAPI api;
	
	/**
	 * loginHandler switches on these codes. The worker puts the login call's return value straight
	 * into what, so any other value only dismisses the progress dialog.
	 */
	private static final int CONNECT_COMPLETE = 0;
	private static final int CONNECT_FAIL = 1;
	private static final int APP_EXCEPTION = 2;
	private static final int VALIDATE_FAIL = 3;
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views, which the worker thread must not do.
	 */
	private final Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			
			switch (msg.what) {
				case CONNECT_COMPLETE:
					// Saves the account as typed, untrimmed, under the key that onCreate reads to
					// prefill the field next time.
					hxCookie.putString("idcardnumber", accountEdit.getText().toString());
					Intent intent = new Intent(NJgjjActivityQuery.this, NJgjjActivityBasic.class);
					Bundle b = new Bundle();
					// The api object, filled in by the worker thread, is passed to the next screen
					// as a Serializable extra.
					b.putSerializable("api", api);
					intent.putExtras(b);
					startActivity(intent);
					break;
				case CONNECT_FAIL:
					showDialog("网络链接异常！请检查网络！");
					break;
				case APP_EXCEPTION:
					String errorinfo = msg.getData().getString("msg");
					showDialog("应用程序异常："+errorinfo);
					break;
				case VALIDATE_FAIL:
					showDialog("用户名或密码错误!");
					break;
			}
		};
	};
	
	/**
	 * 连接服务器返回结果
	 *
	 */
	class validateRunnable implements Runnable {
		/**
		 * The message is taken from loginHandler when the runnable is constructed on the main
		 * thread, and it is sent once at the end of run.
		 */
		Message message = loginHandler.obtainMessage();
		public void run() {
			String account = accountEdit.getText().toString().trim();
			String pwd = pwdEdit.getText().toString().trim();

			try {
				// The requests run here, off the main thread. Any exception from building the
				// object, Get or loginURL falls to the catch and is reported as CONNECT_FAIL.
				api = new njgjjAPI(account,pwd);
				api.Get();
				message.what = api.loginURL();

			} catch (Exception e) {
				
				message.what = CONNECT_FAIL; 
			}
			loginHandler.sendMessage(message);
		}
	}
	/**
	 * onCreate
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.njgjj_query);	
		
		/**
		 * 读取缓存帐号
		 */
		sp = getSharedPreferences("hxCookie", MODE_PRIVATE);
		hxCookie = new HXCookie(sp);

		this.topTitle = (TextView) this.findViewById(R.id.top_title);
		this.accountEdit = (EditText) this.findViewById(R.id.edit_1);
		this.pwdEdit = (EditText) this.findViewById(R.id.edit_2);
		this.comitBtn = (Button) this.findViewById(R.id.startBtn);
		/**
		 * 设置主标题
		 */
		topTitle.setText("南京市公积金");
		
		/**
		 * 自动填写帐号
		 */
		if(hxCookie.getString("idcardnumber") != null && hxCookie.getString("idcardnumber").length()>0)
		{
			accountEdit.setText(hxCookie.getString("idcardnumber"));
		}
		
		/**
		 * back 按钮响应
		 */
		this.setBackButton();
		
		/**
		 * 电话查询
		 */
		btnCall = (Button)this.findViewById(R.id.btnCall);
		
		// Shows a long toast when the active network is mobile and its extra info contains "wap"
		// after the first character. For example, "ctwap" gives index 2 and warns, while text
		// starting with "wap" gives 0 and does not. With no active network, nothing is shown.
		ConnectivityManager mag = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);   			
	    NetworkInfo info = mag.getActiveNetworkInfo();
	    	
	    if (info != null) {
	    String typeName = info.getTypeName();
	    String extraInfo= info.getExtraInfo();
	    	
	    if (typeName!=null && typeName.equalsIgnoreCase("mobile") 	
	    		&& 	extraInfo!=null && extraInfo.indexOf("wap")>0) {
	    	Toast.makeText(getApplicationContext(), "您正使用CTWAP网络，公积金查询需要CTNET网络支持，请切换至CTNET！", Toast.LENGTH_LONG).show();
	    }
	    }
			
		/*添加事件处理*/
		comitBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View view){
				if(validate()){
					// The dialog is indeterminate and not cancelable, so the screen stays blocked
					// until loginHandler dismisses it.
					progressDialog = ProgressDialog.show(NJgjjActivityQuery.this,
														"用户验证中",
														"请稍候...", 
														true, 
														false);
					new Thread(new validateRunnable()).start();
				}
			}
		});
		
		btnCall.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				Uri uri = Uri.parse("tel:96166");
				// ACTION_DIAL only opens the dialer with the number filled in; the user still has
				// to place the call.
				Intent it = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(it);

			}
			
		});

	}

	public void setBackButton() {
		backbutton = (Button) this.findViewById(R.id.backbutton);
		backbutton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
	}
	
	/**
	 * 输入检测
	 */
	public boolean validate(){
		// Only the account is required, so an empty password passes and is sent to the server.
		if(this.accountEdit.getText().toString().equals("")){
			showDialog("帐号是必填项！");
			return false;
		}
		return true;
	}
	
	/**
	 * 提示框
	 * 
	 * @param msg
	 */
	private void showDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog is not cancelable, so the back key does not close it. The empty OK handler
		// relies on the button's default dismiss.
		builder.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

}
