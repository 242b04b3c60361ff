/*
 * Shows an image fetched from a URL: LoadImage downloads and decodes it off the main thread and
 * sets it when done.
 */
package elbedex.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.net.URL;

// 在后台下载网址上的图片, 下载完后显示
public class OnlineImageView extends ImageView
{
	public OnlineImageView(Context context)
	{
		super(context);
	}

	public void LoadImage(String sURL)
	{
		// The thread pool lets several views load at once instead of queuing behind other
		// AsyncTasks.
		new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sURL);
	}

	class LoadTask extends AsyncTask<String, Void, Bitmap>
	{
		@Override
		protected Bitmap doInBackground(String... params)
		{
			try
			{
				return helper.InputStreamBitmap(new URL(params[0]).openStream());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap bm)
		{
			if (bm != null)
				setImageBitmap(bm);
		}
	}
}
