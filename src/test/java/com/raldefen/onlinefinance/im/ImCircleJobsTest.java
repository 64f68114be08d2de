package com.raldefen.onlinefinance.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raldefen.onlinefinance.PersonTaps;
import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.im.model.circle.CircleHeaderInfo;
import com.raldefen.onlinefinance.im.model.circle.new30.Blog;
import com.raldefen.onlinefinance.im.ui.activity.circle.CircleDetailActivity;
import com.raldefen.onlinefinance.im.ui.activity.circle.CircleInformationActivity;
import com.raldefen.onlinefinance.im.ui.activity.circle.CircleMainActivity;
import com.raldefen.onlinefinance.im.ui.activity.circle.CirclePostBaseActivity;
import com.raldefen.onlinefinance.im.ui.activity.circle.ServiceNoInfoActivity;
import com.raldefen.onlinefinance.ui.activity.GalleryActivity;
import com.raldefen.onlinefinance.ui.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import replacement.api.ApiState;
import replacement.im.ImState;

/**
 * The circle feed (im_circle_get_new_blog, praise, comment), a user's circle page and a post's
 * detail (im_circle_search_message_userId / _msgId, delete), publishing (CirclePostService
 * -> im_circle_write_blog) and a service account's profile (service_no_info), with the app
 * user logged in to the IM replacement server, whose circle routes compute replies from its blogs.
 */
@RunWith(RobolectricTestRunner.class)
public class ImCircleJobsTest {

    private StartTestSupport.Servers servers;
    private ApiState.User alice;
    private ApiState.User bob;
    private ImState im;
    private ImState.User a;
    private ImState.User b;

    @Before
    public void setUp() {
        servers = ImTestLogin.servers();
        ApiState state = servers.api.state();
        alice = state.createUser("13800000031", StartTestSupport.PASSWORD);
        alice.nickName = "Alice";
        bob = state.createUser("13800000032", StartTestSupport.PASSWORD);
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

    /** Signed in with IM started (the login loads the index whose nickname the circle's likes carry). */
    private void logIn() {
        ImTestLogin.appLogsIn(servers, alice);
        StartTestSupport.settle(600);
    }

    private ImState.Blog post(ImState.User author, String text) {
        JSONObject content = new JSONObject();
        content.put("custom_id", 0);
        content.put("custom_data", text);
        return im.addBlog(author.imid, 1, content, null, 0);
    }

    /** The feed row (a list row with a tvContent) showing the text. */
    private View row(Activity activity, String text) {
        ListView list = (ListView) StartTestSupport.findById(activity, "mCircleListView");
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(i, null, list);
            if (view != null && texts(view).contains(text)) {
                return view;
            }
        }
        return null;
    }

    /** Texts of a row's visible TextViews (rows built off screen are not "shown"). */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static View child(View row, String idName) {
        return row.findViewById(row.getResources().getIdentifier(idName, "id", row.getContext().getPackageName()));
    }

    private void comment(CircleMainActivity feed, View row, String text) {
        StartTestSupport.click(child(row, "tvComment"));
        ((EditText) StartTestSupport.findById(feed, "editText")).setText(text);
        StartTestSupport.click(StartTestSupport.findById(feed, "btn_send"));
        StartTestSupport.settle(800);
    }

    @Test
    public void feedShowsAFriendsPostWhichCanBeLikedAndCommented() {
        im.setBits(a, b.imid, ImState.REL_FRIENDS, true);
        im.setBits(b, a.imid, ImState.REL_FRIENDS, true);
        ImState.Blog blog = post(b, "今天去爬山了");
        logIn();

        // the feed is the 发现 tab's 朋友圈
        MainActivity main = StartTestSupport.start(MainActivity.class,
                new Intent().putExtra("main_fragment_index", MainActivity.TAB_FIND));
        PersonTaps.tap(PersonTaps.screen(main), "朋友圈");
        Intent next = StartTestSupport.nextStarted();
        assertEquals(CircleMainActivity.class.getName(), next.getComponent().getClassName());
        CircleMainActivity feed = (CircleMainActivity) StartTestSupport.start(next);
        StartTestSupport.waitFor(() -> row(feed, "今天去爬山了") != null);
        View row = row(feed, "今天去爬山了");
        assertNotNull("the friend's post is not in the feed", row);
        assertTrue(texts(row).contains("Bobby"));

        StartTestSupport.click(child(row, "tvLike"));
        StartTestSupport.settle(800);
        assertTrue("the like did not reach the server", blog.thumbUps.containsKey(a.imid));

        comment(feed, row(feed, "今天去爬山了"), "风景真好");
        assertEquals(1, blog.comments.size());
        assertEquals("风景真好", blog.comments.get(0).content);
        assertEquals(a.imid, blog.comments.get(0).imid);
    }

