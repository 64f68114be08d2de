package replacement.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import replacement.api.ApiServer.Auth;
import replacement.api.ApiServer.Style;

/**
 * The calls of controller_cg.InvestController: the user's red packets and coupons, auto and
 * batch invest settings, the invest precondition.
 */
final class InvestRoutes {

    private InvestRoutes() {
    }

    static JSONObject prize(ApiState.Prize prize) {
        JSONObject item = new JSONObject(true);
        item.put("prizeId", prize.prizeId);
        item.put("prizeTypeId", prize.prizeTypeId);
        item.put("prizeName", prize.prizeName);
        item.put("prizeValue", prize.prizeValue);
        item.put("minSuitPojectAmount", prize.minSuitPojectAmount);
        item.put("maxSuitProjectAmount", prize.maxSuitProjectAmount);
        item.put("suitProjectType", prize.suitProjectType);
        item.put("effectiveStart", prize.effectiveStart);
        item.put("effectiveEnd", prize.effectiveEnd);
        item.put("prizeDescription", prize.prizeDescription);
        return item;
    }

    /** The products a fresh server offers to auto invest. */
    static void seed(ApiState state) {
        state.addInvestConfig(1, "1个月", 0.08, 0.09);
        state.addInvestConfig(1, "3个月", 0.09, 0.10);
        state.addInvestConfig(2, "6个月", 0.10, 0.11);
        state.addInvestConfig(3, "12个月", 0.11, 0.12);
    }

    static final double MIN_SINGLE_INVEST = 100;
    static final double MAX_SINGLE_INVEST = 100000;

    static JSONObject userConfig(ApiState.AutoInvestConfig config) {
        JSONObject item = new JSONObject(true);
        item.put("autoUsePrize", config.autoUsePrize);
        item.put("mustUsePrize", config.mustUsePrize);
        item.put("useCouponMinInvestAmount", config.useCouponMinInvestAmount);
        item.put("singleMaxInvestAmount", config.singleMaxInvestAmount);
        item.put("minKeepBalance", config.minKeepBalance);
        item.put("syncToAutoInvest", config.syncToAutoInvest);
        item.put("configIdSet", new JSONArray(new java.util.ArrayList<Object>(config.configIdSet)));
        item.put("enableAuto", config.enableAuto);
        return item;
    }

    /** AutoInvestBean: the user's setting (null before the first save), the products, the defaults, the contracts. */
    static JSONObject autoInvestInfo(ApiState state, ApiCall call, boolean batch) {
        JSONObject data = new JSONObject(true);
        ApiState.AutoInvestConfig saved = state.autoInvestConfig(call.user.userId, batch);
        data.put("userConfig", saved == null ? null : userConfig(saved));
        JSONArray list = new JSONArray();
        for (ApiState.InvestConfig config : state.investConfigs()) {
            JSONObject item = new JSONObject(true);
            item.put("configId", config.configId);
            item.put("rateBegin", config.rateBegin);
            item.put("rateEnd", config.rateEnd);
            item.put("period", config.period);
            item.put("investType", config.investType);
            list.add(item);
        }
        data.put("sysConfigList", list);
        ApiState.AutoInvestConfig defaults = new ApiState.AutoInvestConfig();
        defaults.singleMaxInvestAmount = 10000;
        defaults.minKeepBalance = 0;
        defaults.autoUsePrize = 1;
        data.put("defaultConfig", userConfig(defaults));
        data.put("contractInfo", contracts(call));
        return data;
    }

    static JSONObject contracts(ApiCall call) {
        JSONObject contract = new JSONObject(true);
        contract.put("riskTipsUrl", call.origin() + "/civet/contract/risk_tips.html");
        contract.put("autoInvestContractUrl", call.origin() + "/civet/contract/auto_invest.html");
        contract.put("commissionAuthorizeAgreementUrl", call.origin() + "/civet/contract/commission.html");
        return contract;
    }

