/*
 * Static helpers shared by the library: HTTP requests through HttpURLConnection, a cookie kept in
 * a private internal file, number and string conversion for form maps, building header, label,
 * pagination and edit views, reading bitmaps from paths or content URIs, and XML, regex and
 * clipboard utilities. For a GET, getURL calls initConnection, which checks isOnline and, when
 * asked, adds a Cookie header built from getCookie; connectionResult then connects and reads the
 * body as GBK through streamString. Outcomes travel in a Result whose nResult is 1 on success and
 * whose sInformation holds either the response text or an error message. Methods given a null
 * Context, or given none, fall back on MyApplication.getContext().
 */
package elbedex.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elbedex.lib.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParser;

public class helper
{
	/**
	 * Debug below does not read this flag, and its body is empty, so debug calls produce no
	 * output.
	 */
	public static final boolean bDebug = false;

	// 调试显示
	public	static void Debug(String sTag, String sInfo)
	{
	}

	/**
	 * Name of the private internal file that holds the cookie; writeInternal always writes it and
	 * getCookie reads it.
	 */
	public static final String USER_SETTING = "user.elbedex";



	/**
	 * Builds a configured but not yet connected connection and puts it in result.data with nResult
	 * 1; when offline, when openConnection gives null, or on any exception, nResult keeps the
	 * value new Result() gave it and sInformation may carry the reason.
	 */
	public static Result initConnection(String sURL, String sMethod, boolean bCookie)
	{

		HttpURLConnection connection = null;
		Result result = new Result();
		try {
			// 1.先测试联网
			if (isOnline(null))
			{
				URL url = new URL(sURL);
				if (url != null)
				{
					connection = (HttpURLConnection) url.openConnection();
					if (connection != null)
					{
						// This is a process-wide system property, so it also affects every later
						// HttpURLConnection, not just this one.
						System.setProperty("http.keepAlive", "false");
						connection.setReadTimeout(10000); 
						connection.setConnectTimeout(15000); 
						// Output is enabled only for POST so that setPostData can write a body;
						// caching is turned off for that case.
						if (sMethod == "POST")
						{
							connection.setUseCaches(false);
							connection.setDoOutput(true);
						}

						connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.1)");
						connection.setRequestProperty("Accept", "*/*");
						if (bCookie)
						{
							String sUserCookie = getCookie();
							if (!sUserCookie.isEmpty())
							{
								String sCookie = "user=" + sUserCookie;
								connection.setRequestProperty("Cookie", sCookie);
							}
						}

						// The caller now owns the connection and must finish it, through
						// setPostData and/or connectionResult.
						result.data = connection;
						result.nResult = 1;
					}
				}
			}
			else
			{
				result.sInformation = "没有网络连接, 请检查网络设置";
			}
		}
		catch (Exception e)
		{
			result.sInformation = e.getMessage();
		}

