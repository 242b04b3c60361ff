package elbedex.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.elbedex.lib.R;

public class WebActivity extends Activity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		Intent intent = getIntent();
		String sURL=intent.getStringExtra("URL");
		intent.getBooleanExtra("NOTOUCH", false);
		LiveWebView myweb=(LiveWebView)findViewById(R.id.myWebView);
		if  (myweb!=null)
		{
			myweb.init(true);
			int nScheme=sURL.indexOf("://");
			if (nScheme>0 && nScheme<=5)
			{
				setTitle(sURL);	
				myweb.loadUrl(sURL);
			} else if (sURL.startsWith("data:image/"))
			{
				// wrap an image data URL in an img tag
				String sHTML= "<img src='"+sURL+"' />";
				myweb.loadData(sHTML, "text/html", "UTF-8");
			} else
			{
				myweb.loadData(sURL, "text/html", "UTF-8");
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.web, menu);
		return true;
	}

}