    /** Why the user may not invest yet (the order the app checks), or null. */
    static Reply investRefusal(ApiState.User user) {
        if (!AccountRoutes.hasDeposit(user)) {
            return Reply.fail("CGT10001", "您尚未开通存管账户");
        }
        if (user.evaluationLevel <= 0) {
            return Reply.fail("INV13038", "请先完成风险测评");
        }
        if (!user.noPasswordInvest) {
            return Reply.fail("INV13039", "请先开通免密投资");
        }
        if (user.forbidden || user.forbiddenTypes.contains("invest")) {
            return Reply.fail("INV13040", "您的账户暂不能投资，如有疑问请联系客服");
        }
        return null;
    }

    /** Reads and checks a setting sent by the app (AutoUserConfigBean / BatchUserConfigBean). */
    static Object readConfig(ApiState state, ApiCall call) {
        ApiState.AutoInvestConfig config = new ApiState.AutoInvestConfig();
        config.autoUsePrize = call.integer("autoUsePrize", 0);
        config.mustUsePrize = call.integer("mustUsePrize", 0);
        config.useCouponMinInvestAmount = call.decimal("useCouponMinInvestAmount", 0);
        config.singleMaxInvestAmount = call.decimal("singleMaxInvestAmount", 0);
        config.minKeepBalance = call.decimal("minKeepBalance", 0);
        config.syncToAutoInvest = call.integer("syncToAutoInvest", 0);
        if (config.singleMaxInvestAmount < MIN_SINGLE_INVEST || config.singleMaxInvestAmount > MAX_SINGLE_INVEST) {
            return Reply.fail("INV13001", "单笔投资上限金额必须大于等于100元，小于等于100,000元");
        }
        if (config.minKeepBalance < 0) {
            return Reply.fail("INV13002", "最低保留金额不能小于0");
        }
        JSONArray ids = call.array("configIdSet");
        for (int i = 0; ids != null && i < ids.size(); i++) {
            long id = ids.getLongValue(i);
            if (state.investConfig(id) == null) {
                return Reply.fail("INV13003", "投资项目配置不存在");
            }
            if (!config.configIdSet.contains(id)) {
                config.configIdSet.add(id);
            }
        }
        if (config.configIdSet.isEmpty()) {
            return Reply.fail("INV13003", "请选择投资项目");
        }
        return config;
    }

    /** 学历 / 婚姻 names of UserPersonalInfoBean's codes */
    private static final String[] EDUCATION = {"", "中专及以下", "大专", "本科", "硕士", "博士及以上"};
    private static final String[] MARRIAGE = {"其他", "未婚", "已婚", "离异"};

    /**
     * The loan of the call's projectId whose borrower's data may be shown: a project on the
     * platform (published, or the caller's own or guaranteed one); null otherwise.
     */
    static ApiState.Loan shownLoan(ApiState state, ApiCall call, String projectKey) {
        String projectId = call.text(projectKey);
        ApiState.Loan loan = projectId.matches("\\d{1,18}") ? state.loan(Long.parseLong(projectId)) : null;
        ApiState.Bid bid = loan == null ? null : state.bid(loan.projectId);
        if (bid == null) {
            return null;
        }
        boolean own = call.user != null && (call.user.userId.equals(loan.userId)
                || state.guaranteeOf(call.user.userId, loan.projectId) != null);
        return bid.status >= 2 || own ? loan : null;
    }

    /** The borrower's personal info as posted (17002) with the names of its codes. */
    static JSONObject personalInfo(ApiState state, String userId) {
        JSONObject stored = state.personalInfos.get(userId);
        if (stored == null) {
            return null;
        }
        JSONObject info = new JSONObject(stored);
        int education = stored.getIntValue("educationLevel");
        int marriage = stored.containsKey("maritalStatus") ? stored.getIntValue("maritalStatus") : -1;
        info.put("educationLevelDesc", education > 0 && education < EDUCATION.length ? EDUCATION[education] : "");
        info.put("maritalStatusDesc", marriage >= 0 && marriage < MARRIAGE.length ? MARRIAGE[marriage] : "");
        return info;
    }