    @Test
    public void commentOnAFollowedNonFriendsPostIsRefused() {
        a.follows.add(b.imid);
        ImState.Blog blog = post(b, "只是关注而已");
        logIn();

        CircleMainActivity feed = StartTestSupport.start(CircleMainActivity.class, null);
        StartTestSupport.waitFor(() -> row(feed, "只是关注而已") != null);
        View row = row(feed, "只是关注而已");
        assertNotNull("the followed user's post is not in the feed", row);

        comment(feed, row, "你好");
        assertTrue(StartTestSupport.shownToastTexts().toString(), StartTestSupport.shownToastTexts().contains("相互添加好友后才可评论！"));
        assertTrue(blog.comments.isEmpty());
    }

    @Test
    public void aTextPostIsPublishedThroughThePostServiceButAnEmptyOneIsNot() {
        logIn();
        CirclePostBaseActivity compose = StartTestSupport.start(CirclePostBaseActivity.class, null);

        // nothing written: refused on the screen, nothing sent
        StartTestSupport.click(StartTestSupport.findById(compose, "right_btn"));
        StartTestSupport.settle(300);
        assertTrue(StartTestSupport.shownToastTexts().toString(), StartTestSupport.shownToastTexts().contains("你不能发一个没内容的说说"));
        assertFalse(compose.isFinishing());

        ((EditText) StartTestSupport.findById(compose, "circle_message_content")).setText("第一条说说");
        StartTestSupport.click(StartTestSupport.findById(compose, "right_btn"));
        assertTrue(compose.isFinishing());
        StartTestSupport.runStartedServices();
        List<ImState.Blog> mine = im.blogsFor(a, a.imid, 0, 10);
        for (int i = 0; i < 50 && mine.isEmpty(); i++) {
            StartTestSupport.settle(100);
            mine = im.blogsFor(a, a.imid, 0, 10);
        }
        assertEquals(1, mine.size());
        assertEquals("第一条说说", mine.get(0).content.getString("custom_data"));
        assertEquals(1, mine.get(0).msgType);
    }

