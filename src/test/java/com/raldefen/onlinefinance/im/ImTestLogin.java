package com.raldefen.onlinefinance.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.im.controller.http.IMConfigController;
import com.raldefen.onlinefinance.new_im.startup.ImStarter;
import com.raldefen.onlinefinance.new_im.util.AccountUtil;
import com.raldefen.onlinefinance.ui.activity.MainActivity;

import replacement.api.ApiState;

/** The IM tests' app user: servers wired as in the custom setting, then signed in with IM started. */
final class ImTestLogin {

    private ImTestLogin() {
    }

    static StartTestSupport.Servers servers() {
        // an IM engine that an earlier test's login started (BelvoRiaBaseActivity.onStart) is not this test's
        ImTestReset.reset();
        StartTestSupport.Servers servers = StartTestSupport.startServers();
        servers.api.setQuiet(true);
        servers.im.setQuiet(true);
        // the custom setting sends the behaviour batches (pointing/upload) to the business host
        servers.api.setFallback(servers.im::handle);
        StartTestSupport.pointApp(servers);
        StartTestSupport.bindableService(StartTestSupport.IM_SERVICE);
        return servers;
    }

    /**
     * Signed in as the login screen leaves it (deposit account open), then the main screen
     * fetches the IM config and starts the IM (MainActivity.startIMIfLogin -> ImStarter).
     */
    static void appLogsInFromMain(StartTestSupport.Servers servers, ApiState.User user) {
        signIn(servers, user);
        StartTestSupport.start(MainActivity.class, null);
        awaitOnline(servers, user);
    }

    /** As appLogsInFromMain, with the main screen's two IM steps run directly (faster). */
    static void appLogsIn(StartTestSupport.Servers servers, ApiState.User user) {
        signIn(servers, user);
        IMConfigController config = new IMConfigController("ImTestLogin");
        config.addCallback(mdl -> new ImStarter("ImTestLogin").initUserAndStart(StartTestSupport.app(), mdl));
        config.getImLoginConfig(user.userId, OnLineApplication.getContext().getToken().getToken());
        awaitOnline(servers, user);
    }

    private static void signIn(StartTestSupport.Servers servers, ApiState.User user) {
        servers.api.openDepositAccount(user.userId, "张三", "110101199003077777", "6222020200112233445", user.mobileNo);
        StartTestSupport.signedInAs(servers, user.mobileNo);
    }

    private static void awaitOnline(StartTestSupport.Servers servers, ApiState.User user) {
        int imid = Integer.parseInt(user.userId);
        long end = System.currentTimeMillis() + 10000;
        while (!servers.im.isOnline(imid) && System.currentTimeMillis() < end) {
            StartTestSupport.settle(100);
        }
        assertTrue("the app did not log in to IM", servers.im.isOnline(imid));
        assertEquals(imid, AccountUtil.getInstance().getUser().getAccountId());
        StartTestSupport.settle(300);
    }
}
