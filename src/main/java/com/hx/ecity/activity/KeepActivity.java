/*
 * Shows the user's saved apps as a grid whose contents come from a server, looked up by the IMSI
 * stored in the "hxCookie" shared preferences. getDataList shows a progress dialog and runs
 * GetFromServerThread, which calls getApkList off the UI thread, stores the result in apkList and
 * posts message 1 or 2 to handler. The handler then builds the grid or shows an error. Grid cell 0
 * is a fixed "add" cell, and every other cell at position p maps to apkList.get(p - 1). A tap
 * launches the app, opens a page or starts an activity depending on its type. A long press leads
 * through two dialogs to a server delete, followed by a full reload.
 */
package com.hx.ecity.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.hx.ecity.util.HXCookie;
import com.hx.ecity.util.JsonUtils;
import com.hx.ecity.util.ResData;
import com.hx.ecity.util.UpdateManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * The list fields apkList and items, plus chooseid and alertDia, are shared between the grid
 * listeners, the dialogs and the worker threads.
 */
public class KeepActivity extends Activity{
    /**
     * Private preferences file "hxCookie". HXCookie wraps it and is the source of the IMSI and the
     * cached weather strings.
     */
    private SharedPreferences sp;
    
    private GridView keepGridview;
    LinearLayout weatherlay;
    private TextView weatherText;
    private TextView weatherTemp;
    private HXCookie hxCookie;
    
    /**
     * Created by getDataList and dismissed by handler for every message, so getDataList must run
     * before any message reaches the handler.
     */
    private ProgressDialog progressDialog;
    SimpleAdapter adapter;
    /**
     * Adapter rows rebuilt by setGrid. Index 0 is the add cell and index i corresponds to
     * apkList.get(i - 1).
     */
    List<Map<String, Object>> items;
    /**
     * Raw server records as maps. It is written on a worker thread in GetFromServerThread and read
     * on the UI thread only after message 1 arrives. It is null after a failed fetch.
     */
    List apkList = null;
    
    /**
     * Read once in onCreate and later used by delAppToServer, whereas getApkList and saveApkLog
     * read the IMSI from preferences again on every call.
     */
    String chooseImsi = "";
    /**
     * Set by a long press on the UI thread, then read by delAppToServer on a background thread
     * once the user confirms.
     */
    String chooseid = ""; 

