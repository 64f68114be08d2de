package replacement.api;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Everything the business API replacement knows, in memory: users (salted password hashes),
 * login tokens, the SMS codes it issued, and the home page content (notices, banners, platform
 * figures, launch image, business copy). Tests read and change it through ApiServer.state();
 * every method locks this object.
 */
public class ApiState {

    /** Five wrong passwords in a row lock the account for a day. */
    public static final int MAX_PASSWORD_FAILURES = 5;
    public static final long LOCK_MILLIS = 24L * 60 * 60 * 1000;
    public static final long SMS_CODE_MILLIS = 10L * 60 * 1000;

    private final SecureRandom random = new SecureRandom();
    private long clockOffset = 0;

    private final Map<String, User> usersById = new LinkedHashMap<String, User>();
    private final Map<String, User> usersByMobile = new LinkedHashMap<String, User>();
    private final Map<String, Session> sessions = new LinkedHashMap<String, Session>();
    private final List<SmsCode> smsCodes = new ArrayList<SmsCode>();
    private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
    private long nextUserId = 100001;
    private long tokenLifetimeMillis = 7L * 24 * 60 * 60 * 1000;

    // 首页内容
    private final List<Notice> notices = new ArrayList<Notice>();
    private final List<Banner> banners = new ArrayList<Banner>();
    private long nextNoticeId = 1;
    private long registeredUsersBase = 0;
    private double tradeAmountBase = 0;
    private LaunchImage launchImage;
    private String borrowTitle = "";
    private String borrowDesc = "";

    public static class User {
        public String userId;
        public String mobileNo;
        String passwordSalt;
        String passwordHash;
        public String nickName = "";
        public String headImage = "";
        public String personalSign = "";
        public int gender;
        public String belvoriaCode;
        /** 存管开户状态: 0 未开户, 1/3 已开户 (UserBasicInfoResponseBean.depositInfo) */
        public int depositInfo;
        public int windowFlag;
        public long registeredAt;
        public String inviterUserId;
        /** An account frozen by the platform: login answers USR10007. */
        public boolean forbidden;
        /** Actions refused by url_user_forbidden (forbidType values, e.g. the recharge type). */
        public final Set<String> forbiddenTypes = new LinkedHashSet<String>();
        /** Login must carry an SMS code of bizType 2 (the app shows its code field). */
        public boolean smsLoginRequired;
        public int passwordFailures;
        public long lockedUntil;
        public int signWarnStatus;
        public int nickNameUpdates;
        public long nickNameUpdatedAt;
        public final Map<Integer, ThirdBinding> thirdBindings = new LinkedHashMap<Integer, ThirdBinding>();
        public final Set<String> devices = new LinkedHashSet<String>();
        // 账户
        public double balanceAmount;
        public double frozenAmount;
        public double investedAmount;
        public int belvoriaScore;
        public int evaluationLevel;
        public boolean autoInvest;
        public boolean noPasswordInvest;
        public boolean autoRepayment;
        public int guaranteeRecordNum;
        public boolean hasInvested;
        public boolean hasBorrowed;
        public boolean hasUnsettledLoan;
        public int borrowTip = 2;
        public int giftTip = 2;
        // 存管账户 (DepositInfoResponseBean)
        public String realName;
        public String idCardNo;
        public String bankCardNo;
        public String bankCardMobileNo;
        public String bankName;
        public String bankCode;
        public boolean rebindForbidden;
        public boolean hasRebindApply;
        /** Set by later areas (loans): shown by the withdraw check. */
        public boolean hasTodayRepayment;
        public boolean hasOverdueRepayment;
        /** 我的资料项 (AccountRequest.uploadMyInfoItems): Type 2 省, 3 市, 4 行业, 5 职位 → TypeValue */
        public final Map<Integer, String> myInfoItems = new LinkedHashMap<Integer, String>();
        /** 交易密码 (6位数字), salted like the login password; null = 未设置 */
        String payPasswordSalt;
        String payPasswordHash;
        /** 安全问题 → 答案 (找回支付密码用); empty = 未设置 */
        public final Map<String, String> securityAnswers = new LinkedHashMap<String, String>();
        /** Wrong security-answer checks in a row (731). */
        public int securityFaults;
        /** 借款账户可用余额 (the borrower account beside the investing one, balanceAmount) */
        public double loanBalanceAmount;
        public double fastLoanLimit;
        /** Auth centre (loans): operator, sesame, social security, credit card, portrait. */
        public final Map<String, Integer> authStatus = new LinkedHashMap<String, Integer>();
        public long sesameAuthTime;
        /** 身份证资料 (17005 / 506): what the card says beside realName and idCardNo; null = none submitted */
        public IdCard idCard;
        /** 调查员 (a platform role): borrowers rate the investigator (UserCommentActivity) */
        public boolean investigator;
    }

    /** The ID card's fields from the scan the user confirmed; dates yyyy-MM-dd, ocrChannel 0 typed in. */
    public static class IdCard {
        public int sex;
        public String nation = "";
        public String birthday = "";
        public String address = "";
        public String signingAuthority = "";
        public String startDate = "";
        public String endDate = "";
        public int ocrChannel;
    }

    /** A bank the deposit account supports, with the card BIN prefixes that belong to it. */
    public static class BankType {
        public int bankTypeId;
        public String bankName;
        public String bankCode;
        public boolean isSupportWithhold;
        public int sequence;
        public final List<String> cardBins = new ArrayList<String>();
    }

    public static class ThirdBinding {
        public int platformId;
        public String openId;
        public String thirdNickName;
    }

    public static class Session {
        public final String token;
        public final String userId;
        public final String deviceId;
        public final long issuedAt;
        public long expiresAt;
        /** Set when a later login of the same user replaced this token. */
        public boolean replaced;
        public boolean replacedFromOtherDevice;

        Session(String token, String userId, String deviceId, long issuedAt, long expiresAt) {
            this.token = token;
            this.userId = userId;
            this.deviceId = deviceId;
            this.issuedAt = issuedAt;
            this.expiresAt = expiresAt;
        }
    }

    public static class SmsCode {
        public final String mobileNo;
        public final int bizType;
        public final String code;
        public final long issuedAt;
        public boolean used;

        SmsCode(String mobileNo, int bizType, String code, long issuedAt) {
            this.mobileNo = mobileNo;
            this.bizType = bizType;
            this.code = code;
            this.issuedAt = issuedAt;
        }
    }

    public static class Notice {
        public long noticeId;
        public String noticeTitle;
        public String content;
        public long noticeTime;
        public int isStick;
    }

    public static class Banner {
        public String title;
        public String imageUrl;
        public String linkUrl;
        public int skipType;
        public String skipCode;
    }

    public static class LaunchImage {
        public int activityId;
        public String title;
        public String activitImgUrl;
        public String activityLinkUrl;
        public String activityDesc;
        public long showTime;
        public int allowShare;
        public String shareTitle;
        public String shareDescription;
        public String shareImage;
        public String shareUrl;
    }

    // ---- clock ----

    public synchronized long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    /** Moves the server clock forward (token expiry, SMS code expiry, account lock). */
    public synchronized void advanceClock(long millis) {
        clockOffset += millis;
    }

    // ---- users ----

    public synchronized User user(String userId) {
        return usersById.get(userId);
    }

