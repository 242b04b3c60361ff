/*
 * Robolectric tests of reading the test portal: the home screen's headers, grid and latest topics;
 * what list items start; topic pages; paging by buttons, spinner and swipes; the cache and its
 * refresh; sharing; error pages; and Up. Each test starts the portal first. page builds the
 * ClickActivity intent whose URL extra holds the query parameters that follow the portal address.
 */
package elbedex.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.elbedex.lib.R;

import house.elbedex.com.MainActivity;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Reading the portal: home, items, pages, cache, share, errors and Up.
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
    @Before
    public void portal() throws Exception {
        Screens.startPortal();
    }

    static Intent page(String params) {
        return new Intent(RuntimeEnvironment.getApplication(), ClickActivity.class).putExtra("URL", params);
    }

    @Test
    public void homeShowsHeadersMenuGridAndLatestTopics() {
        ClickActivity home = Screens.open(MainActivity.class, new Intent());
        List<String> texts = Screens.texts(home.ll);
        assertEquals("房屋信息", home.getTitle());
        assertEquals("栏目", texts.get(0));
        // Child 2 of ll is the menu grid: three rows, the first with two cells, the second of
        // which is 附近房源.
        TableLayout grid = (TableLayout) home.ll.getChildAt(2);
        assertEquals(3, grid.getChildCount());
        TableRow row = (TableRow) grid.getChildAt(0);
        assertEquals(2, row.getChildCount());
        assertEquals("附近房源", ((TextView) row.getChildAt(1)).getText().toString());
        // The latest topics, each a button with its title, comment and author.
        List<String> latest = texts.subList(texts.indexOf("最新帖子") + 1, texts.size());
        assertEquals(5, latest.size());
        // The pattern requires three newline-separated parts, the last ending in a reply count
        // such as " (3 回复)".
        for (String item : latest)
            assertTrue(item, item.matches(".+\\n.+\\n.+ \\(\\d+ 回复\\)"));
    }

    @Test
    public void listItemsOpenPagesWebPagesAndTheDialer() {
        ClickActivity home = Screens.open(MainActivity.class, new Intent());
        Screens.find(home.ll, "论坛").performClick();
        ClickActivity forums = Screens.next(home);
        assertEquals("论坛", forums.getTitle());
        assertNotNull(Screens.find(forums.ll, "房屋买卖"));

        // A web link opens WebActivity on sHost + "about.html", and a phone item starts
        // ACTION_DIAL with a tel: URI.
        Screens.find(home.ll, "关于本站").performClick();
        Intent about = shadowOf(home).getNextStartedActivity();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, about).setup().get();
        assertEquals(ClickActivity.sHost + "about.html", shadowOf((WebView) web.findViewById(R.id.myWebView)).getLastLoadedUrl());

        Screens.find(home.ll, "客服电话").performClick();
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:6045550100", dial.getDataString());

        // The back item finishes the screen without starting another.
        Screens.find(forums.ll, "返回").performClick();
        assertTrue(forums.isFinishing());
        assertNull(shadowOf(forums).getNextStartedActivity());
    }

    @Test
    public void aTopicShowsSourceDateWebContentAndTextLinks() {
        ClickActivity topic = Screens.open(ClickActivity.class, page("&file=forums&op=topic&t=2"));
        assertTrue(Screens.find(topic.ll, "来源: 王芳").getText().toString().contains("时间: "));
        WebView web = null;
        for (int i = 0; i < topic.ll.getChildCount() && web == null; i++)
            if (topic.ll.getChildAt(i) instanceof LiveWebView)
                web = (WebView) topic.ll.getChildAt(i);
        // Content is loaded with sHost as its base URL, so relative links in it resolve against
        // the portal.
        assertEquals(ClickActivity.sHost, shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("两房一卫, 独立出入, 包水电."));

        Screens.find(topic.ll, "返回 房屋出租").performClick();
        // The back-to-forum item opens that forum's parameters in a new screen.
        assertEquals("&file=forums&op=forum&f=1", shadowOf(topic).getNextStartedActivity().getStringExtra("URL"));
    }

    /**
     * Sends down, move and up events 20 ms apart at y 200, moving from fromX to toX; a fromX
     * greater than toX is a swipe to the left.
     */
    static void swipe(ClickActivity screen, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    @Test
    public void pageButtonsSpinnerAndSwipesMoveThroughPages() {
        ClickActivity forum = Screens.open(ClickActivity.class, page("&file=forums&op=forum&f=1"));
        assertNotNull(Screens.find(forum.ll, "北温公寓转租三个月"));
        // On the first page the previous button is disabled, and on the last page the next button
        // is.
        assertFalse(forum.findViewById(R.id.prevpage).isEnabled());
        forum.findViewById(R.id.nextpage).performClick();
        Screens.loaded(forum);
        assertNotNull(Screens.find(forum.ll, "市中心一房一厅出租"));
        assertNull(Screens.find(forum.ll, "北温公寓转租三个月"));
        assertFalse(forum.findViewById(R.id.nextpage).isEnabled());

        ((Spinner) forum.findViewById(R.id.spinnerPage)).setSelection(0);
        // Choosing from the spinner loads asynchronously, so the test waits for the first page's
        // topic.
        Screens.waitFor(() -> Screens.find(forum.ll, "北温公寓转租三个月") != null);

        // A left swipe goes to the next page and a right swipe to the previous one; a right swipe
        // on the first page finishes the screen.
        swipe(forum, 300, 20);
        Screens.loaded(forum);
        assertNotNull(Screens.find(forum.ll, "市中心一房一厅出租"));
        swipe(forum, 20, 300);
        Screens.loaded(forum);
        assertNotNull(Screens.find(forum.ll, "北温公寓转租三个月"));
        assertFalse(forum.isFinishing());
        swipe(forum, 20, 300);
        assertTrue(forum.isFinishing());
    }

    @Test
    public void paginationPast100PagesShowsALabelAndButtonsCarryPageLinks() {
        // Over 100 pages, a "5 / 150" label replaces the spinner, and each button's tag is
        // page_linkmask filled with its target page: 1, 4, 6 and 150.
        Map<String, String> line = new HashMap<String, String>();
        line.put("page_index", "5");
        line.put("page_count", "150");
        line.put("page_linkmask", "&p=%d");
        View v = helper.createPagination(RuntimeEnvironment.getApplication(), line);
        assertEquals("5 / 150", ((TextView) v.findViewById(R.id.pageno)).getText().toString());
        assertEquals(View.GONE, v.findViewById(R.id.spinnerPage).getVisibility());
        assertEquals("&p=1 &p=4 &p=6 &p=150", v.findViewById(R.id.firstpage).getTag() + " " + v.findViewById(R.id.prevpage).getTag()
                + " " + v.findViewById(R.id.nextpage).getTag() + " " + v.findViewById(R.id.lastpage).getTag());

        // With 3 pages the spinner lists all of them; on the last page the previous button stays
        // enabled while next and last are disabled.
        line.put("page_index", "3");
        line.put("page_count", "3");
        v = helper.createPagination(RuntimeEnvironment.getApplication(), line);
        Spinner spinner = (Spinner) v.findViewById(R.id.spinnerPage);
        assertEquals(View.GONE, v.findViewById(R.id.pageno).getVisibility());
        assertEquals(3, spinner.getCount());
        assertEquals("3 / 3", spinner.getSelectedItem());
        assertTrue(v.findViewById(R.id.prevpage).isEnabled());
        assertFalse(v.findViewById(R.id.nextpage).isEnabled() || v.findViewById(R.id.lastpage).isEnabled());
    }

    @Test
    public void aPageIsKeptForItsFrequencyAndRefreshReloadsIt() {
        ClickActivity home = Screens.open(MainActivity.class, new Intent());
        // The portal gains a topic after home was cached; loading without refresh still shows the
        // cached page, while the refresh item fetches it anew.
        Screens.portal.addTopic(3, "缓存之后的新帖", "王芳", "刚刚发表");
        home.LoadPage(null, null, false);
        Screens.loaded(home);
        assertNull(Screens.find(home.ll, "缓存之后的新帖"));
        shadowOf(home).clickMenuItem(R.id.action_refresh);
        Screens.loaded(home);
        assertNotNull(Screens.find(home.ll, "缓存之后的新帖"));
    }

    @Test
    public void theCacheKeepsEachFrequencyForItsTime() {
        // Each case is frequency, age in seconds, and whether the entry is still returned. high is
        // kept at 9 s and gone at 11; medium is kept at 59 and gone at 61; low 299/301; daily
        // 86300/86500. never is still kept at 900000 s, and an empty frequency is gone at 11 s.
        Object[][] cases = {{"never", 900000, true}, {"high", 9, true}, {"high", 11, false}, {"", 11, false},
                {"medium", 59, true}, {"medium", 61, false}, {"low", 299, true}, {"low", 301, false},
                {"daily", 86300, true}, {"daily", 86500, false}};
        for (Object[] c : cases) {
            String xml = "<frequency>" + c[0] + "</frequency>";
            Cache.SaveCache("u", xml);
            // Backdating the stored entry's date ages it without waiting; GetCache returns "" once
            // the entry has expired.
            Cache.list.get("u").date = new Date(System.currentTimeMillis() - (Integer) c[1] * 1000L);
            assertEquals(c[0] + " after " + c[1] + " s", (Boolean) c[2] ? xml : "", Cache.GetCache("u"));
        }
        Cache.SaveCache("u", "<frequency>never</frequency>");
        // Clear drops even never-expiring entries.
        Cache.Clear();
        assertEquals("", Cache.GetCache("u"));
    }

    @Test
    public void aPageWithContentSharesItsTextSubjectAndHtml() {
        ClickActivity home = Screens.open(MainActivity.class, new Intent());
        // Home hides the share item, while a topic page shows it.
        assertFalse(Screens.menu(home).findItem(R.id.action_share).isVisible());
        Screens.open(ClickActivity.class, page("&file=forums&op=topic&t=2"));
        // Opened again, the page comes from the cache, built before the menu is.
        ClickActivity topic = Screens.open(ClickActivity.class, page("&file=forums&op=topic&t=2"));
        assertTrue(Screens.menu(topic).findItem(R.id.action_share).isVisible());
        Intent share = topic.GetTextIntent();
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The plain text starts with the author line, CRLF breaks and the content, then a ------
        // separator, and ends with the URL in path form, here sHost + "pda/forums/op=topic/t=2/";
        // the HTML version breaks lines with <br>.
        assertTrue(text, text.startsWith("王芳 写道:\r\n\r\n两房一卫, 独立出入, 包水电.\r\n------\r\n"));
        assertTrue(text, text.endsWith("网址: " + ClickActivity.sHost + "pda/forums/op=topic/t=2/"));
        assertEquals("列治文独立屋地下室招租", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_HTML_TEXT).startsWith("王芳 写道:<br>\n<br>\n两房一卫"));
    }

    @Test
    public void aPageThatCantBeHadShowsItsErrorUnderTheTitleError() throws IOException {
        // An unknown topic gives a page titled 错误 whose text view shows the message with the
        // requested parameters.
        ClickActivity missing = Screens.open(ClickActivity.class, page("&file=forums&op=topic&t=999"));
        assertEquals("错误", missing.getTitle());
        assertEquals(View.VISIBLE, missing.mytext.getVisibility());
        assertTrue(missing.mytext.getText().toString().contains("t=999"));

        // A reply cut off partway is an error too, not a page.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // A one-connection server on a free loopback port reads the request once, then sends
            // headers and a chunk that declares 0x400 bytes but holds far fewer before the socket
            // closes.
            new Thread(() -> {
                try (Socket s = server.accept()) {
                    s.getInputStream().read(new byte[4096]);
                    s.getOutputStream().write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n"
                            + "400\r\n<?xml version=\"1.0\" encoding=\"GBK\"?><page>").getBytes());
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }).start();
            // Points sHost at that server so that the next page request gets the cut-off reply.
            ClickActivity.sHost = "http://127.0.0.1:" + server.getLocalPort() + "/";
            assertEquals("错误", Screens.open(ClickActivity.class, page("&file=forums")).getTitle());
        }
    }

    @Test
    public void upReturnsToTheMainScreen() {
        ClickActivity forums = Screens.open(ClickActivity.class, page("&file=forums"));
        // Up starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes this screen.
        shadowOf(forums).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(forums).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(forums.isFinishing());
    }
}
