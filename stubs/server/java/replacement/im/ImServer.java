package replacement.im;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import replacement.api.ApiState;
import replacement.common.ResourceStrings;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Replacement of the app's IM server (stubs/server): a plain-socket server on 127.0.0.1 speaking
 * the framing of the app's im/socket + im/codec (14-byte MessageHeader, then a Wire MsgBody that
 * wraps the command's message), with login and kick, heartbeat, logout, p2p and group chat routed
 * between connected clients with acks, offline mailboxes handed over on login and by the offline
 * requests, friends, follows, blacklist and groups with their pushes, the business pushes of
 * what happens in the API state (a guarantee, a notice, a letter, a renewed token), the
 * operator's official messages and the 钱小二/helper service accounts (ImCommands, state in
 * ImState). A second, HTTP listener serves the app's IM-HTTP calls (ApiRequest im_* resources,
 * friend add/accept/remove, nearby, url_im_upl_file; ImHttp).
 * <p>
 * Start: {@code ImServer im = ImServer.start(0); im.port(); im.httpHostAndPort(); im.stop();}
 * or {@code ImServer.start(0, apiServer.state())} so that IM users are the API server's users
 * (imid = numeric business userId, login tokens checked against its sessions). The app reaches
 * the socket through the IM login config reply (ip 127.0.0.1, port()), and the HTTP calls through
 * im_ip_cfg = httpHostAndPort() (ServerConfig.getImUrlPlain, http://host/im/...).
 */
public final class ImServer {

    private final ImState state;
    final ImCommands commands;
    private final ImHttp http;
    private final ServerSocket serverSocket;
    private final HttpServer httpServer;
    private final ExecutorService executor;
    private final ScheduledExecutorService timer;
    private final KeyPair keyPair;
    private final Map<Integer, ImSession> online = new LinkedHashMap<Integer, ImSession>();
    private final List<ImSession> sessions = new ArrayList<ImSession>();
    /** Taken around login hand-over and every routing step, so that no message is delivered twice. */
    final Object routeLock = new Object();
    private volatile boolean quiet = Boolean.getBoolean("replacement.quiet");
    private volatile boolean stopped;
    private volatile long heartbeatMillis = 30000;
    private volatile long idleTimeoutMillis = 0;

    private ImServer(ApiState apiState, ResourceStrings resources, int port, int httpPort) throws Exception {
        state = new ImState(apiState);
        commands = new ImCommands(this, state);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keyPair = generator.generateKeyPair();
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "im-server");
            thread.setDaemon(true);
            return thread;
        });
        timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "im-server-timer");
            thread.setDaemon(true);
            return thread;
        });
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        executor.execute(this::acceptLoop);
        http = new ImHttp(this, state, resources);
        httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        httpServer.createContext("/", http::serve);
        httpServer.setExecutor(executor);
        httpServer.start();
        timer.scheduleWithFixedDelay(this::heartbeat, 1000, 1000, TimeUnit.MILLISECONDS);
        if (apiState != null) {
            // pushes for what happens in the business state, sent off the caller's lock, one at a time in their order
            apiState.addListener(event -> {
                if (!stopped) {
                    timer.execute(() -> commands.stateEvent(event));
                }
            });
        }
        log("listening on 127.0.0.1:" + port() + " (socket), http://" + httpHostAndPort() + "/im/ ("
                + http.routeCount() + " routes)");
    }

    /** Starts on 127.0.0.1 (0 = a free port), HTTP on another free port, with its own users. */
    public static ImServer start(int port) {
        return start(port, (ApiState) null);
    }

    /** As start(port); IM users are the business users of the given API state. */
    public static ImServer start(int port, ApiState apiState) {
        return start(port, 0, apiState, ResourceStrings.findValuesDir());
    }

    public static ImServer start(int port, int httpPort, ApiState apiState, File valuesDir) {
        try {
            return new ImServer(apiState, ResourceStrings.load(valuesDir), port, httpPort);
        } catch (Exception e) {
            throw new IllegalStateException("im server did not start", e);
        }
    }

    /** The socket port (the IM login config hands it to the app). */
    public int port() {
        return serverSocket.getLocalPort();
    }

    public String hostAndPort() {
        return "127.0.0.1:" + port();
    }

    public int httpPort() {
        return httpServer.getAddress().getPort();
    }

    /** "127.0.0.1:port" of the HTTP listener, the value for the app's im_ip_cfg pref. */
    public String httpHostAndPort() {
        return "127.0.0.1:" + httpPort();
    }

    public ImState state() {
        return state;
    }

    /** Resource names served over HTTP. */
    public List<String> routeNames() {
        return http.routeNames();
    }

    /**
     * Serves one HTTP exchange when its path is one of the IM-HTTP routes (with or without the
     * /im/ or /civet/ prefix) and returns true; false leaves the exchange untouched. Lets the
     * business API server hand over the behaviour batches that ServerConfig.getCollectUrl sends to
     * its host.
     */
    public boolean handle(HttpExchange exchange) throws IOException {
        return http.handle(exchange);
    }

    /** Base64 of the RSA public key handed out as public_key by the IM login config. */
    public String publicKey() {
        return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
    }

    /** Registers (or finds) the IM user of a business user id, for runs without an ApiState. */
    public int registerUser(String guid, String nickName, String avatar) {
        ImState.User user = state.userOfGuid(guid);
        synchronized (state) {
            if (state.api == null) {
                user.nickName = nickName == null ? "" : nickName;
                user.avatar = avatar == null ? "" : avatar;
            }
        }
        return user.imid;
    }

    /** The service accounts of an E_USER_TYPE (2 钱小二, 3 小助手); an agent logs in as one with its token. */
    public List<ImState.User> serviceAccounts(int type) {
        return state.serviceAccounts(type);
    }

    /** The operator adds an agent (a person) with an account of the type; it logs in with its token. */
    public ImState.User addServiceAccount(int type, String nickName) {
        return state.addServiceAccount(type, nickName);
    }

    /** The operator hands the user's 钱小二/helper conversation to an agent (cmd 10003). */
    public void handOver(int userImid, int agentImid) {
        commands.handOver(state.user(userImid), state.user(agentImid));
    }

    /** The operator's official message (cmd 7003) from a service account (公众号); how many users it went to. */
    public int sendOfficialMessage(int accountImid, String title) {
        return commands.officialMessage(state.user(accountImid), title);
    }

    /** A guarantee company invites the user to join it (cmd 7001, msgType 10008); the invitation id. */
    public long inviteToCompany(int companyImid, int userImid) {
        return commands.inviteToCompany(state.user(companyImid), state.user(userImid));
    }

    public boolean isOnline(int imid) {
        synchronized (routeLock) {
            ImSession session = online.get(imid);
            return session != null && session.loggedIn && !session.closed;
        }
    }

    /** Heartbeat cmd 507 every interval; a connection silent for idleTimeout (0: never) is closed. */
    public void setHeartbeat(long intervalMillis, long idleTimeoutMillis) {
        this.heartbeatMillis = intervalMillis;
        this.idleTimeoutMillis = idleTimeoutMillis;
    }

    public void setQuiet(boolean quiet) {
        this.quiet = quiet;
    }

    public void stop() {
        stopped = true;
        try {
            serverSocket.close();
        } catch (IOException e) {
            // closed
        }
        httpServer.stop(0);
        List<ImSession> all;
        synchronized (routeLock) {
            all = new ArrayList<ImSession>(sessions);
        }
        for (ImSession session : all) {
            session.close();
        }
        timer.shutdownNow();
        executor.shutdownNow();
    }

    // ---- connections ----

    private void acceptLoop() {
        while (!stopped) {
            try {
                Socket socket = serverSocket.accept();
                socket.setTcpNoDelay(true);
                ImSession session = new ImSession(this, socket);
                synchronized (routeLock) {
                    sessions.add(session);
                }
                executor.execute(session);
            } catch (IOException e) {
                if (!stopped) {
                    log("accept failed: " + e);
                }
            }
        }
    }

    void sessionClosed(ImSession session) {
        synchronized (routeLock) {
            sessions.remove(session);
            if (session.user != null && online.get(session.user.imid) == session) {
                online.remove(session.user.imid);
                log("user " + session.user.imid + " offline");
            }
            session.loggedIn = false;
        }
    }

    /** Makes the session the user's live one; returns the one it replaces (or null). */
    ImSession bind(ImSession session, ImState.User user) {
        synchronized (routeLock) {
            session.user = user;
            session.loggedIn = true;
            ImSession old = online.put(user.imid, session);
            return old == session ? null : old;
        }
    }

    void unbind(ImSession session) {
        synchronized (routeLock) {
            session.loggedIn = false;
            if (session.user != null && online.get(session.user.imid) == session) {
                online.remove(session.user.imid);
            }
        }
    }

    /** The live session of a user, or null. Call under routeLock. */
    ImSession sessionOf(int imid) {
        ImSession session = online.get(imid);
        return session != null && session.loggedIn && !session.closed ? session : null;
    }

    void closeLater(ImSession session, long millis) {
        timer.schedule(session::close, millis, TimeUnit.MILLISECONDS);
    }

    private long lastBeat = System.currentTimeMillis();

    private void heartbeat() {
        long now = System.currentTimeMillis();
        List<ImSession> all;
        synchronized (routeLock) {
            all = new ArrayList<ImSession>(sessions);
        }
        boolean beat = heartbeatMillis > 0 && now - lastBeat >= heartbeatMillis;
        if (beat) {
            lastBeat = now;
        }
        for (ImSession session : all) {
            if (idleTimeoutMillis > 0 && now - session.lastSeen > idleTimeoutMillis) {
                log("connection of user " + session.imid() + " idle, closing");
                session.close();
            } else if (beat && session.loggedIn) {
                session.push(ImCommands.CMD_HEARTBEAT, new byte[0], null);
            }
        }
    }

    void log(String line) {
        if (!quiet) {
            System.out.println("[im] " + line);
        }
    }

    /** Start command: java replacement.im.ImServer [port] [httpPort]; runs until killed. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        ImServer server = ImServer.start(port, httpPort, null, ResourceStrings.findValuesDir());
        System.out.println("[im] socket=" + server.hostAndPort() + " im_ip_cfg=" + server.httpHostAndPort());
        Thread.currentThread().join();
    }
}
