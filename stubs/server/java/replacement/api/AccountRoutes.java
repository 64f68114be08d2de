package replacement.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import replacement.api.ApiServer.Auth;
import replacement.api.ApiServer.Style;

/**
 * My-tab follow-ups: the deposit account the user holds and its switches.
 */
final class AccountRoutes {

    private AccountRoutes() {
    }

    /** PasswordManagementResponseBean.accountStatus: 0 未开通, 2 激活 */
    static int accountStatus(ApiState.User user) {
        return hasDeposit(user) ? 2 : 0;
    }

    /** UserBasicInfoResponseBean.depositInfo 1 or 3 means an opened deposit account (VerifyUtil). */
    static boolean hasDeposit(ApiState.User user) {
        return user.depositInfo == 1 || user.depositInfo == 3;
    }

    /** The banks a fresh server supports, with BIN prefixes of their debit cards. */
    static void seed(ApiState state) {
        state.addBankType("ICBC", "工商银行", true, "622202", "621226");
        state.addBankType("ABC", "农业银行", true, "622848", "622845");
        state.addBankType("BOC", "中国银行", true, "621661", "621660");
        state.addBankType("CCB", "建设银行", true, "621700", "622700");
        state.addBankType("BOCOM", "交通银行", false, "622260", "622262");
        state.addBankType("CMB", "招商银行", true, "622588", "621483");
    }

    /**
     * Opens the user's deposit account with the identity and card given (tests, later areas);
     * the bank is the one whose BIN starts the card number. Returns false for an unknown card.
     */
    public static boolean openDeposit(ApiState state, ApiState.User user, String realName, String idCardNo,
                                      String bankCardNo, String bankCardMobileNo) {
        ApiState.BankType type = state.bankTypeOfCard(bankCardNo);
        if (type == null) {
            return false;
        }
        synchronized (state) {
            user.realName = realName;
            user.idCardNo = idCardNo;
            user.bankName = type.bankName;
            user.bankCode = type.bankCode;
            user.bankCardNo = bankCardNo;
            user.bankCardMobileNo = bankCardMobileNo;
            user.depositInfo = 1;
        }
        return true;
    }

    static JSONObject bankType(ApiState.BankType type) {
        JSONObject item = new JSONObject(true);
        item.put("bankTypeId", type.bankTypeId);
        item.put("bankName", type.bankName);
        item.put("bankCode", type.bankCode);
        item.put("isSupportWithhold", type.isSupportWithhold);
        item.put("sequence", type.sequence);
        return item;
    }

    static void register(ApiServer server) {
        ApiState state = server.state();

        // 16009 存管开户信息 (DepositInfoResponseBean), masked as a bank shows it
        server.route("url_deposit_info", Style.CG, Auth.REQUIRED, call -> {
            ApiState.User user = call.user;
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                if (!hasDeposit(user)) {
                    return Reply.fail("CGT10001", "您尚未开通存管账户");
                }
                data.put("name", maskName(user.realName));
                data.put("idCardNo", mask(user.idCardNo, 4, 4));
                data.put("bankCardNo", mask(user.bankCardNo, 4, 4));
                data.put("bankCardMobileNo", mask(user.bankCardMobileNo, 3, 4));
            }
            return Reply.ok(data);
        });

        // 16020 修改存管预留手机号: the bank's page for it (DepositPostBean {"url","params"})
        server.route("url_modify_deposit_mobile", Style.CG, Auth.REQUIRED, call -> {
            JSONObject params = new JSONObject(true);
            synchronized (state) {
                if (!hasDeposit(call.user)) {
                    return Reply.fail("CGT10001", "您尚未开通存管账户");
                }
                params.put("requestNo", "MM" + call.user.userId + "-" + state.now());
                params.put("platformUserNo", call.user.userId);
                params.put("mobile", call.user.bankCardMobileNo);
            }
            JSONObject data = new JSONObject(true);
            data.put("url", call.origin() + "/civet/bank/modifyMobile");
            data.put("params", params);
            return Reply.ok(data);
        });

