/*
 * Logs a user in: the login button checks both fields, then a background thread posts them to the
 * server and hands the parsed reply back to the UI thread through a Handler. The worker stores the
 * reply in the shared returnResData field and sends -1 when there is none, or the server's numeric
 * state otherwise. The handler dismisses the progress dialog, shows a result dialog, and on state
 * 1 saves the user id, customer code and a login flag through HXCookie. The dialog's button leaves
 * the screen only when the stored state is "1".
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
import java.lang.reflect.Type;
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

public class JzfwLoginActivity extends Activity {

	private SharedPreferences sp;
	private HXCookie hxCookie;
	private TextView topTitle;
	private Button backbutton;
	private Handler loginHandler;
	private Button jzfwloginButton;
	private Button jzfwregisterBtn;
	private EditText jzfwaccounttext;
	private EditText jzfwloginpwdtext;
	private static final int CONNECT_COMPLETE = 0;
	private static final int CONNECT_FAIL = 1;
	private static final int APP_EXCEPTION = 2;
	private static final int VALIDATE_FAIL = 3;
	private ProgressDialog progressDialog;
	/**
	 * Written by the worker thread and read by the handler and the dialog button, so its state
	 * decides both the message shown and whether the screen closes.
	 */
	ResData returnResData = null;
	/**
	 * Taken from the "id" extra and passed on to the register screen; a null or empty value makes
	 * a successful login open the home page instead of just returning.
	 */
	String housekeeperid = "";
	String housekeepername = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jzfwlogin);

		sp = this.getSharedPreferences("hxCookie", MODE_PRIVATE);
		hxCookie = new HXCookie(sp);

		topTitle = (TextView) findViewById(R.id.top_title);
		setBackButton();

		topTitle.setText("家政服务登录");

		jzfwaccounttext = (EditText) findViewById(R.id.jzfwaccounttext);
		jzfwloginpwdtext = (EditText) findViewById(R.id.jzfwloginpwdtext);
		jzfwloginButton = (Button) findViewById(R.id.jzfwloginButton);
		jzfwregisterBtn = (Button) findViewById(R.id.jzfwregisterBtn);
		Intent getsintent = getIntent();
		housekeeperid = getsintent.getStringExtra("id");
		housekeepername = getsintent.getStringExtra("name");

		jzfwloginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (validate()) {
					// The dialog is indeterminate and can't be cancelled, so only the handler's
					// dismiss removes it; it is kept in a field so the handler can reach it.
					progressDialog = ProgressDialog.show(JzfwLoginActivity.this, "用户登录中", "请稍候...", true, false);
					new Thread(new LoginRunnable()).start();
				}
			}
		});

		jzfwregisterBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The login screen finishes before the register screen starts, so Back from
				// registering skips it; id and name travel along unchanged.
				finish();
				Intent newIntent = new Intent(JzfwLoginActivity.this, JzfwRegisterActivity.class);
				newIntent.putExtra("id", housekeeperid);
				newIntent.putExtra("name", housekeepername);
				startActivity(newIntent);
			}
		});

		// Created in onCreate without a Looper, so it runs on the main thread and may touch the
		// views that the worker thread must not.
		loginHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Dismissed before the switch, so every state, including failures, clears the
				// progress dialog.
				progressDialog.dismiss();
				switch (msg.what) {
				case -1:
					showDialog(returnResData == null ? "网络连接异常！" : "登录失败，账户或密码不正确");
					break;
				case 1:
					showDialog("登录成功");
					// Relies on the data list holding at least one row whose values are Strings.
					Map<String, Object> newMap = (Map<String, Object>) returnResData.getDataList().get(0);
					hxCookie.putString("jzfwuserid", (String) newMap.get("ROW_ID"));
					hxCookie.putString("jzfwcustomercode", (String) newMap.get("CUSTOMERCODE"));
					hxCookie.putString("jzfwislogin", "1");
					// the dialog's button leaves the screen (showDialog)
					break;
				case 2:
				// Any state other than -1 and 1, such as 0 or 2, lands here; the button then stays
				// on this screen because the state is not "1".
				default:
					showDialog("登录失败");
				}
			}
		};

	}

	public void setBackButton() {
		backbutton = (Button) findViewById(R.id.backbutton);
		backbutton.setOnClickListener(new Button.OnClickListener() {

					public void onClick(View v) {
						JzfwLoginActivity.this.finish();
					}
				});
	}

	public boolean validate() {
		boolean returnValue = false;
		// Trimming makes whitespace-only input count as empty; the worker trims the same way, so
		// the checked values match the posted ones.
		String account = jzfwaccounttext.getText().toString().trim();
		String pwd = jzfwloginpwdtext.getText().toString().trim();
		if (account.equals("")) {
			showDialog("帐号是必填项！");
		} else if (pwd.equals("")) {
			showDialog("密码是必填项！");
		} else {
			returnValue = true;
		}
		return returnValue;
	}

	private void showDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(JzfwLoginActivity.this);
		builder.setMessage(msg).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// 仅在登录成功后离开
				if (returnResData == null || !"1".equals(returnResData.getRepsonseState())) {
					return;
				}
				// With no housekeeper id, the user goes on to the home page; otherwise finishing
				// returns to the screen that sent the id.
				if (housekeeperid == null || housekeeperid.equals("")) {
					finish();
					Intent intent = new Intent(JzfwLoginActivity.this, JzfwHomePageActivity.class);
					startActivity(intent);
				} else {

					finish();
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public ResData loginFromServer(String account, String pwd) {

		HttpEntity httpEntity;
		List<NameValuePair> valuePairList = new ArrayList<NameValuePair>();
		System.out.println("account:" + account);

		valuePairList.add(new BasicNameValuePair("account", account));
		valuePairList.add(new BasicNameValuePair("pwd", pwd));
		ResData returnRes = null;
		HttpClient httpClient = new DefaultHttpClient();

		try {
			// The form is encoded as UTF-8, so non-ASCII account text reaches the server intact.
			httpEntity = new UrlEncodedFormEntity(valuePairList, "UTF-8");
			Resources res = this.getResources();
			String url = res.getString(R.string.SERVERURL) + res.getString(R.string.JZRYLOGIN);

			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(httpEntity);

			HttpResponse httpResponse = httpClient.execute(httpPost);

			InputStream is = httpResponse.getEntity().getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String result = "";
			String line = "";
			// readLine drops line breaks, so the lines are joined with no separator.
			while ((line = reader.readLine()) != null) {
				result += line;
			}
			System.out.println(result);

			// The anonymous TypeToken subclass keeps the generic type, so paraJson builds each row
			// as a Map, which the handler's cast to Map expects.
			Type listType = new TypeToken<LinkedList<Map<String, Object>>>() {
			}.getType();
			returnRes = JsonUtils.paraJson(result, listType);

		} catch (Exception e) {
		} finally {
			// Shutting down in finally releases the connection whether the request worked or
			// failed.
			httpClient.getConnectionManager().shutdown();
		}
		return returnRes;
	}

	class LoginRunnable implements Runnable {
		/**
		 * The message is taken when the runnable is built on the UI thread; each click builds a
		 * new runnable, so each message is sent at most once.
		 */
		Message message = loginHandler.obtainMessage();

		public void run() {
			String account = jzfwaccounttext.getText().toString().trim();
			String pwd = jzfwloginpwdtext.getText().toString().trim();
			returnResData = loginFromServer(account, pwd);
			// A null result covers every network or parse failure in loginFromServer; the
			// handler tells it from bad credentials by the null returnResData.
			if (returnResData == null) {
				message.what = -1;
			} else {
				// The server's response state string becomes msg.what directly; a non-numeric state
				// throws here and no message is sent, leaving the progress dialog showing.
				message.what = Integer.parseInt(returnResData.getRepsonseState());
			}
			// Queues the message for handleMessage on the main thread.
			loginHandler.sendMessage(message);
		}
	}

}
