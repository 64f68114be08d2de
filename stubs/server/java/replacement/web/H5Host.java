package replacement.web;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import replacement.api.ApiServer;

/**
 * The platform's H5 host for the life of a process: one 127.0.0.1 address (the app's h5_ip_cfg)
 * whose requests the current API replacement serves. The app fixes its H5 addresses in static
 * fields at their first use (OnlineConstant.H5Urls, ChattingAct), as a phone's process keeps them
 * until IPCfgAct restarts it; the tests start an API replacement per test within one process, so
 * this host stays and hands each request to the newest of them.
 */
public final class H5Host {

    private static HttpServer server;
    private static volatile ApiServer current;

    private H5Host() {
    }

    /** Serves the API replacement's pages from now on; "127.0.0.1:port" of the host. */
    public static synchronized String address(ApiServer api) {
        current = api;
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException("h5 host did not start", e);
            }
            server.createContext("/", exchange -> {
                ApiServer api1 = current;
                if (api1 == null) {
                    exchange.sendResponseHeaders(503, -1);
                    exchange.close();
                } else {
                    api1.handle(exchange);
                }
            });
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "h5-host");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        }
        return "127.0.0.1:" + server.getAddress().getPort();
    }
}