    /**
     * Holds the delete dialog currently shown, so its custom buttons can dismiss it.
     */
    AlertDialog alertDia = null;
    
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * UI thread. what 1 means the list loaded and 2 means the fetch failed. The dialog is
     * dismissed first in every branch, including default.
     */
    public Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            progressDialog.dismiss(); 
            switch (msg.what) {
            case 1:
                setGrid();
                break;
            case 2:
                showDialog("从服务器获取数据失败，请联系管理员!");
                break;
            default:
                break;
            }
        }
    };

    /**
     * Preferences must be loaded before loadWeather and getDataList, because both read values
     * through hxCookie.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.keep);

        sp = getSharedPreferences("hxCookie", Activity.MODE_PRIVATE);
        hxCookie = new HXCookie(sp);
        chooseImsi = hxCookie.getString("imsi");
        
        keepGridview = (GridView) findViewById(R.id.keepGridview);

        loadWeather();
        
        getDataList(); 
    }

    /**
     * Cached weather text is shown only when both strings are non-null and non-empty; otherwise
     * the layout's own text stays. Tapping the weather area opens SiteBrowserActivity with "url"
     * and "title" extras.
     */
    public void loadWeather(){
        weatherlay = (LinearLayout)findViewById(R.id.weatherlay);
        weatherText = (TextView)findViewById(R.id.top_weather); 
        weatherTemp = (TextView)findViewById(R.id.top_weathertemp); 
        String weartherStr = hxCookie.getString("weartherStr");
        String weatherTempStr = hxCookie.getString("weatherTemp");
        if(weartherStr!=null&&weartherStr.length()>0&&weatherTempStr!=null&&weatherTempStr.length()>0){
            weatherText.setText(weartherStr); 
            weatherTemp.setText(weatherTempStr);
        }
        weatherlay.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(KeepActivity.this,SiteBrowserActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://3g.tianqi.cn/mywtv/");
                bundle.putString("title", "天气情况");
                intent.putExtras(bundle);
                startActivity(intent);  
            }
            
        });
    }

    private void openWeb(Uri uri) {
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
    }
    
    /**
     * Rebuilds items and the adapter from scratch on every call, so the reload after a delete
     * replaces the whole grid. The add cell is always first, followed by one cell per apkList
     * record.
     */
    public void setGrid(){
        System.out.println("apkList:"+apkList.size());
        Map<String,Object> additem = new HashMap<String, Object>();
        additem.put("textItem","添加收藏");
        additem.put("imageItem",R.drawable.icon_add);
        items = new ArrayList<Map<String,Object>>();
        items.add(additem);
        if (apkList != null && apkList.size() > 0) {
            
            Iterator it = apkList.iterator();
            while (it.hasNext()){
                Map appMap = (Map)it.next();
                Map<String,Object> item = new HashMap<String, Object>(); 
                // The icon name is cut at its first dot, so "news.png" gives "news". getIdentifier
                // looks that name up as a drawable in the app package and returns 0 when no such
                // resource exists.
                String[] appIconTemp = String.valueOf(appMap.get("appIcon")).split("\\.");
                item.put("textItem",((String)appMap.get("appName")));
                item.put("imageItem", this.getResources().getIdentifier(
                        appIconTemp[0], "drawable", "com.hx.ecity.activity")); 
                items.add(item);
            }
        }
             
        // The keys "imageItem" and "textItem" are bound in the same order to image_item and
        // text_item in griditem.
        adapter =new SimpleAdapter(this,items,R.layout.griditem,new String[]{"imageItem","textItem"},
            new int[]{R.id.image_item,R.id.text_item});
        keepGridview.setAdapter(adapter);
        keepGridview.setLongClickable(true); 
        keepGridview.setOnItemLongClickListener(new OnItemLongClickListener() {
            public boolean  
                    onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) { 
                // position 0 is the "add favourite" cell, the rest map to apkList
                if(position>0){ 
                    LayoutInflater factory = LayoutInflater.from(KeepActivity.this);
                    View textEntryView = factory.inflate(R.layout.deletedialog, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(KeepActivity.this);
                    Button button = (Button) textEntryView.findViewById(R.id.deletebutton);
                    Button cancelbutton = (Button) textEntryView.findViewById(R.id.cancelbutton); 
                    // The record id is captured now, so a later delete acts on the row that was
                    // long-pressed.
                    Map chooseAppMap = (Map)apkList.get(position-1);
                    chooseid = (String)chooseAppMap.get("id");
                    button.setOnClickListener(new OnClickListener() {  
                        @Override  
                        public void onClick(View v) {   
                            alertDia.dismiss(); 
                            // The custom dialog is dismissed before delApk opens its own
                            // confirmation dialog.
                            delApk();
                        }  
                    });  
                    
                    cancelbutton.setOnClickListener(new OnClickListener() {  
                        @Override  
                        public void onClick(View v) {   
                            alertDia.dismiss();
                        }  
                    }); 

                    builder.setView(textEntryView);
                    // show() creates and displays the dialog. Its window attributes are changed
                    // only afterwards, setting the height to 360 pixels.
                    alertDia = builder.show(); 
                    WindowManager.LayoutParams params = alertDia.getWindow().getAttributes();  
                    params.height=360;  
                    alertDia.getWindow().setAttributes(params);  
                }   
                // Returning true consumes the long press, so the item click listener does not also
                // fire for the same touch.
                return true;
            }
        });
        keepGridview.setOnItemClickListener(new OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                GridView subGridView = (GridView)parent;
                HashMap item = (HashMap)subGridView.getItemAtPosition(position);
                PackageManager packageManager = getPackageManager(); 
                System.out.println("position:"+position);
                Intent newsIntent = null;
                // Cell 0 closes this screen and opens ExpandActivity.
                if (position==0){
                    finish();
                    newsIntent=new Intent(KeepActivity.this,ExpandActivity.class);
                    startActivity(newsIntent);
                }else{
                    Map chooseAppMap = (Map)apkList.get(position-1); 
                    String appPackInfo = (String)chooseAppMap.get("mobileActivity");
                    String appNameStr = (String)chooseAppMap.get("appName");
                    String appTypeStr = (String)chooseAppMap.get("appType");
                    String apkUrlStr = (String)chooseAppMap.get("apkUrl");
                    String appCodeStr = (String)chooseAppMap.get("appCode");
                    System.out.println("mobileActivity:"+appPackInfo); 
                    // The tap is logged on its own thread and the launch does not wait for the log
                    // call to finish.
                    new Thread(new SaveLogThread(appCodeStr)).start();

                    // For type "1", mobileActivity holds candidate package names separated by "|".
                    // For example, "a.b|c.d" gives ["a.b", "c.d"]. The loop does not stop at the
                    // first match, so when several are installed the last one wins. If none are
                    // installed, the APK is fetched from SERVERURL + APKDOWNLOADURL + apkUrl, with
                    // apkUrl also used as the file name.
                    if (appTypeStr.equals("1")) {
                        String[] appPacks = appPackInfo.split("\\|");
                        boolean exist = false;
                        int appIndex = -1;
                        for (int i = 0; i < appPacks.length; i++) {
                            if (isApkExist(packageManager, appPacks[i])) {
                                exist = true;
                                appIndex = i;
                            }
                        }
                        if (exist) {
                            newsIntent = KeepActivity.this.getPackageManager()
                                    .getLaunchIntentForPackage(appPacks[appIndex]);
                            startActivity(newsIntent); 
                        } else {
                            downloadApk(getResources().getString(R.string.SERVERURL)+
                                    getResources().getString(R.string.APKDOWNLOADURL)+
                                    apkUrlStr,apkUrlStr); 
                        }
                    }else if (appTypeStr.equals("2")) { 
                        // For type "2", apkUrl is treated as a web address and opened in the
                        // in-app browser. One specific app name adds an extra "bili" value of
                        // "120".
                        Intent intent = new Intent(KeepActivity.this,
                        SiteBrowserActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", apkUrlStr);
                        bundle.putString("title", appNameStr);
                        if(appNameStr.equals("长途客车")){
                            bundle.putString("bili", "120");
                        }
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        // For any other type, mobileActivity is a class name inside this app's own
                        // package, which is started directly.
                        Intent newsIntent1 = new Intent();
                        System.out.println("%%%%%%%%%%新闻%%%%%%%"+appPackInfo);
                        newsIntent1.setClassName("com.hx.ecity.activity",appPackInfo);
                        startActivity(newsIntent1);
                    }
                } 
            }
        }); 
    }
    /**
     * Builds a delete dialog for a grid position, so position - 1 indexes apkList. Only the delete
     * button is used as the dialog content. Cancel is the builder's negative button, whose handler
     * is empty because builder buttons close the dialog themselves.
     */
    private void openDeleteDialog(int position) {
            LayoutInflater factory = LayoutInflater.from(this);
            View textEntryView = factory.inflate(R.layout.deletedialog, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            Button button = (Button) textEntryView.findViewById(R.id.deletebutton); 
            chooseid = (String)((Map)apkList.get(position-1)).get("id");
            button.setOnClickListener(new OnClickListener() {  
                @Override  
                public void onClick(View v) {   
                    alertDia.dismiss(); 
                    delApk();
                }  
            });  
            builder.setView(button);
                               
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {           
                }

            });
            alertDia = builder.show(); 
    }
    
    /**
     * Asks a second time before deleting. On confirmation, the network call runs on a new thread
     * so it stays off the UI thread. Only a confirmed delete triggers getDataList, which is posted
     * back with runOnUiThread because it shows a ProgressDialog. When the delete is not confirmed,
     * nothing is shown.
     */
    private void delApk(){
        System.out.println("232323232323"); 
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定从收藏中删除该应用吗？"); 
        builder.setTitle("删除收藏应用");    
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {       
            public void onClick(DialogInterface dialog, int which) {
                new Thread() {
                    public void run() {
                        if(delAppToServer()){
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    getDataList(); 
                                }
                            });
                        }
                    }
                }.start();
                return;
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
        {         
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        builder.create().show();   
    }  

    /**
     * Posts the IMSI under the form name "imei", encoded as UTF-8, to SERVERURL + QUERYKEEPAPK,
     * and returns the parsed record list. Any exception returns null, which GetFromServerThread
     * reports as message 2. An empty list is non-null, so the grid then shows only the add cell.
     * Each call makes a new client and shuts its connections down in finally.
     */
    public List getApkList(){ 
        List<NameValuePair> valuePairList= new ArrayList<NameValuePair>();
        String imsinumber = hxCookie.getString("imsi");
        valuePairList.add(new BasicNameValuePair("imei",imsinumber));  
        List returnNewsList = new ArrayList();
        Resources res = getResources();
        String queryStr = res.getString(R.string.SERVERURL) + res.getString(R.string.QUERYKEEPAPK); 
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try{
            HttpEntity httpEntity= new UrlEncodedFormEntity(valuePairList, "UTF-8");
            HttpPost httpPost= new HttpPost(queryStr); 
            httpPost.setEntity(httpEntity); 
            HttpResponse httpResponse= httpClient.execute(httpPost); 
            InputStream inputStream= httpResponse.getEntity().getContent();
            BufferedReader bufferedReader= new BufferedReader(new InputStreamReader(inputStream));
            String result= "";
            String line= "";
            // The body is read line by line and joined without separators, so line breaks in the
            // response are dropped before parsing.
            while(null != (line = bufferedReader.readLine())){  
                result= result + line;        
            }  
            System.out.println("***  result:"+result);
            // The anonymous TypeToken subclass keeps the full generic type
            // List<Map<String,Object>> at runtime, which type erasure would otherwise lose.
            Type listType = new TypeToken<List<Map<String,Object>>>(){}.getType();
            ResData response = JsonUtils.paraJson(result,listType);
            returnNewsList = response.getDataList();         
        } catch (Exception e){
            e.printStackTrace();
            returnNewsList = null;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return returnNewsList;
    } 
    
    /**
     * Opens a page in SiteBrowserActivity using the same extras as the weather click and the type
     * "2" apps.
     */
    private void openWeb(String url,String title) {
        Intent intent = new Intent(this,SiteBrowserActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url",url);
        bundle.putString("title",title);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void downloadApk(String downloadUrl,String apkName){
        UpdateManager updateManager = new UpdateManager(KeepActivity.this,downloadUrl,apkName); 
        updateManager.checkUpdateInfo();
    }
    
    /**
     * Must be called on the UI thread, because it shows the modal, indeterminate progress dialog
     * before starting the fetch. Each call replaces the progressDialog reference that the handler
     * will dismiss.
     */
    public void getDataList(){ 
        progressDialog = ProgressDialog.show(KeepActivity.this, "", "正在加载应用列表...", true); 
        new Thread(new GetFromServerThread()).start(); 
    }  

    /**
     * The alert cannot be cancelled, so only the OK button closes it. That button's handler is
     * empty because builder buttons dismiss the dialog automatically.
     */
    private void showDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setCancelable(false).setPositiveButton("确定", 
            new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int id){
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The Message is obtained when the runnable is constructed, which happens on the UI thread in
     * getDataList. run then fills in what and sends it, so each instance sends its message once.
     */
    private class GetFromServerThread implements Runnable{ 
        Message message = handler.obtainMessage(); 
        public void run() { 
            // apkList is assigned before the message is sent, so setGrid sees the new list when
            // message 1 is handled.
            apkList = getApkList(); 
            if (apkList != null) { 
                message.what=1;
            }else{ 
                message.what=2;
            } 
            handler.sendMessage(message);  
        }
    }
    
    /**
     * Carries an app code into a background call to saveApkLog. The no-argument constructor leaves
     * apkNumber null unless setApkNumber is called.
     */
    private class SaveLogThread implements Runnable { 
        private String apkNumber;
        
        public SaveLogThread(String apkNumber) {
            this.apkNumber = apkNumber;
        }
        
        public SaveLogThread() {
            
        }
        
        public void run() {  
            saveApkLog(apkNumber);  
        }

        public String getApkNumber() {
            return apkNumber;
        }

        public void setApkNumber(String apkNumber) {
            this.apkNumber = apkNumber;
        } 
    } 

    /**
     * Scans every installed package for an exact name match. The flag stays true once set. The
     * installed-package list is fetched again on each call, so the type "1" loop fetches it once
     * per candidate name.
     */
    private boolean isApkExist(PackageManager packageManager, String packName) {
        boolean returnBoolean = false;
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
        for (PackageInfo packageInfo : installedPackages) {
            if (packName.equals(packageInfo.packageName)) {
                returnBoolean = true;
            }
        }
        return returnBoolean;
    }

    /**
     * Posts imei and appCode to SERVERURL + ADDAPKLOG. The response is read only to print it.
     * Exceptions are printed and swallowed, so a failed log never stops the tap from going ahead.
     */
    public void saveApkLog(String appCode){
        HttpEntity httpEntity;
        List<NameValuePair> valuePairList= new ArrayList<NameValuePair>();
        BasicNameValuePair imeiPair= new BasicNameValuePair("imei",hxCookie.getString("imsi")); 
        BasicNameValuePair appCodePair= new BasicNameValuePair("appCode",appCode);   
        valuePairList.add(imeiPair);
        valuePairList.add(appCodePair); 
        Resources res = getResources();
        String queryStr = res.getString(R.string.SERVERURL) + res.getString(R.string.ADDAPKLOG); 
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try{
            httpEntity= new UrlEncodedFormEntity(valuePairList);
            HttpPost httpPost= new HttpPost(queryStr);
            httpPost.setEntity(httpEntity);
            HttpResponse httpResponse= httpClient.execute(httpPost)  ; 
            InputStream inputStream= httpResponse.getEntity().getContent();
            BufferedReader bufferedReader= new BufferedReader(new InputStreamReader(inputStream));
            String result= "";
            String line= "";
            while(null != (line = bufferedReader.readLine())){  
                result= result + line;        
            }
            System.out.println("***  result:"+result); 
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }
    /**
     * Sends chooseid as "appID" and chooseImsi as "imei" to SERVERURL + DELKEEPAPKURL. Any
     * exception leaves deleted false.
     */
    public boolean delAppToServer(){
        System.out.println("del chooseid:"+chooseid);
        System.out.println("del chooseImsi:"+chooseImsi); 
        BasicNameValuePair appIdPair= new BasicNameValuePair("appID",chooseid);
        BasicNameValuePair imeiPair= new BasicNameValuePair("imei",chooseImsi);  
        List<NameValuePair> valuePairList= new ArrayList<NameValuePair>();
        valuePairList.add(appIdPair);
        valuePairList.add(imeiPair);
        boolean deleted = false;
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try{
            HttpEntity httpEntity= new UrlEncodedFormEntity(valuePairList);
            Resources res = getResources();
            String deleteUrl = res.getString(R.string.SERVERURL) + res.getString(R.string.DELKEEPAPKURL);
            HttpPost httpPost= new HttpPost(deleteUrl);
            httpPost.setEntity(httpEntity); 
            HttpResponse httpResponse= httpClient.execute(httpPost); 
            InputStream inputStream= httpResponse.getEntity().getContent();
            BufferedReader bufferedReader= new BufferedReader(new InputStreamReader(inputStream));
            String result= "";
            String line= ""; 
            while(null != (line = bufferedReader.readLine())){
                result += line;
            }
            System.out.println(result); 
            ResData reData = JsonUtils.paraJson(result);
            System.out.println("++++++++++responsestate:"+reData.getRepsonseState());
            // Only a state of exactly "1" counts as deleted; "0" or a null state gives false.
            // Writing "1".equals(...) keeps a null state from throwing.
            deleted = "1".equals(reData.getRepsonseState());
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return deleted;
    }

    /**
     * The back key does not close the screen directly. Confirming sends the user to the home
     * screen in a new task and then finishes this activity, while cancelling only closes the
     * dialog.
     */
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定要退出南京e生活?");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addCategory(Intent.CATEGORY_HOME);
                startActivity(i);
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
