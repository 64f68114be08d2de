package replacement.im;

import replacement.api.ApiState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Everything the IM replacement knows, in memory: IM users (keyed by imid, tied to the business
 * user id "guid"), friend relations, requests, follows, blacklists, groups with their members and
 * pending applies/invites, and the per-user mailboxes of chat messages and notices not yet
 * acknowledged by the client. Every method locks this object. With an ApiState the profile
 * (nickname, head image, gender, mobile) and the login tokens come from the business users.
 */
public class ImState {

    /** Relation bits (EnumDefinition.E_FRIEND_RELATION). */
    public static final int REL_BLACKLIST = 2;
    public static final int REL_BLOCK_QQJ = 8;
    public static final int REL_ABOOK = 32;
    public static final int REL_BLOCK_MSG = 512;
    public static final int REL_FRIENDS = 1024;

    public static final int JOIN_ALLOW = 1;
    public static final int JOIN_VERIFY = 2;
    public static final int JOIN_NOT_ALLOW = 3;

    public static final int ROLE_OWNER = 1;
    public static final int ROLE_MEMBER = 2;

    final ApiState api;
    private long lastId;
    private int nextImid = 900001;
    private int nextGroupId = 10001;

    private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    private final Map<String, Integer> imidByGuid = new LinkedHashMap<String, Integer>();
    private final Map<Integer, Group> groups = new LinkedHashMap<Integer, Group>();
    private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
    final List<Complaint> complaints = new ArrayList<Complaint>();
    /** Behaviour batches the app's PointingUploader posted to pointing/upload (JSON bodies). */
    public final List<com.alibaba.fastjson.JSONObject> pointingUploads = new java.util.concurrent.CopyOnWriteArrayList<com.alibaba.fastjson.JSONObject>();

    public static class User {
        public final int imid;
        public final String guid;
        public String nickName = "";
        public String avatar = "";
        public int gender;
        public String mobile = "";
        public String introduction = "";
        /** Token handed over by the IM login config when no ApiState checks tokens. */
        public String token;
        public double longitude;
        public double latitude;
        public boolean hasLocation;
        public long lastLoginAt;
        /** Relations this user holds towards others: other imid → bits (REL_*). */
        public final Map<Integer, Integer> relations = new TreeMap<Integer, Integer>();
        public final Map<Integer, String> remarks = new LinkedHashMap<Integer, String>();
        /** Users this one follows. */
        public final Set<Integer> follows = new LinkedHashSet<Integer>();
        /** Friend requests received and not yet answered: requester imid → request text. */
        public final Map<Integer, String> friendRequests = new LinkedHashMap<Integer, String>();
        /** P2P messages not yet acknowledged, by msg id. */
        public final TreeMap<Long, P2pMessage> p2pInbox = new TreeMap<Long, P2pMessage>();
        /** Group messages not yet acknowledged: group id → msg id → message. */
        public final Map<Integer, TreeMap<Long, GroupMessage>> groupInbox = new LinkedHashMap<Integer, TreeMap<Long, GroupMessage>>();
        /** Pushes (notices) not yet acknowledged, in order. */
        public final List<Notice> notices = new ArrayList<Notice>();
        /** The service account (person) that serves this user: E_USER_TYPE → imid. */
        public final Map<Integer, Integer> agents = new LinkedHashMap<Integer, Integer>();

        User(int imid, String guid) {
            this.imid = imid;
            this.guid = guid;
        }

        public int relationTo(int other) {
            Integer bits = relations.get(other);
            return bits == null ? 0 : bits;
        }

        public boolean isFriend(int other) {
            return (relationTo(other) & REL_FRIENDS) != 0;
        }
    }

    public static class P2pMessage {
        public long msgId;
        public int senderId;
        public int receiverId;
        public long sendTime;
        public int msgType;
        public Integer receiverType;
        /** The serialized common.msg_content as the sender sent it. */
        public byte[] content;
    }

    public static class GroupMessage {
        public long msgId;
        public int senderId;
        public int groupId;
        public long sendTime;
        public int msgType;
        public int groupType;
        public byte[] content;
    }

    /** A server push kept until the client acknowledges it: cmd and the MsgBody bytes. */
    public static class Notice {
        public final long id;
        public final int cmd;
        public final byte[] body;

        Notice(long id, int cmd, byte[] body) {
            this.id = id;
            this.cmd = cmd;
            this.body = body;
        }
    }