    /**
     * The project's status as the detail screens read it (LoanStatusHelper.getDetailText): 1 审核中
     * (101 退回), 2 投资中 (201 放款中), 3 还款中 (300, 301 逾期, 302 严重逾期), 4 已结束, 5 已流标.
     */
    static int[] detailStatus(ApiState state, ApiState.Loan loan, ApiState.Bid bid) {
        switch (bid.status) {
            case 1:
                return new int[]{1, loan.returnReason != null ? 101 : 100};
            case 2:
                return new int[]{2, 200};
            case 3:
                return new int[]{2, 201};
            case 4:
                ApiState.RefundPlan next = ApiState.nextPlan(loan);
                long late = next == null ? 0 : state.now() - next.refundDate;
                return next == null ? new int[]{4, 400}
                        : new int[]{3, late > 30L * 24 * 60 * 60 * 1000 ? 302 : late > 0 ? 301 : 300};
            default:
                return new int[]{5, 500};
        }
    }

    /** 1 男 / 2 女 by the ID card's 17th digit, 0 unknown. */
    static int sexOf(String idCardNo) {
        return idCardNo == null || idCardNo.length() != 18 || !Character.isDigit(idCardNo.charAt(16)) ? 0
                : (idCardNo.charAt(16) - '0') % 2 == 1 ? 1 : 2;
    }

    static int ageOf(ApiState state, String idCardNo) {
        if (idCardNo == null || idCardNo.length() != 18 || !idCardNo.substring(6, 14).matches("\\d{8}")) {
            return 0;
        }
        java.util.Calendar now = java.util.Calendar.getInstance();
        now.setTimeInMillis(state.now());
        int born = Integer.parseInt(idCardNo.substring(6, 14));
        int age = now.get(java.util.Calendar.YEAR) - born / 10000;
        int today = (now.get(java.util.Calendar.MONTH) + 1) * 100 + now.get(java.util.Calendar.DAY_OF_MONTH);
        return today < born % 10000 ? age - 1 : age;
    }

    static void register(ApiServer server) {
        ApiState state = server.state();

        // 19001 借款人资料 (LoanUserDataInfoBean) {projectId, borrowUserId}
        server.route("url_loan_user_data", Style.CG, Auth.OPTIONAL, call -> {
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                ApiState.Loan loan = shownLoan(state, call, "projectId");
                if (loan == null) {
                    return Reply.fail("PRJ19001", "借款标不存在");
                }
                ApiState.User borrower = state.user(loan.userId);
                data.put("userPersonalInfo", personalInfo(state, borrower.userId));
                data.put("userProfessionInfo", state.professionInfos.get(borrower.userId));
                if (borrower.realName != null) {
                    JSONObject identity = new JSONObject(true);
                    identity.put("name", AccountRoutes.maskName(borrower.realName));
                    identity.put("idCard", AccountRoutes.mask(borrower.idCardNo, 4, 4));
                    identity.put("sex", sexOf(borrower.idCardNo));
                    identity.put("age", String.valueOf(ageOf(state, borrower.idCardNo)));
                    identity.put("placeOfOrigin", "");
                    identity.put("nameAuthStatus", true);
                    data.put("userIdentityInfo", identity);
                }
                JSONObject basic = new JSONObject(true);
                basic.put("mobileNo", AccountRoutes.mask(borrower.mobileNo, 3, 4));
                data.put("userBasicInfo", basic);
            }
            return Reply.ok(data);
        });