    /** Binds another mobile number to the user (the third-party account's bind phone). */
    public synchronized void changeMobile(User user, String mobileNo) {
        if (user.mobileNo != null) {
            usersByMobile.remove(user.mobileNo);
        }
        user.mobileNo = mobileNo;
        usersByMobile.put(mobileNo, user);
    }

    public synchronized User userByMobile(String mobileNo) {
        return mobileNo == null ? null : usersByMobile.get(mobileNo);
    }

    public synchronized List<User> users() {
        return new ArrayList<User>(usersById.values());
    }

    public synchronized User createUser(String mobileNo, String password) {
        User user = new User();
        user.userId = String.valueOf(nextUserId++);
        user.mobileNo = mobileNo;
        user.belvoriaCode = "BV" + user.userId;
        user.registeredAt = now();
        setPassword(user, password);
        usersById.put(user.userId, user);
        usersByMobile.put(mobileNo, user);
        return user;
    }

    public synchronized void setPassword(User user, String password) {
        byte[] salt = new byte[16];
        random.nextBytes(salt);
        user.passwordSalt = hex(salt);
        user.passwordHash = hash(user.passwordSalt, password);
    }

    public synchronized boolean checkPassword(User user, String password) {
        return password != null && user.passwordHash != null
                && MessageDigest.isEqual(user.passwordHash.getBytes(StandardCharsets.UTF_8),
                hash(user.passwordSalt, password).getBytes(StandardCharsets.UTF_8));
    }

    public synchronized void setPayPassword(User user, String payPassword) {
        byte[] salt = new byte[16];
        random.nextBytes(salt);
        user.payPasswordSalt = hex(salt);
        user.payPasswordHash = hash(user.payPasswordSalt, payPassword);
    }

    public synchronized boolean checkPayPassword(User user, String payPassword) {
        return payPassword != null && user.payPasswordHash != null
                && MessageDigest.isEqual(user.payPasswordHash.getBytes(StandardCharsets.UTF_8),
                hash(user.payPasswordSalt, payPassword).getBytes(StandardCharsets.UTF_8));
    }

    public synchronized User userByNickName(String nickName) {
        for (User user : usersById.values()) {
            if (nickName.equals(user.nickName)) {
                return user;
            }
        }
        return null;
    }

    public synchronized User userByThirdBinding(int platformId, String openId) {
        for (User user : usersById.values()) {
            ThirdBinding binding = user.thirdBindings.get(platformId);
            if (binding != null && binding.openId.equals(openId)) {
                return user;
            }
        }
        return null;
    }

    // ---- events the IM replacement pushes (a login's new token, a guarantee, a notice, a letter) ----

    private final List<java.util.function.Consumer<Object>> listeners = new java.util.concurrent.CopyOnWriteArrayList<java.util.function.Consumer<Object>>();

    public void addListener(java.util.function.Consumer<Object> listener) {
        listeners.add(listener);
    }

    private void fire(Object event) {
        for (java.util.function.Consumer<Object> listener : listeners) {
            listener.accept(event);
        }
    }

    // ---- tokens ----

    /** Issues a new token; the user's earlier tokens stop working. */
    public synchronized Session login(User user, String deviceId) {
        for (Session old : sessions.values()) {
            if (old.userId.equals(user.userId) && !old.replaced) {
                old.replaced = true;
                old.replacedFromOtherDevice = deviceId != null && old.deviceId != null && !deviceId.equals(old.deviceId);
            }
        }
        byte[] raw = new byte[24];
        random.nextBytes(raw);
        long issued = now();
        Session session = new Session(hex(raw), user.userId, deviceId, issued, issued + tokenLifetimeMillis);
        sessions.put(session.token, session);
        if (deviceId != null) {
            user.devices.add(deviceId);
        }
        fire(session);
        return session;
    }

    public synchronized Session session(String token) {
        return token == null ? null : sessions.get(token);
    }

    public synchronized void expireToken(String token) {
        Session session = sessions.get(token);
        if (session != null) {
            session.expiresAt = now() - 1;
        }
    }

    /** Expires every token of the user (the app then answers with its re-login flow). */
    public synchronized void expireTokensOf(String userId) {
        for (Session session : sessions.values()) {
            if (session.userId.equals(userId)) {
                session.expiresAt = now() - 1;
            }
        }
    }

    public synchronized void setTokenLifetime(long millis) {
        tokenLifetimeMillis = millis;
    }

    public synchronized String latestToken(String userId) {
        String token = null;
        for (Session session : sessions.values()) {
            if (session.userId.equals(userId) && !session.replaced) {
                token = session.token;
            }
        }
        return token;
    }

    // ---- SMS codes ----

    public synchronized SmsCode issueSmsCode(String mobileNo, int bizType) {
        String code = String.format("%06d", random.nextInt(1000000));
        SmsCode sms = new SmsCode(mobileNo, bizType, code, now());
        smsCodes.add(sms);
        return sms;
    }

    /** The newest code sent to the number, or null. */
    public synchronized String lastSmsCode(String mobileNo) {
        for (int i = smsCodes.size() - 1; i >= 0; i--) {
            if (smsCodes.get(i).mobileNo.equals(mobileNo)) {
                return smsCodes.get(i).code;
            }
        }
        return null;
    }

    public synchronized List<SmsCode> smsCodes() {
        return new ArrayList<SmsCode>(smsCodes);
    }

    /**
     * Checks a code against the newest one issued to the number for the business type: "ok",
     * "missing" (none issued or blank), "expired" or "wrong". An accepted code is used up.
     */
    public synchronized String useSmsCode(String mobileNo, int bizType, String code) {
        return checkSmsCode(mobileNo, bizType, code, true);
    }

    /** As useSmsCode; with consume false an accepted code stays usable. */
    public synchronized String checkSmsCode(String mobileNo, int bizType, String code, boolean consume) {
        SmsCode newest = null;
        for (SmsCode sms : smsCodes) {
            if (sms.mobileNo.equals(mobileNo) && sms.bizType == bizType) {
                newest = sms;
            }
        }
        if (newest == null || code == null || code.trim().isEmpty()) {
            return "missing";
        }
        if (!newest.code.equals(code.trim())) {
            return "wrong";
        }
        if (newest.used || now() - newest.issuedAt > SMS_CODE_MILLIS) {
            return "expired";
        }
        if (consume) {
            newest.used = true;
        }
        return "ok";
    }

    // ---- stored files (head images) ----

    public synchronized void putFile(String name, byte[] data) {
        files.put(name, data);
    }

    public synchronized byte[] file(String name) {
        return files.get(name);
    }

    // ---- home page ----

    public synchronized Notice addNotice(String title, String content, boolean stick) {
        Notice notice = new Notice();
        notice.noticeId = nextNoticeId++;
        notice.noticeTitle = title;
        notice.content = content;
        notice.noticeTime = now();
        notice.isStick = stick ? 1 : 0;
        notices.add(notice);
        fire(notice);
        return notice;
    }

    public synchronized void removeNotice(long noticeId) {
        for (int i = notices.size() - 1; i >= 0; i--) {
            if (notices.get(i).noticeId == noticeId) {
                notices.remove(i);
            }
        }
    }