    public static class Member {
        public final int imid;
        public int role;
        public String groupNick = "";
        /** E_MSG_BLOCK_TYPE: 1 not blocked, 2 blocked. */
        public int blockType = 1;
        /** E_PROJECT_ROLE_TYPE of the member in the group's project. */
        public int projectRole = 5;
        public long joinedAt;

        Member(int imid, int role) {
            this.imid = imid;
            this.role = role;
        }
    }

    public static class Group {
        public final int groupId;
        public String name = "";
        public int type = 1;
        public String avatar = "";
        public int ownerId;
        public String guid = "";
        public int joinVerifyType = JOIN_ALLOW;
        public String location = "";
        public String projectId = "";
        public String intro = "";
        public double longitude;
        public double latitude;
        public boolean hasLocation;
        public boolean valid = true;
        public final Map<Integer, Member> members = new LinkedHashMap<Integer, Member>();
        /** Applies and invites waiting for the owner: msg id → request. */
        public final Map<Long, JoinRequest> pending = new LinkedHashMap<Long, JoinRequest>();

        Group(int groupId) {
            this.groupId = groupId;
        }
    }

    public static class JoinRequest {
        public long msgId;
        /** The user who applied, or who invited. */
        public int fromImid;
        public final List<Integer> candidates = new ArrayList<Integer>();
        public boolean invite;
        public String msg = "";
    }

    public static class Complaint {
        public int reporter;
        public String content;
        public long time;
    }

    public ImState(ApiState api) {
        this.api = api;
        addServiceAccount(SERVICE_QX2, "钱小二");
        addServiceAccount(SERVICE_HELPER, "调查助手");
    }

    // ---- ids and clock ----

    public synchronized long now() {
        return api != null ? api.now() : System.currentTimeMillis();
    }

    /** Unique, increasing message ids: the clock in microseconds, or one more than the last. */
    public synchronized long nextMsgId() {
        lastId = Math.max(lastId + 1, now() * 1000);
        return lastId;
    }

    // ---- users ----

    /** The imid of a business user id: the id itself when it is a number, else a new one. */
    public synchronized int imidOf(String guid) {
        Integer known = imidByGuid.get(guid);
        if (known != null) {
            return known;
        }
        int imid;
        try {
            long value = Long.parseLong(guid);
            imid = value > 0 && value < Integer.MAX_VALUE && !users.containsKey((int) value) ? (int) value : nextImid++;
        } catch (NumberFormatException e) {
            imid = nextImid++;
        }
        imidByGuid.put(guid, imid);
        users.put(imid, new User(imid, guid));
        return imid;
    }

    /** Registers (or finds) the IM user of a business user and refreshes its profile. */
    public synchronized User userOfGuid(String guid) {
        User user = users.get(imidOf(guid));
        refresh(user);
        return user;
    }

    /** The IM user of an imid; with an ApiState also one whose business id is that number. */
    public synchronized User user(int imid) {
        User user = users.get(imid);
        if (user == null && api != null && api.user(String.valueOf(imid)) != null) {
            user = users.get(imidOf(String.valueOf(imid)));
        }
        refresh(user);
        return user;
    }

    public synchronized List<User> users() {
        if (api != null) {
            for (ApiState.User apiUser : api.users()) {
                imidOf(apiUser.userId);
            }
        }
        List<User> list = new ArrayList<User>(users.values());
        for (User user : list) {
            refresh(user);
        }
        return list;
    }

    private void refresh(User user) {
        if (user == null || api == null) {
            return;
        }
        ApiState.User apiUser = api.user(user.guid);
        if (apiUser != null) {
            user.nickName = apiUser.nickName == null ? "" : apiUser.nickName;
            user.avatar = apiUser.headImage == null ? "" : apiUser.headImage;
            user.gender = apiUser.gender;
            user.mobile = apiUser.mobileNo == null ? "" : apiUser.mobileNo;
            user.introduction = apiUser.personalSign == null ? "" : apiUser.personalSign;
        }
    }