        // 19005 借款人画像 (PersonDrawBean): the borrower's score and its loans on this platform
        server.route("url_user_portrait", Style.CG, Auth.OPTIONAL, call -> {
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                ApiState.Loan loan = shownLoan(state, call, "projectId");
                if (loan == null) {
                    return Reply.fail("PRJ19005", "借款标不存在");
                }
                ApiState.User borrower = state.user(loan.userId);
                int lower = 0;
                List<ApiState.User> users = state.users();
                for (ApiState.User each : users) {
                    lower += each.belvoriaScore < borrower.belvoriaScore ? 1 : 0;
                }
                int success = 0;
                int settled = 0;
                int repaying = 0;
                int overdue = 0;
                int m3 = 0;
                int m6 = 0;
                double settledAmount = 0;
                double repayingAmount = 0;
                double overdueAmount = 0;
                long month = 30L * 24 * 60 * 60 * 1000;
                for (ApiState.Loan each : state.loansOf(borrower.userId)) {
                    m3 += state.now() - each.publishTime < 3 * month ? 1 : 0;
                    m6 += state.now() - each.publishTime < 6 * month ? 1 : 0;
                    if (!LoanRoutes.repaying(state, each)) {
                        continue;
                    }
                    success++;
                    ApiState.RefundPlan next = ApiState.nextPlan(each);
                    if (next == null) {
                        settled++;
                        settledAmount += each.amount;
                    } else if (next.refundDate < state.now()) {
                        overdue++;
                        overdueAmount += LoanRoutes.unpaid(each);
                    } else {
                        repaying++;
                        repayingAmount += LoanRoutes.unpaid(each);
                    }
                }
                JSONObject portrait = new JSONObject(true);
                portrait.put("headImage", borrower.headImage);
                portrait.put("realName", AccountRoutes.maskName(borrower.realName));
                portrait.put("identityCard", AccountRoutes.mask(borrower.idCardNo, 4, 4));
                portrait.put("mobilePhone", AccountRoutes.mask(borrower.mobileNo, 3, 4));
                portrait.put("score", String.valueOf(borrower.belvoriaScore));
                portrait.put("scoreLevel", borrower.belvoriaScore >= 700 ? "优秀" : borrower.belvoriaScore >= 600 ? "良好" : "一般");
                portrait.put("beatOther", String.valueOf(users.size() <= 1 ? 0 : lower * 100 / (users.size() - 1)));
                portrait.put("socialSecurityConsMonth", "");
                portrait.put("isHasHouse", "0");
                portrait.put("isHasCar", "0");
                portrait.put("m3ApplyNum", String.valueOf(m3));
                portrait.put("m6ApplyNum", String.valueOf(m6));
                portrait.put("assessTime", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(state.now())));
                portrait.put("phoneOnlineTime", String.valueOf((state.now() - borrower.registeredAt) / month));
                portrait.put("overdue", overdue > 0 ? "1" : "0");
                portrait.put("otherOverdue", "0");
                JSONObject record = new JSONObject(true);
                record.put("successProjectNum", success);
                record.put("inRepaymentAmount", LoanRoutes.round2(repayingAmount));
                record.put("settlementNum", settled);
                record.put("inOverdueAmount", LoanRoutes.round2(overdueAmount));
                record.put("settlementAmount", LoanRoutes.round2(settledAmount));
                record.put("inOverdueNum", overdue);
                record.put("inRepaymentNum", repaying);
                data.put("borrowUserPortraitData", portrait);
                data.put("belvoriaLoanRecordData", record);
            }
            return Reply.ok(data);
        });

        // 19002 审核报告 (AuditReportBean): the borrower's ID card photos (subType 11 正面, 12 背面,
        // 13 手持) and emergency contacts
        server.route("url_audit_report", Style.CG, Auth.OPTIONAL, call -> {
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                ApiState.Loan loan = shownLoan(state, call, "projectId");
                if (loan == null || (loan.projectType != 1 && loan.projectType != 2)) {
                    return Reply.fail("PRJ19002", "该借款没有审核报告");
                }
                JSONArray images = new JSONArray();
                String[] photos = state.identityPhotos.get(loan.userId);
                for (int i = 0; photos != null && i < photos.length; i++) {
                    JSONObject image = new JSONObject(true);
                    image.put("subType", 11 + i);
                    image.put("imgUrl", call.origin() + "/civet/files/" + photos[i]);
                    images.add(image);
                }
                JSONArray contacts = new JSONArray();
                JSONObject personal = state.personalInfos.get(loan.userId);
                JSONArray linkMen = personal == null ? null : personal.getJSONArray("linkManInfoList");
                for (int i = 0; linkMen != null && i < linkMen.size(); i++) {
                    JSONObject linkMan = linkMen.getJSONObject(i);
                    JSONObject contact = new JSONObject(true);
                    contact.put("name", AccountRoutes.maskName(linkMan.getString("name")));
                    contact.put("relation", linkMan.getIntValue("relation"));
                    contact.put("mobileNo", AccountRoutes.mask(linkMan.getString("mobileNo"), 3, 4));
                    contacts.add(contact);
                }
                data.put("imgFileList", images);
                data.put("linkManInfoList", contacts);
            }
            return Reply.ok(data);
        });

        // 13004 / 13005 自动、批量投资设置 (AutoInvestBean)
        server.route("url_get_auto_invest", Style.CG, Auth.REQUIRED, call -> Reply.ok(autoInvestInfo(state, call, false)));
        server.route("url_get_batch_invest", Style.CG, Auth.REQUIRED, call -> Reply.ok(autoInvestInfo(state, call, true)));

        // 19003 借款标详情 (BidDetailBean) {"projectId"}: the published loan and its borrower's record
        server.route("url_project_info_detail", Style.CG, Auth.OPTIONAL, call -> {
            String projectId = call.text("projectId");
            ApiState.Loan loan = projectId.matches("\\d{1,18}") ? state.loan(Long.parseLong(projectId)) : null;
            ApiState.Bid bid = loan == null ? null : state.bid(loan.projectId);
            if (bid == null) {
                return Reply.fail("PRJ19003", "借款标不存在");
            }
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                ApiState.User borrower = state.user(loan.userId);
                int successCount = 0;
                int finishCount = 0;
                double successAmount = 0;
                for (ApiState.Loan each : state.loansOf(loan.userId)) {
                    ApiState.Bid eachBid = state.bid(each.projectId);
                    if (eachBid == null || eachBid.status == 3 || eachBid.status == 4) {
                        successCount++;
                        successAmount += each.amount;
                        if (ApiState.nextPlan(each) == null) {
                            finishCount++;
                        }
                    }
                }
                int paidPeriods = 0;
                for (ApiState.RefundPlan plan : loan.plans) {
                    if (plan.paid) {
                        paidPeriods++;
                    }
                }
                data.put("projectId", loan.projectId);
                data.put("projectType", loan.projectType);
                data.put("userId", loan.userId);
                data.put("nickName", borrower == null ? "" : borrower.nickName);
                data.put("headImage", borrower == null ? "" : borrower.headImage);
                data.put("gender", borrower == null ? 0 : borrower.gender);
                data.put("belvoriaScore", borrower == null ? 0 : borrower.belvoriaScore);
                data.put("theBorrower", call.user != null && call.user.userId.equals(loan.userId) ? 1 : 0);
                data.put("publishTime", new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA)
                        .format(new java.util.Date(bid.publishedAt)));
                data.put("loanUsage", bid.loanUsage);
                data.put("loanCity", "");
                data.put("loanArea", "");
                int[] status = detailStatus(state, loan, bid);
                data.put("status", status[0]);
                data.put("subStatus", status[1]);
                data.put("repaymentWay", bid.repaymentWay);
                data.put("deadline", loan.months);
                data.put("deadlineUnit", 1);
                data.put("contractAmount", loan.amount);
                data.put("remainingAmount", Math.max(0, loan.amount - bid.investedAmount));
                data.put("yearInterestRate", bid.yearInterestRate);
                data.put("investmentRecord", bid.investCount);
                data.put("successCount", successCount);
                data.put("finishCount", finishCount);
                data.put("overdueCount", 0);
                data.put("successAmount", successAmount);
                data.put("repetitionCount", Math.max(0, successCount - 1));
                data.put("currentPeriod", bid.status == 4 ? paidPeriods + 1 : 0);
                data.put("channelCode", loan.channelCode);
                data.put("riskWarning", call.origin() + "/civet/contract/risk_tips.html");
                data.put("commonProblem", call.origin() + "/civet/contract/faq.html");
                data.put("isShowLoanVoucher", call.user != null && call.user.userId.equals(loan.userId));
            }
            return Reply.ok(data);
        });

        // 24009 授权记录 (AuthHistoryListBean) {"pageNumber","pageSize","authType"}
        server.route("url_auth_history", Style.CG, Auth.REQUIRED, call -> {
            int pageNumber = Math.max(1, call.integer("pageNumber", 1));
            int pageSize = Math.max(1, call.integer("pageSize", 10));
            List<ApiState.InvestAuth> auths = state.investAuths(call.user.userId, call.integer("authType", 1));
            JSONArray items = new JSONArray();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            for (int i = (pageNumber - 1) * pageSize; i < Math.min(auths.size(), pageNumber * pageSize); i++) {
                ApiState.InvestAuth auth = auths.get(i);
                JSONObject item = new JSONObject(true);
                item.put("contractNo", auth.contractNo);
                item.put("authorizeTime", format.format(new Date(auth.authorizeTime)));
                item.put("viewUrl", call.origin() + "/civet/contract/" + auth.contractNo + ".html");
                items.add(item);
            }
            JSONObject data = new JSONObject(true);
            data.put("totalPage", (auths.size() + pageSize - 1) / pageSize);
            data.put("items", items);
            return Reply.ok(data);
        });

        // 19006 投资记录 (InvestPlanBean) {"projectId"}
        server.route("url_invest_order_list", Style.CG, Auth.OPTIONAL, call -> {
            String projectId = call.text("projectId");
            ApiState.Bid bid = projectId.matches("\\d{1,18}") ? state.bid(Long.parseLong(projectId)) : null;
            if (bid == null) {
                return Reply.fail("PRJ19003", "借款标不存在");
            }
            JSONArray items = new JSONArray();
            synchronized (state) {
                for (ApiState.Investment investment : state.investmentsOf(bid.projectId)) {
                    ApiState.User investor = state.user(investment.investorUserId);
                    JSONObject item = new JSONObject(true);
                    item.put("investorNickName", investor == null ? "" : !investor.nickName.isEmpty() ? investor.nickName
                            : AccountRoutes.mask(investor.mobileNo, 3, 4));
                    item.put("investorHeadImage", investor == null ? "" : investor.headImage);
                    item.put("investorGender", investor == null ? 0 : investor.gender);
                    item.put("investorBelvoriaScore", investor == null ? 0 : investor.belvoriaScore);
                    item.put("channelCode", 0);
                    item.put("amount", investment.amount);
                    item.put("investTime", investment.investTime);
                    items.add(item);
                }
            }
            JSONObject data = new JSONObject(true);
            data.put("items", items);
            return Reply.ok(data);
        });

        // 13015 我的投资详情 (InvestDetailBean) {"investOrderId"}; orderStatus 1 投标中, 2 满标, 3 还款中, 4 流标
        server.route("url_get_my_invest_detail", Style.CG, Auth.REQUIRED, call -> {
            String orderId = call.text("investOrderId");
            ApiState.Investment investment = orderId.matches("\\d{1,18}") ? state.investment(Long.parseLong(orderId)) : null;
            if (investment == null || !investment.investorUserId.equals(call.user.userId)) {
                return Reply.fail("INV13015", "投资记录不存在");
            }
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                ApiState.Bid bid = state.bid(investment.projectId);
                ApiState.Loan loan = state.loan(investment.projectId);
                ApiState.User borrower = loan == null ? null : state.user(loan.userId);
                data.put("projectId", investment.projectId);
                data.put("projectTitle", loan == null ? "" : loan.title);
                data.put("borrowerUserId", loan == null ? "" : loan.userId);
                data.put("borrowerHeadImage", borrower == null ? "" : borrower.headImage);
                data.put("publishTime", bid.publishedAt);
                data.put("fullSuccessDate", bid.fullAt);
                data.put("orderStatus", bid.status == 3 ? 2 : bid.status == 4 ? 3 : bid.status == 5 ? 4 : 1);
            }
            return Reply.ok(data);
        });

        // 13038 投资前置条件 (PreconditionBean)
        server.route("url_precondition", Style.CG, Auth.REQUIRED, call -> {
            ApiState.User user = call.user;
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                data.put("investorAccountStatus", AccountRoutes.accountStatus(user));
                data.put("hadEvaluate", user.evaluationLevel > 0 ? 1 : 0);
                data.put("nonePwdInvestStatus", user.noPasswordInvest ? 1 : 0);
                JSONArray forbid = new JSONArray();
                if (user.forbidden || user.forbiddenTypes.contains("invest")) {
                    JSONObject item = new JSONObject(true);
                    item.put("type", "invest");
                    item.put("name", "投资");
                    item.put("desc", "您的账户暂不能投资，如有疑问请联系客服");
                    forbid.add(item);
                }
                data.put("userForbidList", forbid);
                data.put("isPrompt", 0);
                data.put("prompt", "");
            }
            JSONObject contracts = contracts(call);
            data.put("riskTipsUrl", contracts.get("riskTipsUrl"));
            data.put("autoInvestContractUrl", contracts.get("autoInvestContractUrl"));
            data.put("commissionAuthorizeAgreementUrl", contracts.get("commissionAuthorizeAgreementUrl"));
            data.put("contractUrl", call.origin() + "/civet/contract/loan.html");
            return Reply.ok(data);
        });

        // 13001 开启/保存自动投资
        server.route("url_save_auto_invest", Style.CG, Auth.REQUIRED, call -> {
            Object read = readConfig(state, call);
            if (read instanceof Reply) {
                return (Reply) read;
            }
            ApiState.AutoInvestConfig config = (ApiState.AutoInvestConfig) read;
            synchronized (state) {
                Reply refusal = investRefusal(call.user);
                if (refusal != null) {
                    return refusal;
                }
                config.enableAuto = 1;
                state.putAutoInvestConfig(call.user.userId, false, config);
                state.addInvestAuth(call.user.userId, 1);
                call.user.autoInvest = true;
            }
            return Reply.ok();
        });

        // 13002 批量投资: the setting is kept (and copied to auto invest when syncToAutoInvest is 1)
        server.route("url_save_batch_invest", Style.CG, Auth.REQUIRED, call -> {
            Object read = readConfig(state, call);
            if (read instanceof Reply) {
                return (Reply) read;
            }
            ApiState.AutoInvestConfig config = (ApiState.AutoInvestConfig) read;
            synchronized (state) {
                Reply refusal = investRefusal(call.user);
                if (refusal != null) {
                    return refusal;
                }
                if (call.user.balanceAmount - config.minKeepBalance < 1) {
                    return Reply.fail("INV13004", "账户余额不足，请充值后再试");
                }
                state.putAutoInvestConfig(call.user.userId, true, config);
                state.addInvestAuth(call.user.userId, 2);
                if (config.syncToAutoInvest == 1) {
                    ApiState.AutoInvestConfig auto = (ApiState.AutoInvestConfig) readConfig(state, call);
                    auto.enableAuto = 1;
                    state.putAutoInvestConfig(call.user.userId, false, auto);
                    call.user.autoInvest = true;
                }
            }
            return Reply.ok();
        });

        // 13003 关闭自动投资
        server.route("url_close_auto_invest", Style.CG, Auth.REQUIRED, call -> {
            synchronized (state) {
                ApiState.AutoInvestConfig config = state.autoInvestConfig(call.user.userId, false);
                if (config == null || config.enableAuto != 1) {
                    return Reply.fail("INV13005", "您尚未开启自动投资");
                }
                config.enableAuto = 0;
                call.user.autoInvest = false;
            }
            return Reply.ok();
        });

        // 13059 用户的红包/优惠券 {"prizeTypeIds":[..]}: an empty list means every type
        server.route("url_get_user_prize_list", Style.CG, Auth.REQUIRED, call -> {
            JSONArray types = call.array("prizeTypeIds");
            JSONArray list = new JSONArray();
            for (ApiState.Prize prize : state.usablePrizes(call.user.userId)) {
                boolean wanted = types == null || types.isEmpty();
                for (int i = 0; !wanted && i < types.size(); i++) {
                    // 0 asks for every type (MyWithDrawActivityForXW sends getUserPrizeList(0))
                    wanted = types.getIntValue(i) == 0 || types.getIntValue(i) == prize.prizeTypeId;
                }
                if (wanted) {
                    list.add(prize(prize));
                }
            }
            return Reply.ok(list);
        });
    }
}
