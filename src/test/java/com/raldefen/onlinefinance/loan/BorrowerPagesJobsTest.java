package com.raldefen.onlinefinance.loan;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.raldefen.onlinefinance.PersonTaps;
import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.ui.activity.LoanInfoOfOtherActivity;
import com.raldefen.onlinefinance.ui.activity.LoanInfoOfPersonalActivity;
import com.raldefen.onlinefinance.ui.activity.MarkDetailActivityV2;
import com.raldefen.onlinefinance.ui.activity.MarkReportActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import replacement.api.ApiState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The borrower behind a project: personal data and portrait, a company's data, the audit report. */
@RunWith(RobolectricTestRunner.class)
public class BorrowerPagesJobsTest {

    private StartTestSupport.Servers servers;
    private ApiState state;
    private ApiState.Loan loan;

    @Before
    public void setUp() {
        servers = StartTestSupport.startServers();
        StartTestSupport.pointApp(servers);
        state = servers.api.state();
        // the borrower's own data, as its identity and loan-data screens saved them
        ApiState.User borrower = state.createUser("13800138101", StartTestSupport.PASSWORD);
        servers.api.openDepositAccount(borrower.userId, "李四", "440301199205061238", "6222021234567891", "13800138101");
        borrower.belvoriaScore = 650;
        state.personalInfos.put(borrower.userId, JSON.parseObject("{\"educationLevel\":3,\"maritalStatus\":1,"
                + "\"livingProvince\":\"广东省\",\"livingCity\":\"深圳市\",\"livingArea\":\"南山区\",\"livingAddress\":\"科技园一路1号\","
                + "\"linkManInfoList\":[{\"relation\":2,\"name\":\"李大\",\"mobileNo\":\"13900000001\"},"
                + "{\"relation\":3,\"name\":\"王二\",\"mobileNo\":\"13900000002\"}]}"));
        state.professionInfos.put(borrower.userId, JSON.parseObject("{\"companyName\":\"深圳某某科技有限公司\","
                + "\"companyPhone\":\"075512345678\",\"department\":\"研发部\",\"position\":\"工程师\",\"companyAddress\":\"科技园二路2号\"}"));
        state.putFile("front.jpg", new byte[]{1});
        state.putFile("back.jpg", new byte[]{2});
        state.putFile("hand.jpg", new byte[]{3});
        state.identityPhotos.put(borrower.userId, new String[]{"front.jpg", "back.jpg", "hand.jpg"});
        loan = state.addLoan(borrower, "装修借款", 20000, 12, state.now() + 30L * 24 * 60 * 60 * 1000, 12, 2, 0.3);
        StartTestSupport.signedInAs(servers, "13800138102");
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /** The project's row, tapped by its title on the project detail (UIHelper.uiMarkDetail opens it). */
    private Intent open(String row) {
        Activity detail = StartTestSupport.start(MarkDetailActivityV2.class, new Intent().putExtra("projectId", loan.projectId));
        StartTestSupport.settle(300);
        PersonTaps.tap(PersonTaps.screen(detail), row);
        Intent next = StartTestSupport.nextStarted();
        assertTrue(StartTestSupport.shownToastTexts().toString(), next != null);
        return next;
    }

    private String text(Activity activity, String id) {
        return ((TextView) StartTestSupport.findById(activity, id)).getText().toString();
    }

    /** A person's loan shows the borrower's masked data and, on its second tab, the portrait. */
    @Test
    public void personalBorrowerShowsDataAndPortrait() {
        Intent next = open("借款人信息");
        assertEquals(LoanInfoOfPersonalActivity.class.getName(), next.getComponent().getClassName());
        Activity info = StartTestSupport.start(next);
        StartTestSupport.waitFor(() -> "李*".equals(text(info, "loan_info_per_name")));
        PersonTaps.label(PersonTaps.screen(info), "借款人信息");
        assertEquals("138****8101", text(info, "loan_info_per_tln"));
        assertEquals("本科", text(info, "loan_info_per_degree"));
        assertEquals("未婚", text(info, "loan_info_per_marry"));
        assertEquals("深圳某某科技有限公司", text(info, "loan_info_per_company"));

        ((android.support.v4.view.ViewPager) StartTestSupport.findById(info, "viewpager")).setCurrentItem(1, false);
        StartTestSupport.waitFor(() -> StartTestSupport.visibleTexts(info.getWindow().getDecorView()).contains("天秤用户画像（" + loan.projectId + "）"));
        List<String> shown = StartTestSupport.visibleTexts(info.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("天秤用户画像（" + loan.projectId + "）") && shown.contains("李*"));
        assertEquals(Arrays.asList("信用等级", "良好"), PersonTaps.row(PersonTaps.screen(info), "信用等级"));
        // this loan is repaying (its twelve periods with interest and fees), none settled
        assertEquals("0笔 0.00元", text(info, "loan_info_Text_settle"));
        assertEquals(Arrays.asList("还款中", "1笔 22,043.70元"), PersonTaps.row(PersonTaps.screen(info), "还款中"));
    }

    /** A company's loan opens the other borrower page with the company's contact data. */
    @Test
    public void companyBorrowerShowsTheCompanysData() {
        loan.projectType = 2;
        Intent next = open("借款人信息");
        assertEquals(LoanInfoOfOtherActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("projectType", 0));
        Activity info = StartTestSupport.start(next);
        StartTestSupport.waitFor(() -> StartTestSupport.visibleTexts(info.getWindow().getDecorView()).contains("李*"));
        PersonTaps.label(PersonTaps.screen(info), "借款人信息");
        assertEquals(Arrays.asList("姓名", "李*"), PersonTaps.row(PersonTaps.screen(info), "姓名"));
        assertEquals(Arrays.asList("手机号", "138****8101"), PersonTaps.row(PersonTaps.screen(info), "手机号"));
        assertEquals(Arrays.asList("身份证号", "4403**********1238"), PersonTaps.row(PersonTaps.screen(info), "身份证号"));
        assertEquals(Arrays.asList("关系", "父亲"), PersonTaps.row(PersonTaps.screen(info), "关系"));
        assertTrue(StartTestSupport.visibleTexts(info.getWindow().getDecorView()).contains("紧急联系人1"));
    }

    /** The audit report shows the borrower's ID photos and emergency contacts by relation. */
    @Test
    public void auditReportShowsPhotosAndContacts() {
        Intent next = open("审核报告");
        assertEquals(MarkReportActivity.class.getName(), next.getComponent().getClassName());
        Activity report = StartTestSupport.start(next);
        StartTestSupport.waitFor(() -> StartTestSupport.visibleTexts(report.getWindow().getDecorView()).contains("紧急联系人1"));
        List<String> shown = StartTestSupport.visibleTexts(report.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("审核报告", "身份证照片", "正面", "反面", "手持")));
        assertTrue(shown.toString(), shown.contains("紧急联系人1"));
        PersonTaps.label(PersonTaps.screen(report), "母亲");
        assertEquals(Arrays.asList("姓名", "李*"), PersonTaps.row(PersonTaps.screen(report), "姓名"));
        assertEquals(Arrays.asList("关系", "父亲"), PersonTaps.row(PersonTaps.screen(report), "关系"));
        assertEquals(Arrays.asList("手机号", "139****0001"), PersonTaps.row(PersonTaps.screen(report), "手机号"));
    }
}