    /** Sticky notices first, then the newest first. */
    public synchronized List<Notice> notices() {
        List<Notice> list = new ArrayList<Notice>(notices);
        Collections.sort(list, (a, b) -> {
            if (a.isStick != b.isStick) {
                return b.isStick - a.isStick;
            }
            return Long.compare(b.noticeId, a.noticeId);
        });
        return list;
    }

    public synchronized long newestNoticeId() {
        long id = 0;
        for (Notice notice : notices) {
            id = Math.max(id, notice.noticeId);
        }
        return id;
    }

    public synchronized Banner addBanner(String title, String imageUrl, String linkUrl) {
        Banner banner = new Banner();
        banner.title = title;
        banner.imageUrl = imageUrl;
        banner.linkUrl = linkUrl;
        banners.add(banner);
        return banner;
    }

    public synchronized List<Banner> banners() {
        return new ArrayList<Banner>(banners);
    }

    public synchronized void clearBanners() {
        banners.clear();
    }

    /** Users registered before this server (added to the ones registered here). */
    public synchronized void setRegisteredUsersBase(long count) {
        registeredUsersBase = count;
    }

    public synchronized long registeredUserCount() {
        return registeredUsersBase + usersById.size();
    }

    /** Trade amount before this server; the platform figure adds what users invested here. */
    public synchronized void setTradeAmountBase(double amount) {
        tradeAmountBase = amount;
    }

    public synchronized double cumulativeTradeAmount() {
        double total = tradeAmountBase;
        for (User user : usersById.values()) {
            total += user.investedAmount;
        }
        return total;
    }

    public synchronized void setLaunchImage(LaunchImage image) {
        launchImage = image;
    }

    public synchronized LaunchImage launchImage() {
        return launchImage;
    }

    public synchronized void setBusinessCopy(String title, String desc) {
        borrowTitle = title;
        borrowDesc = desc;
    }

    public synchronized String borrowTitle() {
        return borrowTitle;
    }

    public synchronized String borrowDesc() {
        return borrowDesc;
    }

    // ---- banks ----

    private final List<BankType> bankTypes = new ArrayList<BankType>();

    public synchronized BankType addBankType(String bankCode, String bankName, boolean supportWithhold, String... cardBins) {
        BankType type = new BankType();
        type.bankTypeId = bankTypes.size() + 1;
        type.sequence = type.bankTypeId;
        type.bankCode = bankCode;
        type.bankName = bankName;
        type.isSupportWithhold = supportWithhold;
        Collections.addAll(type.cardBins, cardBins);
        bankTypes.add(type);
        return type;
    }

    public synchronized List<BankType> bankTypes() {
        return new ArrayList<BankType>(bankTypes);
    }

    public synchronized BankType bankType(String bankCode) {
        for (BankType type : bankTypes) {
            if (type.bankCode.equals(bankCode)) {
                return type;
            }
        }
        return null;
    }

    /** The bank whose BIN prefix starts the card number (the longest match), or null. */
    public synchronized BankType bankTypeOfCard(String cardNo) {
        BankType found = null;
        int length = 0;
        for (BankType type : bankTypes) {
            for (String bin : type.cardBins) {
                if (cardNo != null && cardNo.startsWith(bin) && bin.length() > length) {
                    found = type;
                    length = bin.length();
                }
            }
        }
        return found;
    }

    // ---- loans ----

    /** A loan of a user, repaid in equal periods. */
    public static class Loan {
        public long projectId;
        public String userId;
        public String title;
        public double amount;
        public String channelCode = "";
        /** 年利率, e.g. 0.12 */
        public double borrowRate = 0.12;
        public long publishTime;
        /** BidDetailBean.projectType: 1 个人, 2 机构, 3 other borrowers */
        public int projectType = 1;
        /** OnlineConstant.RepaymentType: 1 到期还本息, 2 等额本息, 3 每月付息 */
        public int repaymentType = 2;
        /** 借款期限 (months) */
        public int months;
        /** Set when the platform returned the application for more data (MyLoanGoingBean subStatus 101). */
        public String returnReason;
        /** What the borrower receives (the contract amount less the fees taken at once) */
        public double handAmount;
        public double platformServiceFee;
        public double guaranteeFee;
        public String province = "";
        public String city = "";
        public String area = "";
        public final List<RefundPlan> plans = new ArrayList<RefundPlan>();
    }

    /** One period of a loan: amount due on refundDate; paid once repaid. */
    public static class RefundPlan {
        public int period;
        public double amount;
        public long refundDate;
        public boolean paid;
        /** A deduction is pending at the bank (canRefund 2). */
        public boolean pending;
        public double principal;
        public double interest;
        public double manageFee;
        /** Paid by the loan's guarantor in the borrower's place. */
        public boolean advanced;
        /** What a partial advance (部分垫付) put toward the period before it was cleared: its amount first, then its penalty. */
        public double advancedPart;
        public long paidAt;
    }

    private final List<Loan> loans = new ArrayList<Loan>();
    private long nextProjectId = 880001;

    /** Adds a loan of totalPeriods equal monthly periods, the first due firstRefundDate. */
    public synchronized Loan addLoan(User user, String title, double amount, int totalPeriods, long firstRefundDate) {
        Loan loan = new Loan();
        loan.projectId = nextProjectId++;
        loan.userId = user.userId;
        loan.title = title;
        loan.amount = amount;
        loan.publishTime = now();
        double each = Math.round(amount / totalPeriods * 100) / 100.0;
        java.util.Calendar date = java.util.Calendar.getInstance();
        date.setTimeInMillis(firstRefundDate);
        for (int i = 1; i <= totalPeriods; i++) {
            RefundPlan plan = new RefundPlan();
            plan.period = i;
            plan.amount = i == totalPeriods ? Math.round((amount - each * (totalPeriods - 1)) * 100) / 100.0 : each;
            plan.principal = plan.amount;
            plan.refundDate = date.getTimeInMillis();
            loan.plans.add(plan);
            date.add(java.util.Calendar.MONTH, 1);
        }
        loan.handAmount = amount;
        loan.months = totalPeriods;
        loans.add(loan);
        user.hasBorrowed = true;
        // the loan's project record: funded and repaying
        Bid bid = publishBid(loan, loan.borrowRate, title);
        bid.status = 4;
        bid.investedAmount = amount;
        bid.fullAt = loan.publishTime;
        return loan;
    }

    /**
     * Adds a loan whose periods carry interest and a monthly platform fee (rates in percent), laid
     * out by its repayment type (schedule).
     */
    public synchronized Loan addLoan(User user, String title, double amount, int months, long firstRefundDate,
                                     double yearRatePercent, int repaymentType, double manageFeeRatePercent) {
        Loan loan = addLoan(user, title, amount, 1, firstRefundDate);
        loan.plans.clear();
        loan.plans.addAll(schedule(amount, yearRatePercent, months, repaymentType, manageFeeRatePercent, firstRefundDate));
        loan.borrowRate = yearRatePercent / 100;
        loan.repaymentType = repaymentType;
        loan.months = months;
        bid(loan.projectId).yearInterestRate = loan.borrowRate;
        bid(loan.projectId).repaymentWay = repaymentType;
        return loan;
    }

