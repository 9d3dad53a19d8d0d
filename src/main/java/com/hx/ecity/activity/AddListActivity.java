/*
 * Shows a list of three fixed service entries and passes the tapped row's index to FrameActivity.
 * onCreate opens the private "hxCookie" preferences into an HXCookie helper and wires the back
 * button. It then binds the rows built by loadAddList through a SimpleAdapter. Tapping a row
 * closes this screen and starts FrameActivity with choosetab "2" and the row position as
 * chooseApp. The row order in loadAddList therefore decides which index each service is sent as.
 */
package com.hx.ecity.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.hx.ecity.util.HXCookie;

import java.util.ArrayList;
import java.util.HashMap;

public class AddListActivity extends Activity {
	ListView homepageLV;
	Button backbutton;
	ArrayList<HashMap<String, Object>> lists;
	private SharedPreferences sp;
	private HXCookie hxCookie;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // Must run before setContentView, or Android throws; it removes the title bar.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addlist);
		sp = this.getSharedPreferences("hxCookie", MODE_PRIVATE);
		hxCookie = new HXCookie(sp);
		setBackButton();
		homepageLV = (ListView) findViewById(R.id.addListView);
		lists = loadAddList();
		// The from-keys must equal the map keys used in loadAddList, and both arrays pair up by
		// index: the icon resource goes to the addappicon view and the name text to the addappname
		// view.
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, lists,
				R.layout.additem, new String[] { "addappicon", "addappname" },
				new int[] { R.id.addappicon, R.id.addappname });
		homepageLV.setAdapter(listItemAdapter);
		homepageLV.setOnItemClickListener(new ListItemClickListener());
	}

	class ListItemClickListener implements OnItemClickListener {

		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			System.out.println("123123213");
			ListView listView = (ListView) arg0;
			HashMap map = (HashMap) listView.getItemAtPosition(position);
			// The position is sent as text, so the third row sends "2".
			String chooseApp = position + "";
			Intent intentTemp = new Intent(getApplication(),
					FrameActivity.class);
			intentTemp.putExtra("choosetab", "2");
			intentTemp.putExtra("chooseApp", chooseApp);
			// Finishing here means pressing Back in FrameActivity does not return to this list.
			finish();
			startActivity(intentTemp);
		}
	}

	/**
	 * Replaces the lists field and returns it; entries are added as bus lookup, medical and social
	 * insurance, then appointment booking, which fixes their positions at 0, 1 and 2.
	 */
	public ArrayList<HashMap<String, Object>> loadAddList() {
		lists = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("addappicon", R.drawable.icon_gj);
		map.put("addappname", "公交查询");
		
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("addappicon", R.drawable.icon_bx);
		map1.put("addappname", "医保、社保");
		
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("addappicon", R.drawable.icon_gh);
		map2.put("addappname", "预约挂号");

		lists.add(map);
		lists.add(map1);
		lists.add(map2);
		return lists;
	}
	
	public void setBackButton() {
		backbutton = (Button) findViewById(R.id.backbutton);
		// The back button only finishes this activity, returning to the previous screen in the
		// stack.
		backbutton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
}
