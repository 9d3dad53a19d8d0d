/*
 * Home menu of the housekeeping section, shown as a grid of three icon tiles built from two
 * parallel arrays, where each tile opens its own activity. The back button finishes this screen
 * and starts FrameActivity with the extras "chooseAppMenu" = "2" and "choosetab" = "1". setGrid
 * builds the adapter rows and the click handler, and the tile position selects the target
 * activity.
 */
package com.hx.ecity.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.hx.ecity.util.HXCookie;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JzfwHomePageActivity extends Activity {

	/**
	 * Parallel to resFirst: the same index pairs a label with its icon, and setGrid loops over
	 * resFirst.length, so this array needs at least as many entries.
	 */
	private String nameFirst[] = { "家政人员","我的预约", "系统设置"};
	private int resFirst[] = {R.drawable.jzry, R.drawable.wddd, R.drawable.xtsz};
	
	private TextView topTitle;  // 标题
	private Button  backbutton;  // 回退按钮
	private SharedPreferences sp ;  // 数据
	private HXCookie hxCookie;
	private ImageView mImageView;
	private GridView gridviewFirst;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.jzfwhomepage);
		
		// 获取Cookie
		sp = getSharedPreferences("hxCookie", Context.MODE_PRIVATE);
		hxCookie = new HXCookie(sp);
		
		gridviewFirst =(GridView) this.findViewById(R.id.jzfwgridview);
		topTitle =(TextView) this.findViewById(R.id.top_title);
		
		topTitle.setText("家政服务");
		
		backbutton =(Button) this.findViewById(R.id.backbutton); 
		
        // 为backbutton添加监听事件
		backbutton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Finishes first, then opens FrameActivity, so this screen is not left on the back
				// stack.
				finish();
				Intent intentTemp = new Intent(JzfwHomePageActivity.this.getApplication(),FrameActivity.class);
				intentTemp.putExtra("chooseAppMenu", "2");
				intentTemp.putExtra("choosetab", "1");
				startActivity(intentTemp);
			}	
		});
		
		setGrid();  // 创建菜单按钮
	}
	
	
    public void setGrid(){
		
		// The keys "imageItem" and "textItem" must match the from-array passed to SimpleAdapter,
		// which binds them to image_item and text_item.
		List<Map<String,Object>> itemList = new ArrayList<Map<String,Object>>();
		for( int i=0; i<resFirst.length; i++ ){
			Map<String,Object> item = new HashMap<String,Object>();
			item.put("imageItem", resFirst[i]);
			item.put("textItem", nameFirst[i]);
			itemList.add(item);
			
		}

		SimpleAdapter adapter = new SimpleAdapter(this, itemList,R.layout.griditem,
		new String[]{"imageItem","textItem"}, 
		new int[]{R.id.image_item,R.id.text_item });
		
		gridviewFirst.setAdapter(adapter);
		
		gridviewFirst.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions follow the array order; a position without a case does nothing, since
				// there is no default branch.
				switch( position )
		 		 {
		 		  case 0:
		 			  // "家政人员" ,进入下一个界面
					   Intent  queryIntent = new Intent(JzfwHomePageActivity.this, JzfwQueryActivity.class);
					   JzfwHomePageActivity.this.startActivity(queryIntent);
					   break;
		 		  case 1:
		 			   // "我的预约",进入下一个界面
					   Intent  orderListIntent = new Intent(JzfwHomePageActivity.this, JzfwOrderListActivity.class);
					   JzfwHomePageActivity.this.startActivity(orderListIntent);
		 			   break;
		 		  case 2:
		 			   // "系统设置" ,进入下一个界面
		 			   Intent   moreIntent = new Intent(JzfwHomePageActivity.this, JzfwMoreActivity.class);
		 			   JzfwHomePageActivity.this.startActivity(moreIntent);
		 			   break;
		 		 }
			}
});
	}

}