    /**
     * The periods of a loan of principal over months: 1 到期还本息 (one period at the end), 2 等额本息
     * (equal monthly instalments), 3 每月付息 (interest monthly, principal with the last); the
     * monthly rate is the year rate / 12, the platform fee principal × manageFeeRate each month.
     */
    public static List<RefundPlan> schedule(double principal, double yearRatePercent, int months, int repaymentType,
                                            double manageFeeRatePercent, long firstRefundDate) {
        List<RefundPlan> plans = new ArrayList<RefundPlan>();
        double rate = yearRatePercent / 12 / 100;
        double fee = round2(principal * manageFeeRatePercent / 100);
        java.util.Calendar date = java.util.Calendar.getInstance();
        date.setTimeInMillis(firstRefundDate);
        if (repaymentType == 1) {
            date.add(java.util.Calendar.MONTH, months - 1);
            plans.add(plan(1, principal, round2(principal * rate * months), round2(fee * months), date.getTimeInMillis()));
            return plans;
        }
        double each = rate == 0 ? principal / months
                : principal * rate * Math.pow(1 + rate, months) / (Math.pow(1 + rate, months) - 1);
        double left = principal;
        for (int i = 1; i <= months; i++) {
            double interest = round2(left * rate);
            double part = i == months ? round2(left) : repaymentType == 3 ? 0 : round2(each - interest);
            left = round2(left - part);
            plans.add(plan(i, part, interest, fee, date.getTimeInMillis()));
            date.add(java.util.Calendar.MONTH, 1);
        }
        return plans;
    }

    private static RefundPlan plan(int period, double principal, double interest, double fee, long refundDate) {
        RefundPlan plan = new RefundPlan();
        plan.period = period;
        plan.principal = principal;
        plan.interest = interest;
        plan.manageFee = fee;
        plan.amount = round2(principal + interest + fee);
        plan.refundDate = refundDate;
        return plan;
    }

    static double round2(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** The platform's fast-loan terms (rates in percent): what url_get_fast_loan_config answers. */
    public static class FastLoanTerms {
        public double loanRate = 12;
        public double platformServiceFeeRate = 3;
        public double commissionGuaranteRate = 2;
        public double platformManageFeeRate = 0.3;
        public double arbitrationServiceFeeRate = 0.1;
        public int repaymentType = 2;
        public double minAmount = 1000;
        public int maxMonths = 24;
    }

    public final FastLoanTerms fastLoanTerms = new FastLoanTerms();
    /** projectId -> the contacts sent with the fast-loan application (addressInfoVOList) */
    public final Map<Long, com.alibaba.fastjson.JSONArray> loanContacts = new LinkedHashMap<Long, com.alibaba.fastjson.JSONArray>();

    /** The contract amount whose fees taken at once leave handAmount: ceil(hand / (1 - fee rates)). */
    public static double grossUp(double handAmount, double feeRatePercent) {
        return Math.ceil(handAmount / (1 - feeRatePercent / 100));
    }

    public synchronized List<Loan> loansOf(String userId) {
        List<Loan> list = new ArrayList<Loan>();
        for (Loan loan : loans) {
            if (loan.userId.equals(userId)) {
                list.add(loan);
            }
        }
        return list;
    }

    public synchronized Loan loan(long projectId) {
        for (Loan loan : loans) {
            if (loan.projectId == projectId) {
                return loan;
            }
        }
        return null;
    }

    /** The first unpaid period of the loan, or null when it is settled. */
    public static RefundPlan nextPlan(Loan loan) {
        for (RefundPlan plan : loan.plans) {
            if (!plan.paid) {
                return plan;
            }
        }
        return null;
    }

    // ---- 导流渠道 (LoanRoutes: a refused loan's partner channels) ----

    /** A partner lender offered when the fast loan is refused (ChannelQueryListBean). */
    public static class PartnerChannel {
        public String channelId;
        public String channelName;
        public String adWord;
        public String insterestRate;
        /** 1 年化, 2 月费率, other 日费率 */
        public int rateType;
        public int isShowHot;
        /** 2 opens linkUrl */
        public int linkWay = 2;
        public String linkUrl;
    }

    /** A user sent to a partner channel (url_add_out_drainge_user). */
    public static class DrainageUser {
        public String channelId;
        public String userId;
        public String mobileNo;
        public String rejectReason;
        public String createTime;
    }

    public final List<PartnerChannel> partnerChannels = new ArrayList<PartnerChannel>();
    public final List<DrainageUser> drainageUsers = new ArrayList<DrainageUser>();
    /** 快速借款已开通城市: province -> its cities (url_fast_borrow_accredit_city) */
    public final java.util.Map<String, List<String>> fastLoanCities = new java.util.LinkedHashMap<String, List<String>>();
    /** 法大大签章: "userId:projectId:type" -> the signature's transaction id */
    public final java.util.Map<String, String> signatures = new java.util.LinkedHashMap<String, String>();

    /** A user's push device (url_push_save_user_device_data, DeviceRequest.saveDeviceInfo). */
    public static class PushDevice {
        public String registrationId;
        public String deviceType;
        public boolean online;
    }

    /** userId -> the push device bound to it */
    public final java.util.Map<String, PushDevice> pushDevices = new java.util.LinkedHashMap<String, PushDevice>();
    /** userId -> its ID card photos (file names of putFile): front, back, hand-held (url_user_identity_info_pic) */
    public final java.util.Map<String, String[]> identityPhotos = new java.util.LinkedHashMap<String, String[]>();

    /** Stores the verified identity (17005, 506): name, ID number and the card's fields. */
    public synchronized void recordIdentity(User user, String realName, String idCardNo, IdCard card) {
        user.realName = realName;
        user.idCardNo = idCardNo;
        user.idCard = card;
    }

    /** The user (another one too) whose verified identity has that ID number, or null. */
    public synchronized User userByIdCardNo(String idCardNo) {
        for (User user : usersById.values()) {
            if (idCardNo != null && idCardNo.equalsIgnoreCase(user.idCardNo)) {
                return user;
            }
        }
        return null;
    }

    /** A borrower's rating of an investigator (8310): score 1-5, the impressions it ticked. */
    public static class Comment {
        public String investigatorId;
        public String fromUserId;
        public int score;
        public String description;
        public final List<String> impressions = new ArrayList<String>();
        public long addedAt;
    }

    private final List<Comment> comments = new ArrayList<Comment>();

    public synchronized Comment addComment(User investigator, User from, int score, String description, String... impressions) {
        Comment comment = new Comment();
        comment.investigatorId = investigator.userId;
        comment.fromUserId = from.userId;
        comment.score = score;
        comment.description = description;
        Collections.addAll(comment.impressions, impressions);
        comment.addedAt = now();
        comments.add(comment);
        return comment;
    }

    /** The comments on an investigator, the newest first. */
    public synchronized List<Comment> commentsOn(String investigatorId) {
        List<Comment> list = new ArrayList<Comment>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            if (comments.get(i).investigatorId.equals(investigatorId)) {
                list.add(comments.get(i));
            }
        }
        return list;
    }

