/*
 * Unit tests that call the app's helpers directly under Robolectric, with native graphics so that
 * bitmaps really encode and decode. Each test gives fixed input and compares the exact output: the
 * posted body, the data URL and the rescaled size, the user name read from stored cookie text, the
 * chooser's entries and selected id, and the clipboard split.
 */
package elbedex.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

// The rules that the screens rest on: posted data, images as data URLs, the cookie, the forum chooser
// and the clipboard.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {
    /**
     * The Robolectric application, whose content resolver and clipboard service the tests set up
     * before calling the helpers.
     */
    Context app = RuntimeEnvironment.getApplication();

    @Test
    public void postDataIsUrlEncodedInGbkAndSkipsEmptyValues() {
        // A LinkedHashMap keeps insertion order, so the expected pairs come out in a fixed order.
        Map<String, String> post = new LinkedHashMap<String, String>();
        // In GBK, 中 is D6 D0 and 文 is CE C4; the space becomes + and & and = are escaped, so they
        // stay inside the value.
        post.put("subject", "中文 a&b=c");
        // A null value drops the whole pair, so the body goes straight from subject to f.
        post.put("skipped", null);
        post.put("f", "3");
        assertEquals("subject=%D6%D0%CE%C4+a%26b%3Dc&f=3", ClickActivity.buildPostData(post));
    }

    /**
     * Encodes a blank ARGB bitmap of the given size as PNG, giving bytes that a content URI can
     * serve.
     */
    byte[] image(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void imagesBecomeDataUrlsAsTheyAreOrScaledToTheWidthLimit() {
        byte[] small = image(300, 200), wide = image(1000, 600);
        Uri smallUri = Uri.parse("content://media/1"), wideUri = Uri.parse("content://media/2");
        // Each open of the URI gets a new stream from the supplier, so the bytes can be read more
        // than once.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(smallUri, () -> new ByteArrayInputStream(small));
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(wideUri, () -> new ByteArrayInputStream(wide));

        // At 300 wide the image is within the 800 limit, so the PNG bytes come back unchanged as
        // base64 without line breaks.
        assertEquals("data:image/png;base64," + Base64.encodeToString(small, Base64.NO_WRAP),
                ClickActivity.DataURLFromFile(app, smallUri.toString(), 800));
        // At 1000 by 600 the image exceeds the limit and is rescaled to 800 wide with its aspect
        // kept, 600 * 800 / 1000 = 480, then re-encoded as JPEG.
        String dataUrl = ClickActivity.DataURLFromFile(app, wideUri.toString(), 800);
        assertTrue(dataUrl.startsWith("data:image/jpeg;base64,"));
        byte[] jpeg = Base64.decode(dataUrl.substring(dataUrl.indexOf(',') + 1), Base64.DEFAULT);
        Bitmap scaled = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(Arrays.asList(800, 480), Arrays.asList(scaled.getWidth(), scaled.getHeight()));
        // A URI with no registered stream gives null, not a data URL.
        assertNull(ClickActivity.DataURLFromFile(app, "content://media/none", 800));
    }

    @Test
    public void theLoginUserIsTheCookiesSecondField() {
        Charset gbk = Charset.forName("GBK");
        // The stored text is base64 of GBK uid:name:hash; the name is the second field and is
        // given only when a third follows. Two fields and empty text both give an empty name.
        String[][] cases = {{Base64.encodeToString("7:王芳:abc".getBytes(gbk), Base64.DEFAULT), "王芳"},
                {Base64.encodeToString("7:王芳".getBytes(gbk), Base64.DEFAULT), ""}, {"", ""}};
        for (String[] c : cases) {
            helper.writeInternal(app, c[0]);
            assertEquals(c[1], helper.getLoginUser());
        }
    }

    @Test
    public void theForumChooserListsIdNameLinesAndGivesTheChosenId() {
        EnumSpinner spinner = new EnumSpinner(app);
        // Entries are id#name lines; the blank line and the line without # are dropped, leaving
        // three, and the name 房屋买卖 selects id 2.
        spinner.SetEnum(app, "1#房屋出租\n\nno name\n2#房屋买卖\n3#生活杂谈", "房屋买卖");
        assertEquals(3, spinner.getCount());
        assertEquals("2", spinner.GetValue());
        // Position 2 is the third kept entry, whose id is 3.
        spinner.setSelection(2);
        assertEquals("3", spinner.GetValue());
    }

    @Test
    public void theClipboardGivesItsSubjectOnlyBetweenTheBrackets() {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Each case is the clipboard text, the expected content and the expected subject; an
        // unclosed bracket or no bracket leaves the text whole with a null subject.
        String[][] cases = {{"【标题】内容", "内容", "标题"}, {"【没有结束", "【没有结束", null}, {"只有内容", "只有内容", null}};
        for (String[] c : cases) {
            clipboard.setPrimaryClip(ClipData.newPlainText("", c[0]));
            assertEquals(Arrays.asList(c[1], c[2]), Arrays.asList(helper.getClipboardText()));
        }
        // Reading again with no new clip set is expected to give null for both.
        assertEquals(Arrays.asList(null, null), Arrays.asList(helper.getClipboardText()));
    }
}
