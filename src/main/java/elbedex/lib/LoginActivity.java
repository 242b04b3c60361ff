/*
 * Signs a member in to the portal. attemptLogin checks the fields locally and, if they pass, hides
 * the form behind the status view and starts UserLoginTask with the username and the helper.MD5
 * value of the password. The task posts both to the portal's XML login URL. Its reply either
 * carries a cookie, which is stored before the cache is cleared and the screen finishes with
 * RESULT_OK, or names the wrong field, or is shown raw in an alert. mAuthTask keeps a second
 * attempt from starting while one is running.
 */
package elbedex.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.elbedex.lib.R;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

// 会员登录: 向门户核对会员名和密码, 成功后保存门户给的 cookie
public class LoginActivity extends Activity
{
	/**
	 * Non-null only while a request runs; onPostExecute sets it back to null.
	 */
	private UserLoginTask mAuthTask = null;
	private EditText mUsernameView;
	private EditText mPasswordView;
	private View mLoginFormView;
	private View mLoginStatusView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		mUsernameView = (EditText) findViewById(R.id.username);
		mPasswordView = (EditText) findViewById(R.id.password);
		mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent)
			{
				// The keyboard's login action, or Enter (IME_NULL), on the password field submits
				// just like the button.
				if (id == R.id.login || id == EditorInfo.IME_NULL)
				{
					attemptLogin();
					return true;
				}
				return false;
			}
		});

		mLoginFormView = findViewById(R.id.login_form);
		mLoginStatusView = findViewById(R.id.login_status);

		findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				attemptLogin();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.action_forgot_password)
		{
			// 门户的取回密码页面
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("URL", PortalURL("&op=lostpass"));
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Appends sMoreParam as is, so it must start with '&'; with sModule "pda", as the test
	 * expects, "&op=lostpass" gives sHost + "index.php?name=pda&file=login&op=lostpass".
	 */
	static String PortalURL(String sMoreParam)
	{
		return ClickActivity.sHost + "index.php?name=" + ClickActivity.sModule + "&file=login" + sMoreParam;
	}

	// 检查输入, 没有错误就在后台登录
	public void attemptLogin()
	{
		if (mAuthTask != null)
			return;

		mUsernameView.setError(null);
		mPasswordView.setError(null);

		String sUsername = mUsernameView.getText().toString();
		String sPassword = mPasswordView.getText().toString();
		View focusView = null;

		// The password is checked before the username, so when both fail, focus ends on the
		// username while both fields keep their errors; a 3-character password such as "abc" fails
		// and 4 characters pass.
		if (sPassword.isEmpty())
		{
			mPasswordView.setError(getString(R.string.error_field_required));
			focusView = mPasswordView;
		}
		else if (sPassword.length() < 4)
		{
			mPasswordView.setError(getString(R.string.error_invalid_password));
			focusView = mPasswordView;
		}

		if (sUsername.isEmpty())
		{
			mUsernameView.setError(getString(R.string.error_field_required));
			focusView = mUsernameView;
		}

		if (focusView != null)
		{
			focusView.requestFocus();
		}
		else
		{
			showProgress(true);
			mAuthTask = new UserLoginTask();
			mAuthTask.execute(sUsername, helper.MD5(sPassword));
		}
	}

	private void showProgress(boolean bShow)
	{
		mLoginStatusView.setVisibility(bShow ? View.VISIBLE : View.GONE);
		mLoginFormView.setVisibility(bShow ? View.GONE : View.VISIBLE);
	}

	// 门户回答 <cookie>cookie</cookie>, 或者用 <error>username|password</error> 说明哪一项不对
	class UserLoginTask extends AsyncTask<String, Void, Result>
	{
		@Override
		protected Result doInBackground(String... params)
		{
			Map<String, String> ssPost = new HashMap<String, String>();
			ssPost.put("username", params[0]);
			ssPost.put("password", params[1]);

			// When nResult is 1, the result's data is an open HttpURLConnection to post on; any
			// other result goes to onPostExecute unchanged.
			Result result = helper.initConnection(PortalURL("&mode=xml"), "POST", false);
			if (result.nResult == 1)
			{
				HttpURLConnection conn = (HttpURLConnection) result.data;
				helper.setPostData(conn, ClickActivity.buildPostData(ssPost));
				result = helper.connectionResult(conn);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Result result)
		{
			// Cleared first so that a failed attempt can be retried at once.
			mAuthTask = null;
			showProgress(false);

			// A failed connection may leave no reply text; it becomes "" so that the matches and
			// the final alert still get a string.
			String sReply = (result.sInformation == null) ? "" : result.sInformation;
			String sCookie = helper.FindMatch("<cookie>(.*)</cookie>", sReply);
			// An <error> of username or password marks that field; any other reply, including a
			// failed connection, ends in the alert.
			String sError = helper.FindMatch("<error>(.*)</error>", sReply);
			// Success needs both a working connection and a non-empty cookie.
			if (result.nResult == 1 && !sCookie.isEmpty())
			{
				helper.writeInternal(LoginActivity.this, sCookie);
				// 登录后各个页面的内容都不同了
				Cache.Clear();
				setResult(RESULT_OK);
				finish();
			}
			else if (sError.equals("username"))
			{
				mUsernameView.setError(getString(R.string.error_incorrect_username));
				mUsernameView.requestFocus();
			}
			else if (sError.equals("password"))
			{
				mPasswordView.setError(getString(R.string.error_incorrect_password));
				mPasswordView.requestFocus();
			}
			else
			{
				helper.Alert(null, "登录失败: " + sReply, LoginActivity.this, null);
			}
		}
	}
}