        // 10001 用户银行卡 (UserBankInfoBean)
        server.route("url_get_user_bank_card", Style.CG, Auth.REQUIRED, call -> {
            ApiState.User user = call.user;
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                if (!hasDeposit(user) || user.bankCardNo == null) {
                    return Reply.fail("CGT10001", "您尚未开通存管账户");
                }
                ApiState.BankType type = state.bankType(user.bankCode);
                JSONObject card = new JSONObject(true);
                card.put("bankAccountNo", user.bankCardNo);
                card.put("bankType", type == null ? null : bankType(type));
                data.put("bankCard", card);
                data.put("isSupportWithhold", type != null && type.isSupportWithhold);
                data.put("hasRebindApply", user.hasRebindApply);
                JSONObject rebind = new JSONObject(true);
                rebind.put("forbidRebind", user.rebindForbidden);
                data.put("rebindCheck", rebind);
                // an application is audited within two hours of working time; after 20:00 the next day
                ApiState.RebindApply apply = user.hasRebindApply ? state.lastRebindApply(user.userId) : null;
                long expect = apply == null ? 0 : apply.appliedAt + 2L * 60 * 60 * 1000;
                java.util.Calendar day = java.util.Calendar.getInstance();
                day.setTimeInMillis(state.now());
                day.set(java.util.Calendar.HOUR_OF_DAY, 20);
                day.set(java.util.Calendar.MINUTE, 0);
                data.put("expectAuditTime", expect);
                data.put("expectAuditTimeIsToday", apply != null && expect <= day.getTimeInMillis());
                data.put("bankCardOcrSwitch", 0);
            }
            return Reply.ok(data);
        });

        // 10002 卡号所属银行: data {"bankType":"<BankTypeBean json>"}
        server.route("url_get_bank_type", Style.CG, Auth.OPTIONAL, call -> {
            String cardBin = call.text("cardBinNo").replace(" ", "");
            ApiState.BankType type = state.bankTypeOfCard(cardBin);
            if (type == null) {
                return Reply.fail("CGT10004", "暂不支持该银行卡");
            }
            JSONObject data = new JSONObject(true);
            data.put("bankType", bankType(type).toJSONString());
            return Reply.ok(data);
        });

        // 10003 支持的银行 (SupportBankListBean.bankTypeList, the array of BankTypeBean)
        server.route("url_get_support_bank_type_list", Style.CG, Auth.OPTIONAL, call -> {
            JSONArray list = new JSONArray();
            for (ApiState.BankType type : state.bankTypes()) {
                list.add(bankType(type));
            }
            JSONObject data = new JSONObject(true);
            data.put("bankTypeList", list);
            return Reply.ok(data);
        });

        // 23001 提现前检查 (WithdrawCheckResponseBean)
        server.route("url_withdraw_check", Style.CG, Auth.REQUIRED, call -> {
            ApiState.User user = call.user;
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                boolean forbid = user.forbidden || user.forbiddenTypes.contains("withdraw");
                data.put("forbidWithdraw", forbid);
                data.put("hasTodayRepayment", user.hasTodayRepayment);
                data.put("hasOverdueRepayment", user.hasOverdueRepayment);
                data.put("forbidWithdrawMsg", forbid ? "您的账户暂不能提现，如有疑问请联系客服" : "");
            }
            return Reply.ok(data);
        });

        // 22003 开户状态 (DepositStatusResponseBean.openAccountWay): 1 开户, 5 激活
        server.route("url_register_status", Style.CG, Auth.REQUIRED, call -> {
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                if (hasDeposit(call.user)) {
                    return Reply.fail("CGT22003", "您已开通存管账户");
                }
                data.put("openAccountWay", call.user.depositInfo == 2 ? 5 : 1);
            }
            return Reply.ok(data);
        });

        // 22001 个人开户预处理 (RegisterPersonPrepareRequestBean) → the bank's opening page (DepositPostBean)
        server.route("url_register_person_prepare", Style.CG, Auth.REQUIRED, call -> {
            String name = call.text("name");
            String idCardNo = call.text("idCardNo").toUpperCase();
            String bankCardNo = call.text("bankCardNo");
            String mobile = call.text("bankCardMobileNo");
            if (!name.matches("[\\u4e00-\\u9fa5·]{2,15}")) {
                return Reply.fail("CGT22011", "姓名格式不正确");
            }
            if (!idCardNo.matches("\\d{17}[0-9X]")) {
                return Reply.fail("CGT22012", "身份证号格式不正确");
            }
            if (state.bankTypeOfCard(bankCardNo) == null) {
                return Reply.fail("CGT10004", "暂不支持该银行卡");
            }
            if (!mobile.matches("1\\d{10}")) {
                return Reply.fail("CGT22013", "手机号格式不正确");
            }
            ApiState.DepositOrder order;
            synchronized (state) {
                if (hasDeposit(call.user)) {
                    return Reply.fail("CGT22003", "您已开通存管账户");
                }
                order = state.addDepositOrder(call.user.userId, name, idCardNo, bankCardNo, mobile);
            }
            JSONObject params = new JSONObject(true);
            params.put("requestNo", order.requestNo);
            params.put("platformUserNo", call.user.userId);
            params.put("accountRole", call.integer("accountRole", 3));
            params.put("realName", name);
            params.put("idCardNo", idCardNo);
            params.put("bankcardNo", bankCardNo);
            params.put("mobile", mobile);
            JSONObject data = new JSONObject(true);
            data.put("url", call.origin() + "/civet/bank/personalRegister");
            data.put("params", params);
            return Reply.ok(data);
        });

        // 22004 激活存管账户: an account the bank holds (depositInfo 2) is activated on the bank's page
        server.route("url_activate_account", Style.CG, Auth.REQUIRED, call -> {
            JSONObject params = new JSONObject(true);
            synchronized (state) {
                ApiState.User user = call.user;
                if (hasDeposit(user)) {
                    return Reply.fail("CGT22003", "您已开通存管账户");
                }
                if (user.depositInfo != 2) {
                    return Reply.fail("CGT22004", "您尚未在存管银行开户");
                }
                ApiState.DepositOrder order = state.addDepositOrder(user.userId, user.realName, user.idCardNo,
                        user.bankCardNo, user.bankCardMobileNo);
                params.put("requestNo", order.requestNo);
                params.put("platformUserNo", user.userId);
                params.put("realName", user.realName);
                params.put("bankcardNo", user.bankCardNo);
            }
            JSONObject data = new JSONObject(true);
            data.put("url", call.origin() + "/civet/bank/activateAccount");
            data.put("params", params);
            return Reply.ok(data);
        });

        // 22002 绑卡关联: a person who holds an account at the bank relates it on the bank's page
        server.route("url_prepare_group_relevance", Style.CG, Auth.REQUIRED, call -> {
            JSONObject params = new JSONObject(true);
            synchronized (state) {
                if (hasDeposit(call.user)) {
                    return Reply.fail("CGT22003", "您已开通存管账户");
                }
                ApiState.DepositOrder order = state.addDepositOrder(call.user.userId, null, null, null, null);
                params.put("requestNo", order.requestNo);
                params.put("platformUserNo", call.user.userId);
                params.put("accountRole", 3);
            }
            JSONObject data = new JSONObject(true);
            data.put("url", call.origin() + "/civet/bank/bindCard");
            data.put("params", params);
            return Reply.ok(data);
        });

        // 10005 换卡资料上传 {"base64Image"} → {"fileUrl"}
        server.route("url_rebind_bank_card_upload_file", Style.CG, Auth.REQUIRED, call -> {
            byte[] bytes;
            try {
                bytes = java.util.Base64.getMimeDecoder().decode(call.text("base64Image"));
            } catch (IllegalArgumentException e) {
                return Reply.fail(ApiServer.CODE_BAD_PARAMS, "图片格式错误");
            }
            if (bytes.length < 3 || (bytes[0] & 0xff) != 0xFF || (bytes[1] & 0xff) != 0xD8) {
                return Reply.fail(ApiServer.CODE_BAD_PARAMS, "图片格式错误");
            }
            JSONObject data = new JSONObject(true);
            data.put("fileUrl", call.origin() + "/civet/files/" + state.putRebindFile(bytes));
            return Reply.ok(data);
        });

        // 10004 提交换卡申请 (BankCardApplyRequest): goes to the platform's audit, no bank page (empty data)
        server.route("url_rebind_bank_card_submit", Style.CG, Auth.REQUIRED, call -> {
            String cardNo = call.text("bankAccountNo");
            String mobile = call.text("mobileNo");
            JSONArray files = call.array("fileUrls");
            String filesPrefix = call.origin() + "/civet/files/";
            List<String> fileUrls = new ArrayList<String>();
            for (int i = 0; files != null && i < files.size(); i++) {
                String url = files.getString(i);
                if (url == null || !url.startsWith(filesPrefix) || state.file(url.substring(filesPrefix.length())) == null) {
                    return Reply.fail("CGT10006", "换卡资料无效，请重新上传");
                }
                fileUrls.add(url);
            }
            if (fileUrls.size() != 2) {
                return Reply.fail("CGT10006", "请上传本人手持身份证正面和反面照片");
            }
            if (!mobile.matches("1\\d{10}")) {
                return Reply.fail("CGT22013", "手机号格式不正确");
            }
            if (state.bankTypeOfCard(cardNo) == null) {
                return Reply.fail("CGT10004", "暂不支持该银行卡");
            }
            synchronized (state) {
                ApiState.User user = call.user;
                if (!hasDeposit(user)) {
                    return Reply.fail("CGT10001", "您尚未开通存管账户");
                }
                if (user.rebindForbidden || user.hasRebindApply) {
                    return Reply.fail("CGT10007", "您已有换卡申请在审核中");
                }
                if (cardNo.equals(user.bankCardNo)) {
                    return Reply.fail("CGT10008", "新卡不能与当前银行卡相同");
                }
                state.addRebindApply(user, cardNo, mobile, call.text("userDesc"), fileUrls);
            }
            return Reply.ok();
        });

        // 23002 提现首页 (WithdrawIndexResponseBean): the loan account (role 3) holds the balance
        server.route("url_withdraw_index", Style.CG, Auth.REQUIRED, call -> {
            ApiState.User user = call.user;
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                if (!hasDeposit(user)) {
                    return Reply.fail("CGT10001", "您尚未开通存管账户");
                }
                JSONArray accounts = new JSONArray();
                JSONObject account = new JSONObject(true);
                account.put("accountRole", 3);
                account.put("availableAmount", user.balanceAmount);
                account.put("accountId", loanAccountId(user));
                account.put("activeAccount", 1);
                accounts.add(account);
                data.put("accountList", accounts);
                data.put("withdrawFeeRate", WITHDRAW_FEE_RATE);
                data.put("minWithdrawAmount", MIN_WITHDRAW);
                data.put("maxWithdrawAmount", MAX_WITHDRAW);
                data.put("maxWithdrawFeeAmount", MAX_WITHDRAW_FEE);
                data.put("fastWithdrawIncreaseFeeRate", FAST_WITHDRAW_FEE_RATE);
                data.put("defaultWithdrawAccountRole", 3);
                ApiState.BankType type = state.bankType(user.bankCode);
                JSONObject card = new JSONObject(true);
                card.put("bankAccountNo", user.bankCardNo);
                JSONObject bank = new JSONObject(true);
                bank.put("bankName", type == null ? user.bankName : type.bankName);
                card.put("bankType", bank);
                data.put("bankCard", card);
            }
            return Reply.ok(data);
        });

        // 23004 提交提现: the order waits for the bank password page (DepositPostBean {"url","params"})
        server.route("url_withdraw_submit", Style.CG, Auth.REQUIRED, call -> {
            ApiState.User user = call.user;
            double amount = call.decimal("amount", 0);
            int arriveType = call.integer("arriveType", 1);
            ApiState.Withdrawal order;
            synchronized (state) {
                if (!hasDeposit(user)) {
                    return Reply.fail("CGT10001", "您尚未开通存管账户");
                }
                if (!loanAccountId(user).equals(call.text("accountId"))) {
                    return Reply.fail("CGT23001", "提现账户不存在");
                }
                if (amount < MIN_WITHDRAW || amount > MAX_WITHDRAW) {
                    return Reply.fail("CGT23002", "提现金额须在" + (int) MIN_WITHDRAW + "元至" + (int) MAX_WITHDRAW + "元之间");
                }
                if (amount > user.balanceAmount) {
                    return Reply.fail("CGT23003", "提现余额不足");
                }
                double fee = amount * (WITHDRAW_FEE_RATE + (arriveType == 2 ? FAST_WITHDRAW_FEE_RATE : 0));
                fee = Math.min(Math.round(fee * 100) / 100.0, MAX_WITHDRAW_FEE);
                order = state.addWithdrawal(user.userId, loanAccountId(user), amount, fee, arriveType,
                        call.integer("prizeId", 0));
            }
            JSONObject params = new JSONObject(true);
            params.put("orderNo", order.orderNo);
            params.put("userId", user.userId);
            params.put("amount", String.format("%.2f", order.amount));
            params.put("fee", String.format("%.2f", order.fee));
            params.put("arriveType", order.arriveType);
            JSONObject data = new JSONObject(true);
            data.put("url", call.origin() + "/civet/bank/withdraw");
            data.put("params", params);
            return Reply.ok(data);
        });

        // 23003 提现记录 (WithdrawListResponseBean); type 1 = 只看成功记录
        server.route("url_withdraw_list", Style.CG, Auth.REQUIRED, call -> {
            int pageNumber = Math.max(1, call.integer("pageNumber", 1));
            int pageSize = Math.max(1, call.integer("pageSize", 10));
            boolean successOnly = call.integer("type", 0) == 1;
            List<ApiState.Withdrawal> matched = new ArrayList<ApiState.Withdrawal>();
            double total = 0;
            for (ApiState.Withdrawal withdrawal : state.withdrawals(call.user.userId)) {
                if (withdrawal.status == 1) {
                    total += withdrawal.amount;
                }
                if (!successOnly || withdrawal.status == 1) {
                    matched.add(withdrawal);
                }
            }
            JSONArray items = new JSONArray();
            for (int i = (pageNumber - 1) * pageSize; i < Math.min(matched.size(), pageNumber * pageSize); i++) {
                ApiState.Withdrawal withdrawal = matched.get(i);
                JSONObject item = new JSONObject(true);
                item.put("amount", withdrawal.amount);
                item.put("time", withdrawal.time);
                item.put("status", withdrawal.status);
                items.add(item);
            }
            JSONObject page = new JSONObject(true);
            page.put("items", items);
            JSONObject data = new JSONObject(true);
            data.put("page", page);
            data.put("totalAmount", total);
            return Reply.ok(data);
        });

        // 16022 关闭免密投标
        server.route("url_disable_none_password_invest", Style.CG, Auth.REQUIRED, call -> {
            synchronized (state) {
                if (!call.user.noPasswordInvest) {
                    return Reply.fail("CGT10002", "您尚未开通免密投标");
                }
                call.user.noPasswordInvest = false;
            }
            return Reply.ok();
        });

        // 16026 关闭自动还款
        server.route("url_disable_auto_repayment", Style.CG, Auth.REQUIRED, call -> {
            synchronized (state) {
                if (!call.user.autoRepayment) {
                    return Reply.fail("CGT10003", "您尚未开通自动还款");
                }
                call.user.autoRepayment = false;
            }
            return Reply.ok();
        });

        // AccountRequest 550 (legacy envelope): 用户绑定的银行卡 {"UserId","ChannelType"} (Bank: bankName, bankCode)
        server.route("url_get_user_bank", Style.LEGACY, Auth.REQUIRED, call -> {
            if (!call.user.userId.equals(call.text("UserId"))) {
                return Reply.fail(ApiServer.CODE_BAD_PARAMS, "用户信息不一致");
            }
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                if (!hasDeposit(call.user) || call.user.bankCardNo == null) {
                    return Reply.fail("CGT10001", "您尚未绑定银行卡");
                }
                data.put("bankName", call.user.bankName);
                data.put("bankCode", call.user.bankCode);
                data.put("bankAccount", mask(call.user.bankCardNo, 4, 4));
                data.put("realName", maskName(call.user.realName));
            }
            return Reply.ok(data);
        });

        // AccountRequest 900 (legacy envelope): 充值渠道, 1 快捷 (the card's bank supports withholding), 2 网银
        server.route("get_pay_channel_type", Style.LEGACY, Auth.REQUIRED, call -> {
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                if (!hasDeposit(call.user)) {
                    return Reply.fail("CGT10001", "您尚未开通存管账户");
                }
                ApiState.BankType type = state.bankType(call.user.bankCode);
                data.put("PayChannelType", type != null && type.isSupportWithhold ? 1 : 2);
                data.put("BankCode", call.user.bankCode);
            }
            return Reply.ok(data);
        });

        // 16027 自动还款状态
        server.route("url_auto_repatment_info", Style.CG, Auth.REQUIRED, call -> {
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                data.put("autoRepaymentStatus", call.user.autoRepayment ? 1 : 0);
                data.put("accountStatus", accountStatus(call.user));
            }
            return Reply.ok(data);
        });
    }

    static final double WITHDRAW_FEE_RATE = 0.001;
    static final double FAST_WITHDRAW_FEE_RATE = 0.002;
    static final double MIN_WITHDRAW = 100;
    static final double MAX_WITHDRAW = 500000;
    static final double MAX_WITHDRAW_FEE = 25;

    /** The deposit account's loan (role 3) account. */
    static String loanAccountId(ApiState.User user) {
        return "LA" + user.userId;
    }

    static String maskName(String name) {
        if (name == null || name.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder(name.substring(0, 1));
        for (int i = 1; i < name.length(); i++) {
            builder.append('*');
        }
        return builder.toString();
    }

    static String mask(String value, int head, int tail) {
        if (value == null) {
            return "";
        }
        if (value.length() <= head + tail) {
            return value;
        }
        StringBuilder builder = new StringBuilder(value.substring(0, head));
        for (int i = head; i < value.length() - tail; i++) {
            builder.append('*');
        }
        return builder.append(value.substring(value.length() - tail)).toString();
    }
}