    /** A post with photos: the stored post lists the two uploaded pictures' addresses, in the order picked. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPostWithTwoGalleryPhotosListsTheirUploadedAddressesInPickedOrder() throws Exception {
        logIn();
        CirclePostBaseActivity compose = StartTestSupport.start(CirclePostBaseActivity.class, null);
        ArrayList<String> picked = new ArrayList<>();
        for (int color : new int[]{Color.RED, Color.BLUE}) {
            File picture = new File(compose.getCacheDir(), "photo" + picked.size() + ".jpg");
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            try (FileOutputStream out = new FileOutputStream(picture)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            picked.add(picture.getAbsolutePath());
        }
        StartTestSupport.click(StartTestSupport.findById(compose, "imgPic"));
        Intent gallery = StartTestSupport.nextStarted();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        shadowOf(compose).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("object", picked));
        ((EditText) StartTestSupport.findById(compose, "circle_message_content")).setText("两张照片");
        StartTestSupport.click(StartTestSupport.findById(compose, "right_btn"));
        StartTestSupport.runStartedServices();
        StartTestSupport.waitFor(() -> !im.blogsFor(a, a.imid, 0, 10).isEmpty());

        JSONArray urls = im.blogsFor(a, a.imid, 0, 10).get(0).content.getJSONArray("url");
        assertEquals(urls.toString(), 2, urls.size());
        for (int i = 0; i < 2; i++) {
            // an address the server answered an upload with, holding the picture picked i-th
            String url = urls.getString(i);
            assertTrue(url, url.startsWith("http://") && url.contains("/im/files/"));
            byte[] stored = im.file(url.substring(url.lastIndexOf('/') + 1));
            assertNotNull(url, stored);
            int pixel = BitmapFactory.decodeByteArray(stored, 0, stored.length).getPixel(5, 5);
            assertTrue(url, i == 0 ? Color.red(pixel) > 200 && Color.blue(pixel) < 60 : Color.blue(pixel) > 200 && Color.red(pixel) < 60);
        }

        // the feed row of the stored post loads both pictures from those addresses, in that order
        CircleMainActivity feed = StartTestSupport.start(CircleMainActivity.class, null);
        StartTestSupport.settle(1500);
        View grid = child(row(feed, "两张照片"), "gvPicture");
        ImageView first = (ImageView) child(child(grid, "iv1"), "iv_picture");
        ImageView second = (ImageView) child(child(grid, "iv2"), "iv_picture");
        StartTestSupport.waitFor(() -> Color.red(pixel(first)) > 200 && Color.blue(pixel(second)) > 200);
    }

    private static int pixel(ImageView view) {
        if (view.getDrawable() == null) {
            return 0;
        }
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        view.getDrawable().setBounds(0, 0, 8, 8);
        view.getDrawable().draw(new Canvas(bitmap));
        return bitmap.getPixel(4, 4);
    }

    @Test
    public void aUsersCirclePageShowsOnlyThePostsTheViewerMaySee() {
        post(b, "公开的说说");
        JSONObject content = new JSONObject();
        content.put("custom_data", "只给粉丝看");
        im.addBlog(b.imid, 1, content, null, 6);
        logIn();

        // as the profile screen opens it
        CircleHeaderInfo header = new CircleHeaderInfo();
        header.setUserId(b.imid);
        header.setNickname("Bobby");
        Bundle extras = new Bundle();
        extras.putSerializable("object", header);
        Activity page = StartTestSupport.start(CircleInformationActivity.class, new Intent().putExtras(extras));
        StartTestSupport.waitFor(() -> row(page, "公开的说说") != null);
        // Alice does not follow Bob: his followers-only post stays hidden
        assertNull(row(page, "只给粉丝看"));
    }

    @Test
    public void thePostDetailLoadsItsCommentsAndTheAuthorDeletesIt() {
        im.setBits(a, b.imid, ImState.REL_FRIENDS, true);
        im.setBits(b, a.imid, ImState.REL_FRIENDS, true);
        ImState.Blog blog = post(a, "我的详情说说");
        ImState.BlogComment comment = new ImState.BlogComment();
        comment.msgId = im.nextMsgId();
        comment.imid = b.imid;
        comment.content = "沙发";
        blog.comments.add(comment);
        logIn();

        // as the reply list opens it: only ids, the rest comes from im_circle_search_message_msgId
        Blog known = new Blog(blog.msgId);
        known.setAuthorImid(a.imid);
        Bundle extras = new Bundle();
        extras.putSerializable("object", known);
        extras.putBoolean("key_need_request", true);
        Activity detail = StartTestSupport.start(CircleDetailActivity.class, new Intent().putExtras(extras));
        StartTestSupport.waitFor(() -> texts(detail.getWindow().getDecorView()).contains("我的详情说说"));
        List<String> texts = texts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.stream().anyMatch(text -> text.contains("沙发")));

        // the confirmation offers 确定 and 取消; 取消 keeps the post
        PersonTaps.tapWord(PersonTaps.screen(detail), "删除");
        PersonTaps.label(PersonTaps.dialog(), "确定");
        PersonTaps.tap(PersonTaps.dialog(), "取消");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull("取消 deleted the post", im.blog(blog.msgId));

        PersonTaps.tapWord(PersonTaps.screen(detail), "删除");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        StartTestSupport.click(confirm.findViewById(detail.getResources().getIdentifier("okBtn", "id", detail.getPackageName())));
        StartTestSupport.waitFor(detail::isFinishing);
        assertNull("the post is still on the server", im.blog(blog.msgId));
    }

    @Test
    public void aServiceAccountsNameInTheFeedOpensItsProfile() {
        ImState.ServiceNo profile = new ImState.ServiceNo();
        profile.name = "示例服务号";
        profile.address = "上海市浦东新区";
        profile.authInfo = "企业认证";
        profile.companyIntro = "为你解答借款问题";
        im.setServiceNo(b.imid, profile);
        a.follows.add(b.imid);
        post(b, "服务号的说说");
        logIn();

        CircleMainActivity feed = StartTestSupport.start(CircleMainActivity.class, null);
        StartTestSupport.waitFor(() -> row(feed, "服务号的说说") != null);
        View row = row(feed, "服务号的说说");
        assertNotNull(row);
        StartTestSupport.click(child(row, "tvName"));
        Intent next = StartTestSupport.nextStarted();
        assertNotNull(next);
        assertEquals(ServiceNoInfoActivity.class.getName(), next.getComponent().getClassName());

        Activity page = StartTestSupport.start(next);
        StartTestSupport.waitFor(() -> texts(page.getWindow().getDecorView()).contains("为你解答借款问题"));
        List<String> texts = texts(page.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("示例服务号") && texts.contains("上海市浦东新区")
                && texts.contains("企业认证") && texts.contains("为你解答借款问题"));
    }
}