    /** 团队群聊 (9794 / 9795): corps number -> the IM group id its captain saved, and the captain's user id */
    public final java.util.Map<String, String[]> corpsChats = new java.util.LinkedHashMap<String, String[]>();
    /** userId -> 借款个人资料 as the app posted it (UserPersonalInfoBean / UserProfessionInfoBean JSON) */
    public final java.util.Map<String, com.alibaba.fastjson.JSONObject> personalInfos = new java.util.LinkedHashMap<String, com.alibaba.fastjson.JSONObject>();
    public final java.util.Map<String, com.alibaba.fastjson.JSONObject> professionInfos = new java.util.LinkedHashMap<String, com.alibaba.fastjson.JSONObject>();
    /** userId -> the last location it reported: longitude, latitude, province, city, area, address */
    public final java.util.Map<String, List<String>> reportedLocations = new java.util.LinkedHashMap<String, List<String>>();

    // ---- 设置、反馈、版本 (MiscRoutes) ----

    /** A feedback the app sent (url_feed_back_save). */
    public static class Feedback {
        public String userId;
        public int type;
        public String content;
        public String deviceSystem;
        public String deviceType;
        public String appVersion;
        public long savedAt;
    }

    /** The newest app release offered by the version check (AppVersionInfo). */
    public static class AppRelease {
        public String version;
        public String versionName;
        public String downUrl;
        public String desc;
        public String md5;
        public int forceUpdate;
    }

    /** A picture the user uploaded (PictureInfo: FileID, the served file, its assort name). */
    public static class UploadedFile {
        public String fileId;
        public String userId;
        public String assortName;
        /** Name of the file this server holds (see putFile). */
        public String fileName;
    }

    private final List<Feedback> feedbacks = new ArrayList<Feedback>();
    private final List<UploadedFile> uploads = new ArrayList<UploadedFile>();
    private long nextFileId = 1;
    private AppRelease appRelease;

    public synchronized UploadedFile addUpload(String userId, String assortName, String fileName) {
        UploadedFile file = new UploadedFile();
        file.fileId = "F" + (nextFileId++);
        file.userId = userId;
        file.assortName = assortName;
        file.fileName = fileName;
        uploads.add(file);
        return file;
    }

    public synchronized List<UploadedFile> uploadsOf(String userId) {
        List<UploadedFile> list = new ArrayList<UploadedFile>();
        for (UploadedFile file : uploads) {
            if (file.userId.equals(userId)) {
                list.add(file);
            }
        }
        return list;
    }

    /** Removes the user's upload with that id; null when the user has none such. */
    public synchronized UploadedFile removeUpload(String userId, String fileId) {
        for (UploadedFile file : uploads) {
            if (file.userId.equals(userId) && file.fileId.equals(fileId)) {
                uploads.remove(file);
                return file;
            }
        }
        return null;
    }

    public synchronized void addFeedback(Feedback feedback) {
        feedback.savedAt = now();
        feedbacks.add(feedback);
    }

    public synchronized List<Feedback> feedbacks() {
        return new ArrayList<Feedback>(feedbacks);
    }

    /** Null: no release published (the check answers no data). */
    public synchronized void setAppRelease(AppRelease release) {
        appRelease = release;
    }

    public synchronized AppRelease appRelease() {
        return appRelease;
    }

    // ---- device reports after login (BackFlowUploader, TongDunUtil) ----

    /** One upload of the app's device data: kind is appList, basicInfo or blackBox. */
    public static class DeviceReport {
        public String userId;
        public String kind;
        public Map<String, Object> data;
        public long at;
    }

    private final List<DeviceReport> deviceReports = new ArrayList<DeviceReport>();

    public synchronized DeviceReport addDeviceReport(String userId, String kind, Map<String, Object> data) {
        DeviceReport report = new DeviceReport();
        report.userId = userId;
        report.kind = kind;
        report.data = data;
        report.at = now();
        deviceReports.add(report);
        return report;
    }

    public synchronized List<DeviceReport> deviceReports() {
        return new ArrayList<DeviceReport>(deviceReports);
    }

    // ---- helpers ----