    /**
     * Whether the token lets the user in: with an ApiState a live, not replaced session of that
     * business user; else the token the IM config handed over (any, when none was).
     */
    public synchronized boolean tokenValid(User user, String token) {
        if (user == null) {
            return false;
        }
        if (serviceType(user.imid) != USER_COMMON) {
            return token != null && token.equals(user.token);
        }
        if (api != null) {
            ApiState.Session session = api.session(token);
            return session != null && !session.replaced && session.expiresAt > api.now()
                    && session.userId.equals(user.guid);
        }
        return user.token == null || user.token.equals(token);
    }

    public synchronized User userByMobile(String mobile) {
        for (User user : users()) {
            if (mobile != null && mobile.equals(user.mobile)) {
                return user;
            }
        }
        return null;
    }

    // ---- relations ----

    public synchronized void setBits(User owner, int other, int bits, boolean on) {
        int value = owner.relationTo(other);
        value = on ? value | bits : value & ~bits;
        if (value == 0) {
            owner.relations.remove(other);
        } else {
            owner.relations.put(other, value);
        }
    }

    public synchronized List<Integer> friendsOf(User user) {
        List<Integer> list = new ArrayList<Integer>();
        for (Map.Entry<Integer, Integer> entry : user.relations.entrySet()) {
            if ((entry.getValue() & REL_FRIENDS) != 0) {
                list.add(entry.getKey());
            }
        }
        Collections.sort(list);
        return list;
    }

    public synchronized List<Integer> withBit(User user, int bit) {
        List<Integer> list = new ArrayList<Integer>();
        for (Map.Entry<Integer, Integer> entry : user.relations.entrySet()) {
            if ((entry.getValue() & bit) != 0) {
                list.add(entry.getKey());
            }
        }
        return list;
    }

    public synchronized List<Integer> followersOf(int imid) {
        List<Integer> list = new ArrayList<Integer>();
        for (User user : users.values()) {
            if (user.follows.contains(imid)) {
                list.add(user.imid);
            }
        }
        return list;
    }

    /** 0 none, 1 I follow them, 2 they follow me, 3 friends (NewUserDetailInfo.attentionState). */
    public synchronized int attentionState(User me, User other) {
        if (me == null || other == null) {
            return 0;
        }
        if (me.isFriend(other.imid)) {
            return 3;
        }
        if (me.follows.contains(other.imid)) {
            return 1;
        }
        if (other.follows.contains(me.imid)) {
            return 2;
        }
        return 0;
    }

    // ---- groups ----

    public synchronized Group createGroup(int ownerId) {
        Group group = new Group(nextGroupId++);
        group.ownerId = ownerId;
        group.guid = "G" + group.groupId;
        groups.put(group.groupId, group);
        return group;
    }

    public synchronized Group group(int groupId) {
        Group group = groups.get(groupId);
        return group != null && group.valid ? group : null;
    }

    public synchronized List<Group> groups() {
        List<Group> list = new ArrayList<Group>();
        for (Group group : groups.values()) {
            if (group.valid) {
                list.add(group);
            }
        }
        return list;
    }

    public synchronized List<Group> groupsOf(int imid) {
        List<Group> list = new ArrayList<Group>();
        for (Group group : groups()) {
            if (group.members.containsKey(imid)) {
                list.add(group);
            }
        }
        return list;
    }

    public synchronized Group groupByProject(String projectId) {
        for (Group group : groups()) {
            if (projectId != null && !projectId.isEmpty() && projectId.equals(group.projectId)) {
                return group;
            }
        }
        return null;
    }

    public synchronized Member addMember(Group group, int imid, int role) {
        Member member = group.members.get(imid);
        if (member == null) {
            member = new Member(imid, role);
            member.joinedAt = now();
            group.members.put(imid, member);
        }
        return member;
    }

    public synchronized void dismiss(Group group) {
        group.valid = false;
    }

    // ---- mailboxes ----

    public synchronized Notice addNotice(User user, int cmd, byte[] body) {
        Notice notice = new Notice(nextMsgId(), cmd, body);
        user.notices.add(notice);
        return notice;
    }

    public synchronized void removeNotice(User user, long id) {
        for (int i = user.notices.size() - 1; i >= 0; i--) {
            if (user.notices.get(i).id == id) {
                user.notices.remove(i);
            }
        }
    }

    public synchronized void putP2p(User receiver, P2pMessage message) {
        receiver.p2pInbox.put(message.msgId, message);
    }

    public synchronized void putGroup(User receiver, GroupMessage message) {
        TreeMap<Long, GroupMessage> box = receiver.groupInbox.get(message.groupId);
        if (box == null) {
            box = new TreeMap<Long, GroupMessage>();
            receiver.groupInbox.put(message.groupId, box);
        }
        box.put(message.msgId, message);
    }

