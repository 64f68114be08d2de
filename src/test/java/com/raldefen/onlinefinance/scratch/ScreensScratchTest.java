package com.raldefen.onlinefinance.scratch;

import android.app.Activity;
import android.content.Intent;

import com.raldefen.onlinefinance.StartTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import replacement.api.ApiState;

/** Scratch: PNGs of the screens (deleted at the end). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreensScratchTest {
    static final String OUT = System.getProperty("pngdir", "/tmp/p6png");
    StartTestSupport.Servers servers;
    ApiState.User user;

    @Before
    public void setUp() {
        servers = StartTestSupport.startServers();
        StartTestSupport.pointApp(servers);
        ApiState.User created = servers.api.state().createUser("13800138077", "abc12345");
        servers.api.openDepositAccount(created.userId, "李四", "110101199003071234", "6222021234567890", "13800138077");
        user = StartTestSupport.signedInAs(servers, "13800138077");
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    void png(Activity a, String name) throws Exception {
        StartTestSupport.settle(300);
        StartTestSupport.savePng(a, new File(OUT, name + ".png"));
        System.out.println("SCREEN " + name + " " + StartTestSupport.visibleTexts(a.getWindow().getDecorView()));
    }

    <T extends Activity> void shot(Class<T> cls, Intent intent, String name) throws Exception {
        png(StartTestSupport.start(cls, intent), name);
    }

    @Test public void depositDialog() throws Exception { shot(com.raldefen.onlinefinance.ui.activity_cg.DepositDialogActivity.class, null, "dialog_deposit"); }
    @Test public void depositInfo() throws Exception { shot(com.raldefen.onlinefinance.ui.activity_cg.DepositInfoActivity.class, null, "deposit_info"); }
    @Test public void withdraw() throws Exception { user.balanceAmount = 1000; shot(com.raldefen.onlinefinance.ui.activity.MyWithDrawActivityForXW.class, null, "withdraw"); }
    @Test public void creditInfo() throws Exception { shot(com.raldefen.onlinefinance.ui.activity.fastloan.credit.CreditInfoActivity.class, null, "credit_info"); }
    @Test public void authInfo() throws Exception { shot(com.raldefen.onlinefinance.ui.activity_cg.AuthInfoActivity.class, null, "auth_info"); }
    @Test public void monthly() throws Exception {
        servers.api.state().addBill(user, ApiState.BILL_RECHARGE, "账户充值", 800, 1, System.currentTimeMillis() - 60_000);
        servers.api.state().addBill(user, ApiState.BILL_WITHDRAW, "账户提现", 250, -1, System.currentTimeMillis());
        shot(com.raldefen.onlinefinance.ui.activity.MonthlyBillActivity.class, null, "monthly"); }
    @Test public void personBasic() throws Exception {
        shot(com.raldefen.onlinefinance.ui.activity.fastloan.FastLoanPersonInfoActivity.class, null, "person_basic"); }
    @Test public void personJob() throws Exception {
        servers.api.state().personalInfos.put(user.userId, com.alibaba.fastjson.JSON.parseObject("{\"educationLevel\":3,\"maritalStatus\":1,"
                + "\"livingProvince\":\"广东省\",\"livingCity\":\"深圳市\",\"livingArea\":\"南山区\","
                + "\"livingAddress\":\"科技园一路1号\",\"email\":\"lisi@example.com\",\"linkManInfoList\":["
                + "{\"linkManId\":11,\"relation\":2,\"name\":\"张大\",\"mobileNo\":\"13900000001\"},"
                + "{\"linkManId\":12,\"relation\":3,\"name\":\"王二\",\"mobileNo\":\"13900000002\"}]}"));
        shot(com.raldefen.onlinefinance.ui.activity.fastloan.FastLoanPersonInfoActivity.class, null, "person_job"); }
    void camera() {
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
    }
    @Test public void identityNoOcr() throws Exception { camera();
        shot(com.raldefen.onlinefinance.ui.activity.fastloan.identity.IdentityInfoNoOCRActivity.class, new Intent()
                .putExtra("DATA_USERIDENTITY_INFO", new com.raldefen.onlinefinance.bean_cg.userdata.UserIdentityBean()), "identity_no_ocr"); }
    @Test public void identityOcr() throws Exception { camera();
        shot(com.raldefen.onlinefinance.ui.activity.fastloan.identity.IdentityInfoActivity.class, new Intent().putExtra("NeedAnimation", false), "identity_ocr"); }
    @Test public void livenessNote() throws Exception {
        Activity note = StartTestSupport.start(com.raldefen.onlinefinance.liveness.LivenessNoteActivity.class, null);
        png(note, "liveness_note");
        StartTestSupport.click(StartTestSupport.findById(note, "start_button"));
        StartTestSupport.settle(1000);
        Intent next = StartTestSupport.nextStarted();
        while (next != null && !next.getComponent().getClassName().endsWith("TangLivenessActivity")) next = StartTestSupport.nextStarted();
        png(StartTestSupport.start(next), "liveness_capture");
    }
    @Test public void signature() throws Exception {
        shot(com.raldefen.onlinefinance.ui.activity.guarantee_cpy.SignatureActivity.class, new Intent()
                .putExtra("projectid", "880001").putExtra("type", 2).putExtra("amount", "1000").putExtra("payPwd", "135790"), "signature"); }
    @Test public void redPacket() throws Exception {
        servers.api.state().addPrize(user.userId, 11, "新人借款红包", 50, 0, 86400000L * 30);
        Activity bill = StartTestSupport.start(com.raldefen.onlinefinance.loan.fastloan.ui.FastLoanBillInputActivity.class, null);
        StartTestSupport.settle(800);
        png(bill, "bill_input");
        StartTestSupport.click(StartTestSupport.findById(bill, "tv_bill_red_packet"));
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        StartTestSupport.settle(300);
        System.out.println("DIALOG " + d + " " + (d == null ? "" : StartTestSupport.visibleTexts(d.getWindow().getDecorView())));
        png(bill, "bill_input_dialog");
        if (d != null) {
            android.view.View decor = d.getWindow().getDecorView();
            android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
            decor.draw(new android.graphics.Canvas(bm));
            try (java.io.FileOutputStream o = new java.io.FileOutputStream(new File(OUT, "red_packet_dialog.png"))) { bm.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o); }
        }
    }
    @Test public void batchCg() throws Exception {
        String[][] list = {
            {"ui.activity_cg.DepositAccountActivity", "deposit_account"},
            {"ui.activity_cg.DepositSuccessActivity", "deposit_success"},
            {"ui.activity_cg.HostBankResultActivity", "host_bank_result"},
            {"ui.activity_cg.MyBankCardActivity", "my_bankcard"},
            {"ui.activity_cg.SupportBankActivity", "support_bank"},
            {"ui.activity_cg.ChangeBankCardActivity", "change_card"},
            {"ui.activity_cg.BankUploadMaterialActivity", "upload_material"},
            {"ui.activity_cg.MyWithdrawListActivity", "withdraw_list"},
            {"ui.activity_cg.TokenInvalidDialogActivity", "token_invalid"},
            {"ui.activity_cg.MessageSettingActivity", "message_setting"},
            {"ui.activity_cg.AuthRecordActivity", "auth_record"},
            {"ui.activity_cg.RepaymentPlanActivity", "repayment_plan"},
            {"ui.activity_cg.RepaymentSuccessActivity", "repayment_success"},
            {"ui.activity_cg.LoanRepayPlanActivity", "loan_repay_plan"},
            {"ui.activity_cg.SocialSecurityErrorActivity", "social_error"},
        };
        String only = System.getProperty("only");
        for (String[] each : list) {
            if (only != null && !only.contains(each[1])) continue;
            try {
                Intent intent = new Intent().setClassName(StartTestSupport.app(), "com.raldefen.onlinefinance." + each[0]);
                if (each[1].equals("deposit_success")) intent.putExtra("title", "开通成功").putExtra("type", "开户成功").putExtra("info", "已成功开通新网银行借款存管账户");
                if (each[1].equals("support_bank")) intent.putExtra("key_type", "type_support");
                if (each[1].equals("repayment_plan")) intent.putExtra("intentLoanAmount", 3000.0).putExtra("intentLoanTerm", 3);
                png(StartTestSupport.start(intent), each[1]);
            } catch (Throwable t) {
                System.out.println("SCREEN " + each[1] + " FAILED " + t);
            }
        }
    }
    /** Puts the PNGs side by side at half size (4 a row). */
    @Test public void montage() throws Exception {
        String names = System.getProperty("names", "");
        if (names.isEmpty()) return;
        String[] list = names.split(",");
        int cols = Math.min(4, list.length), rows = (list.length + cols - 1) / cols;
        android.graphics.Bitmap out = android.graphics.Bitmap.createBitmap(cols * 364, rows * 644, android.graphics.Bitmap.Config.ARGB_8888);
        out.eraseColor(0xFF000000);
        android.graphics.Canvas c = new android.graphics.Canvas(out);
        for (int i = 0; i < list.length; i++) {
            android.graphics.Bitmap b = android.graphics.BitmapFactory.decodeFile(new File(OUT, list[i] + ".png").getPath());
            if (b == null) continue;
            c.drawBitmap(b, null, new android.graphics.Rect((i % cols) * 364, (i / cols) * 644, (i % cols) * 364 + 360, (i / cols) * 644 + 640), null);
        }
        try (java.io.FileOutputStream o = new java.io.FileOutputStream(new File(OUT, "montage.png"))) { out.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o); }
    }
    @Test public void batchLoan() throws Exception {
        camera();
        ApiState.Loan own = servers.api.state().addLoan(user, "经营周转", 8000, 6, servers.api.state().now() + 30L * 24 * 60 * 60 * 1000);
        servers.api.state().publishBid(own, 0.12, "进货").status = 1;
        String[][] list = {
            {"ui.activity.creditloan.BidCreditConfirmAlterBorrowerInfoActivity", "alter_borrow"},
            {"ui.activity.fastloan.FastLoanMainActivity", "fast_loan_main"},
            {"ui.activity.fastloan.FastLoanSubmittedActivity", "fast_loan_submitted"},
            {"ui.activity.fastloan.identity.IdentityInfoResultActivity", "identity_result"},
            {"ui.activity.auth.AuthSesameActivity", "sesame"},
            {"ui.activity.creditloan.MobileOperatorActivity", "operator"},
            {"ui.activity.auth.IdCardCameraActivity", "idcard_camera"},
            {"ocr.ui.IDCardScanEntryActivity", "idcard_scan_entry"},
            {"ocr.ui.BankCardScanResultActivity", "bankcard_scan_result"},
            {"liveness.FaceLivenessActivity", "face_liveness"},
            {"ui.activity.MyLoanListActivity", "my_loan_list"},
            {"ui.activity.LoanInfoOfPersonalActivity", "loan_info_personal"},
            {"ui.activity.auth.RealNameAuthActivity", "real_name"},
            {"ui.activity.voucher.CostVoucherUploadActivity", "voucher"},
        };
        String only = System.getProperty("only");
        for (String[] each : list) {
            if (only != null && !only.contains(each[1])) continue;
            try {
                Intent intent = new Intent().setClassName(StartTestSupport.app(), "com.raldefen.onlinefinance." + each[0]);
                if (each[1].equals("alter_borrow")) intent.putExtra("ProjectId", String.valueOf(own.projectId)).putExtra("SurveyUserId", "100009");
                if (each[1].equals("identity_result")) intent.putExtra("DATA_REALNAME", "李四").putExtra("DATA_IDENTITY_ID", "110101199003071234").putExtra("DATA_PORTRAIT_AUTH_STATUS", 1);
                if (each[1].equals("loan_info_personal")) intent.putExtra("borrowUserId", user.userId);
                if (each[1].equals("voucher")) intent.putExtra("projectId", String.valueOf(own.projectId));
                png(StartTestSupport.start(intent), each[1]);
            } catch (Throwable t) {
                System.out.println("SCREEN " + each[1] + " FAILED " + t);
            }
        }
    }
    @Test public void costConfirm() throws Exception {
        com.raldefen.onlinefinance.bean.Project project = new com.raldefen.onlinefinance.bean.Project();
        project.setTitle("装修借款"); project.setBusinessDesc("房屋装修"); project.setTotalAmount(5000);
        project.setInvestRate(12); project.setRepaymentTypeId(2); project.setDeadline(6);
        com.raldefen.onlinefinance.bean.BorrowConfirmCostBean cost = new com.raldefen.onlinefinance.bean.BorrowConfirmCostBean();
        cost.setFinalAmount("5000"); cost.setContractAmount(5000); cost.setBorrowerRate("12"); cost.setDeadline("6");
        cost.setRepaymentTypeId(2); cost.setPlatformServiceFee("0"); cost.setCommissionGuaranteFee("0");
        cost.setGuaranteeServiceFee("0"); cost.setInvestigateServiceFee("0");
        Intent intent = new Intent()
                .putExtra(com.raldefen.onlinefinance.ui.fragment.loan.BorrowingCreditCostActivity.BORROW_PROJECT, project)
                .putExtra(com.raldefen.onlinefinance.ui.fragment.loan.BorrowingCreditCostActivity.BORROW_COST_BEAN, cost)
                .putExtra(com.raldefen.onlinefinance.ui.fragment.loan.BorrowingCreditCostActivity.BORROW_REPAYMENT, 2);
        shot(com.raldefen.onlinefinance.ui.fragment.loan.BorrowingCreditCostActivity.class, intent, "cost_confirm");
    }
}
