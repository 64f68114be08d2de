package replacement.web;

import com.alibaba.fastjson.JSON;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import replacement.api.ApiState;

/**
 * The platform's own pages: the H5 content pages (OnlineConstant.H5Urls, the forum, notices),
 * the recharge page, the red-packet page of WebViewRepackActivity and the contract pages.
 */
final class PlatformPages {

    private PlatformPages() {
    }

    /** The recharge range the top-up screen checks (MyTopUpNoBankCardActivity) and this page allows at most. */
    static final double MIN_LISTED_RECHARGE = 100;
    static final double MAX_RECHARGE = 500000;

    static void register(WebPages web) {
        ApiState state = web.state;

        content(web, "h5/about.html", "关于我们",
                "示例理财是一家移动社交金融平台，为个人提供借款、出借与社交服务。",
                "平台资金由存管银行存管，用户资金与平台自有资金隔离。");
        content(web, "h5/agreement/register.html", "注册服务协议",
                "用户注册即表示同意遵守本平台的服务规则。",
                "平台依法保护用户的个人信息，不向第三方提供。");
        content(web, "h5/bankcard/binding.html", "绑定银行卡说明",
                "请绑定本人名下的借记卡，预留手机号须与银行卡预留手机号一致。");
        content(web, "h5/score.html", "信用分",
                "信用分根据您的身份信息、借还款记录和授权资料综合评定，分数越高可借额度越高。");
        content(web, "h5/capability.html", "能力指数",
                "能力指数反映您的还款能力，由收入、资产与负债情况计算。");
        content(web, "h5/help/contacts.html", "通讯录授权帮助",
                "请在手机的设置-应用-权限中允许读取通讯录，然后返回重试。");
        content(web, "h5/creditloan/city.html", "信用借开放城市",
                "信用借目前在开通了线下服务网点的城市开放。");
        content(web, "h5/insurance.html", "安全保障",
                "资金存管：用户资金由存管银行存管，平台无法挪用。",
                "风险备付：担保机构为借款提供本息保障。");
        // 新手课堂: its button opens the fast loan (goToPage speedLoanHome)
        web.page("h5/help/novice.html", request -> Html.page("新手课堂",
                Html.p("第一步：注册并登录；第二步：开通存管账户；第三步：充值后即可出借或借款。"),
                Html.command("我要借款", "goToPage", params("pageName", "speedLoanHome"))));
        content(web, "h5/school/project.html", "学堂项目",
                "学堂项目为新用户准备，出借期限短，适合初次体验。");
        web.page("h5/activity/sign.html", request -> signActivity(request));
        content(web, "h5/static/successfully-signed.html", "签约成功",
                "您已完成电子签约，请返回继续操作。");
        content(web, "forum.php", "青禾社区",
                "欢迎来到青禾社区，在这里与其他用户交流借款与出借心得。");

        // 银行限额说明: the banks the deposit account supports
        web.page("h5/bankcard/limit.html", request -> {
            StringBuilder rows = new StringBuilder("<ul>\n");
            for (ApiState.BankType type : state.bankTypes()) {
                rows.append("<li>").append(Html.esc(type.bankName)).append("：单笔充值").append((int) MIN_LISTED_RECHARGE)
                        .append("元至").append((int) MAX_RECHARGE).append("元")
                        .append(type.isSupportWithhold ? "，支持代扣还款" : "，不支持代扣还款").append("</li>\n");
            }
            return Html.page("银行限额说明", rows.append("</ul>").toString());
        });

        // 公告详情 (BelvoriaNoticeReadHelper): /h5/notice/detail.html?noticeId=
        web.page("h5/notice/detail.html", request -> {
            for (ApiState.Notice notice : state.notices()) {
                if (String.valueOf(notice.noticeId).equals(request.get("noticeId"))) {
                    return Html.page(notice.noticeTitle, Html.p(date(notice.noticeTime)), Html.p(notice.content));
                }
            }
            return Html.page("公告详情", Html.error("该公告不存在或已下线"));
        });

        web.page("h5/recharge.html", request -> recharge(web, request));

        // url_get_validate (WebViewRepackActivity): how to earn red packets, with the user's own code
        web.page("get/validate", request -> {
            ApiState.User user = web.userOfToken(request.get("userToken"));
            return Html.page("如何赚取红包",
                    Html.p("邀请好友注册并完成实名认证，好友在本页输入您的邀请码即可领取邀请红包。"),
                    user == null ? Html.p("登录后可查看您的邀请码。") : Html.p("您的邀请码：" + user.belvoriaCode),
                    Html.button("返回", "call", "finish"));
        });

        web.page("loan/detail.html", request -> loanDetail(web, request));
        web.page("h5/invest/detail", request -> investDetail(web, request));
        contracts(web);
    }