    public synchronized void ackP2p(User receiver, long msgId) {
        receiver.p2pInbox.remove(msgId);
    }

    public synchronized void ackGroup(User receiver, int groupId, long msgId) {
        TreeMap<Long, GroupMessage> box = receiver.groupInbox.get(groupId);
        if (box == null) {
            for (TreeMap<Long, GroupMessage> any : receiver.groupInbox.values()) {
                any.remove(msgId);
            }
            return;
        }
        box.remove(msgId);
    }

    /** Unacknowledged p2p messages from one sender, older than beforeId (0: all), oldest first. */
    public synchronized List<P2pMessage> p2pFrom(User receiver, int senderId, long beforeId) {
        List<P2pMessage> list = new ArrayList<P2pMessage>();
        for (P2pMessage message : receiver.p2pInbox.values()) {
            if (message.senderId == senderId && (beforeId <= 0 || message.msgId < beforeId)) {
                list.add(message);
            }
        }
        return list;
    }

    public synchronized Set<Integer> p2pSenders(User receiver) {
        Set<Integer> senders = new LinkedHashSet<Integer>();
        for (P2pMessage message : receiver.p2pInbox.values()) {
            senders.add(message.senderId);
        }
        return senders;
    }

    public synchronized List<GroupMessage> groupMessages(User receiver, int groupId, long beforeId) {
        List<GroupMessage> list = new ArrayList<GroupMessage>();
        TreeMap<Long, GroupMessage> box = receiver.groupInbox.get(groupId);
        if (box != null) {
            for (GroupMessage message : box.values()) {
                if (beforeId <= 0 || message.msgId < beforeId) {
                    list.add(message);
                }
            }
        }
        return list;
    }

    public synchronized List<Integer> groupsWithMessages(User receiver) {
        List<Integer> list = new ArrayList<Integer>();
        for (Map.Entry<Integer, TreeMap<Long, GroupMessage>> entry : receiver.groupInbox.entrySet()) {
            if (!entry.getValue().isEmpty()) {
                list.add(entry.getKey());
            }
        }
        return list;
    }

    // ---- files ----

    public synchronized void putFile(String name, byte[] data) {
        files.put(name, data);
    }

    public synchronized byte[] file(String name) {
        return files.get(name);
    }

    public synchronized void addComplaint(int reporter, String content) {
        Complaint complaint = new Complaint();
        complaint.reporter = reporter;
        complaint.content = content;
        complaint.time = now();
        complaints.add(complaint);
    }

    public synchronized List<Complaint> complaints() {
        return new ArrayList<Complaint>(complaints);
    }

    // ---- circle (你我圈): blogs with comments and thumb-ups, and each user's cover ----

    /** msg_status of a blog: 0 public, 2 friends and followers, 6 followers only; 3 deleted. */
    public static final int BLOG_DELETED = 3;

    public static class Blog {
        public long msgId;
        public int authorImid;
        public int msgType;
        /** msg_content and target_user as the app sent them. */
        public com.alibaba.fastjson.JSONObject content = new com.alibaba.fastjson.JSONObject();
        public com.alibaba.fastjson.JSONObject targetUser;
        public int visibility;
        public long createTime;
        public int status;
        public final List<BlogComment> comments = new ArrayList<BlogComment>();
        /** thumb-up msgid by the imid who gave it. */
        public final Map<Integer, Long> thumbUps = new LinkedHashMap<Integer, Long>();
    }

    public static class BlogComment {
        public long msgId;
        public int imid;
        public String content = "";
        public long pMsgId;
        public int pImid;
        public int status;
    }

    private final TreeMap<Long, Blog> blogs = new TreeMap<Long, Blog>();
    private final Map<Integer, String> circleCovers = new LinkedHashMap<Integer, String>();

    public synchronized Blog addBlog(int authorImid, int msgType, com.alibaba.fastjson.JSONObject content,
            com.alibaba.fastjson.JSONObject targetUser, int visibility) {
        Blog blog = new Blog();
        blog.msgId = nextMsgId();
        blog.authorImid = authorImid;
        blog.msgType = msgType;
        if (content != null) {
            blog.content = content;
        }
        blog.targetUser = targetUser;
        blog.visibility = visibility;
        blog.createTime = now();
        blogs.put(blog.msgId, blog);
        return blog;
    }

