/*
 * Keeps an AidlClient link to IMService alive. On create it starts IMService and binds to it from
 * a background thread, and the connection callback hands the binder to the IMClient singleton and
 * registers this service as its dead listener. When dead() is called it waits 200 ms and repeats
 * the start and bind. On destroy it calls mainAppDead on the remote side, then unbinds.
 */
package com.raldefen.onlinefinance.new_im;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.raldefen.onlinefinance.im.AidlClient;
import com.raldefen.onlinefinance.im.service.IMService;
import com.raldefen.onlinefinance.im.service.OnDeadListener;
import com.belvoria.util.log.Logs;

/*
  *新版本的聊天服务
 */
public class NewIMServer extends Service implements OnDeadListener {

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; onDestroy uses it only when
     * it is non-null.
     */
    private AidlClient imService;

    private IMServiceConnection serviceConnection;

    /**
     * Returns null, so other components can start this service but cannot bind to it.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startIMService();
    }

    private void startIMService(){
        final Intent intent = new Intent(this, IMService.class);
        startService(intent);
        // Binding runs off the calling thread; an exception is only logged and leaves the earlier
        // binding state as it was.
        new Thread() {
            @Override
            public void run() {
                try {
                    // Each call unbinds the previous connection before replacing the field with a
                    // new one, so onDestroy only has the latest one left to unbind.
                    if (serviceConnection != null) {
                        unbindService(serviceConnection);
                    }
                    serviceConnection = new IMServiceConnection();
                    bindService(intent, serviceConnection, Service.BIND_AUTO_CREATE);
                } catch (Exception e) {
                    Logs.logE(e);
                }
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        try {
            // Any exception here skips unbindService; it is only printed.
            if (imService != null) {
                imService.mainAppDead();
            }
            this.unbindService(serviceConnection);
            serviceConnection = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    class IMServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            imService = AidlClient.AidlClientStub.asInterface(iBinder);
            // The same binder goes to IMClient, and this service becomes its dead listener; an
            // exception from the notify call after that is printed and does not undo this wiring.
            IMClient.getInstance().setImService(imService);
            IMClient.getInstance().setDeadListener(NewIMServer.this);
            try {
                IMClient.getInstance().notify(1, 0, "");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing the IMClient side as well keeps both holders in step once the remote side
            // goes away.
            imService = null;
            IMClient.getInstance().setImService(null);
        }
    }

    @Override
    public void dead() {
        try {
            // The 200 ms pause blocks whichever thread calls dead(), such as the one running
            // IMClient.onReady.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        startIMService();
    }
}
