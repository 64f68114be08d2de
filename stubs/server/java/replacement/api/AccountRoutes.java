package replacement.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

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
                data.put("expectAuditTime", 0);
                data.put("expectAuditTimeIsToday", false);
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

        // 10003 支持的银行 (SupportBankListBean.bankTypeList, a String holding the JSON array)
        server.route("url_get_support_bank_type_list", Style.CG, Auth.OPTIONAL, call -> {
            JSONArray list = new JSONArray();
            for (ApiState.BankType type : state.bankTypes()) {
                list.add(bankType(type));
            }
            JSONObject data = new JSONObject(true);
            data.put("bankTypeList", list.toJSONString());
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
