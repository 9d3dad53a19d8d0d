/*
 * Shows one news article. It takes the article's address from the "newsurl" intent extra,
 * downloads the page on a worker thread, rewrites the HTML to read on a phone, and hands the
 * result back to the main thread to load into the WebView. Relative image and link addresses are
 * made absolute against the news site's host, headings are shrunk and centered text is turned
 * left. An image style and a source line are appended at the end.
 */
package com.hx.ecity.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.hx.ecity.util.HXCookie;
import com.hx.ecity.util.njgjjAPI;

public class NewsContentActivity extends Activity {
	private SharedPreferences sp;
	private HXCookie hxCookie;
	TextView top_title;
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.newscontext);
        setBackHome();
        sp = getSharedPreferences("hxCookie", MODE_PRIVATE);
		hxCookie = new HXCookie(sp);
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("新闻详情");
		
		
		
		final String newsurl = getIntent().getStringExtra("newsurl");
		Log.d("newsurl:",newsurl);
        final WebView webView = (WebView)findViewById(R.id.newscontexttextview); 

        // Zoom comes with on-screen controls. The wide viewport lets pages laid out for desktop
        // width be zoomed out.
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        
        final WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        
        // The download and rewriting run off the main thread; only the final load is posted back.
        new Thread(){
            public void run(){
                String content="";
                njgjjAPI api=new njgjjAPI();
                String html=api.getNews(newsurl);
        
                String relativeSrc = "src=\"(?!\\w+:)" ;
                String relativeHref = "href=\"(?!\\w+:)";
                String h1Tag = "h1";
                String centerAlign = "style=\"text-align: center";
        
                String absoluteSrc = "src=\"http://www.jlonline.com";
                String absoluteHref = "href=\"http://www.jlonline.com";
                String h3Tag = "h3";
                String leftAlign = "style=\"text-align: left";
        
                // replaceAll treats its first argument as a regex. Each src=" and href=" whose address
                // has no scheme (a relative one) gets the host prefixed; absolute addresses stay.
                content = html.replaceAll(relativeSrc, absoluteSrc);
                content = content.replaceAll(relativeHref, absoluteHref);
                // Replaces the text "h1" anywhere, not only in tags. "<h1>Title</h1>" becomes
                // "<h3>Title</h3>", so both tag ends stay matched.
                content = content.replaceAll(h1Tag, h3Tag);
                // Only inline styles that begin exactly with this text are changed.
                content = content.replaceAll(centerAlign, leftAlign);
        
                // The style is appended after the article, but the CSS rule still applies to every
                // img. It caps images at 300 by 300 pixels and stacks them on the left.
                String style = "<style type=\"text/css\"> img {display:block;float:left;vertical-align:middle;text-align:left; clear:both; margin:0;padding:0;max-width: 300px; max-height: 300px } </style>";
                content = content + style;
        
                content = content + "<br>" + "<div style='font-size:14px; color:#036;'>数据来源：金陵热线(http://www.jlonline.com)</div>";
        
                final int screenDensity = getResources().getDisplayMetrics().densityDpi ;
                WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
                switch (screenDensity){
        	        case DisplayMetrics.DENSITY_LOW:
        	        {
        	        	zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        	        	break;
        	        }
        	        case DisplayMetrics.DENSITY_MEDIUM:
        	        {
        	        	zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        	        	break;
        	        }
        	        case DisplayMetrics.DENSITY_HIGH:
        	        {
        	        	zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        	        	break;
        	        }
                } 
        
                final String page = content;
                // WebView must be used from the main thread, so the load is posted there. page is
                // a final copy that the inner class can capture.
                runOnUiThread(new Runnable(){
                    public void run(){
                        webView.loadDataWithBaseURL("", page, "text/html", "utf-8", "");
                    }
                });
            }
        }.start();
    }
    
    private void setBackHome(){
        /**
         * back 按钮响应
         */
    	Button backButton = (Button) findViewById(R.id.backbutton);
		// Back only finishes this activity.
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
    }
}
