/*
 * Shows the image whose URI string arrives in the Uri extra, titled by helper.UriTitle and shrunk
 * so neither side exceeds 4096 pixels; the discard action closes the screen with RESULT_OK.
 */
package elbedex.lib;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.elbedex.lib.R;

public class ImageActivity extends Activity 
{

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image);
		String sUri=getIntent().getStringExtra("Uri");
		
		if (sUri!=null)
		{
			String sBasename=helper.UriTitle(this, sUri);
			
			setTitle(sBasename);
			
			ImageView myImage = (ImageView) findViewById(R.id.myImage);
			  if(myImage!=null) {	
				  	Bitmap bm=helper.LoadBitmap(this, sUri);	
				  	int nWidth=bm.getWidth();
					int nHeight=bm.getHeight();
					int nLimit=4096;
					if (nWidth>nLimit || nHeight>nLimit)
					{
						// The side that exceeds the limit the most sets the scale, and the other
						// side is derived from it to keep the aspect ratio; for 8192 by 2048 the
						// ratios are 2 and 0.5, giving 4096 by 1024.
						float fRatioWidth=(float)nWidth/nLimit;
						float fRatioHeight=(float)nHeight/nLimit;
						
						int nNewWidth=nLimit;
						int nNewHeight=nLimit;
						
						if (fRatioHeight>fRatioWidth) nNewWidth=(int)(nWidth/fRatioHeight);
						else nNewHeight=(int)(nHeight/fRatioWidth);
					
					  	bm=Bitmap.createScaledBitmap(bm, nNewWidth, nNewHeight, true);
					}
					myImage.setImageBitmap(bm);				
				  }
		}
	}
	
	public String getPath(Uri uri) { 
		// Returns the file path from the MediaStore DATA column of the first row the query returns
		// for uri.
		String[] projection = { MediaStore.Images.Media.DATA }; 
		Cursor cursor = managedQuery(uri, projection, null, null, null); 
		int column_index = cursor .getColumnIndexOrThrow(MediaStore.Images.Media.DATA); 
		cursor.moveToFirst(); 
		return cursor.getString(column_index); 
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.image, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	      // Handle presses on the action bar items
	      int nID = item.getItemId();
	      if (nID == R.id.action_discard) 
	      {
	          // RESULT_OK tells the caller that the discard action was chosen.
	          setResult(RESULT_OK);
	          finish();
	      } 

          return super.onOptionsItemSelected(item);
  	}
}
