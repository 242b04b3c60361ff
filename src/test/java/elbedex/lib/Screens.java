package elbedex.lib;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import portal.PortalServer;

// Starts the portal stand-in on loopback, points the app at it, and opens the app's screens as a user does.
public class Screens {
    public static PortalServer portal;

    public static void startPortal() throws IOException {
        if (portal == null)
            portal = new PortalServer(0);
        ClickActivity.sHost = "http://127.0.0.1:" + portal.getPort() + "/";
    }

    // Stores the cookie text that the portal gives its member on login.
    public static void logIn() {
        String cookie = "1:李明:" + helper.MD5("liming2026");
        helper.writeInternal(MyApplication.getContext(), Base64.encodeToString(cookie.getBytes(Charset.forName("GBK")), Base64.NO_WRAP));
    }

    // Runs the main looper until the condition holds (background tasks post their results there).
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting");
    }

    // Waits until the screen has no page loading.
    public static <T extends userActivity> T loaded(T screen) {
        waitFor(() -> screen.dialog == null || !screen.dialog.isShowing());
        return screen;
    }

    public static <T extends userActivity> T open(Class<T> type, Intent intent) {
        return loaded(Robolectric.buildActivity(type, intent).setup().get());
    }

    // Opens the screen that the given one started last.
    public static ClickActivity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return open(ClickActivity.class, intent);
    }

    // The options menu as the screen builds it now.
    public static Menu menu(userActivity screen) {
        Menu menu = new PopupMenu(screen, screen.getWindow().getDecorView()).getMenu();
        screen.onCreateOptionsMenu(menu);
        return menu;
    }

    // The texts of the screen's views, in order.
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE)
            return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    // The first view under root whose text starts with the given one.
    public static TextView find(View root, String start) {
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(start))
            return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), start);
                if (found != null)
                    return found;
            }
        return null;
    }
}