    /**
     * 签到有礼 (the home's sign-in entry, the sign-gift push): it names itself in the app's title
     * bar as it loads; signing in takes the device's position, the gift its system info (the app
     * answers the callback the page names); the activity's link is copied or shared.
     */
    private static String signActivity(WebPages.Request request) {
        String link = request.origin + "/h5/activity/sign.html";
        Map<String, Object> share = new LinkedHashMap<String, Object>();
        share.put("type", new int[]{3, 5, 7});
        share.put("title", "签到有礼");
        share.put("desc", "每日签到领积分，连续7天得红包");
        share.put("link", link);
        return Html.page("签到有礼",
                Html.call("WebViewJavascriptBridge", "callHandler", "setNav", JSON.toJSONString(params("isShow", true, "title", "签到有礼")), ""),
                Html.p("每日签到可领取积分，连续签到7天额外获得红包奖励。"),
                Html.button("签到", "WebViewJavascriptBridge", "callHandler", "getPosition", JSON.toJSONString(params("isNeedPopup", false)), "onSign"),
                Html.button("领取礼包", "WebViewJavascriptBridge", "callHandler", "getSystemInfo", "{}", "onGift"),
                Html.command("复制活动链接", "copy", params("text", link, "isShow", true)),
                Html.button("分享给好友", "WebViewJavascriptBridge", "callHandler", "setShare", JSON.toJSONString(share), "onShare"));
    }

    /**
     * 借款详情 (MyLoanDetailHtml5Activity): the loan and its periods; its buttons hand the app's
     * commands (showPopop cancelLoan/fadadaAuth/repayNow/advanceRepay, goToPage loanRepayDetail/setVoucher).
     */
    private static String loanDetail(WebPages web, WebPages.Request request) {
        ApiState state = web.state;
        ApiState.Loan loan = state.loan((long) number(request.get("projectId").isEmpty() ? request.get("ProjectId") : request.get("projectId")));
        if (loan == null) {
            return Html.page("借款详情", Html.error("该借款不存在"));
        }
        StringBuilder plans = new StringBuilder("<ul>\n");
        ApiState.Bid bid;
        ApiState.RefundPlan next;
        synchronized (state) {
            for (ApiState.RefundPlan plan : loan.plans) {
                plans.append("<li>第").append(plan.period).append("期 ").append(date(plan.refundDate).substring(0, 10))
                        .append(" ").append(String.format("%.2f", plan.amount)).append("元 ")
                        .append(plan.paid ? "已还" : "待还").append("</li>\n");
            }
            bid = state.bid(loan.projectId);
            next = ApiState.nextPlan(loan);
        }
        String actions;
        if (bid != null && bid.status == 1) {
            actions = Html.command("电子签章", "showPopop", popup("fadadaAuth")) + Html.command("取消借款", "showPopop", popup("cancelLoan"));
        } else if (next != null) {
            actions = Html.command("立即还款", "showPopop", popup("repayNow")) + Html.command("提前还款", "showPopop", popup("advanceRepay"));
        } else {
            actions = Html.p("该借款已结清");
        }
        Map<String, Object> repayDetail = new LinkedHashMap<String, Object>();
        repayDetail.put("pageName", "loanRepayDetail");
        repayDetail.put("params", params("handAmount", String.valueOf(loan.handAmount), "loanTerm", String.valueOf(loan.months)));
        Map<String, Object> voucher = new LinkedHashMap<String, Object>();
        voucher.put("pageName", "setVoucher");
        voucher.put("params", params());
        return Html.page("借款详情", Html.p(loan.title), Html.p("借款金额：" + String.format("%.2f", loan.amount) + "元，年利率"
                        + Math.round(loan.borrowRate * 100) + "%，共" + loan.plans.size() + "期"),
                plans.append("</ul>").toString(), actions,
                Html.command("还款计划说明", "goToPage", repayDetail), Html.command("上传凭证", "goToPage", voucher));
    }