		return result;
	}


	public static void setPostData(HttpURLConnection conn, String sData)
	{
		try
		{
			// The length comes from getBytes() in the default charset, which is also what
			// PrintWriter uses below, so the declared and written byte counts agree; this must run
			// before the response is read, and failures are only printed, so the caller cannot see
			// them.
			conn.setFixedLengthStreamingMode(sData.getBytes().length);
			// post的时候, 一定要设置Content-Type的值
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			OutputStream os = conn.getOutputStream();
			PrintWriter out = new PrintWriter(os);
			out.print(sData);
			out.close();
			os.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	// 判断网络连接是否正常
	public static boolean isOnline(Context con)
	{
		// Online means an active network that is both available and connected; a missing context
		// or any other exception yields false.
		Boolean connected = false;
		try {
			if (con == null)
				con = MyApplication.getContext();
			ConnectivityManager cm = (ConnectivityManager)con.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable()
					&& networkInfo.isConnected())
			{
				connected = true;
			}
		}catch (Exception e)
		{
			Debug("connectivity", e.getMessage());
		}
		return connected;
	}


	// 创建连接后, 返回连接的信息 或 返回出错信息
	// 调用程序要从Result中取出需要的数据
	public static Result connectionResult(HttpURLConnection connection)
	{
		// Connects, reads the whole body decoded as GBK whatever the server declares, and
		// disconnects on both paths; HttpURLConnection throws from getInputStream for 4xx and 5xx
		// statuses, so those end up as an error message in sInformation.
		Result result = new Result();
		// initConnection(url) == null, 会exception

		try {
			connection.connect();
			result.sInformation = streamString(connection.getInputStream(), "GBK");
			connection.disconnect();
			if (result.sInformation != null)
				result.nResult = 1;
		} catch (Exception e) {
			e.printStackTrace();
			result.sInformation = e.getMessage();
			connection.disconnect();
		}
		return result;
	}


	/**
	 * Reads in 10240-char chunks until read returns -1, appends each chunk, and closes the stream
	 * on both paths; a null encoding uses the platform default charset, and any read or decode
	 * error returns null.
	 */
	public static String streamString(InputStream instream, String sEncode)
	{
		String sData = null;
		try
		{
			// 缓冲区设置大一点
			int bufferSize = 1024 * 10;
			StringBuilder out = new StringBuilder();
			char[] buffer = new char[bufferSize];
			int rsz = 0;
			Reader in;
			if (sEncode != null && sEncode != "")
				in = new InputStreamReader(instream, sEncode);
			else
				in = new InputStreamReader(instream);
			do
			{
				rsz = in.read(buffer, 0, buffer.length);
				if (rsz > 0)
				{
					out.append(buffer, 0, rsz);
				}
			} while (rsz > 0);
			instream.close();
			sData = out.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try
			{
				instream.close();
			}
			catch (Exception e2)
			{
			}
		}
		return sData;
	}



	/**
	 * When a connection was made, the Result from initConnection is replaced by the one from
	 * connectionResult; otherwise the initialisation failure is returned unchanged.
	 */
	public static Result getURL(String sURL, boolean bCookie)
	{
		Result result = null;
		try
		{
			result = initConnection(sURL, "GET", bCookie);
			if (result.nResult == 1)
			{
				HttpURLConnection connection = (HttpURLConnection) result.data;
				result = connectionResult(connection);
			}
		}
		catch (Exception e)
		{
			result.nResult = 0;
			result.sInformation = e.getMessage();
		}
		return result;
	}


	// 弹出一个对话框
	public static void Alert(String title, String message, Context context, DialogInterface.OnClickListener listener)
	{
		// A dialog needs an Activity, so other contexts only get a long Toast showing the message;
		// a null title is replaced by the app_name string.
		if (context == null)
			context = MyApplication.getContext();
		if (context instanceof Activity)
		{
			AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
			String s = title;
			if (s == null)
				s = context.getResources().getString(R.string.app_name);
			dlgAlert.setMessage(message);
			dlgAlert.setTitle(s);
			dlgAlert.setPositiveButton(android.R.string.ok, listener);
			dlgAlert.setCancelable(true);
			dlgAlert.create().show();
		}
		else if (context != null)
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}


	//MD5加密 32位小写
	public static String MD5(String sText)
	{
		try
		{
			// The text is encoded with the platform default charset before hashing.
			MessageDigest bmd5 = MessageDigest.getInstance("MD5");
			bmd5.update(sText.getBytes());
			int i;
			StringBuffer buf = new StringBuffer();
			byte[] b = bmd5.digest();// 加密
			for (int offset = 0; offset < b.length; offset++)
			{
				// Each signed byte is mapped to 0..255 and written as two lowercase hex digits:
				// byte -1 becomes 255 and then "ff", byte 10 becomes "0" + "a"; 16 bytes give 32
				// characters. If MD5 is unavailable, "" is returned.
				i = b[offset];
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}

			return buf.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		return "";
	}


	/**
	 * Returns the contents of the internal file user.elbedex decoded as GBK. Returns null without
	 * an application context, and "" when the file does not exist.
	 */
	public static String getCookie()
	{
		String sCookie = null;
		Context context = MyApplication.getContext();
		if (context != null)
		{
			// A missing file yields "", while a failure inside streamString yields null.
			sCookie = readInternal(context, helper.USER_SETTING);
		}
		return sCookie;
	}

	public static void writeInternal(Context ctx, String sInfo)
	{
		FileOutputStream fos = null;
		try
		{
			// MODE_PRIVATE replaces any earlier contents rather than appending; the bytes are in
			// the default charset, while readInternal decodes GBK.
			fos = ctx.openFileOutput(helper.USER_SETTING, Context.MODE_PRIVATE);
			fos.write(sInfo.getBytes());
			fos.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try
			{
				if (fos != null)
					fos.close();
			}
			catch (Exception e2)
			{
			}
		}
	}

	public static String readInternal(Context ctx, String filename)
	{
		return FileString(ctx, filename, "GBK");
	}

	/**
	 * Returns "" when the file does not exist and null when reading it fails in streamString.
	 */
	public static String FileString(Context ctx, String filename, String sEncode)
	{
		String sData = "";
		try
		{
			FileInputStream fis = ctx.openFileInput(filename);
			sData = streamString(fis, sEncode);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		return sData;
	}

	// 获取当前登陆的用户信息
	public static String getLoginUser()
	{
		// The cookie is trimmed, Base64-decoded, read as GBK and split on ':'; with at least three
		// fields the second is the username, so "a:bob:c" gives "bob". Any other case, or a decode
		// error, leaves "".
		String sCookie = getCookie();
		String sUsername = "";
		if (sCookie != null)
		{
			String s = sCookie.trim();
			try {
				// 转换为bytes, 再变成String, 初始化的时候, 如果不指定编码, 中文不能正确解码
				byte[] bytes = Base64.decode(s, Base64.DEFAULT);	    		        
				String sData = new String(bytes, "GBK");
				if (sData != null)
				{
					String[] list = sData.split(":");
					if (list.length >= 3)
						sUsername = list[1];
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return sUsername;
	}


	public static String GetMapString(Map<String, String> ssMap, String sKey)
	{
		// A missing key, or a key mapped to null, gives "" so callers never see null.
		String sValue = ssMap.get(sKey);
		if (sValue == null)
			sValue = "";
		return sValue;
	}

	public static int StringToInt(String sValue)
	{
		// Null counts as "0"; unparsable text prints a stack trace and returns 0, so "12" gives 12
		// and "x" gives 0.
		if (sValue == null)
			sValue = "0";
		int nReturn = 0;
		try
		{
			nReturn = Integer.valueOf(sValue);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return nReturn;
	}


	public static int GetMapInt(Map<String, String> ssMap, String sKey)
	{
		String sValue = ssMap.get(sKey);
		return StringToInt(sValue);
	}


	public static Map<String, String> InitPostMap(Map<String, String> ssSource)
	{
		// Works on a copy, so the caller's map is left untouched while the five non-posted keys
		// are dropped.
		Map<String, String> ssPost = new HashMap<String, String>(ssSource);
		// 去掉下面的内容, 这些不需要发送
		ssPost.remove("type");
		ssPost.remove("content");
		ssPost.remove("special");
		ssPost.remove("url");
		ssPost.remove("submit_check");
		return ssPost;
	}


	public static int getPreferenceInt(Context context, String sKey, int nDefault)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The preference is stored as a string, so the default is formatted as decimal text and
		// parsed back; a stored non-integer value makes parseInt throw NumberFormatException,
		// which is not caught here.
		String sDefault = String.format("%d", nDefault);
		String sValue = prefs.getString(sKey, sDefault);
		return Integer.parseInt(sValue);
	}

	// 生成标题
	public static TextView createHeader(Context context, String title)
	{
		TextView tv = new TextView(context);
        // Font size comes from the ui_title_fontsize preference, 24 by default.
        int nFontSize = getPreferenceInt(context, "ui_title_fontsize", 24);
		tv.setTextSize(nFontSize);
        tv.setText(title);
        tv.setTextColor(Color.RED);
        tv.setPadding(15, 5, 5, 5);
        tv.setBackgroundResource(R.drawable.back2);
        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lead, 0, 0, 0);
		return tv;
	}


    public static TextView createLabel(Context context)
    {
    	TextView info = new TextView(context);
    	if (info != null)
    	{
    		// Font size comes from the ui_label_fontsize preference, 16 by default.
    		int nFontSize = getPreferenceInt(context, "ui_label_fontsize", 16);
    		info.setTextSize(nFontSize);
    		info.setBackgroundColor(0xffe0e0e0);
    		info.setTextColor(0xff333333);
    		info.setPadding(15, 5, 5, 5);
    	}
    	return info;
    }




    // 生成 分页的界面
    public static View createPagination(final Context context, final Map<String, String> mapss)
    {
    	LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View v = inflater.inflate(R.layout.page, null);

    	// 读取当前页数
    	String sPageIndex = GetMapString(mapss, "page_index");
    	String sPageCount = GetMapString(mapss, "page_count");
    	String sPageMask = GetMapString(mapss, "page_linkmask");

    	// page_index and page_count must be integers; a missing key becomes "" and Integer.valueOf
    	// then throws. page_linkmask must be a format string with one %d.
    	int nPageIndex = Integer.valueOf(sPageIndex).intValue();
    	int nPageCount = Integer.valueOf(sPageCount).intValue();

    	TextView pageno = (TextView)v.findViewById(R.id.pageno);
    	final Spinner spinPage = (Spinner)v.findViewById(R.id.spinnerPage);
    	if (pageno != null  && spinPage != null)
    	{
    		// With up to 100 pages a spinner lists every page; above that only plain "index /
    		// count" text is shown and the spinner is hidden.
    		if (nPageCount <= 100)
    		{
    			// 创建页码列表
    	        List<String> list = new ArrayList<String>();
    	        String s = new String();
    	        for (int i = 1; i <= nPageCount; i++)
    	        {
    	        	// The count is appended to the pattern before formatting, so with page_count
    	        	// "3" the items read "1 / 3", "2 / 3", "3 / 3".
    	        	s =  "%d / ";
    	        	s += sPageCount;
    	        	String sItem  = String.format(s, i);
    	        	list.add(sItem);
    	        }
    	        ArrayAdapter<String> adp1 = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, list);
    	        adp1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	        spinPage.setAdapter(adp1);
    	        // Spinner positions are zero-based, so page 1 is position 0.
    	        spinPage.setSelection(nPageIndex - 1);

    	        // 点击后的listener
    	        spinPage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	    	        @Override
	    	        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	    	        	@SuppressWarnings("unchecked")
	    	        	Map<String, String> mapss = (Map<String, String>) parent.getTag();
	    	        	int nCurIndex = GetMapInt(mapss, "page_index");
	    	        	String sMask = GetMapString(mapss, "page_linkmask");

	    	            // 选择的页面与当前页面一样, 就不加载页面
	    	            if (sMask != null)
	    	            {
		    	            // Position p means page p+1; picking the page already shown loads
		    	            // nothing.
		    	            int nNewIndex = position + 1;
		    	            if (nNewIndex != nCurIndex)
		    	            {
		    	            	String sURL = String.format(sMask, nNewIndex);
		    	            	helper.Debug("spinner", "URL: " + sURL);
		    	            	// 加载新的页面, 并且不保存历史
		    	            	((ClickActivity)context).LoadPage(sURL, null, false);
		    	            }
	    	            }
	    	        }

	    	        @Override
	    	        public void onNothingSelected(AdapterView<?> parent) {
	    	        }
    	        });
    	        // The listener depends on this tag, so it must stay set to the page map.
    	        spinPage.setTag(mapss);
    	        pageno.setVisibility(View.GONE);
    		}  // <= 100 line
    		else
    		{
    			String sPage = sPageIndex + " / " + sPageCount;
    			pageno.setText(sPage);
    			spinPage.setVisibility(View.GONE);
    		}

    	}  // pageno != null

    	// 第一页
    	Button first = (Button)v.findViewById(R.id.firstpage);
    	String sPageURL;
    	// Each button stores its target URL in its tag; with mask list_%d, index 3 and count 5,
    	// First gets list_1, Prev list_2, Next list_4 and Last list_5. On page 1, First and Prev
    	// are disabled, though Prev still gets a page-0 URL.
    	if (first != null)
    	{
    		if (nPageIndex <= 1)
    			first.setEnabled(false);
    		sPageURL = String.format(sPageMask, 1);
    		first.setTag(sPageURL);
    	}


    	// 上一页
    	Button prev = (Button)v.findViewById(R.id.prevpage);
    	if (prev != null)
    	{
    		if (nPageIndex <= 1)
    			prev.setEnabled(false);
    		sPageURL = String.format(sPageMask, nPageIndex - 1);
    		prev.setTag(sPageURL);
    	}

    	// 下一页
    	Button next = (Button)v.findViewById(R.id.nextpage);
    	if (next != null)
    	{
    		// Next and Last are disabled once the index reaches or passes the count.
    		if (nPageIndex >= nPageCount)
    			next.setEnabled(false);
				sPageURL = String.format(sPageMask, nPageIndex + 1);
				next.setTag(sPageURL);
    	}


    	// 最后一页
    	Button last = (Button)v.findViewById(R.id.lastpage);
    	if (last != null)
    	{
    		if (nPageIndex >= nPageCount)
    			last.setEnabled(false);
				sPageURL = String.format(sPageMask, nPageCount);
				last.setTag(sPageURL);
    	}


    	return v;
    }

    // 根据URI获取 文件名
    public static String UriTitle(Activity activity, String sUri)
    {
    	String sPath;
    	Uri myUri = Uri.parse(sUri);
    	sPath = getPath(activity, myUri);
    	if (sPath == null)
    		sPath = sUri;
    	else if (sPath.isEmpty())
    		sPath = sUri;
    	return BaseName(sPath);
    }

    // 根据 uri 获取对应的路径
    @SuppressWarnings("deprecation")
	public static String getPath(Activity activity, Uri uri) 
    {
    	String sReturn = ""; 
    	String[] projection = {MediaStore.Images.Media.DATA}; 
    	// managedQuery ties the cursor to the activity's lifecycle; no cursor, an empty result or
    	// a missing column all end with "", while a null DATA value gives null.
    	Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
    	if (cursor != null)
    	{
    		try {
    			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA); 
    			cursor.moveToFirst(); 
    			sReturn = cursor.getString(column_index);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	return sReturn;
    }
    
    public static String BaseName(String sFile)
    {
    	String sReturn;
    	// Returns the part after the last '/', so /sdcard/a/b.jpg gives b.jpg; text without a
    	// slash is returned whole.
    	int nLoc = sFile.lastIndexOf("/");
    	if (nLoc == -1)
    		sReturn = sFile;
    	else
    		sReturn = sFile.substring(nLoc + 1);
    	return sReturn;
    }

    
    // 根据本地路径读取图片
	protected static Bitmap BitmapFromFile(String sPath)
	{
		Bitmap myBitmap = null;
		File imgFile = new File(sPath);
		if (imgFile != null)  
		{
		    if(imgFile.exists())
		    {
		        // Yields null when the file is missing or cannot be decoded.
		        myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
		    }
		}
		return myBitmap;
	}

    
    
	// 根据android的URI获取 InputStream
	public static InputStream UriToIS(Context context, String sUri)
	{
		// Returns null when the URI cannot be opened; the caller must close the stream, which
		// InputStreamBitmap does.
		InputStream is = null;
		try
		{
			Uri myUri = Uri.parse(sUri);
	    	ContentResolver cr = context.getContentResolver();
			is = cr.openInputStream(myUri);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return is;
	}

	public static Bitmap InputStreamBitmap(InputStream is)
	{
		Bitmap bm = null;
		if (is != null)
		{
			try
			{
		    	// A 100 KB buffer; closing it also closes the wrapped stream. A failed decode
		    	// leaves null.
		    	BufferedInputStream bis = new BufferedInputStream(is, 1024 * 100);
		    	if (bis != null)
		    	{
		    		bm = BitmapFactory.decodeStream(bis);  // 转换为bitmap
		    		bis.close();
		    	}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return bm;
	}

	// 从Uri读取Bitmap
	static public Bitmap LoadBitmap(Context context, String sUri)
	{
		InputStream is = UriToIS(context, sUri);
		Bitmap bm = null;
		if (is != null)
			bm = InputStreamBitmap(is);
		return bm;
	}


	protected static Bitmap LimitBitmapWidth(Bitmap myBitmap, int nLimit)
	{
		Bitmap result = myBitmap;
		if (myBitmap != null)
		{
			int nWidth = myBitmap.getWidth();
			int nHeight = myBitmap.getHeight();
			if (nWidth > nLimit)
			{
				// The height scales by the same ratio using integer division: 2000x1500 with limit
				// 800 gives 1500*800/2000 = 600, so 800x600. A bitmap no wider than the limit is
				// returned as the same object.
				int nNewHeight = (nHeight * nLimit) / nWidth;
				result = Bitmap.createScaledBitmap(myBitmap, nLimit, nNewHeight, true);
			}

		}

		return result;
	}


	public static EditText CreateEdit(Context context, final Map<String, String> mapss, final int inputType, final int nID)
	{
		// 输入框
		EditText edit = new EditText(context);
		if (edit != null)
		{
			edit.setId(nID);
			edit.setInputType(inputType);

			// 设置高度
			int lines = GetMapInt(mapss, "rows");
			if (lines > 1)
				edit.setLines(lines);

			// 设置默认值
			String sValue = GetMapString(mapss, "value");
			if (sValue != "")
				edit.setText(sValue);
			edit.setBackgroundColor(Color.WHITE);
			edit.setTextColor(Color.BLACK);
			edit.setPadding(5, 5, 5, 5);
			// The map stays attached to the view so that later code can find its field data.
			edit.setTag(mapss);
		}
		return edit;
	}


	// 取第一片匹配 sPattern 的文字
	public static String FindMatch(String sPattern, String sText)
	{
		String sRet = "";

		// The pattern must have at least one capturing group; group 1 of the first match is
		// returned, case-insensitive and with ^/$ per line, so "id=(\\d+)" on "ID=42" gives "42".
		// No match gives "".
		Pattern p = Pattern.compile(sPattern, Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
		Matcher matcher = p.matcher(sText);

		boolean bFound = matcher.find();
		if (bFound)
		{
			sRet = matcher.group(1);
		}

		return sRet;
	}

	// 将nResource对应的xml读成String
	public static String getXML(int nResource)
	{
		Context context = MyApplication.getContext();
        // Decodes the raw resource as UTF-8; a read failure returns null.
        return streamString(context.getResources().openRawResource(nResource), "UTF-8");
	}

	// 读取xml资源中ListPreference的Key
	public static ArrayList<String> getPreferenceListKeys(int nXML)
	{
		ArrayList<String> sList = new ArrayList<String>();
		try
		{
			Context context = MyApplication.getContext();
			XmlResourceParser xpp = context.getResources().getXml(nXML);
			// The first next() steps past START_DOCUMENT; then every start tag is visited, and the
			// android:key of each ListPreference is collected in document order. On error, the
			// keys found so far are returned.
			xpp.next();

			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if(eventType == XmlPullParser.START_TAG)
				{
					if (xpp.getName().equals("ListPreference"))
					{
						//取得属性下的名字
						String sKey = xpp.getAttributeValue("http://schemas.android.com/apk/res/android", "key");
						if (sKey != null)
						{
							sList.add(sKey);
						}
					}
				}
				eventType = xpp.next();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return sList;
	}

	// 将xml String变成Document
	public static Document getDomElement(String xml){
        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // 不解析外部实体; 解析器不支持这些设置时忽略
        try {
            // External entities are turned off where the parser supports it; unsupported features
            // are ignored. A parse error returns null.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception e) {
        }
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xml));
            doc = db.parse(is);

        } catch (Exception e) {
			e.printStackTrace();
			return null;
        }
        return doc;
	}

	// 从Clipboard获取sClip的内容
	// 如果内容以“【*】”开头, 将"*"保存到sResult[1], 结果保存到sResult[0]
	// 否则, 将剪贴板的内容整个保存到sResult[0]
	public static String[] getClipboardText()
	{
		// Both entries may stay null when the clipboard holds no non-empty plain text.
		String[] sResult = new String[2];
		ClipboardManager clipboard = (ClipboardManager) MyApplication.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboard.hasPrimaryClip())
		{
			if (clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) 
			{
                ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                CharSequence cs = item.getText();
                if (cs != null)
                {
                	String sClip = cs.toString();
                	if (!sClip.isEmpty())
                	{
                		int nClose = -1;
                		// Only the first character is checked: "【tag】body" gives [0]="body" and
                		// [1]="tag", while "【tag body", with no closing bracket, puts the whole
                		// text in [0].
                		if (sClip.substring(0, 1).equals("【"))
                		{
                			nClose = sClip.indexOf("】");
                			if (nClose != -1)
                			{
                				sResult[1] = sClip.substring(1, nClose);
                				sResult[0] = sClip.substring(nClose + 1);
                			}
                		}
                		if (nClose == -1)
                			sResult[0] = sClip;
                		// After non-empty text is read, the clipboard is cleared by replacing it
                		// with an empty plain-text clip.
                		ClipData data = ClipData.newPlainText("", "");
                		clipboard.setPrimaryClip(data);
                	}
                }

			}
		}
		return sResult;
	}




	public static byte[] InputStreamReadBytes(InputStream inputStream)
	{
		byte[] bytes = null;
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
		try
		{
			// Reads to end of stream in 100 KB chunks without closing the stream; an error returns
			// null.
			byte[] buffer = new byte[1024 * 100];
			int len = 0;
			while ((len = inputStream.read(buffer)) != -1)
			{
				byteBuffer.write(buffer, 0, len);
			}
 
			byteBuffer.flush();
			bytes = byteBuffer.toByteArray();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return bytes;

	}
}