    private static String hash(String salt, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt.getBytes(StandardCharsets.UTF_8));
            return hex(digest.digest(password.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }

    // ---- withdrawals (AccountRoutes) ----

    /** A withdrawal order; status as MyWithdrawListActivity reads it: 0 处理中, 1 成功, 2 失败, 3 密码未验证. */
    public static class Withdrawal {
        public String orderNo;
        public String userId;
        public String accountId;
        public double amount;
        public double fee;
        public int arriveType;
        public long prizeId;
        public long time;
        public int status;
    }

    private final List<Withdrawal> withdrawals = new ArrayList<Withdrawal>();
    private long nextWithdrawalNo = 1;

    public synchronized Withdrawal addWithdrawal(String userId, String accountId, double amount, double fee,
                                                 int arriveType, long prizeId) {
        Withdrawal withdrawal = new Withdrawal();
        withdrawal.orderNo = "WD" + String.format("%08d", nextWithdrawalNo++);
        withdrawal.userId = userId;
        withdrawal.accountId = accountId;
        withdrawal.amount = amount;
        withdrawal.fee = fee;
        withdrawal.arriveType = arriveType;
        withdrawal.prizeId = prizeId;
        withdrawal.time = now();
        withdrawal.status = 3;
        withdrawals.add(withdrawal);
        return withdrawal;
    }

    /** The user's withdrawals, the newest first. */
    public synchronized List<Withdrawal> withdrawals(String userId) {
        List<Withdrawal> list = new ArrayList<Withdrawal>();
        for (int i = withdrawals.size() - 1; i >= 0; i--) {
            if (withdrawals.get(i).userId.equals(userId)) {
                list.add(withdrawals.get(i));
            }
        }
        return list;
    }

    // ---- prizes: red packets and coupons (InvestRoutes) ----

    /** A red packet or coupon a user holds (InvestPrizeBean). */
    public static class Prize {
        public long prizeId;
        public String userId;
        public int prizeTypeId;
        public String prizeName;
        public double prizeValue;
        public double minSuitPojectAmount;
        public double maxSuitProjectAmount;
        /** 适用项目类型 (RedPackagePrizeBean): 0 不限, 1 信用借, 2 悄悄借, 3 消费借, 4 极速借 */
        public String suitProjectType = "0";
        public long effectiveStart;
        public long effectiveEnd;
        public String prizeDescription = "";
        public boolean used;
    }

    private final List<Prize> prizes = new ArrayList<Prize>();
    private long nextPrizeId = 1;

    public synchronized Prize addPrize(String userId, int prizeTypeId, String prizeName, double prizeValue,
                                       double minSuitAmount, double maxSuitAmount, long validMillis) {
        Prize prize = new Prize();
        prize.prizeId = nextPrizeId++;
        prize.userId = userId;
        prize.prizeTypeId = prizeTypeId;
        prize.prizeName = prizeName;
        prize.prizeValue = prizeValue;
        prize.minSuitPojectAmount = minSuitAmount;
        prize.maxSuitProjectAmount = maxSuitAmount;
        prize.effectiveStart = now();
        prize.effectiveEnd = now() + validMillis;
        prizes.add(prize);
        return prize;
    }

    /** The user's unused prizes that are in their valid time. */
    public synchronized List<Prize> usablePrizes(String userId) {
        List<Prize> list = new ArrayList<Prize>();
        long time = now();
        for (Prize prize : prizes) {
            if (prize.userId.equals(userId) && !prize.used && prize.effectiveStart <= time && time < prize.effectiveEnd) {
                list.add(prize);
            }
        }
        return list;
    }

    // ---- cost vouchers of loans (VoucherRoutes) ----

    /** The cost voucher of a loan; auditStatus as CostVoucherUploadActivity reads it: 0 未上传, 1 审核中, 2 通过, 3 未通过. */
    public static class CostVoucher {
        public long projectId;
        public String userId;
        public int auditStatus;
        public String loanDesc = "";
        public String auditDesc = "";
        /** imgUrl, imgThumbnailUrl pairs */
        public final List<String[]> images = new ArrayList<String[]>();
    }

    private final Map<Long, CostVoucher> costVouchers = new LinkedHashMap<Long, CostVoucher>();
    private long nextVoucherImage = 1;

    public synchronized CostVoucher costVoucher(long projectId) {
        return costVouchers.get(projectId);
    }

    /** Stores an uploaded voucher image; returns its file name. */
    public synchronized String putVoucherImage(byte[] data) {
        String name = "voucher_" + (nextVoucherImage++) + ".jpg";
        putFile(name, data);
        return name;
    }

    /** The platform's audit of a voucher under review: passed (2) or refused (3) with a reason. */
    public synchronized boolean auditCostVoucher(long projectId, boolean passed, String reason) {
        CostVoucher voucher = costVouchers.get(projectId);
        if (voucher == null || voucher.auditStatus != 1) {
            return false;
        }
        voucher.auditStatus = passed ? 2 : 3;
        voucher.auditDesc = reason == null ? "" : reason;
        return true;
    }

    /** Puts the loan's voucher under review with the images and the note given. */
    public synchronized CostVoucher submitCostVoucher(Loan loan, String loanDesc, List<String[]> images) {
        CostVoucher voucher = new CostVoucher();
        voucher.projectId = loan.projectId;
        voucher.userId = loan.userId;
        voucher.auditStatus = 1;
        voucher.loanDesc = loanDesc == null ? "" : loanDesc;
        voucher.images.addAll(images);
        costVouchers.put(loan.projectId, voucher);
        return voucher;
    }

    // ---- auto / batch invest (InvestRoutes) ----

    /** A product configuration auto invest can pick (InvestProjectBean). */
    public static class InvestConfig {
        public long configId;
        public double rateBegin;
        public double rateEnd;
        public String period;
        public int investType;
    }

    /** A user's auto or batch invest setting (UserConfigBean). */
    public static class AutoInvestConfig {
        public int autoUsePrize;
        public int mustUsePrize;
        public double useCouponMinInvestAmount;
        public double singleMaxInvestAmount;
        public double minKeepBalance;
        public int syncToAutoInvest;
        public final List<Long> configIdSet = new ArrayList<Long>();
        public int enableAuto;
        public long savedAt;
    }

    private final List<InvestConfig> investConfigs = new ArrayList<InvestConfig>();
    private final Map<String, AutoInvestConfig> autoInvestConfigs = new LinkedHashMap<String, AutoInvestConfig>();
    private final Map<String, AutoInvestConfig> batchInvestConfigs = new LinkedHashMap<String, AutoInvestConfig>();

    public synchronized InvestConfig addInvestConfig(int investType, String period, double rateBegin, double rateEnd) {
        InvestConfig config = new InvestConfig();
        config.configId = investConfigs.size() + 1;
        config.investType = investType;
        config.period = period;
        config.rateBegin = rateBegin;
        config.rateEnd = rateEnd;
        investConfigs.add(config);
        return config;
    }

    public synchronized List<InvestConfig> investConfigs() {
        return new ArrayList<InvestConfig>(investConfigs);
    }

    public synchronized InvestConfig investConfig(long configId) {
        for (InvestConfig config : investConfigs) {
            if (config.configId == configId) {
                return config;
            }
        }
        return null;
    }

    /** The user's saved setting (batch or auto), or null. */
    public synchronized AutoInvestConfig autoInvestConfig(String userId, boolean batch) {
        return (batch ? batchInvestConfigs : autoInvestConfigs).get(userId);
    }

    public synchronized void putAutoInvestConfig(String userId, boolean batch, AutoInvestConfig config) {
        config.savedAt = now();
        (batch ? batchInvestConfigs : autoInvestConfigs).put(userId, config);
    }

    // ---- bills: the user's fund flows (BillRoutes) ----

    /** Bill types (BillTypeBean.indexSort) */
    public static final int BILL_RECHARGE = 1;
    public static final int BILL_WITHDRAW = 2;
    public static final int BILL_INVEST = 3;
    public static final int BILL_INVEST_BACK = 4;
    public static final int BILL_LOAN = 5;
    public static final int BILL_REPAY = 6;
    /** 担保保证金: out when paid, in when it comes back */
    public static final int BILL_GUARANTEE = 7;
    /** 利息收入 of investments (BILL_INVEST_BACK is the principal) */
    public static final int BILL_INTEREST = 8;
    public static final int BILL_GUARANTEE_INCOME = 9;
    /** 垫付: out when the guarantor advances a repayment, in when it is recovered */
    public static final int BILL_ADVANCE = 10;
    /** 费用; Bill.feeOf names what it was charged for (BILL_INVEST, BILL_GUARANTEE, BILL_LOAN) */
    public static final int BILL_FEE = 11;
    /** 尽调费收入 of investigators */
    public static final int BILL_RESEARCH = 12;
    /** 平台奖励 */
    public static final int BILL_REWARD = 13;
    /** 平台发放 (加息、派息) */
    public static final int BILL_PLATFORM_PAY = 14;
    /** 红包: in when received, out when sent */
    public static final int BILL_RED_PACKET = 15;

    /** One fund flow of a user; inOutType 1 in, -1 out; status 1 成功, 0 处理中, 2 失败. */
    public static class Bill {
        public long billId;
        public String userId;
        public int billType;
        public String title;
        public String titleDown = "";
        public double amount;
        public int inOutType;
        public int status = 1;
        public long createTime;
        public long orderId;
        public String bankCode;
        /** The investment an invest bill belongs to (0 for others); the bill detail links to it. */
        public long investOrderId;
        /** For a BILL_FEE: the bill type it was charged for. */
        public int feeOf;
        /** detailKey, detailValue rows of the bill detail page */
        public final List<String[]> details = new ArrayList<String[]>();
    }

    private final List<Bill> bills = new ArrayList<Bill>();
    private long nextBillId = 5000001;

    /** Books a fund flow and moves the user's balance by it (in adds, out takes); a repayment moves the borrower account. */
    public synchronized Bill addBill(User user, int billType, String title, double amount, int inOutType, long createTime) {
        Bill bill = new Bill();
        bill.billId = nextBillId++;
        bill.userId = user.userId;
        bill.billType = billType;
        bill.title = title;
        bill.amount = amount;
        bill.inOutType = inOutType;
        bill.createTime = createTime;
        bill.bankCode = user.bankCode;
        bills.add(bill);
        if (billType == BILL_REPAY) {
            user.loanBalanceAmount = Math.round((user.loanBalanceAmount + inOutType * amount) * 100) / 100.0;
        } else {
            user.balanceAmount = Math.round((user.balanceAmount + inOutType * amount) * 100) / 100.0;
        }
        return bill;
    }

    /** The user's bills, the newest first. */
    public synchronized List<Bill> bills(String userId) {
        List<Bill> list = new ArrayList<Bill>();
        for (Bill bill : bills) {
            if (bill.userId.equals(userId)) {
                list.add(bill);
            }
        }
        Collections.sort(list, (a, b) -> a.createTime != b.createTime ? Long.compare(b.createTime, a.createTime)
                : Long.compare(b.billId, a.billId));
        return list;
    }

    public synchronized Bill bill(long billId) {
        for (Bill bill : bills) {
            if (bill.billId == billId) {
                return bill;
            }
        }
        return null;
    }

    // ---- deposit account opening at the bank (AccountRoutes) ----

    /** An opening sent to the bank's page, waiting for the user to finish it there. */
    public static class DepositOrder {
        public String requestNo;
        public String userId;
        public String realName;
        public String idCardNo;
        public String bankCardNo;
        public String bankCardMobileNo;
        public long createdAt;
    }

    private final List<DepositOrder> depositOrders = new ArrayList<DepositOrder>();
    private long nextDepositOrder = 1;

    public synchronized DepositOrder addDepositOrder(String userId, String realName, String idCardNo,
                                                     String bankCardNo, String bankCardMobileNo) {
        DepositOrder order = new DepositOrder();
        order.requestNo = "DP" + String.format("%08d", nextDepositOrder++);
        order.userId = userId;
        order.realName = realName;
        order.idCardNo = idCardNo;
        order.bankCardNo = bankCardNo;
        order.bankCardMobileNo = bankCardMobileNo;
        order.createdAt = now();
        depositOrders.add(order);
        return order;
    }

    /** The user's newest opening order, or null. */
    public synchronized DepositOrder lastDepositOrder(String userId) {
        for (int i = depositOrders.size() - 1; i >= 0; i--) {
            if (depositOrders.get(i).userId.equals(userId)) {
                return depositOrders.get(i);
            }
        }
        return null;
    }

    // ---- letters (站内信, ImBizRoutes) ----

    public static class Letter {
        public long id;
        public String userId;
        public String title;
        public String content;
        public long sendDate;
        public int isRead;
        /** The action buttons, as the JSON text the app's NotificationHelper reads. */
        public String buttonList = "";
    }

    private final List<Letter> letters = new ArrayList<Letter>();
    private long nextLetterId = 1;

    public synchronized Letter addLetter(String userId, String title, String content) {
        Letter letter = new Letter();
        letter.id = nextLetterId++;
        letter.userId = userId;
        letter.title = title;
        letter.content = content;
        letter.sendDate = now();
        letters.add(letter);
        fire(letter);
        return letter;
    }

    /** The user's letters, newest first. */
    public synchronized List<Letter> lettersOf(String userId) {
        List<Letter> list = new ArrayList<Letter>();
        for (int i = letters.size() - 1; i >= 0; i--) {
            if (letters.get(i).userId.equals(userId)) {
                list.add(letters.get(i));
            }
        }
        return list;
    }

    public synchronized Letter letter(String userId, long id) {
        for (Letter letter : letters) {
            if (letter.id == id && letter.userId.equals(userId)) {
                return letter;
            }
        }
        return null;
    }

    public synchronized boolean removeLetter(String userId, long id) {
        Letter letter = letter(userId, id);
        return letter != null && letters.remove(letter);
    }

    // ---- loans published for investors (InvestRoutes) ----

    /** A loan open to investors; status as MarkDetailActivityV2 reads it: 1 审核中, 2 投标中, 3 满标, 4 还款中, 5 流标. */
    public static class Bid {
        public long projectId;
        public double yearInterestRate;
        public int repaymentWay = 1;
        public String loanUsage = "";
        public long publishedAt;
        public int status = 2;
        public double investedAmount;
        public int investCount;
        public long fullAt;
    }

    private final Map<Long, Bid> bids = new LinkedHashMap<Long, Bid>();

    /** One investment in a bid. */
    public static class Investment {
        public long investOrderId;
        public long projectId;
        public String investorUserId;
        public double amount;
        public long investTime;
    }

    private final List<Investment> investments = new ArrayList<Investment>();
    private long nextInvestOrderId = 990001;

    /**
     * An investor's order in a bid (what the bank confirms after the invest page): the amount
     * leaves the investor's balance as an invest bill; a bid fully invested is full (status 3).
     */
    public synchronized Investment invest(Bid bid, User investor, double amount) {
        Loan loan = loan(bid.projectId);
        Investment investment = new Investment();
        investment.investOrderId = nextInvestOrderId++;
        investment.projectId = bid.projectId;
        investment.investorUserId = investor.userId;
        investment.amount = amount;
        investment.investTime = now();
        investments.add(investment);
        bid.investedAmount += amount;
        bid.investCount++;
        if (loan != null && bid.investedAmount >= loan.amount) {
            bid.status = 3;
            bid.fullAt = investment.investTime;
        }
        Bill bill = addBill(investor, BILL_INVEST, "投资" + (loan == null ? "" : loan.title), amount, -1, investment.investTime);
        bill.orderId = bid.projectId;
        bill.investOrderId = investment.investOrderId;
        investor.investedAmount += amount;
        investor.hasInvested = true;
        return investment;
    }

    public synchronized Investment investment(long investOrderId) {
        for (Investment investment : investments) {
            if (investment.investOrderId == investOrderId) {
                return investment;
            }
        }
        return null;
    }

    /** An investor's investments, the newest first (the credit file's 投资 section). */
    public synchronized List<Investment> investmentsBy(String userId) {
        List<Investment> list = new ArrayList<Investment>();
        for (int i = investments.size() - 1; i >= 0; i--) {
            if (investments.get(i).investorUserId.equals(userId)) {
                list.add(investments.get(i));
            }
        }
        return list;
    }

    /** The bid's investments, the newest first. */
    public synchronized List<Investment> investmentsOf(long projectId) {
        List<Investment> list = new ArrayList<Investment>();
        for (int i = investments.size() - 1; i >= 0; i--) {
            if (investments.get(i).projectId == projectId) {
                list.add(investments.get(i));
            }
        }
        return list;
    }

    public synchronized Bid publishBid(Loan loan, double yearInterestRate, String loanUsage) {
        Bid bid = new Bid();
        bid.projectId = loan.projectId;
        bid.yearInterestRate = yearInterestRate;
        bid.loanUsage = loanUsage;
        bid.publishedAt = now();
        bids.put(loan.projectId, bid);
        return bid;
    }

    public synchronized Bid bid(long projectId) {
        return bids.get(projectId);
    }

    // ---- guarantees of loans (GuaranteeRoutes) ----

    /** A guarantee a user (or company) gave for a loan. */
    public static class Guarantee {
        public long guaranteeOrderId;
        public long projectId;
        public String guarantorUserId;
        public double amount;
        public long createdAt;
        /** 担保状态: 1 担保中, 2 已放弃 */
        public int status = 1;
        /** What the guarantor paid in the borrower's place so far. */
        public double advancedAmount;
    }

    private final List<Guarantee> guarantees = new ArrayList<Guarantee>();
    private long nextGuaranteeId = 700001;
    /** This server's address as the app reaches it (GuaranteeRoutes sets it), for links in letters. */
    java.util.function.Supplier<String> origin = () -> "";

    /**
     * The guarantor takes the loan: its guarantee fee (the fast-loan guarantee rate of the amount)
     * is booked to it, and a letter links to the guarantee's detail.
     */
    public synchronized Guarantee addGuarantee(Loan loan, User guarantor, double amount) {
        Guarantee guarantee = new Guarantee();
        guarantee.guaranteeOrderId = nextGuaranteeId++;
        guarantee.projectId = loan.projectId;
        guarantee.guarantorUserId = guarantor.userId;
        guarantee.amount = amount;
        guarantee.createdAt = now();
        guarantees.add(guarantee);
        guarantor.guaranteeRecordNum++;
        Bill fee = addBill(guarantor, BILL_GUARANTEE, "担保服务费-" + loan.title,
                round2(amount * fastLoanTerms.commissionGuaranteRate / 100), 1, guarantee.createdAt);
        fee.orderId = loan.projectId;
        Letter letter = addLetter(guarantor.userId, "担保成功",
                "您已为借款「" + loan.title + "」提供担保，担保金额" + String.format("%.2f", amount) + "元。");
        com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject(true);
        params.put("ProjectId", String.valueOf(loan.projectId));
        params.put("GuaranteeOrderId", String.valueOf(guarantee.guaranteeOrderId));
        params.put("GuaranteeStatusId", String.valueOf(guarantee.status));
        params.put("LoadServerUrl", origin.get() + GUARANTEE_PAGE);
        com.alibaba.fastjson.JSONObject button = new com.alibaba.fastjson.JSONObject(true);
        button.put("title", "查看担保详情");
        button.put("type", 15);
        button.put("params", params);
        letter.buttonList = "[" + button.toJSONString() + "]";
        fire(guarantee);
        return guarantee;
    }

    /** The guarantee detail page (NotificationHelper / MyguaranteeDitailHtml5Activity load it). */
    public static final String GUARANTEE_PAGE = "/civet/h5/guarantee/detail";

    /** The user's guarantee by its order id, or by the loan's project id (the bill detail hands that on). */
    public synchronized Guarantee guaranteeById(String guarantorUserId, long id) {
        for (Guarantee guarantee : guarantees) {
            if (guarantee.guarantorUserId.equals(guarantorUserId)
                    && (guarantee.guaranteeOrderId == id || guarantee.projectId == id)) {
                return guarantee;
            }
        }
        return null;
    }

    /** The loan's guarantees. */
    public synchronized List<Guarantee> guaranteesOf(long projectId) {
        List<Guarantee> list = new ArrayList<Guarantee>();
        for (Guarantee guarantee : guarantees) {
            if (guarantee.projectId == projectId) {
                list.add(guarantee);
            }
        }
        return list;
    }

    /** The guarantees the user gave. */
    public synchronized List<Guarantee> guaranteesBy(String guarantorUserId) {
        List<Guarantee> list = new ArrayList<Guarantee>();
        for (Guarantee guarantee : guarantees) {
            if (guarantee.guarantorUserId.equals(guarantorUserId)) {
                list.add(guarantee);
            }
        }
        return list;
    }

    /** The guarantee the user gave for the loan, or null. */
    public synchronized Guarantee guaranteeOf(String guarantorUserId, long projectId) {
        for (Guarantee guarantee : guarantees) {
            if (guarantee.guarantorUserId.equals(guarantorUserId) && guarantee.projectId == projectId) {
                return guarantee;
            }
        }
        return null;
    }

    /** An authorisation the user signed when saving auto (1) or batch (2) invest. */
    public static class InvestAuth {
        public String contractNo;
        public String userId;
        public int authType;
        public long authorizeTime;
    }

    private final List<InvestAuth> investAuths = new ArrayList<InvestAuth>();
    private long nextInvestAuth = 1;

    public synchronized InvestAuth addInvestAuth(String userId, int authType) {
        InvestAuth auth = new InvestAuth();
        auth.contractNo = (authType == 2 ? "BI" : "AI") + String.format("%08d", nextInvestAuth++);
        auth.userId = userId;
        auth.authType = authType;
        auth.authorizeTime = now();
        investAuths.add(auth);
        return auth;
    }

    /** The user's authorisations of that type, the newest first. */
    public synchronized List<InvestAuth> investAuths(String userId, int authType) {
        List<InvestAuth> list = new ArrayList<InvestAuth>();
        for (int i = investAuths.size() - 1; i >= 0; i--) {
            InvestAuth auth = investAuths.get(i);
            if (auth.userId.equals(userId) && auth.authType == authType) {
                list.add(auth);
            }
        }
        return list;
    }

    // ---- red packets (ImBizRoutes) ----

    public static class RedPacket {
        public int id;
        /** 1 p2p, 2 group lucky, 3 group fixed (the app's chatType). */
        public int type;
        public String senderId;
        /** The user id (p2p) or group id (group) it was sent to. */
        public String toId;
        public double amount;
        public int number;
        public String desc;
        public long sendTime;
        /** Receiver user id -> amount, in the order they grabbed. */
        public final Map<String, Double> grabbed = new LinkedHashMap<String, Double>();
        public final Map<String, Long> grabbedAt = new LinkedHashMap<String, Long>();
    }

    private final List<RedPacket> redPackets = new ArrayList<RedPacket>();
    private int nextRedPacketId = 1;

    public synchronized RedPacket addRedPacket(RedPacket packet) {
        packet.id = nextRedPacketId++;
        packet.sendTime = now();
        redPackets.add(packet);
        return packet;
    }

    public synchronized RedPacket redPacket(int id) {
        for (RedPacket packet : redPackets) {
            if (packet.id == id) {
                return packet;
            }
        }
        return null;
    }

    public synchronized List<RedPacket> redPackets() {
        return new ArrayList<RedPacket>(redPackets);
    }

    // ---- bank card change applications (AccountRoutes) ----

    /** An application to change the deposit account's card, waiting for the platform's audit. */
    public static class RebindApply {
        public String userId;
        public String bankCardNo;
        public String mobileNo;
        public String userDesc;
        public final List<String> fileUrls = new ArrayList<String>();
        public long appliedAt;
    }

    private final List<RebindApply> rebindApplies = new ArrayList<RebindApply>();
    private long nextRebindFile = 1;

    /** Stores a card-change material image; returns its file name. */
    public synchronized String putRebindFile(byte[] data) {
        String name = "rebind_" + (nextRebindFile++) + ".jpg";
        putFile(name, data);
        return name;
    }

    public synchronized RebindApply addRebindApply(User user, String bankCardNo, String mobileNo, String userDesc,
                                                   List<String> fileUrls) {
        RebindApply apply = new RebindApply();
        apply.userId = user.userId;
        apply.bankCardNo = bankCardNo;
        apply.mobileNo = mobileNo;
        apply.userDesc = userDesc;
        apply.fileUrls.addAll(fileUrls);
        apply.appliedAt = now();
        rebindApplies.add(apply);
        user.hasRebindApply = true;
        return apply;
    }

    /** The user's newest card-change application, or null. */
    public synchronized RebindApply lastRebindApply(String userId) {
        for (int i = rebindApplies.size() - 1; i >= 0; i--) {
            if (rebindApplies.get(i).userId.equals(userId)) {
                return rebindApplies.get(i);
            }
        }
        return null;
    }
}
