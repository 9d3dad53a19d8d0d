/*
 * Loads one housekeeper's details from the server and lets the user go on to booking that person.
 * onCreate reads the "id" and "name" extras, wires the back and reserve buttons, then calls
 * getPerson, which shows a progress dialog and runs GetPersonThread on a new thread. That thread
 * posts the id via getPersonFromServer, stores the returned rows in the shared field list and
 * sends what=1 (rows found) or 2 (null or empty) to queryHandler. queryHandler runs on the main
 * thread, dismisses the dialog and either fills the TextViews from the first row through setPerson
 * or shows an error dialog. The reserve button opens JzfwReserveActivity when a non-empty
 * jzfwuserid is stored, otherwise JzfwLoginActivity, forwarding id and name in both cases.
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
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.hx.ecity.util.HXCookie;
import com.hx.ecity.util.JsonUtils;
import com.hx.ecity.util.ResData;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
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

public class JzfwPersonActivity extends Activity {
	private Button backbutton;
	private TextView topTitle;
	private Button yuyueBtn;
	private ProgressDialog progressDialog;
	/**
	 * Id of the housekeeper shown; set from the "id" extra (null if the extra is absent), posted
	 * to the server and forwarded by the reserve button.
	 */
	String housekeeperid = "";
	String name = "";
	/**
	 * Raw list of row maps written by GetPersonThread on the worker thread and read by
	 * queryHandler only after that thread's message arrives.
	 */
	List  list;
	private SharedPreferences sp;
	private HXCookie hxCookie;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		this.setContentView(R.layout.jzfw_person);
		// Same preferences file that JzfwRegisterActivity writes jzfwuserid into after a
		// successful registration, which is what the reserve button checks here.
		sp = getSharedPreferences("hxCookie",MODE_PRIVATE);
		hxCookie = new HXCookie(sp);
		topTitle = (TextView) findViewById(R.id.top_title);
		setBackButton();
		topTitle.setText("人员信息");
		
		yuyueBtn = (Button) findViewById(R.id.yuyueBtn);
		
		Intent intentTemp = this.getIntent();
		housekeeperid = intentTemp.getStringExtra("id");
		name = intentTemp.getStringExtra("name");
		yuyueBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// Both branches forward the same id and name, so the login screen can still lead
				// on to booking this housekeeper.
				if(hxCookie.getString("jzfwuserid")!=null&&hxCookie.getString("jzfwuserid").length()>0){
					Intent intent = new Intent(JzfwPersonActivity.this,
							JzfwReserveActivity.class);
					intent.putExtra("id", housekeeperid);
					intent.putExtra("name", name);
					startActivity(intent);
				}else{
					Intent intentNew = new Intent(JzfwPersonActivity.this,
							JzfwLoginActivity.class);
					intentNew.putExtra("id", housekeeperid);
					intentNew.putExtra("name", name);
					startActivity(intentNew);
				}
				
				
			}
		});
		
		// Called last so that all views exist before the handler's setPerson looks them up.
		this.getPerson();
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
	 * Message-only dialog; setCancelable(false) forces a tap on the button, whose listener does
	 * nothing beyond closing it.
	 */
	private void showDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setCancelable(false).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * Copies the server's upper-case keys into lower-case keys, then sets each TextView to the
	 * value's toString(), or to "" when the key is missing or null; ROW_ID and STATUS are copied
	 * but only STATUS is displayed.
	 */
	private void setPerson(Map<String, Object> newMap){
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("name", newMap.get("NAME"));
		map.put("gender", newMap.get("GENDER"));
		map.put("age", newMap.get("AGE"));
		map.put("row_id", newMap.get("ROW_ID"));
		map.put("education", newMap.get("EDUCATION"));
		map.put("health", newMap.get("HEALTH"));
		map.put("marriage", newMap.get("MARRIAGE"));
		map.put("tel", newMap.get("TEL"));
		map.put("add", newMap.get("LIVEADDRESS"));
		map.put("mobile", newMap.get("MOBILE"));
		map.put("status", newMap.get("STATUS"));
		map.put("worktime", newMap.get("WORKTIME"));
		map.put("worksection", newMap.get("WORKSECTION"));
		map.put("language", newMap.get("LANGUAGE"));
		map.put("cook", newMap.get("COOKLEVEL"));
		map.put("basicskill", newMap.get("BASICSKILL"));
		map.put("apply", newMap.get("APPLIANCESUSAGE"));
		TextView xm = (TextView)findViewById(R.id.xm);
		if(map.get("name")!=null)
			xm.setText(map.get("name").toString());
		else
			xm.setText("");
		TextView xb = (TextView)findViewById(R.id.xb);
		if(map.get("gender")!=null)
			xb.setText(map.get("gender").toString());
		else
			xb.setText("");
		TextView age = (TextView)findViewById(R.id.age);
		if(map.get("age")!=null)
			age.setText(map.get("age").toString());
		else
			age.setText("");
		TextView edu = (TextView)findViewById(R.id.edu);
		if(map.get("education")!=null)
			edu.setText(map.get("education").toString());
		else
			edu.setText("");
		TextView hea = (TextView)findViewById(R.id.hea);
		if(map.get("health")!=null)
			hea.setText(map.get("health").toString());
		else
			hea.setText("");
		TextView tel = (TextView)findViewById(R.id.tel);
		if(map.get("tel")!=null)
			tel.setText(map.get("tel").toString());
		else
			tel.setText("");
		TextView ma = (TextView)findViewById(R.id.ma);
		if(map.get("marriage")!=null)
			ma.setText(map.get("marriage").toString());
		else
			ma.setText("");
		TextView add = (TextView)findViewById(R.id.add);
		if(map.get("add")!=null)
			add.setText(map.get("add").toString());
		else
			add.setText("");
		TextView mobile = (TextView)findViewById(R.id.mobile);
		if(map.get("mobile")!=null)
			mobile.setText(map.get("mobile").toString());
		else
			mobile.setText("");
		TextView status = (TextView)findViewById(R.id.status);
		if(map.get("status")!=null)
			status.setText(map.get("status").toString());
		else
			status.setText("");
		TextView wt = (TextView)findViewById(R.id.wt);
		if(map.get("worktime")!=null)
			wt.setText(map.get("worktime").toString());
		else
			wt.setText("");
		TextView ws = (TextView)findViewById(R.id.ws);
		if(map.get("worksection")!=null)
			ws.setText(map.get("worksection").toString());
		else
			ws.setText("");
		TextView lua = (TextView)findViewById(R.id.lua);
		if(map.get("language")!=null)
			lua.setText(map.get("language").toString());
		else
			lua.setText("");
		TextView cook = (TextView)findViewById(R.id.cook);
		if(map.get("cook")!=null)
			cook.setText(map.get("cook").toString());
		else
			cook.setText("");
		TextView basic = (TextView)findViewById(R.id.basic);
		if(map.get("basicskill")!=null)
			basic.setText(map.get("basicskill").toString());
		else
			basic.setText("");
		TextView app = (TextView)findViewById(R.id.app);
		if(map.get("apply")!=null)
			app.setText(map.get("apply").toString());
		else
			app.setText("");
		// Any value other than "30", or none, leaves the button's layout visibility untouched.
		if("30".equals(newMap.get("SERVICETYPE"))){
			yuyueBtn.setVisibility(View.VISIBLE);
		}
	}
	//子线程
		
	private class GetPersonThread implements Runnable {
			
			/**
			 * Obtained when the runnable is built inside getPerson, so each fetch gets its own
			 * message, sent exactly once from run.
			 */
			Message message = queryHandler.obtainMessage();

			@Override
			public void run() {
				// Writes the activity's field, not a local, so queryHandler can read the rows.
				list = getPersonFromServer();
				// A failed request (null) and an empty result both end up as what=2 and the same
				// error dialog.
				if (list!=null&&list.size()>0) {
					message.what = 1;
				} 
				else {
					message.what = 2;
				}
				queryHandler.sendMessage(message);
			}
		}

	public void getPerson() {
		// 提示框"正在加载人员信息..."
		this.progressDialog = ProgressDialog.show(this, "", "正在加载人员信息...", true);
		new Thread(new GetPersonThread()).start();
	}

	/**
	 * Posts housekeeperid as a UTF-8 form field to the URL built from the SERVERURL and JZRYPERSON
	 * string resources, joins the reply lines and returns the data list of the parsed ResData; any
	 * exception yields null.
	 */
	public List getPersonFromServer(){
		List paraList = new ArrayList();
		System.out.println("housekeeperid:"+housekeeperid);
		NameValuePair housekeeperidV = new BasicNameValuePair(
				"housekeeperid",housekeeperid);
		paraList.add(housekeeperidV);
		List list = null;
		HttpClient httpClient = new DefaultHttpClient();
		try{
			HttpEntity httpentity = new UrlEncodedFormEntity(paraList, "UTF-8");
			Resources res = JzfwPersonActivity.this.getResources();
			StringBuilder sb = new StringBuilder();
			sb.append(res.getString(R.string.SERVERURL));
			sb.append(res.getString(R.string.JZRYPERSON));
			String urlstr = sb.toString();
			HttpPost httpPost = new HttpPost(urlstr);
			httpPost.setEntity(httpentity);
			HttpResponse response = httpClient.execute(httpPost);
			InputStream in = response.getEntity().getContent();
			BufferedReader rd = new BufferedReader(new InputStreamReader(in));
			String line = "";
			String content = "";
			// Lines are joined without separators, e.g. "{\"a\":" and "1}" become "{\"a\":1}".
			while ((line = rd.readLine()) != null) {
				content += line;
			}
			System.out.println(content);
			ResData reData = JsonUtils.paraJson(content,
					new TypeToken<LinkedList<Map<String, Object>>>() {
					}.getType());
			list = reData.getDataList();
			return list;
		}catch(Exception e){
			// list is still null when anything above throws, which GetPersonThread turns into
			// what=2.
			return list;
		}finally{
			// Runs on both the normal return and the exception path, releasing the client's
			// connections after the return value is computed.
			httpClient.getConnectionManager().shutdown();
		}
	}
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views.
	 */
	public Handler queryHandler = new Handler() {

		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			switch (msg.what) {

			case 1:
				System.out.println("list.size:"+list.size());
				if(list!=null&&list.size()>0){
					// Only the first row is shown; extra rows for the same id are ignored.
					Map<String, Object> newMap = (Map<String, Object>)list.get(0);
					setPerson(newMap);		
				}
				break;
			case 2:
				showDialog("查询数据失败，请联系管理员");
				break;
			}
		}

	};


}
