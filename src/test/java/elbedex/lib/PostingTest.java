/*
 * Robolectric tests of everything that posts to the test portal through ClickActivity forms: new
 * topics with a forum choice and picked images, quoted replies, topics prefilled from the
 * clipboard or from share intents, private messages, local and portal errors, the registration
 * form, and per-button submit names. Before each test the portal is started and the two photo URIs
 * are registered with the content resolver to return the bytes of a drawable PNG. Picked images
 * therefore carry real data that the portal can serve back. The static helpers type into fields,
 * read them and collect web content.
 */
package elbedex.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbedex.lib.R;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

// Posting to the portal: new topics and replies with images, prefilled topics, messages, forms and
// their errors.
@RunWith(RobolectricTestRunner.class)
public class PostingTest {
    /**
     * Once portal() has registered them, each read of these URIs returns png.
     */
    static final Uri PHOTO = Uri.parse("content://media/external/images/media/1");
    static final Uri PHOTO2 = Uri.parse("content://media/external/images/media/2");
    Context app = RuntimeEnvironment.getApplication();
    byte[] png;

    @Before
    public void portal() throws Exception {
        Screens.startPortal();
        // Read relative to the working directory, so the tests must run from the module root.
        png = Files.readAllBytes(Paths.get("src/main/res/drawable/image_add.png"));
        for (Uri uri : Arrays.asList(PHOTO, PHOTO2))
            shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png));
    }

    static Intent page(String params) {
        return ReadingTest.page(params);
    }

    static String text(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Joins, in screen order, the HTML last loaded into each LiveWebView child of ll; a screen
     * with none gives "".
     */
    static String webContent(ClickActivity screen) {
        StringBuilder html = new StringBuilder();
        for (int i = 0; i < screen.ll.getChildCount(); i++)
            if (screen.ll.getChildAt(i) instanceof LiveWebView)
                html.append(shadowOf((WebView) screen.ll.getChildAt(i)).getLastLoadDataWithBaseURL().data);
        return html.toString();
    }

    /**
     * Clicks the add-image button, checks that a chooser was started for a result, and answers it
     * with RESULT_OK and the image URI, as a user's pick would.
     */
    static void pickImage(ClickActivity screen, Uri image) {
        screen.findViewById(R.id.imageAdd).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
    }

    @Test
    public void aNewTopicTakesItsForumGuestNameAndImages() throws Exception {
        ClickActivity screen = Screens.open(ClickActivity.class, page("&file=forums"));
        shadowOf(screen).clickMenuItem(R.id.action_new);
        Screens.loaded(screen);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutForum).getVisibility());
        EnumSpinner forum = (EnumSpinner) screen.findViewById(R.id.spinnerForum);
        // GetValue returns the chosen item's value rather than its label, so position 2 yields
        // "3".
        assertEquals("房屋出租", forum.getSelectedItem());
        forum.setSelection(2);
        assertEquals("3", forum.GetValue());
        type(screen.ll, R.id.editSubject, "带照片的新帖");
        type(screen.ll, R.id.pmMessage, "客厅和卧室的照片");

        pickImage(screen, PHOTO);
        pickImage(screen, PHOTO2);
        LinearLayout images = (LinearLayout) screen.findViewById(R.id.imageLayout);
        // Index 0 is not a picked image; the picks sit at 1 and 2 in the order chosen, as the tags
        // checked in the shared-images test also show.
        assertEquals(3, images.getChildCount());
        images.getChildAt(2).performClick();
        // Tapping a thumbnail opens ImageActivity for a result, with the image's URI in the "Uri"
        // extra.
        ShadowActivity.IntentForResult open = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PHOTO2.toString(), open.intent.getStringExtra("Uri"));
        ImageActivity viewer = Robolectric.buildActivity(ImageActivity.class, open.intent).setup().get();
        shadowOf(viewer).clickMenuItem(R.id.action_discard);
        assertTrue(viewer.isFinishing());
        // Feeding back the viewer's result code after a discard removes that image, leaving one
        // pick.
        shadowOf(screen).receiveResult(open.intent, shadowOf(viewer).getResultCode(), null);
        assertEquals(2, images.getChildCount());

        screen.findViewById(R.id.buttonSubmit).performClick();
        Screens.loaded(screen);
        assertEquals("带照片的新帖", screen.getTitle());
        assertNotNull(Screens.find(screen.ll, "来源: 游客"));
        String html = webContent(screen);
        // Image links in the posted HTML are escaped, hence &amp;; the regex finds the single
        // served image link.
        Matcher image = Pattern.compile("src=\"(index\\.php\\?name=pda&amp;file=image&amp;id=\\d+)\"").matcher(html);
        assertTrue(html, image.find());
        URL served = new URL(ClickActivity.sHost + image.group(1).replace("&amp;", "&"));
        // A second match would mean the discarded image was uploaded too.
        assertFalse(html, image.find());
        // The bytes the portal serves must be exactly the picked PNG.
        assertArrayEquals(png, helper.InputStreamReadBytes(served.openStream()));
    }

    @Test
    public void aReplyQuotesTheLastPostAndShowsOnTheTopicsLastPage() {
        ClickActivity topic = Screens.open(ClickActivity.class, page("&file=forums&op=topic&t=6"));
        // A topic's reply form hides subject and forum and prefills the message with a quote of
        // the last post, followed by a blank line.
        assertEquals(View.GONE, topic.findViewById(R.id.layoutSubject).getVisibility());
        assertEquals(View.GONE, topic.findViewById(R.id.layoutForum).getVisibility());
        assertEquals("[quote]陈先生: 求推荐公园.[/quote]\n\n", text(topic, R.id.pmMessage));
        ((EditText) topic.findViewById(R.id.pmMessage)).append("斯坦利公园");
        topic.findViewById(R.id.buttonSubmit).performClick();
        Screens.loaded(topic);
        assertEquals("周末去哪里看樱花", topic.getTitle());
        assertNotNull(Screens.find(topic.ll, "来源: 游客"));
        assertTrue(webContent(topic).contains("斯坦利公园"));
    }

    @Test
    public void aNewTopicIsFilledFromTheClipboardOrWhatIsSharedToTheApp() {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The part of the clipboard text inside 【…】 becomes the subject and the rest becomes the
        // message; afterwards the clipboard is emptied.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "【剪贴板里的标题】剪贴板里的内容"));
        ClickActivity form = Screens.open(ClickActivity.class, page("&file=forums&op=newtopic&f=1"));
        assertEquals(View.GONE, form.findViewById(R.id.layoutForum).getVisibility());
        assertEquals("剪贴板里的标题", text(form, R.id.editSubject));
        assertEquals("剪贴板里的内容", text(form, R.id.pmMessage));
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "分享来的文字");
        // Unlike the f=1 form above, shared text names no forum, so the forum chooser is shown.
        ClickActivity shared = Screens.open(ClickActivity.class, send);
        assertEquals("分享来的文字", text(shared, R.id.pmMessage));
        assertEquals(View.VISIBLE, shared.findViewById(R.id.layoutForum).getVisibility());

        Intent sendImages = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/png")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<Uri>(Arrays.asList(PHOTO, PHOTO2)));
        // Shared images become thumbnails tagged with their URI strings, in the order they were
        // shared.
        ClickActivity withImages = Screens.open(ClickActivity.class, sendImages);
        assertEquals(Arrays.asList(PHOTO.toString(), PHOTO2.toString()), Arrays.asList(
                ((ViewGroup) withImages.findViewById(R.id.imageLayout)).getChildAt(1).getTag(),
                ((ViewGroup) withImages.findViewById(R.id.imageLayout)).getChildAt(2).getTag()));
    }

    @Test
    public void aMessageIsWrittenReadAndAnswered() {
        Screens.logIn();
        // The who parameter prefills the recipient field.
        ClickActivity screen = Screens.open(ClickActivity.class, page("&file=pm&op=new&who=%C0%EE%C3%F7"));
        assertEquals("李明", text(screen, R.id.pmUsername));
        type(screen.ll, R.id.pmSubject, "看房时间");
        type(screen.ll, R.id.pmMessage, "周六下午可以吗");
        screen.findViewById(R.id.buttonSubmit).performClick();
        Screens.loaded(screen);
        Screens.find(screen.ll, "看房时间").performClick();

        // Opening the sent message from the list brings it up as the next screen.
        ClickActivity message = Screens.next(screen);
        assertNotNull(Screens.find(message.ll, "来源: 李明"));
        assertTrue(webContent(message).contains("周六下午可以吗"));
        type(message.ll, R.id.pmMessage, "可以, 下午两点");
        message.findViewById(R.id.buttonSubmit).performClick();
        Screens.loaded(message);
        // The answer keeps the subject, with a "Re: " prefix.
        assertNotNull(Screens.find(message.ll, "Re: 看房时间"));
    }

    @Test
    public void emptyFieldsShowTheirErrorsAndARefusedPostShowsThePortalsError() {
        Screens.logIn();
        ClickActivity screen = Screens.open(ClickActivity.class, page("&file=pm&op=new"));
        // Empty and one-character recipients are refused locally; the hidden progress dialog shows
        // that no request was sent.
        screen.findViewById(R.id.buttonSubmit).performClick();
        assertEquals("会员名不能为空", ((EditText) screen.findViewById(R.id.pmUsername)).getError().toString());
        type(screen.ll, R.id.pmUsername, "无");
        screen.findViewById(R.id.buttonSubmit).performClick();
        assertEquals("会员名太短", ((EditText) screen.findViewById(R.id.pmUsername)).getError().toString());
        assertFalse(screen.dialog.isShowing());

        type(screen.ll, R.id.pmUsername, "无名氏");
        type(screen.ll, R.id.pmSubject, "你好");
        type(screen.ll, R.id.pmMessage, "请问房子还在吗");
        screen.findViewById(R.id.buttonSubmit).performClick();
        Screens.loaded(screen);
        // The portal's refusal comes back as an <error> reply: an alert shows its text after
        // "发表失败: ", and a WebActivity is started with the raw reply.
        assertEquals("发表失败: 没有这个会员: 无名氏", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Intent reply = shadowOf(screen).getNextStartedActivity();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, reply).setup().get();
        assertTrue(shadowOf((WebView) web.findViewById(R.id.myWebView)).getLastLoadData().data.contains("<error>没有这个会员: 无名氏</error>"));
    }

    @Test
    public void theRegistrationFormChecksItsFieldsAndPostsThem() {
        ClickActivity form = Screens.open(ClickActivity.class, page("&file=register"));
        List<EditText> fields = new ArrayList<EditText>();
        OnlineImageView code = null;
        TextButton submit = null;
        CheckBox agree = null;
        List<String> screen = new ArrayList<String>();
        // Lists each child of ll as "field" for an EditText, as its text for any other TextView
        // (labels, the checkbox and the buttons), or as "image" otherwise; EditText is tested
        // first because it is a TextView too.
        for (int i = 0; i < form.ll.getChildCount(); i++) {
            View v = form.ll.getChildAt(i);
            screen.add(v instanceof EditText ? "field" : v instanceof TextView ? ((TextView) v).getText().toString() : "image");
            if (v instanceof EditText)
                fields.add((EditText) v);
            else if (v instanceof OnlineImageView)
                code = (OnlineImageView) v;
            else if (v instanceof TextButton)
                submit = (TextButton) v;
            else if (v instanceof CheckBox)
                agree = (CheckBox) v;
        }
        // Only what follows the 注册会员 heading is compared.
        assertEquals(Arrays.asList("会员名", "field", "密码", "field", "电子邮件", "field", "年龄", "field", "自我介绍", "field",
                "验证码", "image", "field", "我同意本站的使用条款", "注册"), screen.subList(screen.indexOf("注册会员") + 1, screen.size()));
        assertEquals(6, fields.size());
        OnlineImageView image = code;
        // The captcha image loads on its own thread and must be there before the form is used.
        Screens.waitFor(() -> image.getDrawable() != null);
        int members = Screens.portal.members.size();

        submit.performClick();
        // Local checks show their message in an alert and send nothing.
        assertEquals("会员名 不应为空，请输入内容或者设定相应的值", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        fields.get(0).setText("赵");
        submit.performClick();
        assertEquals("会员名 的长度太短, 不应少于2", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(form.dialog.isShowing());

        // The last field takes the captcha digits that the test portal stored for this form's
        // random_num challenge.
        String[] values = {"赵六", "zhao1234", "zhao@example.com", "30", "想在市中心租房",
                Screens.portal.challenges.get(form.ssForm.get("random_num")).digits};
        for (int i = 0; i < values.length; i++)
            fields.get(i).setText(values[i]);
        // With the agreement unchecked, every local check passes, so the portal itself does the
        // refusing.
        agree.setChecked(false);
        submit.performClick();
        Screens.loaded(form);
        assertEquals("发表失败: 请先同意本站的使用条款", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        agree.setChecked(true);
        submit.performClick();
        Screens.loaded(form);
        assertNotNull(Screens.find(form.ll, "赵六 已经注册成功"));
        // A successful registration adds exactly one member.
        assertEquals(members + 1, Screens.portal.members.size());
    }

    @Test
    public void eachSubmitButtonOfAFormPostsOnlyItsOwnName() {
        ClickActivity form = Screens.open(ClickActivity.class, page("&file=register"));
        // Replaces the page with a form that has two submit items.
        form.ParseXML("<?xml version=\"1.0\" encoding=\"GBK\"?><page><pagetitle>表单</pagetitle><block title=\"表单\">"
                + "<line><type>form</type><fieldtype>begin</fieldtype><url>" + ClickActivity.sHost + "</url></line>"
                + "<line><type>item_submit</type><title>预览</title><name>preview</name></line>"
                + "<line><type>item_submit</type><title>发表</title><name>submit</name></line></block></page>");
        Map<String, String> preview = ((postdata) Screens.find(form.ll, "预览").getTag()).ssForm;
        Map<String, String> submit = ((postdata) Screens.find(form.ll, "发表").getTag()).ssForm;
        // Each button's postdata tag holds its own name and value and not the other button's.
        assertEquals(Arrays.asList("预览", null), Arrays.asList(preview.get("preview"), preview.get("submit")));
        assertEquals(Arrays.asList(null, "发表"), Arrays.asList(submit.get("preview"), submit.get("submit")));
    }
}
