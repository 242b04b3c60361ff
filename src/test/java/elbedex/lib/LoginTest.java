/*
 * Robolectric tests of signing in and out against the test portal that Screens.startPortal starts
 * before each test. signIn fills and submits a LoginActivity, then waits until it either finishes
 * or shows its form again. The tests use it to check a successful login that returns to the page
 * that asked for it, the field and portal errors, and the lost-password link. A separate test
 * checks that logging out empties the cookie and the cache and swaps the menu items.
 */
package elbedex.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.elbedex.lib.R;

import house.elbedex.com.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

// Logging in and out.
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Before
    public void portal() throws Exception {
        Screens.startPortal();
    }

    static LoginActivity signIn(Intent intent, String name, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(name);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
        // Success finishes the activity, while a local or portal error brings the form back, so
        // either one ends the wait.
        Screens.waitFor(() -> login.isFinishing() || login.findViewById(R.id.login_form).getVisibility() == View.VISIBLE);
        return login;
    }

    @Test
    public void loggingInFromAPageThatAsksForItShowsTheMemberAndReloadsThePage() {
        ActivityController<ClickActivity> controller = Robolectric.buildActivity(ClickActivity.class, ReadingTest.page("&file=pm")).setup();
        ClickActivity pm = Screens.loaded(controller.get());
        Screens.find(pm.ll, "您需要登录成会员才能执行此操作").performClick();
        // Building LoginActivity from the intent the page started for a result lets that result be
        // fed back to the page below.
        Intent intent = shadowOf(pm).getNextStartedActivityForResult().intent;

        LoginActivity login = signIn(intent, "李明", "liming2026");
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("李明", helper.getLoginUser());

        shadowOf(pm).receiveResult(intent, Activity.RESULT_OK, null);
        // Pausing and resuming after the result lets the page reload, now as the logged-in member.
        controller.pause().resume();
        Screens.loaded(pm);
        assertNotNull(Screens.find(pm.ll, "李明 的短信"));
        Menu menu = Screens.menu(pm);
        assertEquals("当前会员: 李明", menu.findItem(R.id.login_username).getTitle());
        assertFalse(menu.findItem(R.id.action_login).isVisible());
        assertTrue(menu.findItem(R.id.action_logout).isVisible());
    }

    @Test
    public void loggingOutClearsTheCookieAndTheCacheAndShowsLoginAgain() {
        Screens.logIn();
        ClickActivity home = Screens.open(MainActivity.class, new Intent());
        assertFalse(Screens.menu(home).findItem(R.id.action_login).isVisible());
        // Logging in and opening home fill the cache, so the later empty check shows that logout
        // cleared it.
        assertFalse(Cache.list.isEmpty());

        shadowOf(home).clickMenuItem(R.id.action_logout);
        assertEquals("", helper.getCookie());
        assertTrue(Cache.list.isEmpty());
        Menu menu = Screens.menu(home);
        assertTrue(menu.findItem(R.id.action_login).isVisible());
        assertFalse(menu.findItem(R.id.action_logout).isVisible());
        assertEquals("当前状态: 游客", menu.findItem(R.id.login_username).getTitle());

        shadowOf(home).clickMenuItem(R.id.action_login);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signingInChecksTheFieldsAndNamesTheWrongOne() {
        // Each case is username, password, expected username error and expected password error,
        // with null meaning none; the first three fail locally and the last two are refused by the
        // portal.
        String[][] cases = {{"", "liming2026", "不能为空", null}, {"李明", "", null, "不能为空"}, {"李明", "abc", null, "密码太短"},
                {"没有这人", "whatever", "没有这个会员名", null}, {"李明", "wrongpass", null, "密码不正确"}};
        for (String[] c : cases) {
            LoginActivity login = signIn(new Intent(), c[0], c[1]);
            assertFalse(login.isFinishing());
            CharSequence name = ((EditText) login.findViewById(R.id.username)).getError();
            CharSequence password = ((EditText) login.findViewById(R.id.password)).getError();
            // Joining both errors compares them in one assertion whose message names the input.
            assertEquals(c[0] + "/" + c[1], c[2] + "/" + c[3], name + "/" + password);
        }
        // No rejected attempt stored a cookie.
        assertEquals("", helper.getCookie());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(login).clickMenuItem(R.id.action_forgot_password);
        String url = shadowOf(login).getNextStartedActivity().getStringExtra("URL");
        assertEquals(ClickActivity.sHost + "index.php?name=pda&file=login&op=lostpass", url);
    }
}
