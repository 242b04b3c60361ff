/*
 * Left-aligned button with a status icon on the left and an arrow on the right, which also serves
 * as an Html.ImageGetter. For each image source, getDrawableCore returns a LevelListDrawable that
 * shows the launcher icon at level 0 at once, while a LoadImage task on the thread pool downloads,
 * scales and crops the image, then switches the drawable to level 1. When called as an
 * ImageGetter, the text is reset so the layout picks up the new size; when called from
 * DisplayImage, the image becomes the button's left icon.
 */
package elbedex.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TableRow;

import com.elbedex.lib.R;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class TextButton extends Button implements Html.ImageGetter {
    
	Context ctx = null;
	
	String sNew = "";
	
	boolean bMenuButton=false;
	
	public TextButton(Context context) 
	{
        super(context);
        init(context);
	}

	public TextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
	}

	public TextButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
	}

	/**
	 * sNew and bMenuButton are set before init because init picks the left icon from sNew; the
	 * other constructors leave it empty, which gives the bullet.
	 */
	public TextButton(Context context,String sNewValue,boolean bMenu) 
	{
        super(context);

        sNew = sNewValue;
        bMenuButton=bMenu;
        
        init(context);
	}
	
	public String sLink;
	public String sTitle;
	public String sLinkType;
 
	protected int GetLeftIcon()
	{
		int nImage = R.drawable.small_bullet;
		
		// Status values 1, hot and good pick their own icons; any other value gives the bullet.
		if (sNew.equals("1")) nImage = R.drawable.small_new;
		else if (sNew.equals("hot")) nImage = R.drawable.small_hot;
		else if (sNew.equals("good")) nImage = R.drawable.small_jing;
		
		return (nImage);
	}
	
	public void SetAsMenu()
	{
		// Zero width with weight 1 makes menu buttons in one TableRow share its width equally; the
		// menu icon replaces both the status icon and the arrow.
		TableRow.LayoutParams param = new TableRow.LayoutParams(0,TableRow.LayoutParams.MATCH_PARENT,1);
		setLayoutParams(param);		
		setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu, 0, 0, 0); // left,top,right,bottom
	}

	private void init(Context context)
	{
		ctx = context;
		
		// Text size comes from the ui_menu_fontsize preference, 18 when unset.
		int nFontSize=helper.getPreferenceInt(context,"ui_menu_fontsize",18);
		setTextSize(nFontSize);
		setTextColor(Color.BLACK);  // Black text
		setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		setBackgroundResource(R.drawable.button);
		
		setCompoundDrawablePadding(6);
		setCompoundDrawablesWithIntrinsicBounds(GetLeftIcon(), 0, R.drawable.arrow, 0); // left,top,right,bottom		
	}
	
	public void DisplayImage(String sURL)
	{
		// The launcher icon shows until the download finishes; passing bUpdate false makes the
		// loader replace this left icon directly.
		setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_launcher, 0, R.drawable.arrow, 0); // left,top,right,bottom
		getDrawableCore(sURL,false);
	}

	public Drawable getDrawableCore(String source, boolean bUpdate) 
	{
		// Screen width in pixels, falling back to 320, bounds the thumbnail size in LoadImage.
		int nWidth=320;
		WindowManager mWinMgr = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
		if (mWinMgr!=null)
		{
			 DisplayMetrics metrics = new DisplayMetrics();
			 mWinMgr.getDefaultDisplay().getMetrics(metrics);
			 nWidth= metrics.widthPixels;
		}
		
        LevelListDrawable d = new LevelListDrawable();
        Drawable empty = getResources().getDrawable(R.drawable.ic_launcher);
        d.addLevel(0, 0, empty);
        d.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());
        
        LoadImage loader=new LoadImage();
        if (loader!=null)
        {
        	loader.nWidth=nWidth;  
        	loader.bUpdate=bUpdate;      		
            // The thread pool lets several images load in parallel rather than one after another.
            loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, source, d);
        }

		return (d);
	}

    @Override
	public Drawable getDrawable(String source) 
    {
		return(getDrawableCore(source,true));
	}

	class LoadImage extends AsyncTask<Object, Void, Bitmap> 
	{
        private LevelListDrawable mDrawable;
        boolean bUpdate=true;
        int nWidth=320;

        @Override
        protected Bitmap doInBackground(Object... params) 
        {
            String source = (String) params[0];
            mDrawable = (LevelListDrawable) params[1];
            
            try {
                InputStream is = new URL(source).openStream();
                Bitmap bm=BitmapFactory.decodeStream(is);
                is.close();

                if (bm!=null)
                {
                	int nBitmapWidth=bm.getWidth();
                	int nBitmapHeight=bm.getHeight();
                	
                	if (nBitmapWidth>0)
                	{
                		float fLimitWidth=240;
                		if (bMenuButton==true)
                			fLimitWidth=Math.min(160,nWidth/8);
                		else fLimitWidth=Math.min(240, nWidth/4);
                		// Width is fixed to the limit and height follows the aspect ratio, capped
                		// at 4:3 of the width. On a 1080 pixel screen a normal button gets
                		// min(240, 270) = 240 and a cap of 320, so a 480 by 800 image scales to
                		// 240 by 400.
                		float fLimitHeight=4*fLimitWidth/3;
                		float fRatio=nBitmapWidth/fLimitWidth;

                		float fNewHeight=nBitmapHeight/fRatio;
                		
                		Bitmap bitmap=Bitmap.createScaledBitmap(bm,(int)fLimitWidth,(int)fNewHeight, true);
                		
                		if (fNewHeight>fLimitHeight)
                		{
		                	// The excess height is split in half so the crop keeps the vertical
		                	// middle; for 400 against a cap of 320, it starts 40 pixels down.
		                	int nOffset=(int)(fNewHeight-fLimitHeight);
		                	
		                	bitmap = Bitmap.createBitmap(bitmap, 0, nOffset/2,(int)fLimitWidth, (int)fLimitHeight);
                		}
	                	
	                    return(bitmap);
                	}
                }
            } catch (FileNotFoundException e) 
            {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }
            // A failure, an undecodable stream or a zero width returns null, which leaves the
            // placeholder in place.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if(bitmap!=null) 
            {
                BitmapDrawable d = new BitmapDrawable(bitmap);
                // Level 1 now holds the image, and the bounds match its size so layout reserves
                // the right space.
                mDrawable.addLevel(1, 1, d);
                mDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                mDrawable.setLevel(1);
                if (bUpdate==true)
                {
	                // resetting the text makes the button pick up the loaded image
	                CharSequence t = TextButton.this.getText();
	                TextButton.this.setText(t);
                } else
                {
    				Drawable right=getResources().getDrawable(R.drawable.arrow);
    				setCompoundDrawablesWithIntrinsicBounds(d,null, right, null); // left,top,right,bottom		
                }
            }
        }   
    }	
}
