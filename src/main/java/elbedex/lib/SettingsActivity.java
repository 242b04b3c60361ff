/*
 * Shows the UI preferences from pref_ui, with each list preference displaying its current value as
 * its summary.
 */
package elbedex.lib;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.elbedex.lib.R;

// 设置: 标题, 标签, 按钮和网页内容的字号
public class SettingsActivity extends PreferenceActivity
{
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_ui);

		// 每个列表的当前值显示为它的说明
		for (String sKey : helper.getPreferenceListKeys(R.xml.pref_ui))
		{
			// Every key from getPreferenceListKeys must name a ListPreference, or the cast fails.
			ListPreference pref = (ListPreference) findPreference(sKey);
			pref.setSummary(pref.getValue());
			pref.setOnPreferenceChangeListener(summaryListener);
		}
	}

	private static final Preference.OnPreferenceChangeListener summaryListener = new Preference.OnPreferenceChangeListener()
	{
		@Override
		public boolean onPreferenceChange(Preference preference, Object value)
		{
			// Returning true lets the new value be saved after the summary shows it.
			preference.setSummary(value.toString());
			return true;
		}
	};
}
