package replacement.start;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.raldefen.onlinefinance.StartTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import replacement.api.ApiState;

import static org.junit.Assert.assertTrue;

/**
 * The start command (README): starts the replacement servers on 127.0.0.1, points the app's own
 * server setting at them, runs the app from its launcher with its Application class, lets the
 * splash run to the main screen, and prints each screen reached (activity and shown texts) with a
 * PNG of it under target/screens/. Only the host's part: the app does the rest.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private static final File SCREENS = new File("target/screens");
    private static final int MAX_SCREENS = 8;
    /** Longer than the splash's launch-image countdown (launch_image_showTime seconds). */
    private static final Duration SPLASH_WAIT = Duration.ofSeconds(10);

    @Test
    public void start() throws Exception {
        StartTestSupport.Servers servers = StartTestSupport.startServers();
        try {
            StartTestSupport.pointApp(servers);
            System.out.println("[start] application " + StartTestSupport.app().getClass().getName()
                    + "; API http://" + servers.api.hostAndPort() + " and https :" + servers.apiHttpsPort
                    + "; IM socket " + servers.im.hostAndPort() + ", http " + servers.im.httpHostAndPort());
            StartTestSupport.bindableService(StartTestSupport.IM_SERVICE);

            File[] old = SCREENS.listFiles();
            for (File png : old == null ? new File[0] : old) {
                png.delete();
            }
            // the platform's operator publishes a launch campaign (a plain call on the server that stands for the operator)
            servers.api.state().putFile("launch.png", replacement.api.HomeRoutes.solidPng(0xFF8E44AD));
            ApiState.LaunchImage campaign = new ApiState.LaunchImage();
            campaign.activityId = 1;
            campaign.title = "新手专享";
            campaign.activitImgUrl = "http://" + servers.api.hostAndPort() + "/civet/files/launch.png";
            campaign.activityLinkUrl = "http://" + servers.api.hostAndPort() + "/h5/help/novice.html";
            campaign.showTime = 3;
            servers.api.state().setLaunchImage(campaign);

            List<String> reached = new ArrayList<>();
            // the first start saves the launch image; the user opens the app a second time and sees it
            for (int run = 1; run <= 2; run++) {
                System.out.println("[start] start " + run + " of the app from its launcher");
                runFrom(StartTestSupport.startLauncher(), reached);
            }
            System.out.println("[start] screens reached: " + String.join(" -> ", reached));
            assertTrue("the launcher led to no other screen", reached.size() > 1);
        } finally {
            servers.stop();
        }
    }

    /** Follows the screens from the launcher as the app opens them, until none opens another. */
    private static void runFrom(Activity activity, List<String> reached) throws Exception {
        int first = reached.size();
        while (activity != null && reached.size() - first < MAX_SCREENS) {
            StartTestSupport.settle(3000);
            reached.add(show(activity, reached.size() + 1));
            Intent next = StartTestSupport.nextStarted();
            if (next == null) {
                StartTestSupport.idleFor(SPLASH_WAIT);
                StartTestSupport.settle(500);
                next = StartTestSupport.nextStarted();
            }
            if (next == null && reached.size() == first + 1 && goThroughGuide(activity)) {
                next = StartTestSupport.nextStarted();
            }
            for (Intent more; (more = StartTestSupport.nextStarted()) != null; ) {
                System.out.println("[start]   also started: " + more);
            }
            activity = next == null ? null : StartTestSupport.start(next);
        }
    }

    /** Prints the screen and saves its PNG; returns the activity's simple name. */
    private static String show(Activity activity, int number) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("[screen " + number + "] " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        for (String text : StartTestSupport.visibleTexts(activity.getWindow().getDecorView())) {
            System.out.println("    " + text);
        }
        if (StartTestSupport.latestToast() != null) {
            System.out.println("    toast: " + StartTestSupport.latestToast());
        }
        File png = StartTestSupport.savePng(activity, new File(SCREENS, number + "-" + name + ".png"));
        System.out.println("    png: " + png.getPath());
        return name;
    }

    /** What a first-run user does on the launcher's guide pages: page to the last one, tap its go button. */
    private static boolean goThroughGuide(Activity activity) {
        ViewPager pager = findPager(activity.getWindow().getDecorView());
        if (pager == null || pager.getAdapter() == null) {
            return false;
        }
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        StartTestSupport.settle(300);
        View go = StartTestSupport.findById(activity, "bn_go");
        if (go == null || !go.isShown()) {
            System.out.println("[start]   the guide's last page shows no go button");
            return false;
        }
        System.out.println("[start]   guide: tapping its go button");
        boolean handled = go.performClick();
        StartTestSupport.settle(300);
        if (!handled) {
            System.out.println("[start]   the go button has no click handler");
        }
        return handled;
    }

    private static ViewPager findPager(View view) {
        if (view instanceof ViewPager && view.isShown()) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager found = findPager(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
