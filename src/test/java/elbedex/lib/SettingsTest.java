package elbedex.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.ListPreference;
import android.widget.TextView;

import com.elbedex.lib.R;

import house.elbedex.com.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

// Settings: the font sizes.
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The android.preference classes used here are deprecated.
     */
    @SuppressWarnings("deprecation")
    @Test
    public void aFontSizeChosenInSettingsShowsOnTheNextPage() throws Exception {
        Screens.startPortal();
        ClickActivity home = Screens.open(MainActivity.class, new Intent());
        // The title size before any change is 24.
        assertEquals(24f, ((TextView) home.ll.getChildAt(1)).getTextSize(), 0.01);
        shadowOf(home).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        ListPreference title = (ListPreference) settings.findPreference("ui_title_fontsize");
        assertEquals("24", title.getSummary());
        // Clicking position 0 opens the list dialog of the first preference, which the summary
        // check below shows is the title size.
        settings.getPreferenceScreen().onItemClick(null, null, 0, 0);
        // The size chosen in the list; the dialog then dismisses itself from a posted runnable.
        AlertDialog sizes = ShadowAlertDialog.getLatestAlertDialog();
        // Item 7 of the size list is 32, as the summary check below confirms.
        sizes.getListView().performItemClick(null, 7, 7);
        sizes.dismiss();
        // The dismissal runs from a posted runnable, so the main looper must run before the
        // summary is read.
        Screens.waitFor(() -> !sizes.isShowing());
        assertEquals("32", title.getSummary());

        // A page opened after the change picks up the stored size, so its row is drawn at 32.
        ClickActivity next = Screens.open(ClickActivity.class, ReadingTest.page("&file=forums"));
        assertEquals(32f, ((TextView) next.ll.getChildAt(1)).getTextSize(), 0.01);
    }
}
