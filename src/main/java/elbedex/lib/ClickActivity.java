/*
 * Renders pages whose content comes from the server as XML. It builds a URL from sHost, sModule
 * and the query fragment sMoreParam, then either fetches it or reads it from Cache. ParseResult
 * turns the XML into blocks of line maps, and BuildUI turns those into native views inside ll:
 * list buttons, text, web views, form fields and post editors. Submissions go through SendPost,
 * which merges form fields, user input and attached images into a GBK-encoded body that PostTask
 * posts; the reply either reloads a page, rebuilds the UI or shows an error. Shared intents, geo
 * lookups and horizontal swipes all feed the same LoadPage path.
 */
package elbedex.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.Base64;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.elbedex.lib.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ClickActivity extends userActivity {
	/**
	 * Base of every page URL, and the prefix for relative image and seccode paths; it is static,
	 * so all instances share it.
	 */
	public static String sHost="http://www.portal-site.example/";
	public static String sModule="pda";
	TextView mytext;
	String pagetitle="示例门户";
	String sXMLURL="";
    String sContent="";
    String sWeb="";
    String sPostContent="";
    public ArrayList<String> listImage=null;
    /**
     * Query fragment placed after name=sModule. For example, "&file=forums&op=newtopic" yields
     * sHost+"index.php?name=pda&file=forums&op=newtopic&mode=xml". LoadPage replaces it whenever
     * it is given a URL.
     */
    protected String sMoreParam="";
    /**
     * Set by BuildUI when a page shows article content or a posting form; onResume reloads only
     * while this is false or a forced refresh is pending, so text being typed is not lost.
     */
    boolean bContent=false;
    boolean bMain=false;
    /**
     * Gates the HTML share text, because Intent.EXTRA_HTML_TEXT exists only from Jelly Bean on.
     */
    boolean bSetWeb=false;
    /**
     * Cleared when a new-topic editor is shown, so that swipes cannot page away from an unfinished
     * post.
     */
    boolean bSwapable=true;
    LinearLayout ll=null;
    public Context context=null;
    private LocationHelper myLocationHelper;
    private GestureDetector gestureDetector;
    /**
     * Field map of the form most recently built; SendPost reads its "url" and "submit_check"
     * entries, and seccode parsing writes hidden values into it.
     */
    public Map <String,String> ssForm=null;
    public ArrayList<String> listF=null;
	/**
	 * View IDs of form fields collected since the last "begin" form line; submit buttons keep a
	 * reference to this list.
	 */
	protected ArrayList<Integer> listID=null;
	/**
	 * Thumbnail that was tapped for viewing; it is removed when the viewer returns RESULT_OK.
	 */
	View ivChange=null;
	/**
	 * Next view ID handed to generated form fields; it starts at 100 and only increases.
	 */
	int nID=100;
	private static final int ADD_IMAGE=10;
	private static final int CHANGE_IMAGE=11;
	private static final int IMAGE_COUNT=8;

	/**
	 * Gets the device position off the UI thread, then reloads the current page with the
	 * coordinates added to its query.
	 */
	public class LocationWorker extends AsyncTask<LocationHelper,Void,Void>{
		 @Override
		 protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			CancelProgressDialog();
			// Any earlier lati/long pair is stripped before the new one is appended, so repeated
			// lookups do not pile up parameters. For example,
			// "&geo=1&lati=1.0000000&long=2.0000000" becomes "&geo=1" plus the fresh pair.
			// Locale.US keeps the decimal point as '.' whatever the device locale is.
			sMoreParam=sMoreParam.replaceAll("&lati=[^&]*&long=[^&]*","")+String.format(Locale.US,"&lati=%.7f&long=%.7f",myLocationHelper.getLat(),myLocationHelper.getLong());
			LoadPage(null,null,false);
		 }

		@Override
		protected Void doInBackground(LocationHelper... params) {

			// Blocks in the background until the helper has a position; onPostExecute then reads
			// getLat/getLong.
			myLocationHelper.KeepGet();
			return null;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_click);

		context=this;

	    Intent intent = getIntent();
	    String action = intent.getAction();
	    String type = intent.getType();

	    // Content shared from another app opens the new-topic page. The text is stored in
	    // sPostContent and image URIs in listImage, and BuildUI later prefills the editor and
	    // thumbnails from them.
	    if (Intent.ACTION_SEND.equals(action) && type != null) {
	    	sMoreParam="&file=forums&op=newtopic";
	        if ("text/plain".equals(type)) {
	            handleSendText(intent);
	        } else if (type.startsWith("image/")) {
	            handleSendImage(intent);
	        }
	    } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
	        if (type.startsWith("image/")) {
	        	sMoreParam="&file=forums&op=newtopic";
	            handleSendMultipleImages(intent);
	        }
	    } else {
	       	// Internal launches pass the query fragment as "URL" and an optional window title as
	       	// "TITLE".
	       	bMain=intent.getBooleanExtra("MAIN", false);
			String sURL=intent.getStringExtra("URL");
			if(sURL!=null)
				sMoreParam=sURL;
			String sTitle=intent.getStringExtra("TITLE");
			if(sTitle!=null)
				setTitle(sTitle);
			}

		// Show the Up button in the action bar.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
			getActionBar().setDisplayHomeAsUpEnabled(true);

		ll=(LinearLayout) findViewById(R.id.mylayout);
		mytext=(TextView)findViewById(R.id.textSubject);
		bSetWeb=(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN);
		// Used by dispatchTouchEvent to catch horizontal flings for previous/next paging.
		gestureDetector=new GestureDetector(new SwipeDetector());
	    listID=new ArrayList<Integer>();
	}

	void handleSendText(Intent intent) {
	    String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
	    if (sharedText != null) {
	        sPostContent=sharedText;
	    }
	}

	void handleSendImage(Intent intent) {
	    Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
	    if (imageUri != null) {
	    	listImage=new ArrayList<String>();
	    	listImage.add(imageUri.toString());
	    }
	}

	void handleSendMultipleImages(Intent intent){
		ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		if (imageUris != null) {
			listImage=new ArrayList<String>();
			for(int i=0;i<imageUris.size();i++)
				listImage.add(imageUris.get(i).toString());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		 boolean result=true;
		int nID=item.getItemId();
		if(nID==R.id.action_refresh)
		{
			// Refresh passes bForce, which bypasses the cached XML and fetches again.
			LoadPage(null,null,true);
		}
		else if(nID==R.id.action_new)
		{
			// sAddLink holds the "addnew" entry from the info element of the last parsed page.
			LoadPage(sAddLink,null,false);
		}
		else
			{
			result=super.onOptionsItemSelected(item);
			}

		return result;
	}


	@Override
	protected void onResume()
	{
		super.onResume();

		// Loads on first show and after a forced refresh, for example after login. Pages whose
		// query contains geo=1 need a location first, so they load through LocationWorker.
		if(!bContent||bForceRefresh){
			bForceRefresh=false;
			if(sMoreParam.indexOf("geo=1")!=-1){
				GeoLoadPage();
			}
			else
				LoadPage(null,null,false);
		}
	}

	/**
	 * Always returns false; the page load itself happens later, in LocationWorker.onPostExecute.
	 */
	public boolean GeoLoadPage(){
		myLocationHelper=new LocationHelper(this);
		if(myLocationHelper!=null){
			ShowProgressDialog("正在获取当前位置");
			LocationWorker locationTask = new LocationWorker();
		 	locationTask.execute(myLocationHelper);
		}
		return false;
	}

	public  void LoadPage(String sURL,String sTitle,boolean bForce)
	{
		if(sURL!=null)
			sMoreParam=sURL;

		if(sTitle!=null)
			setTitle(sTitle);

		// Clears per-page state first, because BuildUI appends to sContent and sWeb and sets the
		// share and add-new state again from the new XML.
		bContent=false;
        sContent="";
        sWeb="";
        bAbleShare=false;
		sAddLink="";

	    sXMLURL=sHost+"index.php?name="+sModule+sMoreParam+"&mode=xml";
	    if(bForce){
	    	ParseURL(sXMLURL);
	    }
	    else{
	    	// Unless forced, the cached XML for this exact URL is tried first; cached text is
	    	// parsed synchronously on the UI thread, while ParseURL fetches in the background.
	    	String sXML=Cache.GetCache(sXMLURL);
	    	if(sXML=="")
	        	ParseURL(sXMLURL);
	    	else
	    		ParseXML(sXML);
	    }
	}

	/**
	 * Fetches the XML in the background and builds the views in onPostExecute on the UI thread.
	 */
	class ParseXMLTask extends XMLUITask
	{
		@Override
		protected Void doInBackground(String... params) {
			url_xml=params[0];
			helper.Debug("XML", url_xml);
			// nResult 1 means success. On any other result, xml keeps the returned information and
			// bOK stays false, so BuildUI shows that text as the error.
			Result result=helper.getURL(url_xml,true);
			xml=result.sInformation;
			if(result.nResult==1){
			ParseResult(xml);
			}
			return null;
		}

		@SuppressLint("InlinedApi")
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			CancelProgressDialog();
			helper.Debug("xml","onPostExecute: "+sMoreParam);
			BuildUI();
		}
	}

	/**
	 * Used for cached XML. url_xml stays empty here, so ParseResult does not write the same text
	 * back to the cache.
	 */
	protected void ParseXML(String sXML)
	{
		ParseXMLTask task=new ParseXMLTask();
		task.ParseResult(sXML);
		task.BuildUI();
	}

	protected void ParseURL(String sXMLURL)
	{
		// The loading text is shown both in the subject label and in a progress dialog;
		// onPostExecute closes the dialog.
		String text="内容装载中...";
		mytext.setText(text);
		ShowProgressDialog(text);

		try{
		    ParseXMLTask  parseXMLTask = new ParseXMLTask();
		    parseXMLTask.execute(sXMLURL);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	public void GoPage(View view)
	{
		// The clicked view's tag carries the query fragment of the target page.
		String sPageURL=(String) view.getTag();
		LoadPage(sPageURL,pagetitle,false);
	}

	/**
	 * Adds a 64dp square thumbnail for an image URI, cropped from its centre. For example, at
	 * px=128 a 400x300 bitmap scales to 170x128 (128*400/300 truncated), nXOffset=(170-128)/2=21,
	 * and a 128x128 square is cut starting at x=21. The URI goes into the view tag so that
	 * SendPost can collect it as an attachment.
	 */
	protected void AddImageView(String sUri)
	{
		if(AbleToAddImage()&&sUri!=null)
		{
			helper.Debug("AddImage",sUri);
			LinearLayout imageLayout=(LinearLayout)findViewById(R.id.imageLayout);
			if(imageLayout!=null){

					Bitmap myBitmap=helper.LoadBitmap(context,sUri);
					if(myBitmap!=null){
						Resources r=getResources();
				    float px=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, r.getDisplayMetrics());

				    int nBitmapWidth=myBitmap.getWidth();
				    int nBitmapHeight=myBitmap.getHeight();
				    int nLimit=(int)px;
				    float fNewWidth=px;
				    float fNewHeight=px;
				    int nXOffset=0;
				    int nYOffset=0;
				    // A bitmap with zero width or height cannot be scaled by the ratio, so the
				    // user gets an alert instead.
				    if(nBitmapWidth>0&&nBitmapHeight>0){
				    if(nBitmapWidth>nBitmapHeight)
				    {
				    	fNewWidth=px*nBitmapWidth/nBitmapHeight;
				    	nXOffset=((int)fNewWidth-nLimit)/2;
				    }
				    else{
				    	fNewHeight=px*nBitmapHeight/nBitmapWidth;
				    	nYOffset=((int)fNewHeight-nLimit)/2;
				    }

				    Bitmap small=Bitmap.createScaledBitmap(myBitmap,(int)fNewWidth,(int)fNewHeight,true);
				    if(small!=null){
				    	Bitmap icon=Bitmap.createBitmap(small,nXOffset,nYOffset,nLimit,nLimit);
				    	if(icon!=null){
				    		ImageView myImage=new ImageView(this);
				    		if(myImage!=null){
				    			LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

				    			float fMargin=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, r.getDisplayMetrics());
				    			int nMargin=(int)fMargin;
				    			lp.setMargins(nMargin,nMargin,nMargin,nMargin);
				    			myImage.setLayoutParams(lp);
							myImage.setMaxHeight(nLimit);
							myImage.setMaxWidth(nLimit);
							myImage.setImageBitmap(icon);
				    			myImage.setTag(sUri);
				    			myImage.setOnClickListener(ChangeImageListener);
				    			imageLayout.addView(myImage);
				    		}
				    	}
				    }
				    }
				    else
				    {
				    	MyAlert("图片尺寸存在问题",false);
				    }
			}
		}
	}
	}

	@Override  public void onActivityResult(int requestCode,int resultCode,Intent data) {
	    switch(requestCode)
	    {
	        // A picked image arrives here from the chooser opened by AddImage.
	        case ADD_IMAGE:
	            if (resultCode == RESULT_OK) {
	                Uri selectedImageUri = data.getData();
	                String sUri=selectedImageUri.toString();
	                AddImageView(sUri);
	            }
	            break;
	        // ImageActivity returned RESULT_OK for the tapped thumbnail, so that thumbnail is
	        // taken out of the attachment list.
	        case CHANGE_IMAGE:
	        	if(resultCode==RESULT_OK&&ivChange!=null){
	        		LinearLayout imageLayout=(LinearLayout)findViewById(R.id.imageLayout);
	        		if(imageLayout!=null){
	        			imageLayout.removeView(ivChange);
	        			ivChange=null;
	        		}
	        	}
	        	break;
	        default:
	            break;
	    }
	}

	/**
	 * SendPost skips child 0 of imageLayout when collecting attachments. Allowing another add
	 * while the count is at most IMAGE_COUNT therefore caps the thumbnails at IMAGE_COUNT. When
	 * there is no image layout at all, adding is allowed.
	 */
	protected boolean AbleToAddImage()
	{
		LinearLayout imageLayout=(LinearLayout)findViewById(R.id.imageLayout);
		return imageLayout==null||imageLayout.getChildCount()<=IMAGE_COUNT;
	}

	public void AddImage(View view)
	{
		if(AbleToAddImage()){
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// The chooser result comes back through onActivityResult with request code ADD_IMAGE.
		startActivityForResult(Intent.createChooser(intent,"请选择图片"),ADD_IMAGE);
		}
		else{
			MyAlert("很抱歉，一个帖子中最多上传"+IMAGE_COUNT+"张照片",false);
		}
	}

	public void OpenURL(String sURL)
	{
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("URL", sURL);
		startActivity(intent);
	}

	public void ChangeImage(String myUri)
	{
		Intent intent = new Intent(this, ImageActivity.class);
		intent.putExtra("Uri", myUri);
		// The result comes back as CHANGE_IMAGE; ivChange was set just before by
		// ChangeImageListener.
		startActivityForResult(intent,CHANGE_IMAGE);
	}

	 /**
	  * Routes list and text links by link_type. "raw" links open in WebActivity, except the
	  * history-back script, which closes this screen. "tel" opens the dialer. All other links go
	  * to NewPage.
	  */
	 private final View.OnClickListener NewPageListener=new View.OnClickListener() {
		public void onClick(View v) {
			link myLink=(link) v.getTag();
			if(myLink!=null){
				String sLinkType=myLink.sLinkType;
				String sLink=myLink.sLink;
				if(sLinkType!=""){
					if(sLinkType.equals("raw")){//open URL in WEBVIEW
						if(sLink.equals("javascript:history.go(-1);"))
							finish();
						else{
							helper.Debug("debug","Open Browser: "+sLink);
							OpenURL(sLink);
						}
						return ;
					}
					else if(sLinkType.equals("tel")){
						Intent callIntent = new Intent(Intent.ACTION_DIAL);
						callIntent.setData(Uri.parse("tel:"+sLink));
						startActivity(callIntent);
						return ;
					}
				}

              // Shared text and images are dropped so that they only prefill the first editor, not
              // pages opened afterwards.
              sPostContent="";
              listImage=null;

				NewPage(sLink,myLink.sTitle,false);
			}
	     }};

	 /**
	  * Returns true when the field fails, after putting the error on it and focusing it. With
	  * nLimit 2: an empty field gets field_empty, "a" gets field_tooshort, and "ab" passes.
	  */
	 protected boolean errorEditText(EditText edit,int nLimit,String sTitle)
	 {
		 String sValue=edit.getText().toString();
		 String sError=getString(R.string.field_empty);
		 if(sValue!=null){
			 int nLen=sValue.length();
			 if(nLen>=nLimit)
				 sError="";
			 else if(nLen>0)
				 sError=getString(R.string.field_tooshort);
		 }
		 boolean bError=!sError.isEmpty();
		 if(bError){
			 String sInfo=sTitle+sError;
			 edit.setError(sInfo);
			 edit.requestFocus();
		 }
		 return bError;
	 }

	 /**
	  * Checks recipient, subject and message in that order and stops at the first failure; only
	  * when all pass are who/subject/message posted with the stored ssForm.
	  */
	 public void submit_pm(View view)
	 {
		 EditText editUsername=(EditText) findViewById(R.id.pmUsername);
		 if(!errorEditText(editUsername,2,"会员名")){
			 EditText editSubject=(EditText) findViewById(R.id.pmSubject);
			 if(!errorEditText(editSubject,2,"主题")){
				 EditText editMessage=(EditText) findViewById(R.id.pmMessage);
				 if(!errorEditText(editMessage,2,"内容")){
					    Map <String,String> ssData=new HashMap<String,String>();
					    if(ssData!=null){
						    ssData.put("who",editUsername.getText().toString());
						    ssData.put("subject",editSubject.getText().toString());
						    ssData.put("message",editMessage.getText().toString());
						    SendPost(ssForm,"发表回复中",ssData);
						    }
					    }
			 }
		 }
	  }


	 public void submit_post_simple(View view)
	 {
		 EditText editMessage=(EditText) findViewById(R.id.pmMessage);
		 if(!errorEditText(editMessage,2,"内容")){
			 String sMessage=editMessage.getText().toString();
			    Map <String,String> ssData=new HashMap<String,String>();
			    if(ssData!=null){
				    ssData.put("message",sMessage);
				    SendPost(ssForm,"发表回复中",ssData);
				    }
		 	}
	 }

	 /**
	  * The subject is checked only while its row is visible; BuildUI hides that row for replies,
	  * so a visible subject means a new topic and the prompt changes to match.
	  */
	 public void submit_post(View view)
	 {
		 String sTitle="发表回复中";
		 boolean bCheck=true;
		 EditText editSubject=(EditText) findViewById(R.id.editSubject);
		 View vSubject=findViewById(R.id.layoutSubject);
		 int nVisible=vSubject.getVisibility();
		 if(nVisible==View.VISIBLE){
			 bCheck=!errorEditText(editSubject,2,"帖子标题");
			 sTitle="发表新帖中";
		 }

		 if(bCheck)
		 {
			 EditText editMessage=(EditText) findViewById(R.id.pmMessage);
			 if(!errorEditText(editMessage,2,"帖子内容")){

				 String sSubject=editSubject.getText().toString();
				 String sMessage=editMessage.getText().toString();
				 String sF=helper.GetMapString(ssForm, "f");
				 Map <String,String> ssData=new HashMap<String,String>();
				    if(ssData!=null){
				    	// An "f" of "0" means the form has no fixed forum, so the forum picked in
				    	// the spinner is sent instead, along with an empty "forums" entry.
				    	if(sF.equals("0")){
							 EnumSpinner sp=(EnumSpinner) findViewById(R.id.spinnerForum);
							 sF=sp.GetValue();
							 if(sF!=null&&!sF.isEmpty())
								 ssData.put("f",sF);
							 ssData.put("forums","");
		    		    }
			    	    ssData.put("subject",sSubject);
			    	    ssData.put("message",sMessage);
						 if(sUsername=="")
					    	    ssData.put("username","游客");
			    	    SendPost(ssForm,sTitle,ssData);
				    }
			 }
		 }
	  }


	/**
	 * Posts a form in the background. nSuccess ends as 1 when the check string was found, 2 when
	 * there was no check string and the reply was parsed as a page, -1 when the check failed and
	 * no <error> text was found, and 0 on a connection failure or an exception.
	 */
	class PostTask extends XMLUITask{
		Map <String,String> ssPost=null;
		/**
		 * Prefix for attachment fields: each encoded image adds <prefix>N_mem with its data URL
		 * and <prefix>N_name with its file name.
		 */
		String sFileField="fileupload";
		List <String>aFiles=null;
		int nSuccess=0;
		Result result;
		Activity activitySource=null;
		String sError="未知错误";
		String sRedirect="";

		@Override
		protected Void doInBackground(String... params) {
			String sURL=params[0];
			String sFind=params[1];

			try{
				result=helper.initConnection(sURL,"POST",true);
				if(result.nResult==1){
					HttpURLConnection conn=(HttpURLConnection)result.data;
					if(aFiles!=null){
						int nNum=0;
						for(int i=0;i<aFiles.size();i++){
							String sUri=aFiles.get(i);
							helper.Debug("POST","附件"+i+": "+sUri);
							// Images are limited to 800 pixels wide. N counts only the files that
							// encoded, so a failed file leaves no gap in the numbering.
							String sDataURL=DataURLFromFile(context,sUri,800);
							if(sDataURL!=null){
								String sField=sFileField+nNum+"_mem";
								ssPost.put(sField,sDataURL);
								sField=sFileField+nNum+"_name";
								String sTitle=helper.UriTitle(activitySource,sUri);
								// The name is forced to end in .jpg, matching the JPEG that
								// DataURLFromFile produces whenever it scales.
								if(!sTitle.endsWith(".jpg"))
									sTitle+=".jpg";
								ssPost.put(sField,sTitle);
								nNum++;
							}
							else
								helper.Debug("POST","DataURLFromFile failed");
						}
					}
					String sData=buildPostData(ssPost);
					helper.setPostData(conn,sData);
					result=helper.connectionResult(conn);
					if(result.nResult==1)
					{
						String sResult=result.sInformation;
						// sFind is the form's submit_check value. When it is set, success means
						// the reply contains that text.
						if(sFind!=""){
							nSuccess=(sResult.indexOf(sFind)!=-1)?1:0;
							if(nSuccess==1){
								// An XML reply carries the redirect as the hint text, with &amp;
								// turned back into &; other replies carry it as the href of an
								// anchor inside hint.
								if(sResult.indexOf("<?xml")!=-1)
								{
									sRedirect=helper.FindMatch("<hint>(.*)</hint>",sResult);
									if(sRedirect!=""){
										sRedirect=sRedirect.replace("&amp;", "&");
									}
								}
								else
									sRedirect=helper.FindMatch("<hint><a href=\"(.*)\"></a></hint>", sResult);
							}
							else
							{
								// On failure, the first <error>...</error> found on one line
								// becomes the message that is shown.
								Pattern p = Pattern.compile("<error>(.*)</error>",Pattern.MULTILINE|Pattern.CASE_INSENSITIVE);
								Matcher matcher=p.matcher(sResult);
								if(matcher.find())
									sError=matcher.group(1);
								else
									nSuccess=-1;
							}
						}
						else {
							// Without a check string, the reply is treated as the next page's XML
							// and is parsed here so that onPostExecute can build it.
							nSuccess=2;
							ParseResult(sResult);
						}
					}
					else
						nSuccess=0;
				}
			}
			catch(Exception e){
				nSuccess=0;
				e.printStackTrace();
				sError=e.getMessage();
			}
			return null;
		}
		
		public void Display()
		{
			 
		}


		@Override
		protected void onPostExecute(Void value)
		{
			super.onPostExecute(value);
			CancelProgressDialog();
			switch(nSuccess)
			{
				case 1:
					// A redirect is loaded with bForce, so the updated page is fetched rather than
					// read from the cache.
					if(sRedirect!="")
						LoadPage(sRedirect,null,true);
					else
						LoadPage(null,null,false);
					break;
				case 2:
					BuildUI();
					break;
				default:
					// On failure, any information text from the connection is opened in
					// WebActivity before the alert is shown.
					if(result.sInformation!=null&&!result.sInformation.isEmpty())
						OpenURL(result.sInformation);
					MyAlert("发表失败: "+sError,false);
					break;
			}
		}
	}


	/**
	 * Shown where the server marks a page as needing login. The message differs when a user name
	 * is already set, meaning the account lacks rights; after login, bForceRefresh makes onResume
	 * reload.
	 */
	protected void AddLoginButton()
	{
		TextButton add_btn=new TextButton(context);
 		add_btn.setOnClickListener(new View.OnClickListener(){
                               @Override
                               public void onClick(View v) {
                            	   bForceRefresh=true;
						    		Login();
                               }
                       });
 		String sMessage="您需要登录成会员才能执行此操作";
 		if(!sUsername.isEmpty()){
 			sMessage="您的权限不足";
 		}
		add_btn.setText(sMessage);
		ll.addView(add_btn);
	}

	/**
	 * ssForm is replaced only when the inflated layout really has the message field, so
	 * submit_post_simple posts to this form.
	 */
	protected void AddPMReplyForm(Map<String,String> mapss)
	{
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v= inflater.inflate(R.layout.post_simple, null);
        if(v!=null){
        	EditText editMessage=(EditText)v.findViewById(R.id.pmMessage);
        	if(editMessage!=null){
        		ssForm=mapss;
		    String sMessage=helper.GetMapString(mapss, "message");
		    if(sMessage!="")
		    	editMessage.setText(sMessage);
        	}
		    ll.addView(v);
        }
	}

	/**
	 * Prefills the recipient from the "who" entry, and makes this form's map the one submit_pm
	 * posts to.
	 */
	protected void AddPMCreateForm(Map<String,String> mapss)
	{
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v= inflater.inflate(R.layout.post_pm, null);
        if(v!=null){
        	EditText editUser=(EditText)v.findViewById(R.id.pmUsername);
        	if(editUser!=null){
        		ssForm=mapss;
		    String sUsername=helper.GetMapString(mapss, "who");
		    if(sUsername!="")
		    	editUser.setText(sUsername);
        	}
		    ll.addView(v);
        }
	}

	/**
	 * Builds the POST map in this order: the form's own fields, then platform, then user input, so
	 * user values override form values with the same key. Attachments are the tags of imageLayout
	 * children from index 1 on.
	 */
	protected void SendPost(Map <String,String> mapForm,String sPrompt,Map <String,String>mapss)
	{
		String sURL=helper.GetMapString(mapForm, "url");
	    if(sURL!=""){
		    String sCheck=helper.GetMapString(mapForm, "submit_check");
	    	PostTask posttask=new PostTask();
	    	if(posttask!=null){
	    		posttask.activitySource=this;
	    		posttask.ssPost=helper.InitPostMap(mapForm);
	    		posttask.ssPost.put("platform","Android");
			for (Map.Entry<String, String> entry : mapss.entrySet())
		     	posttask.ssPost.put(entry.getKey(),entry.getValue());
			posttask.aFiles=new ArrayList<String>();
			LinearLayout imageLayout=(LinearLayout)findViewById(R.id.imageLayout);
			if(imageLayout!=null){
				int nChildCount=imageLayout.getChildCount();
				if(nChildCount>1){
					for(int i=1;i<nChildCount;i++){
						View imageview=imageLayout.getChildAt(i);
						String sUri=(String)imageview.getTag();
						if(sUri!=null)
							posttask.aFiles.add(sUri);
					}
				}
			}
	    		// The dialog is shown before execute, and PostTask.onPostExecute closes it.
	    		ShowProgressDialog(sPrompt);
	    		posttask.execute(sURL,sCheck);
	    	}
	    }
	    else{
	    	helper.Alert(null,"无法找到接收发布信息的URL",this,null);
	    }
	}

	/**
	 * Joins the entries as key=value pairs with &, both encoded with URLEncoder in GBK. For
	 * example, subject "hi" and message "a b" give "subject=hi&message=a+b", in the map's
	 * iteration order. Entries with a null key or value are skipped.
	 */
	static public String buildPostData (Map <String,String> ssPost)
	{
		String sPost="";
		boolean bFirst=true;
	    //下面的代码是用来构造参数数据。
	    for (Map.Entry<String, String> entry : ssPost.entrySet())
	    {
	     try {
				String sKey=entry.getKey();
				String sValue=entry.getValue();
             	helper.Debug("POST","key: "+sKey);
				if(sKey!=null&&sValue!=null)
				{
					if(!bFirst)
						sPost+="&";
					else
						bFirst=false;

					sPost+=URLEncoder.encode(sKey,"GBK");
					sPost+="=";
					sPost+=URLEncoder.encode(sValue,"GBK");
				}
				else{
					if(sKey!=null)
						helper.Debug("POST", sKey+" has no value");
				}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	    }
		return sPost;
	}

	/**
	 * Returns the first element with this tag anywhere in the document, or null when there is
	 * none.
	 */
	protected Element firstElement(Document doc,String tag)
	{
		Element e=null;
		NodeList pt=doc.getElementsByTagName(tag);
		if(pt.getLength()>=1)
			e=(Element)pt.item(0);
		return e;
	}

	/**
	 * Null when the tag is missing, which differs from ElementValue's empty result for an empty
	 * element.
	 */
	protected String TagValue(Document doc,String tag)
	{
		String s=null;
		Element e=firstElement(doc,tag);
		if(e!=null)
			s=ElementValue(e);
		return s;
	}

	/**
	 * Reads only the first child's value. For <a>x<b/>y</a> that gives "x"; an element with no
	 * children gives "".
	 */
	protected String ElementValue(Element e)
	{
		String s="";
		Node n=e.getFirstChild();
		if(n!=null)
			s=n.getNodeValue();
		return s;
	}

	/**
	 * Maps each direct child element's name to its first text value. When names repeat, the last
	 * one wins.
	 */
	protected Map<String,String> NodeChild(Element e)
	{
		Map<String,String> mapss=new HashMap<String,String>();
		NodeList child=e.getChildNodes();
		for(int k=0;k<child.getLength();k++)
		{
			Node nd=child.item(k);
			if(nd.getNodeType()==Node.ELEMENT_NODE){
				Element e2=(Element)nd;
				String nn=e2.getNodeName();
				String value=ElementValue(e2);
				String more=e2.getTextContent();
				mapss.put(nn,value);
				helper.Debug("xml","Node: "+nn+", "+value+", "+more);
			}
		}
		return mapss;
	}

	static public String DataURL(Bitmap myBitmap)
	{
		//Save the bitmap as JPEG
	     ByteArrayOutputStream stream=new ByteArrayOutputStream();
	     // Re-encodes as JPEG at quality 80, whatever the source format was.
	     myBitmap.compress(Bitmap.CompressFormat.JPEG ,80,stream);
	     return BytesDataURL(stream.toByteArray(),"image/jpeg");
	}

	/**
	 * For example, the bytes 1,2,3 with "image/jpeg" give "data:image/jpeg;base64,AQID". NO_WRAP
	 * keeps the base64 on one line, and null bytes give "".
	 */
	static public String BytesDataURL(byte[] bytes,String mimetype)
	{
		String sDataURL="";
		if(bytes!=null){
	            //Convert the bytes to base64
				helper.Debug("upload", "data size: "+bytes.length);
	            String sBase64=Base64.encodeToString(bytes,Base64.NO_WRAP);
	            sDataURL="data:"+mimetype+";base64,";
	            sDataURL+=sBase64;
				helper.Debug("upload", "mem size: "+sDataURL.length());
		}
		else {
			helper.Debug("upload", "bytes is null");
		}
		return sDataURL;
	}

	/**
	 * Reads the image size without decoding the pixels, then opens the URI again for the real
	 * read. Wider images are decoded, scaled down to nWidthLimit and re-encoded as JPEG; narrower
	 * ones are sent as their raw bytes with the detected MIME type. Returns null when the URI
	 * cannot be opened.
	 */
	static public String DataURLFromFile(Context context,String sUri,int nWidthLimit)
	{
		String sDataURL=null;

	    BitmapFactory.Options options=new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    InputStream is=helper.UriToIS(context,sUri);
	    if(is!=null){
	    BitmapFactory.decodeStream(is, null, options);
	    try{
	    	is.close();
	    }
	    catch(Exception e){
	    	e.printStackTrace();
	    }
		    //scale the image
		    boolean bForce=false;
		    int width=options.outWidth;
		    int outHeight=options.outHeight;

		    String type=options.outMimeType;
			InputStream is2=helper.UriToIS(context,sUri);
		    if(is2!=null){
			    if(bForce||width>nWidthLimit)
			    {
			    	Bitmap myBitmap=helper.InputStreamBitmap(is2);
			    	if(myBitmap!=null){
				    	Bitmap sizedBitmap=helper.LimitBitmapWidth(myBitmap,nWidthLimit);
				    	if(sizedBitmap!=null)
				    		sDataURL=DataURL(sizedBitmap);
			    	}
			    }
			    else{
			    	if(is!=null){
			    try{
		            byte[] bytes=helper.InputStreamReadBytes(is2);
		            is2.close();
		            if(bytes!=null){
		            	sDataURL=BytesDataURL(bytes,type);
		            }
			    }
			    catch(Exception e)
			    {
					e.printStackTrace();
			    }
			    	}
			    }
		    }
	    }
	    return sDataURL;
	}

	/**
	 * Gestures are checked before the touch reaches child views, so flings over buttons or the
	 * scroll view still page. A recognised fling is consumed and goes no further.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev){
		if (gestureDetector != null) {
			if (gestureDetector.onTouchEvent(ev))
				return true;
        	}
        	return super.dispatchTouchEvent(ev);
    	}

	   @Override
	    public boolean onTouchEvent(MotionEvent event)
	    {
	        return gestureDetector.onTouchEvent(event);
	    }

	    /**
	     * Thresholds are in pixels, and the velocity limit is in pixels per second.
	     */
	    private class SwipeDetector extends GestureDetector.SimpleOnGestureListener{
	        private static final int SWIPE_MIN_DISTANCE = 120;
	        private static final int SWIPE_MAX_OFF_PATH = 250;
	        private static final float SWIPE_RATIO_THRESHOLD = 0.6f;
	        private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	        @Override
	        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				boolean bResult=false;
	            float fY, fX;
	            fY=Math.abs(e1.getY()-e2.getY());
	            fX=Math.abs(e1.getX()-e2.getX());
	            if(fX!=0)
	            {
	                // Rejects flings that drift too far vertically. For example, dx=200 and dy=100
	                // give a ratio of 0.5, which passes; dy=130 gives 0.65, which is dropped. A
	                // drift over 250 pixels is always dropped.
	                float fRatio=fY/fX;
					helper.Debug("swipe","ratio: "+fRatio);
	                if(fRatio>SWIPE_RATIO_THRESHOLD||fY>SWIPE_MAX_OFF_PATH)
	                {
	                    //不是水平滑动，不处理
	                    return bResult;
	                }
	            }

	            // A leftward fling of more than 120 pixels goes to the next page, and a rightward
	            // one to the previous page.
	            if(e1.getX()- e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	            	next();
					bResult=true;
	           	}  else if (e2.getX()-e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				        previous();
				        bResult=true;
				}
			return bResult;
	    }



	}

	/**
	 * Clicks the page's prev button when it exists and is enabled; otherwise the swipe closes this
	 * screen.
	 */
	protected void previous()
	{
		if(bSwapable){
			    	View button=findViewById(R.id.prevpage);
				if(button!=null&&button.isEnabled()){
				button.performClick();
			    	}
			    	else
			    		finish();
		    	}
	}

	protected void next()
	{
		if(bSwapable){
	    		View button=findViewById(R.id.nextpage);
			if(button!=null&&button.isEnabled()){
			button.performClick();
			}
			else
				finish();
		}
	}

	/**
	 * Collects the values of every field in the submit button's ID list. Each field's tag map says
	 * how to read it and which checks apply; the first field that is empty but required, or
	 * shorter than min_len, stops the post and gets focus.
	 */
	private final View.OnClickListener PostDataListener=new View.OnClickListener() {
		public void onClick(View v) {
			int nFieldID;
			String sValue=null;
			TextButton button=(TextButton)v;
			String sInfo=button.getText()+"中...";
		 	Map <String,String> mapss;
			postdata pd=(postdata)v.getTag();
			if(pd!=null){
			Map <String,String> ssData=new HashMap<String,String>();
			if(ssData!=null){
				for(int i=0;i<pd.listID.size();i++){
					nFieldID=pd.listID.get(i);
			 		View element=findViewById(nFieldID);
			 		if(element!=null){
			 			mapss=(Map<String, String>)element.getTag();
			 			String sName=helper.GetMapString(mapss, "name");
			 		 	String sType=helper.GetMapString(mapss, "fieldtype");
			 		 	String sField=helper.GetMapString(mapss, "field");
			 		 	int nMust=helper.GetMapInt(mapss, "must");
			 		 	int nMinLen=helper.GetMapInt(mapss, "min_len");
						// Text-like field types are EditTexts and are read as strings; checkboxes
						// post "1" or "0".
						if(sType.matches("memo|text|seccode|int|float|currency|email|web|phone")){
							EditText edit=(EditText)element;
							sValue=edit.getText().toString();
						}
						else if(element instanceof CheckBox)
							sValue=((CheckBox)element).isChecked()?"1":"0";
						if(nMust==1&&sValue.length()==0){
							MyAlert(sName+" 不应为空，请输入内容或者设定相应的值",false);
							element.requestFocus();
							return ;
						}
						if(nMinLen>0&&sValue.length()<nMinLen){
							MyAlert(sName+" 的长度太短, 不应少于"+nMinLen,false);
							element.requestFocus();
							return ;
						}

						ssData.put(sField,sValue);

					}
		 		}
			 	SendPost(pd.ssForm,sInfo,ssData);
			}
	 	}
     }};

	 private final View.OnClickListener ChangeImageListener=new View.OnClickListener() {
		public void onClick(View v) {
			ivChange=v;
			String myUri=(String) v.getTag();
			if(myUri!=null){
				ChangeImage(myUri);
			}
	     }};

	/**
	 * Shared base of the fetch and post tasks: ParseResult fills blocks and sets bOK, then BuildUI
	 * renders them. xml holds the raw text, or the error text that is shown when parsing fails.
	 */
	abstract class XMLUITask extends AsyncTask<String,Void,Void>
	{
		String url_xml="";
	 	String xml="Error";
	 	boolean bOK=false;
		List<block> blocks=null;

		protected boolean ParseResult(String xml)
		{
			// Only text starting with an XML declaration is parsed; anything else leaves bOK
			// false, and the text is shown as the error.
			if(xml!="")
			{
				if(xml.startsWith("<?xml"))
				{

					Document doc=helper.getDomElement(xml);
					if(doc!=null){

				try{

					// Only fetched XML has a url_xml, so only it is cached, and this happens
					// before the blocks are built.
					if(!url_xml.isEmpty()){
						Cache.SaveCache(url_xml,xml);
					}
					pagetitle=TagValue(doc,"pagetitle");
					Element infoElement=firstElement(doc,"info");
					if(infoElement!=null){
					Map<String,String> ssInfo=NodeChild(infoElement);
					if(ssInfo!=null)
						sAddLink=helper.GetMapString(ssInfo,"addnew");
					}

					blocks=new ArrayList<block>();
					// Each block becomes a title, an optional type and a list of line maps.
					// getElementsByTagName finds line elements at any depth below the block.
					NodeList nl=doc.getElementsByTagName("block");
					for(int i=0;i<nl.getLength();i++)
					{
						block data=new block();
						Element e= (Element)nl.item(i);
						// A block without a title attribute throws here, and the catch below turns
						// the whole parse into an error page.
						data.title=e.getAttributeNode("title").getValue();
						Attr attr=e.getAttributeNode("type");
						if(attr!=null){
							data.type=attr.getValue();
						}
						helper.Debug("debug","Block: "+data.title);
						data.lines=new ArrayList<Map<String,String>>();
						NodeList lines=e.getElementsByTagName("line");
						for(int j=0;j<lines.getLength();j++)
						{
							Element e2= (Element)lines.item(j);
							Map <String,String> mapss=NodeChild(e2);
							if(mapss!=null){
								data.lines.add(mapss);
							}
						}
						blocks.add(data);
					}
						bOK=true;
						}catch(Exception e){
							this.xml=e.getMessage();
						}
					}
				}
			}

			return bOK;
		}

		/**
		 * Puts menu buttons two to a row: a last row holding one button is reused, otherwise a new
		 * row is added. For example, buttons 1, 2 and 3 give rows [1,2] and [3].
		 */
		protected TableRow getTableRow(TableLayout tl)
		{
			TableRow ret=null;
			boolean bNew=true;
			int nCount=tl.getChildCount();
			if(nCount>0){
				TableRow row=(TableRow)tl.getChildAt(nCount-1);
				if(row.getChildCount()==1){
					bNew=false;
					ret=row;
				}
			}

			if(bNew)
			{
				TableRow another=new TableRow(tl.getContext());
				another.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.WRAP_CONTENT));
				tl.addView(another);
				ret=another;
			}

			return ret;
		}

		@SuppressLint("InlinedApi")
		@SuppressWarnings("deprecation")
		protected void BuildUI()
		{
			//清空页面
			if(ll!=null){
			// mytext is kept as the first child, so it can still show the loading or error text.
			ll.removeAllViews();
			ll.addView(mytext);
			}

			if(bOK){
				mytext.setVisibility(View.GONE);
					if(blocks!=null){
					try{
					TextView tv;
					EditText edit;
					EnumSpinner spinner;
					CheckBox check;
					TextButton button;
					View v;
					postdata pd;
					TableLayout tl=null;
					String sType;
					String sTitle;
					String sLink;
					String sSpecial;

					 		for(int i=0;i<blocks.size();i++)
					 		{
							block data=blocks.get(i);
							boolean bMenu=data.type.equals("menu");
							tv=helper.createHeader(context,data.title);
							ll.addView(tv);
							// Menu blocks lay their items out in a TableLayout through getTableRow
							// instead of stacking them in ll.
							if(bMenu){
								tl=new TableLayout(context);
								tl.setTag(0);
								ll.addView(tl);
							}

					 		for(int j=0;j<data.lines.size();j++)
					 		{
					 			Map <String,String> mapss=data.lines.get(j);
					 			sType=helper.GetMapString(mapss,"type");
					 			sTitle=helper.GetMapString(mapss,"title");
					 			sLink=helper.GetMapString(mapss,"link");
					 			sSpecial=helper.GetMapString(mapss,"special");
								if(sType!=null)
								{
								 if(sType.equals("list_item")||sType.equals("list_newsitem")){
										boolean bNewsItem=sType.equals("list_newsitem");
										String sNew=helper.GetMapString(mapss,"new");
						 		 		TextButton add_btn=new TextButton(context,sNew,bMenu);
						 		 		String sImage=mapss.get("image");
						 		 		if(sImage!=null){
											//有些图片URL中存在空格
											sImage=sImage.replace(" ","%20");
											if(sImage.indexOf("://")==-1)
						 		 		sImage=sHost+sImage;
						 		 			add_btn.DisplayImage(sImage);
						 		 		}
										String sHTML=sTitle;
										String sComment=mapss.get("comment");
										if(sComment!=null){
											// Comment and author lines are appended as small HTML;
											// add_btn also acts as the image getter for
											// Html.fromHtml.
											sHTML+="<br><small><font color='#404040'>"+sComment+"</font></small>";
										}
										String sAuthor=mapss.get("author");
										if(sAuthor!=null)
											sHTML+="<br><font color='green'>"+sAuthor+"</font></br>";
										add_btn.setText(Html.fromHtml(sHTML,add_btn,null));

							 		 	if(sLink!="")
							 		 	{
							 		 		link myLink =new link();
							 		 		myLink.sTitle=sTitle;
							 		 		myLink.sLink=sLink;
							 		 		myLink.sLinkType=helper.GetMapString(mapss,"link_type");
							 		 		add_btn.setTag(myLink);
							 		 		add_btn.setOnClickListener(NewPageListener);
							 		 	}
							 		 	if(bMenu){
											add_btn.SetAsMenu();
											TableRow row=getTableRow(tl);
											row.addView(add_btn);
									    }
 									   else
											ll.addView(add_btn);
								 }
								 else if(sType.equals("list_text&title")||sType.equals("list_text")){
										// A line with no special value is content. Source and date
										// go in a bold header. Plain list_text goes in a label,
										// and list_text&title goes in a web view, with its text
										// also collected into the share strings.
										if(sSpecial.isEmpty()){
											String sSource=mapss.get("source");
						 		 		String sDate=mapss.get("date");
						 		 		if(sSource!=null||sDate!=null)
						 		 		{
						 		 			String sInfo="";
						 		 			if(sSource!=null){
						 		 				sInfo+="<b>来源: </b>"+sSource+"   ";
						 		 			}
						 		 			if(sDate!=null){
						 		 			sInfo+="<b>时间: </b>"+sDate+" ";
						 		 			}
						 		 			tv=helper.createLabel(context);
						 		 			tv.setText(Html.fromHtml(sInfo));
						 		 			ll.addView(tv);
						 		 		}

											String sText=mapss.get("content");

						 		 			if(sText!=null){

								 		 		//list_text 直接用TEXTVIEW显示，其他用网页显示
						 		 				if(sType.equals("list_text")){
						 		 					tv=helper.createLabel(context);
						 		 					tv.setText(sText);
						 		 					ll.addView(tv);
						 		 					if(sLink!=""){
									 		 		link myLink =new link();
									 		 		myLink.sTitle=sTitle;
									 		 		myLink.sLink=sLink;
									 		 		tv.setTag(myLink);
									 		 		tv.setOnClickListener(NewPageListener);
						 		 					}
						 		 				}
						 		 				else{
						 		 					LiveWebView webview=new LiveWebView(context);
						 		 					webview.showHTML(sHost,sText);
						 		 					ll.addView(webview);
						 		 					if(sSource!=null){
							 		 					sContent+=sSource+" 写道:\n\n";
								 		 				if(bSetWeb)
								 		 					sWeb+=sSource+" 写道:<br>\n<br>\n";
						 		 					}

								 		 				// The share text prefers the plain "text" entry and
								 		 				// otherwise strips the HTML content to text.
								 		 				String sPlain=helper.GetMapString(mapss,"text");
								 		 				if(sPlain!="")
								 		 					sContent+=sPlain;
								 		 				else
								 		 					sContent+=Html.fromHtml(sText).toString();
								 		 				sContent+="\n------\n";
								 		 				if(bSetWeb)
								 		 					sWeb+=sText+"<br>\n<hr>\n";
								 		 				bContent=true;
						 		 				}
						 		 			}
										}
										else {
										if(sSpecial.equals("login")){
											AddLoginButton();
										}
										else if(sSpecial.equals("pm_reply")){
											AddPMReplyForm(mapss);
										}
										else if(sSpecial.equals("pm_create")){
											AddPMCreateForm(mapss);
										}
										else{
											// Marking content here keeps onResume from reloading
											// the page and wiping a half-written reply.
											bContent=true;
											boolean bReply=sSpecial.equals("forum_reply");
											boolean bNewTopic=sSpecial.equals("forum_new_topic");
											if(bReply||bNewTopic)
											{
												ssForm=mapss;
												if(bNewTopic)
													bSwapable=false;
												LayoutInflater inflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
												v= inflater.inflate(R.layout.post, null);
												if(v!=null){
													int nF=helper.GetMapInt(mapss,"f");
													// The forum picker is shown only for a new topic
													// with f of 0, which matches submit_post reading the
													// spinner when f is "0".
													boolean bShowForum=(bNewTopic&&nF==0);
													View vForum=v.findViewById(R.id.layoutForum);
													if(vForum!=null){
														if(bShowForum)
														{
															spinner=(EnumSpinner)v.findViewById(R.id.spinnerForum);
															if(spinner!=null)
															spinner.SetEnum(context,helper.GetMapString(mapss,"forums"),"温哥华不睡夜");
														}
														else
															vForum.setVisibility(View.GONE);
												   }
													View vSubject=v.findViewById(R.id.layoutSubject);
													if(vSubject!=null&&bReply){
														vSubject.setVisibility(View.GONE);												
													}
													EditText editMessage=(EditText)v.findViewById(R.id.pmMessage);
												     if(editMessage!=null){
														// The editor is prefilled in this order: the
														// server's message, followed by blank lines; then,
														// for a new topic only, shared text; then the
														// clipboard, whose second value fills the subject.
														String sMessage=helper.GetMapString(mapss,"message");
														if(!sMessage.isEmpty())
															sMessage+="\n\n";//增加空行
														else if(bNewTopic){
															if(!sPostContent.isEmpty())
																sMessage=sPostContent;
															else{
															String sResult[]=helper.getClipboardText();
															if(sResult[0]!=null){
																sMessage=sResult[0];
																if(sResult[1]!=null){
																	EditText editSubject=(EditText)v.findViewById(R.id.editSubject);
																	if(editSubject!=null)
																	editSubject.setText(sResult[1]);
																}
															}
															}
														}
														if(!sMessage.isEmpty()){
													    	editMessage.setText(sMessage);
													  	editMessage.setSelection(sMessage.length());
														}
												    	}
									 		 		ll.addView(v );
									 		 		// Images shared into the activity become thumbnails,
									 		 		// so SendPost will upload them.
									 		 		if(listImage!=null)
									 		 		{
									 		 			for(int x=0;x<listImage.size();x++)
														AddImageView(listImage.get(x));
									 		 		}
												}

											}
										}
										}
								 }
						 		 else if(sType.equals("form")) {
						 			// Each form line takes the current nID, and the ID is
						 			// incremented at the end even for "begin". A "begin" line
						 			// clears the list and makes its map the active ssForm.
						 			listID.add(nID);
						 			sType=helper.GetMapString(mapss, "fieldtype");
						 			if(sType.equals("begin"))
						 			{
									  	ssForm=mapss;
					 		            listID.clear();
						 			}
					 		 	else if(sType.equals("text")){
					 		 		edit=helper.CreateEdit(context,mapss,InputType.TYPE_CLASS_TEXT,nID);
					 		 		ll.addView(edit);
					 		 	}
					 		 	else if(sType.equals("memo")){
					 		 		edit=helper.CreateEdit(context,mapss,InputType.TYPE_TEXT_FLAG_MULTI_LINE,nID);
					 		 		ll.addView(edit);
					 		 	}
					 		 	else if(sType.equals("int")){
					 		 		edit=helper.CreateEdit(context,mapss,InputType.TYPE_CLASS_NUMBER,nID);
					 		 		ll.addView(edit);
					 		 	}
					 		 	else if(sType.equals("email")){
					 		 		edit=helper.CreateEdit(context,mapss,InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,nID);
					 		 		ll.addView(edit);
					 		 	}
					 		 	else if(sType.equals("seccode"))
					 		 	{
								// The seccode HTML supplies the image src and the hidden
								// random_num and secret_num values, which are added to ssForm. The
								// input box is added only when an image URL was found.
								String sContent=helper.GetMapString(mapss,"content");
								if(!sContent.isEmpty()){
									//从HTML中取出验证码图片地址和隐藏字段
								 		 		String sImageURL=helper.FindMatch("src=\"([^\"]+)\"",sContent);
									String sRandom=helper.FindMatch("random_num\" value=\"([^\"]+)\"",sContent);
									ssForm.put("random_num",sRandom);
								    String sSecret=helper.FindMatch("secret_num\" value=\"([^\"]+)\"",sContent);
								    ssForm.put("secret_num",sSecret);

								 	if(sImageURL!=""){
								 		sImageURL=sHost+sImageURL;
										OnlineImageView image=new OnlineImageView(context);
										if(image!=null){
											image.setScaleType(ImageView.ScaleType.FIT_START);
											image.setMinimumHeight(60);
											image.LoadImage(sImageURL);
											ll.addView(image);
											edit=helper.CreateEdit(context,mapss,InputType.TYPE_CLASS_NUMBER,nID);
											edit.setHint("请输入上面图片中的数字");
											ll.addView(edit);
										}
								 		}
								}
					 		 	}
						 		 	nID++;
						 		 }
					 		 else if(sType.equals("item_check"))
					 		 {
								check=new CheckBox(context);
								check.setText(sTitle.replace("&nbsp;"," "));
								// Checked when the numeric "value" is above 0; the tag holds the
								// map that PostDataListener reads.
								check.setChecked(helper.GetMapInt(mapss,"value")>0);
								check.setId(nID);
								check.setTag(mapss);
								listID.add(nID++);
								ll.addView(check);
					 		 }
						 	 else if(sType.equals("item_submit"))
						 	 {
						 		button=new TextButton(context);
						 		button.setText(sTitle);
						 		pd=new postdata();
						 		if(pd!=null){
						 			pd.ssForm=ssForm;
						 			String sName=helper.GetMapString(mapss,"name");
						 			if(!sName.isEmpty()){
						 				// A named button posts a copy of the form with name=title
						 				// added, so the server can tell which button was pressed
						 				// without changing the shared ssForm.
						 				pd.ssForm=new HashMap<String,String>(ssForm);
						 				pd.ssForm.put(sName,sTitle);
						 			}
								pd.listID=listID;
						 			button.setTag(pd);
						 		}
						 		ll.addView(button);
						 		button.setOnClickListener(PostDataListener);
						 	 }
						 	 else if(sType.equals("page"))
						 	 {
						 		v=helper.createPagination(context,mapss);
						 		if(v!=null){
						 			ll.addView(v);
						 		}
						 	 	}
						 else{
						 	TextView add_tv=new TextView(context);
						 	add_tv.setText("不支持的界面类型: "+sType);
						 	ll.addView(add_tv);

					 	 }
								}
					 		}
					 		}
					 		}catch(Exception e){
					 			e.printStackTrace();
					 		}
					 	}

				// Sharing is enabled only when text content was collected and a share intent
				// exists. For example, sMoreParam "&file=news&op=view" becomes "/news/op=view", so
				// the URL line ends in "pda/news/op=view/".
				if(sContent!=""&&GetTextIntent()!=null){
	                bAbleShare=true;
					String sURLInfo="网址: "+sHost+sModule+sMoreParam.replaceAll("&","/").replaceAll("file=","")+"/";
					sContent+=sURLInfo;
					//分享的文本统一使用 \r\n 换行
					String sText=sContent.replace("\r\n","\n").replace("\n","\r\n");
					intentShare.putExtra(Intent.EXTRA_TEXT,sText);
					intentShare.putExtra(Intent.EXTRA_SUBJECT,pagetitle);
					if(bSetWeb){
						sWeb+=sURLInfo;
						intentShare.putExtra (Intent.EXTRA_HTML_TEXT,sWeb);
					}
				}
				setTitle(pagetitle);
			}
			else{
				// Failure shows the raw or error text held in xml.
				mytext.setVisibility(View.VISIBLE);
				mytext.setText(xml);
				setTitle("错误");
			}
			//滚动回首部
			ScrollView ms = (ScrollView) findViewById(R.id.myscroll);
			if(ms!=null)
                ms.fullScroll(View.FOCUS_UP);
			// Rebuilds the options menu so it reflects the share and add-new state of this page.
			invalidateOptionsMenu();
		}
	}
}
