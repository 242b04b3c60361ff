/*
 * Web view with two setups chosen by init: text mode for showing fetched HTML inside a screen, and
 * full mode for browsing a page in WebActivity. In text mode the view's client keeps file: links
 * inside the view, hands YouTube links to an ACTION_VIEW intent and opens every other link in a
 * new WebActivity through NewURLWindow. init also records the mode in bTouchTaken, which
 * onTouchEvent reads to stop parent views from taking touches in full mode. init(false) must run
 * before loading, as showHTML does.
 */
package elbedex.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class LiveWebView extends WebView {

	Context mContext;
	
	public LiveWebView(Context context) 
    {
        super(context);
        this.mContext = context;
    }

    public LiveWebView(Context context, 
                AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public LiveWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }
    
    /**
     * True by default; init overwrites it with its bFull argument.
     */
    boolean bTouchTaken=true;
    
    public void NewURLWindow(String sURL, boolean bTouchTaken)
    {
   		// Needs a context that can start activities; the new WebActivity loads sURL in full mode.
   		Intent intent = new Intent(mContext, WebActivity.class);
   	  	intent.putExtra("URL", sURL);
   	  	intent.putExtra("NOTOUCH", bTouchTaken);
        mContext.startActivity(intent);
    }
   
    public void init_as_textview()
    {
    	init(false);
    }
    
    public void showHTML(String sBase,String sHTML)
    {
		init_as_textview();
		// The stylesheet link is relative, so it resolves against sBase and the current
		// ClickActivity.sModule value; the history URL is the literal string html.
		loadDataWithBaseURL(sBase,"<link rel='StyleSheet' href='modules/" + ClickActivity.sModule + "/skins/iphone/style.css' TYPE='text/css'>\n" + sHTML,"text/html", "UTF-8","html");
    }

	@Override
	public boolean onCheckIsTextEditor() 
	{
		// Reporting a text editor lets the input method attach to this view, so form fields in
		// pages can take typed input.
		return(true);
	}

	public boolean onTouchEvent(MotionEvent event) 
	{
		// When set, parents such as scroll views are asked not to intercept this gesture, so the
		// page receives drags and zooms.
		if(bTouchTaken==true) { 
			requestDisallowInterceptTouchEvent(true); 
		} 
		
		return super.onTouchEvent(event);
	} 
	
	@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
	boolean init(boolean bFull)
	{	
		bTouchTaken=bFull;
		
		int nStyle=WebView.SCROLLBARS_INSIDE_OVERLAY;
			
		setScrollBarStyle(nStyle);
		
		WebSettings webSettings=getSettings();

        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        // On Jelly Bean and later, where these settings exist, file URLs may not read other file
        // URLs or any other origin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        webSettings.setAppCacheMaxSize(1024*8);
        webSettings.setAppCacheEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        
    	if (bFull==true)
    	{
            webSettings.setSupportZoom(true);
            webSettings.setUseWideViewPort(false);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);

    		setFocusable(true);
    		setFocusableInTouchMode(true);
	        requestFocus(View.FOCUS_DOWN);
	        
	        // Tapping requests focus so the page's inputs can get the keyboard; returning false
	        // leaves the event for the web view to handle.
	        setOnTouchListener(new OnTouchListener() {
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	                switch (event.getAction()) {
	                    case MotionEvent.ACTION_DOWN:
	                    case MotionEvent.ACTION_UP:
	                        if (!v.hasFocus()) {
	                            v.requestFocus();
	                        }
	                        break;
	                }
	                return false;
	            }
	        });
	        
	        setWebViewClient(new  WebViewClient()  ); // do nothing
    	}
    	else
    	{    
	        setWebViewClient(new  WebViewClient()  
	        {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
		        {
		        	boolean bTaken=false;
		        	// file: URLs go to the default handling, which lets this view load them; all
		        	// other URLs are consumed here and return true, so this view does not load
		        	// them.
		        	if (url.substring(0,5).equals("file:"))
	        		{
        				bTaken= super.shouldOverrideUrlLoading(view, url);
	        		} else
	        		{
	        			if (url.startsWith("vnd.youtube"))
	        			{
	        				PlayYoutube(url);
	        			} else if (url.indexOf("youtube.com/watch?")!=-1)
	        			{
	        				PlayYoutube(url);
	        			} else NewURLWindow(url,false);
	        			bTaken=true;
	        		}
	        		return(bTaken);
	        	}
	        	
	        	protected void PlayYoutube(String url)
	        	{
	        		Uri myUri=Uri.parse(url);
	        		Context context = getContext();
	        		context.startActivity(new Intent(Intent.ACTION_VIEW,myUri));
	        	}
	        	
	         	@Override
	         	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
	        	{
	        		Toast.makeText(mContext, "Oh no! " + description, Toast.LENGTH_SHORT).show();
	        	}
	        } );
	        
	        // Text mode uses the user's content font size, 20 when unset, laid out in a single
	        // column.
	        int nFontSize=helper.getPreferenceInt(mContext,"ui_content_fontsize",20);
	        webSettings.setDefaultFontSize(nFontSize);
	        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    	}

        WebChromeClient chrome = new WebChromeClient()
        {
	           @Override
	           public void onProgressChanged(WebView view, int progress) 
	           {

	           }
	            
	            @Override
	            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) { 
	                // Alerts are confirmed at once with no dialog, so scripts continue.
	                result.confirm(); 
	                return true; 
	            }
          };

        if (chrome!=null) 
    	{
    		setWebChromeClient(chrome);    	
    	}
			
		return(true);
	}
}