    /** 出借详情 (MyInvestDetailHtmlActivity, a bill's jumpUrl): the investment; its button opens the bills. */
    private static String investDetail(WebPages web, WebPages.Request request) {
        ApiState.Investment investment = web.state.investment((long) number(request.get("investOrderId")));
        if (investment == null) {
            return Html.page("出借详情", Html.error("该出借记录不存在"));
        }
        ApiState.Loan loan = web.state.loan(investment.projectId);
        Map<String, Object> bills = new LinkedHashMap<String, Object>();
        bills.put("pageName", "billList");
        bills.put("params", params("investId", String.valueOf(investment.investOrderId)));
        return Html.page("出借详情", Html.p(loan == null ? "项目" + investment.projectId : loan.title),
                Html.p("出借金额：" + String.format("%.2f", investment.amount) + "元"),
                Html.p("出借时间：" + date(investment.investTime)),
                Html.command("回款账单", "goToPage", bills));
    }

    private static Map<String, Object> popup(String name) {
        Map<String, Object> popup = new LinkedHashMap<String, Object>();
        popup.put("name", name);
        popup.put("params", params());
        return popup;
    }

    private static Map<String, Object> params(Object... pairs) {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            params.put((String) pairs[i], pairs[i + 1]);
        }
        return params;
    }

    private static double number(String text) {
        double value = decimal(text);
        return Double.isNaN(value) ? -1 : value;
    }

    private static void content(WebPages web, String path, String title, String... paragraphs) {
        web.page(path, request -> {
            String[] parts = new String[paragraphs.length];
            for (int i = 0; i < paragraphs.length; i++) {
                parts[i] = Html.p(paragraphs[i]);
            }
            return Html.page(title, parts);
        });
    }

    /**
     * 充值 (OnlineConstant.H5Urls.URL_RECHARGE?accountRole=33[&amount=]): the deposit account of
     * the mobile number is topped up from its bound card after the trade password; the page then
     * answers CallbackHandler.postMessage with RechargeResponseBean {bankName, endNum, amount}.
     */
    private static String recharge(WebPages web, WebPages.Request request) {
        ApiState state = web.state;
        String error = null;
        if (request.isPost()) {
            ApiState.User user = state.userByMobile(request.get("mobile"));
            double amount = decimal(request.get("amount"));
            if (user == null) {
                error = "该手机号尚未注册";
            } else if (user.depositInfo != 1 && user.depositInfo != 3) {
                error = "请先开通存管账户";
            } else if (!(amount > 0) || amount > MAX_RECHARGE) {
                error = "充值金额须大于0元且不超过" + (int) MAX_RECHARGE + "元";
            } else if (!state.checkPayPassword(user, request.get("password"))) {
                error = "交易密码错误";
            } else {
                amount = Math.round(amount * 100) / 100.0;
                String bankName;
                String card;
                synchronized (state) {
                    state.addBill(user, ApiState.BILL_RECHARGE, "账户充值", amount, 1, state.now());
                    ApiState.BankType type = state.bankType(user.bankCode);
                    bankName = type == null ? user.bankName : type.bankName;
                    card = user.bankCardNo;
                }
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("bankName", bankName);
                data.put("endNum", WebPages.tail(card));
                data.put("amount", amount);
                return Html.page("充值成功", Html.p("已充值" + String.format("%.2f", amount) + "元"),
                        Html.call("CallbackHandler", "postMessage", Html.result("充值成功", data)));
            }
        }
        Map<String, String> hidden = new LinkedHashMap<String, String>();
        hidden.put("accountRole", request.get("accountRole"));
        String fields = Html.input("手机号", "mobile", "tel", request.isPost() ? request.get("mobile") : "")
                + Html.input("充值金额(元)", "amount", "number", request.get("amount"))
                + Html.input("交易密码", "password", "password", "");
        return Html.page("充值", error == null ? "" : Html.error(error),
                Html.form("/h5/recharge.html", hidden, fields, "确认充值"));
    }

    /** The contract pages the app opens in NWWebViewActivity and SignatureActivity. */
    private static void contracts(WebPages web) {
        web.page("contract/previewGuaranteeServiceAgreement.do", request -> Html.page("担保服务协议",
                Html.p("借款人：" + web.party(request.get("userId"))),
                Html.p("项目编号：" + request.get("projectId") + amountOf(web, request.get("projectId"))),
                Html.p("担保机构为上述借款提供本息担保，借款人按约定支付担保服务费。")));
        web.page("contract/previewArbitrationMediationAgreement.do", request -> Html.page("仲裁调解协议",
                Html.p("当事人：" + web.party(request.get("userId"))),
                Html.p("项目编号：" + request.get("projectId") + terms(request.get("loanAmount"), request.get("deadLine"),
                        request.get("loanRate"), request.get("repaymentType"))),
                Html.p("因本借款发生的争议，双方同意提交仲裁委员会调解与仲裁。")));
        web.page("contract/loanAuthorizeContract.do", request -> Html.page("借款授权协议",
                Html.p("授权人：" + web.party(request.get("UserId"))),
                Html.p("借款" + terms(request.get("LoanAmount"), request.get("DeadLine"), request.get("LoanRate"), "")
                        + "，借款服务费" + request.get("LoanServiceFee") + "元"),
                Html.p("授权人授权平台以其名义发布借款并签署借款合同。")));
        web.page("contract/*/getAuthorization.do", request -> Html.page("电子签章授权书",
                Html.p("授权人：" + web.party(WebPages.authorizationUser(request.path))),
                Html.p("授权人同意由电子签章服务方为其生成电子签名，用于签署本平台的借款、出借与担保合同。"),
                Html.p("请点击下方按钮完成签约。")));
        web.page("loan/contract", request -> Html.page("借款协议",
                Html.p("借款人：" + web.party(request.get("userId"))),
                Html.p("借款" + terms(request.get("loanAmount"), "", request.get("loanRate"), request.get("repaymentType"))
                        + "，平台管理费" + request.get("platformManagerFee") + "元")));
        web.page("loan/contract2", request -> Html.page("借款协议",
                Html.p("借款人：" + web.party(request.get("userId"))),
                // opened from the contract list (12106): the page asks the app for the costed bill's figures
                // and shows them in showLoan, which the app calls with its answer
                request.get("handAmount").isEmpty() ? "<p id=\"bill\"></p><script type=\"text/javascript\">function showLoan(s){"
                        + "var d=JSON.parse(s).data||{};document.getElementById('bill').textContent='到手金额'+d.money+'元，合同金额'"
                        + "+d.amount+'元，年利率'+d.loanRate+'%，期限'+d.deadLine+'个月，'+d.repaymentType+'，平台服务费'"
                        + "+d.platformServiceFee+'元，担保费'+d.guaranteFee+'元';}</script>"
                        + Html.call("WebViewJavascriptBridge", "callHandler", "getAppData",
                        "{\"source\":\"niWoFinancialLoanContract\"}", "showLoan") :
                Html.p("到手金额" + request.get("handAmount") + "元，合同金额"
                        + terms(request.get("loanAmount"), request.get("deadLine"), request.get("loanRate"), request.get("repaymentType")))
                + Html.p("平台服务费" + request.get("platformServiceFee") + "元，担保费" + request.get("commissionGuaranteFee") + "元")));
        web.page("loan/contract/invest", request -> Html.page("出借协议",
                Html.p("出借人：" + web.party(request.get("userId"))),
                Html.p("项目编号：" + request.get("loanProjectId") + "，出借金额" + request.get("loanAmount") + "元")));
        web.page("loan/weituo", request -> Html.page("委托协议",
                Html.p("委托人：" + web.party(request.get("userId"))),
                Html.p("委托人委托平台代为办理借款的发布、签约与还款划扣。")));
    }

    private static String amountOf(WebPages web, String projectId) {
        try {
            ApiState.Loan loan = web.state.loan(Long.parseLong(projectId));
            return loan == null ? "" : "，借款金额" + String.format("%.2f", loan.amount) + "元";
        } catch (NumberFormatException e) {
            return "";
        }
    }

    private static String terms(String amount, String deadLine, String rate, String repaymentType) {
        StringBuilder terms = new StringBuilder();
        if (!amount.isEmpty()) {
            terms.append(String.format("%.2f", decimal(amount))).append("元");
        }
        if (!deadLine.isEmpty()) {
            terms.append("，期限").append(deadLine).append("个月");
        }
        if (!rate.isEmpty()) {
            terms.append("，年利率").append(rate).append("%");
        }
        String way = "1".equals(repaymentType) ? "到期还本息" : "2".equals(repaymentType) ? "等额本息"
                : "3".equals(repaymentType) ? "每月付息" : "";
        if (!way.isEmpty()) {
            terms.append("，").append(way);
        }
        return terms.toString();
    }

    static double decimal(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static String date(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }
}
