/*
 * Base activity that builds a shared action-bar menu from login state and subclass flags, and
 * routes menu choices to login, logout, settings, up navigation or opening a new page. The login
 * name is read from helper on create, on resume and when login is chosen, and an empty name means
 * guest. onResume invalidates the menu, so onCreateOptionsMenu runs again and switchMenu reapplies
 * visibility. Subclasses adjust bAbleRefresh, bAbleShare and sAddLink, which take effect at the
 * next menu build.
 */
package elbedex.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ShareActionProvider;

import com.elbedex.lib.R;

public class userActivity extends Activity {
	ProgressDialog dialog = null;

	protected boolean bAbleRefresh = true; // 是否显示刷新菜单
	boolean bAbleShare = false; // 是否显示分享菜单
	boolean bForceRefresh = false;
	protected String sAddLink = ""; // 如果非 '' 则开启添加新图标, 为添加的网址
	protected String sUsername = ""; // 登录用户名

	protected static final int ACTION_SET_SETTINGS = 1;
	protected static final int ACTION_LOGIN = 2;
	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
	
	/**
	 * Created on first GetTextIntent call and reused afterwards, so the provider and callers share
	 * one Intent object.
	 */
	Intent intentShare = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 读取登录用户名
		sUsername = helper.getLoginUser();

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 读取登录用户名
		sUsername = helper.getLoginUser();
		// Rebuilding here makes the login and logout items reflect a name changed while away, such
		// as after LoginActivity returns.
		invalidateOptionsMenu();// 重建系统菜单
	}

	// The share action provider used by this activity.
	private ShareActionProvider mShareActionProvider = null;

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.user, menu);

		// ShareActionProvider needs API 14, so on older devices mShareActionProvider stays null
		// and switchMenu hides the share item.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			MenuItem item = menu.findItem(R.id.action_share);
			// Get the provider and hold onto it to set/change the share intent.
			mShareActionProvider = (ShareActionProvider) item
					.getActionProvider();
			mShareActionProvider.setShareIntent(GetTextIntent());
			
		}

		// 切换菜单
		boolean bLogin = false;
		// A null name is not equal to "", so it would count as logged in.
		if (!"".equals(sUsername)) {
			bLogin = true;
		}

		switchMenu(menu, bLogin);
		return true;
	}
	

	/**
	 * Each item is null-checked, so menus lacking an item still work; with bLogin true, login is
	 * hidden, logout shown and the title reads "当前会员: " plus the name.
	 */
	public void switchMenu(Menu menu, boolean bLogin) {
		// 是否禁止分享
		MenuItem itemShare = menu.findItem(R.id.action_share);
		if (itemShare != null) {
			if (mShareActionProvider == null)
				itemShare.setVisible(false); // 不显示
			else
				itemShare.setVisible(bAbleShare);
		}

		// 是否禁止刷新
		MenuItem itemRefresh = menu.findItem(R.id.action_refresh);
		if (itemRefresh != null) {
			itemRefresh.setVisible(bAbleRefresh);
		}

		// 是否禁止添加
		MenuItem itemNew = menu.findItem(R.id.action_new);
		if (itemNew != null) {
			// sAddLink must not be null here, since isEmpty would throw.
			itemNew.setVisible(!sAddLink.isEmpty());
		}

		// 是否显示登录
		MenuItem itemLogin = menu.findItem(R.id.action_login);
		if (itemLogin != null) {
			itemLogin.setVisible(!bLogin); // 未登录显示,已登录隐藏
		}

		// 登录用户名
		MenuItem itemUsername = menu.findItem(R.id.login_username);
		if (itemUsername != null) {
			String sName;
			if (bLogin)
				sName = ("当前会员: " + sUsername);
			else
				sName = "当前状态: 游客";

			itemUsername.setTitle(sName);
		}

		// 是否显示退出登录
		MenuItem itemLogout = menu.findItem(R.id.action_logout);
		if (itemLogout != null) {
			itemLogout.setVisible(bLogin); // 已登录显示,未登录隐藏
			itemLogout.setTitle(R.string.action_logout);
		}
	}

	// Call to update the share intent
	protected void setShareIntent(Intent shareIntent) {
		if (mShareActionProvider != null) {
			mShareActionProvider.setShareIntent(shareIntent);
		}
	}

	/**
	 * Reuses the launching intent, so the restarted activity gets the same extras.
	 */
	protected void Refresh() {
		// 强制刷新
		Intent intent = getIntent();
		finish();
		startActivity(intent);
	}

	protected void Login() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivityForResult(intent, ACTION_LOGIN);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bReturn = true;

		// Handle item selection
		int nID = item.getItemId();
		String sTitle = (String) item.getTitle();

		// Tapping the username item acts like the login item.
		if (nID == R.id.action_login || nID == R.id.login_username) {
			// 读取登录用户名
			sUsername = helper.getLoginUser();
			if ("".equals(sUsername)) {
				bForceRefresh = true; // 强制刷新
				Login(); // 进入登录任务
			} else {
				helper.Alert(null, "目前正在使用会员名 '" + sUsername + "' 登录", this, null);
			}
		} else if (nID == R.id.action_logout) {
			bForceRefresh = true; // 强制刷新

			sUsername = "";
			// Stores an empty login so later reads give the guest state.
			helper.writeInternal(this, "");
			Cache.Clear(); // 删除当前所有缓存，强制刷新

			helper.Alert(null, "您已经成功地退出登录", this, null);

			// Called directly to reread the name and rebuild the menu.
			onResume();
		} else if (nID == android.R.id.home) {
			// This is called when the Home (Up) button is pressed
			// in the Action Bar.
			NavUtils.navigateUpFromSameTask(this);

		} else if (nID == R.id.action_settings) {
			// 跳转到配置页面
			Intent i = new Intent(this, SettingsActivity.class);
			startActivityForResult(i, ACTION_SET_SETTINGS);

		} else if (nID == R.id.action_new) {
			// 增加图标
			NewPage(sAddLink, sTitle, true);
			// Returns true without calling super; every other branch falls through to super and
			// returns its result.
			return bReturn;
		}

		bReturn = super.onOptionsItemSelected(item);
		return bReturn;
	}

	protected void ShowProgressDialog(String text) {
		// One dialog is kept and reused, so repeated calls only change its message.
		if (dialog == null) 
			dialog = new ProgressDialog(this);
		
		if (dialog != null) {
			dialog.setMessage(text);
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			dialog.show();
		}
	}

	protected void CancelProgressDialog() {
		if (dialog != null) {
			// A failure while cancelling is printed and swallowed.
			try {
				dialog.cancel();
			} catch (Exception e2) {

				e2.printStackTrace();
			}
		}
	}

	/**
	 * With bClose true, the activity finishes after the alert is dismissed.
	 */
	protected void MyAlert(String sInfo, final boolean bClose) {
		helper.Alert(null, sInfo, this, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();

				if (bClose)
					userActivity.this.finish();
			}
		});
	}

	// 新开页面
	public void NewPage(String sURL, String sTitle, boolean bMain) {
		Intent intent = new Intent(this, ClickActivity.class);

		// 地址
		intent.putExtra("URL", sURL);
		intent.putExtra("TITLE", sTitle);
		// MAIN is only set when bMain is true; otherwise the extra is absent rather than false.
		if (bMain)
			intent.putExtra("MAIN", true);
		startActivity(intent);
	}

	protected Intent GetTextIntent() {
		// The intent carries only action and type; text must be added by callers before sharing.
		if (intentShare == null) {
	        intentShare = new Intent(Intent.ACTION_SEND);
	        intentShare.setType("text/html");
		}
		
		return intentShare;
	}


}
