package com.raldefen.onlinefinance.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raldefen.onlinefinance.PersonTaps;
import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.im.ui.activity.circle.CircleGalleryActivity;
import com.raldefen.onlinefinance.im.ui.activity.circle.CircleMainActivity;
import com.raldefen.onlinefinance.im.ui.activity.circle.CirclePostBaseActivity;
import com.raldefen.onlinefinance.im.ui.activity.circle.CircleWhoCanLookActivity;
import com.raldefen.onlinefinance.ui.activity.MyImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import replacement.api.ApiState;
import replacement.im.ImState;

/**
 * The circle as a person uses it right after signing in: a post made visible to friends only on
 * the who-can-look screen is stored so; liking and commenting a friend's post, the cover
 * picker's system covers, a picture's viewer, copying a shared link's text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ImCircleScreenJobsTest {

    private StartTestSupport.Servers servers;
    private ApiState.User alice;
    private ImState im;
    private ImState.User a;
    private ImState.User b;

    @Before
    public void setUp() {
        servers = ImTestLogin.servers();
        ApiState state = servers.api.state();
        alice = state.createUser("13800000071", StartTestSupport.PASSWORD);
        alice.nickName = "Alice";
        ApiState.User bob = state.createUser("13800000072", StartTestSupport.PASSWORD);
        bob.nickName = "Bobby";
        im = servers.im.state();
        a = im.userOfGuid(alice.userId);
        b = im.userOfGuid(bob.userId);
    }

    @After
    public void tearDown() {
        ImTestReset.reset();
        servers.stop();
    }

    @Test
    public void aPostMadeVisibleToFriendsOnlyIsStoredSo() {
        ImTestLogin.appLogsInFromMain(servers, alice);
        CircleMainActivity feed = StartTestSupport.start(CircleMainActivity.class, null);
        PersonTaps.tapWord(root(feed), "发表");
        Activity compose = StartTestSupport.start(expect(CirclePostBaseActivity.class));
        ((EditText) StartTestSupport.findById(compose, "circle_message_content")).setText("只给好友看");
        StartTestSupport.click((View) StartTestSupport.findByText(root(compose), "谁可以看").getParent());

        Activity who = StartTestSupport.start(expect(CircleWhoCanLookActivity.class));
        StartTestSupport.click((View) StartTestSupport.findByText(root(who), "部分可见").getParent());
        StartTestSupport.click(StartTestSupport.findByText(root(who), "我的好友"));
        StartTestSupport.click(StartTestSupport.findByText(root(who), "完成"));
        assertTrue(who.isFinishing());
        assertTrue(StartTestSupport.visibleTexts(root(compose)).contains("我的好友"));

        StartTestSupport.click(StartTestSupport.findByText(root(compose), "发布"));
        StartTestSupport.waitFor(() -> !im.blogsFor(a, a.imid, 0, 10).isEmpty());
        ImState.Blog blog = im.blogsFor(a, a.imid, 0, 10).get(0);
        assertEquals("只给好友看", blog.content.getString("custom_data"));
        assertEquals("friends only", 2, blog.visibility);

        // back in the feed, the sent post as the server sends it: 删除 but no 重发
        CircleMainActivity again = StartTestSupport.start(CircleMainActivity.class, null);
        StartTestSupport.waitFor(() -> StartTestSupport.visibleTexts(root(again)).containsAll(List.of("只给好友看", "删除")));
        assertThrows(AssertionError.class, () -> PersonTaps.word(root(again), "重发"));
    }

    @Test
    public void rightAfterLoginAFriendsPostIsLikedAndCommentedAndSystemCoversAreListed() {
        im.setBits(a, b.imid, ImState.REL_FRIENDS, true);
        im.setBits(b, a.imid, ImState.REL_FRIENDS, true);
        JSONObject content = new JSONObject();
        content.put("custom_id", 0);
        content.put("custom_data", "今天去爬山了");
        ImState.Blog blog = im.addBlog(b.imid, 1, content, null, 0);
        ImTestLogin.appLogsInFromMain(servers, alice);

        CircleMainActivity feed = StartTestSupport.start(CircleMainActivity.class, null);
        StartTestSupport.waitFor(() -> StartTestSupport.visibleTexts(root(feed)).contains("今天去爬山了"));
        List<String> texts = StartTestSupport.visibleTexts(root(feed));
        assertTrue(texts.toString(), texts.contains("Bobby"));

        StartTestSupport.click(menuButton(feed));
        StartTestSupport.click(StartTestSupport.findByText(root(feed), "赞"));
        StartTestSupport.waitFor(() -> StartTestSupport.visibleTexts(root(feed)).contains("icon Alice")); // the like row under the post
        assertTrue(blog.thumbUps.containsKey(a.imid));

        StartTestSupport.click(menuButton(feed));
        StartTestSupport.click(StartTestSupport.findByText(root(feed), "评论"));
        ((EditText) StartTestSupport.findById(feed, "editText")).setText("风景真好");
        StartTestSupport.click(StartTestSupport.findByText(root(feed), "发送"));
        StartTestSupport.waitFor(() -> blog.comments.size() == 1);
        assertEquals("风景真好", blog.comments.get(0).content);
        StartTestSupport.waitFor(() -> String.join(" ", StartTestSupport.visibleTexts(root(feed))).contains("风景真好"));

        // the cover picker's system covers
        StartTestSupport.click(StartTestSupport.findById(feed, "circle_headbg"));
        Dialog picker = ShadowDialog.getLatestDialog();
        StartTestSupport.click(StartTestSupport.findByText(picker.getWindow().getDecorView(), "系统封面"));
        Activity gallery = StartTestSupport.start(expect(CircleGalleryActivity.class));
        StartTestSupport.settle(500);
        GridView covers = (GridView) StartTestSupport.findById(gallery, "circle_gallery");
        assertEquals(3, covers.getChildCount());
    }

    /** A friend's post with four pictures (two by two); the third picture opens the viewer at 3/4. */
    @Test
    public void theThirdOfFourPicturesOpensTheViewerAtIt() {
        im.setBits(a, b.imid, ImState.REL_FRIENDS, true);
        im.setBits(b, a.imid, ImState.REL_FRIENDS, true);
        JSONObject content = new JSONObject();
        content.put("custom_data", "四张照片");
        JSONArray urls = new JSONArray();
        for (int i = 1; i <= 4; i++) {
            urls.add("http://" + servers.im.httpHostAndPort() + "/im/files/p" + i + ".jpg");
        }
        content.put("url", urls);
        im.addBlog(b.imid, 2, content, null, 0);
        ImTestLogin.appLogsInFromMain(servers, alice);

        CircleMainActivity feed = StartTestSupport.start(CircleMainActivity.class, null);
        StartTestSupport.waitFor(() -> StartTestSupport.visibleTexts(root(feed)).contains("四张照片"));
        List<View> pictures = new ArrayList<>();
        shownPictures(StartTestSupport.findById(feed, "gvPicture"), pictures);
        assertEquals(4, pictures.size());
        PersonTaps.touch(pictures.get(2));
        Activity viewer = StartTestSupport.start(expect(MyImageActivity.class));
        List<String> texts = StartTestSupport.visibleTexts(root(viewer));
        assertTrue(texts.toString(), texts.contains("3/4"));
    }

    private static void shownPictures(View view, List<View> pictures) {
        if (view.isShown() && view.getId() == view.getResources().getIdentifier("iv_picture", "id", view.getContext().getPackageName())) {
            pictures.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shownPictures(((ViewGroup) view).getChildAt(i), pictures);
            }
        }
    }

    /** 复制 on a friend's shared link copies the remark the row shows, not the share's data. */
    @Test
    public void copyingASharedLinksTextCopiesTheShownRemark() {
        im.setBits(a, b.imid, ImState.REL_FRIENDS, true);
        im.setBits(b, a.imid, ImState.REL_FRIENDS, true);
        JSONObject share = new JSONObject();
        share.put("shareTitle", "理财小课堂");
        share.put("linkUrl", "http://" + servers.im.httpHostAndPort() + "/class.html");
        share.put("remark", "推荐大家看看");
        JSONObject content = new JSONObject();
        content.put("custom_id", 5);
        content.put("custom_data", share.toJSONString());
        im.addBlog(b.imid, 3, content, null, 0);
        ImTestLogin.appLogsInFromMain(servers, alice);

        CircleMainActivity feed = StartTestSupport.start(CircleMainActivity.class, null);
        StartTestSupport.waitFor(() -> StartTestSupport.visibleTexts(root(feed)).contains("推荐大家看看"));
        StartTestSupport.findByText(root(feed), "推荐大家看看").performLongClick();
        StartTestSupport.settle(300);
        PersonTaps.tap(PersonTaps.dialog(), "复制");
        ClipboardManager clipboard = (ClipboardManager) feed.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("推荐大家看看", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** The row's menu button: the art that the label "赞·评" is drawn on. */
    private static View menuButton(Activity feed) {
        return ((android.view.ViewGroup) StartTestSupport.findByText(root(feed), "赞·评").getParent()).getChildAt(0);
    }

    private static Intent expect(Class<? extends Activity> screen) {
        Intent next = StartTestSupport.nextStarted();
        assertNotNull(screen.getSimpleName() + " opens", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }
}