    public synchronized Blog blog(long msgId) {
        Blog blog = blogs.get(msgId);
        return blog == null || blog.status == BLOG_DELETED ? null : blog;
    }

    /** Whether the viewer may see the blog: its author, a friend, or a follower (followers only for 6). */
    public synchronized boolean canSee(User viewer, Blog blog) {
        if (blog.authorImid == viewer.imid) {
            return true;
        }
        boolean follower = viewer.follows.contains(blog.authorImid);
        if (blog.visibility == 6) {
            return follower;
        }
        return follower || viewer.isFriend(blog.authorImid);
    }

    /** Blogs visible to the viewer, newest first, older than lastMsgId (0: from the newest); author 0 = any. */
    public synchronized List<Blog> blogsFor(User viewer, int author, long lastMsgId, int num) {
        List<Blog> list = new ArrayList<Blog>();
        for (Blog blog : blogs.descendingMap().values()) {
            if (list.size() >= Math.max(num, 1)) {
                break;
            }
            if (blog.status == BLOG_DELETED || (lastMsgId > 0 && blog.msgId >= lastMsgId)
                    || (author != 0 && blog.authorImid != author)) {
                continue;
            }
            boolean open = author != 0 && blog.visibility == 0;
            if (open || canSee(viewer, blog)) {
                list.add(blog);
            }
        }
        return list;
    }

    public synchronized String circleCover(int imid) {
        String cover = circleCovers.get(imid);
        return cover == null ? "" : cover;
    }

    public synchronized void setCircleCover(int imid, String url) {
        circleCovers.put(imid, url);
    }

    // ---- service accounts (公众号): an IM user with a public profile, is_member 1 in the circle ----

    public static class ServiceNo {
        public String name = "";
        public String address = "";
        public String authInfo = "";
        public String companyIntro = "";
    }

    private final Map<Integer, ServiceNo> serviceNos = new LinkedHashMap<Integer, ServiceNo>();

    public synchronized void setServiceNo(int imid, ServiceNo profile) {
        serviceNos.put(imid, profile);
    }

    /** The service-account profile of the user, or null for an ordinary user. */
    public synchronized ServiceNo serviceNo(int imid) {
        return serviceNos.get(imid);
    }

    // ---- customer service (钱小二, 小助手): IM-only accounts that agents log in as with their token ----

    /** E_USER_TYPE */
    public static final int USER_COMMON = 1;
    public static final int SERVICE_QX2 = 2;
    public static final int SERVICE_HELPER = 3;

    private final Map<Integer, Integer> serviceTypes = new LinkedHashMap<Integer, Integer>();

    /** A new service account of the type (SERVICE_*), with a token of its own. */
    public synchronized User addServiceAccount(int type, String nickName) {
        User user = users.get(imidOf("service-" + (serviceTypes.size() + 1)));
        user.nickName = nickName;
        user.token = java.util.UUID.randomUUID().toString().replace("-", "");
        serviceTypes.put(user.imid, type);
        return user;
    }

    /** USER_COMMON, or the SERVICE_* type of a service account. */
    public synchronized int serviceType(int imid) {
        Integer type = serviceTypes.get(imid);
        return type == null ? USER_COMMON : type;
    }

    /** The service accounts of the type, the first one the server started with. */
    public synchronized List<User> serviceAccounts(int type) {
        List<User> list = new ArrayList<User>();
        for (Map.Entry<Integer, Integer> entry : serviceTypes.entrySet()) {
            if (entry.getValue() == type) {
                list.add(users.get(entry.getKey()));
            }
        }
        return list;
    }

    // ---- guarantee companies (微担保公司): a business user with a company profile, followed in IM ----

    public static class Company {
        public String name = "";
        public String avatar = "";
        /** Invitations to join sent to users: corporationMemberId → imid. */
        public final Map<Long, Integer> invited = new LinkedHashMap<Long, Integer>();
    }

    private final Map<Integer, Company> companies = new LinkedHashMap<Integer, Company>();

    public synchronized void setCompany(int imid, Company company) {
        companies.put(imid, company);
    }

    /** The company profile of the user, or null for an ordinary user. */
    public synchronized Company company(int imid) {
        return companies.get(imid);
    }
}
