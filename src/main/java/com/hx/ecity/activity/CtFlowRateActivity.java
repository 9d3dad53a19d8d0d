/*
 * Screen that sends the value stored in the "hxCookie" preferences to the server and shows the
 * result. A button tap starts a background thread that calls sendOperation. A server state of "1"
 * becomes message 1; any other state, or null from a failed request, becomes message 0. The
 * message goes to the handler, which updates the views on the main thread.
 */
package com.hx.ecity.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.hx.ecity.util.HXCookie;
import com.hx.ecity.util.JsonUtils;
import com.hx.ecity.util.ResData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 广告页：提交本机imei参加活动
 */
public class CtFlowRateActivity extends Activity {
	private HXCookie hxCookie;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ct_flowrate);
		// This is the same preferences file name that WelcomeIntroductActivity opens, so the
		// values stored there are read here.
		hxCookie = new HXCookie(getSharedPreferences("hxCookie", MODE_PRIVATE));
		findViewById(R.id.sendbutton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new Thread(new Runnable() {
					public void run() {
						// The network call runs off the main thread and only the handler touches
						// views; an answer of "1" is the only one that counts as success.
						handler.sendEmptyMessage("1".equals(sendOperation()) ? 1 : 0);
					}
				}).start();
			}
		});
	}

	/**
	 * 提交imei，返回服务器的状态，失败时为null
	 */
	private String sendOperation() {
		List<NameValuePair> valuePairList = new ArrayList<NameValuePair>();
		// The value stored under the key "imsi" is sent in the form field named "imei".
		valuePairList.add(new BasicNameValuePair("imei", hxCookie.getString("imsi")));
		Resources res = getResources();
		// Any exception, from the network or from parsing the reply, is caught below and turned
		// into null.
		try {
			// The endpoint is the two string resources joined together, the server root followed
			// by the operation path.
			HttpPost httpPost = new HttpPost(res.getString(R.string.SERVERURL)
					+ res.getString(R.string.ADDCTOPERATION));
			httpPost.setEntity(new UrlEncodedFormEntity(valuePairList));
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
			String result = EntityUtils.toString(httpResponse.getEntity());
			System.out.println("***  ADDCTOPERATION接口返回_result:" + result);
			ResData resData = JsonUtils.paraJson(result);
			return resData.getRepsonseState();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The Handler is built while the activity is constructed on the main thread, so handleMessage
	 * runs there and may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				findViewById(R.id.successLayout).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.successtext)).setText("提交成功，感谢您的参与！");
			} else {
				// On failure a different layout replaces the whole content view, including the
				// form.
				setContentView(R.layout.ct_flowrate_fail);
				((TextView) findViewById(R.id.errText)).setText("提交失败，请稍后再试！");
			}
		}
	};
}
