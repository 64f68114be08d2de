package com.raldefen.onlinefinance.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.raldefen.onlinefinance.net.CryptoUtil;
import com.raldefen.onlinefinance.util.AdvancedSP;
import com.raldefen.onlinefinance.util.DateUtil;
import com.raldefen.onlinefinance.util.Utils;
import com.raldefen.onlinefinance.util.ValidateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.common.ParamCrypto;

/** The core rules that jobs rest on, each with one bad input. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Test
    public void advancedSpStoresAndReadsEachType() {
        AdvancedSP sp = AdvancedSP.getInstance();
        sp.saveStringPref("s", "值");
        sp.saveBooleanPref("b", true);
        sp.saveIntegerPref("i", 42);
        sp.saveLongPref("l", 1L << 40);
        assertEquals("值", sp.loadStringPref("s", null));
        assertTrue(sp.loadBooleanPref("b", false));
        assertEquals(42, sp.loadIntegerPref("i", 0));
        assertEquals(1L << 40, sp.loadLongPref("l", 0));
        sp.delStringPref("s");
        assertEquals("gone", sp.loadStringPref("s", "gone"));
        // per-user keys follow the last user id
        sp.saveStringPref("lastuserid", "100001");
        sp.saveIntegerPref(sp.getUserId("deposit_"), 3);
        assertEquals(3, sp.getDepositInfo("deposit_100001"));
        assertEquals(0, sp.getDepositInfo("deposit_100002"));
    }

    @Test
    public void signingMatchesTheServersCheck() {
        String json = "{\"mobileNo\":\"13800138000\",\"pwd\":\"a+b/c\"}";
        String key = "A1B2C3D4E5F60708";
        String encrypted = CryptoUtil.encrypt(json, key);
        assertEquals(json, ParamCrypto.decrypt(encrypted, key));
        String sign = CryptoUtil.sign("1.0.0", "tok", encrypted, "00001", key);
        assertEquals(ParamCrypto.sign("1.0.0", "tok", encrypted, "00001", key), sign);
        assertEquals(ParamCrypto.sign("1.0", null, null, "00001", key), CryptoUtil.sign("1.0", null, null, "00001", key));
        // a changed parameter or another key gives another signature
        assertNotEquals(sign, CryptoUtil.sign("1.0.0", "tok2", encrypted, "00001", key));
        assertNotEquals(sign, CryptoUtil.sign("1.0.0", "tok", encrypted, "00001", "YOUR_AES_KEY"));
    }

    @Test
    public void phoneIdCardAndPasswordRules() {
        assertTrue(ValidateUtil.isValidatePhone("13800138000"));
        assertFalse(ValidateUtil.isValidatePhone("12800138000"));
        assertEquals(ValidateUtil.PHONE_VALID, ValidateUtil.validatePhoneNumber("010-12345678"));
        assertEquals(ValidateUtil.PHONE_BAD_LANDLINE, ValidateUtil.validatePhoneNumber("010-123"));

        assertEquals("", Utils.IDCardValidate("11010519491231002X"));
        assertEquals("身份证无效，不是合法的身份证号码", Utils.IDCardValidate("110105194912310021"));
        assertEquals("身份证生日无效", Utils.IDCardValidate("110105194902300021"));

        assertTrue(Utils.isSecret("abc12345"));
        assertFalse(Utils.isSecret("12345678"));
    }

    @Test
    public void dateFormats() {
        assertEquals("2024-03-05", DateUtil.formatStr("20240305", "yyyyMMdd", "yyyy-MM-dd"));
        assertEquals("2024-03-05", DateUtil.formatStr("2024-03-05 14:30:00"));
        assertEquals("2023-11", DateUtil.getLastMonthYM("2024-02", 3));
        assertEquals("2023年11月", DateUtil.getLastMonthYMChinese("2024-02", 3));
        assertEquals("3月", DateUtil.getFmtM("2024-03"));
        assertEquals(29, DateUtil.getDaysInMonth(2024, 2));
        assertEquals("刚刚", DateUtil.getStandardDate(System.currentTimeMillis() - 1000));
        // text that is no date stays as it was; a strict pattern refuses a 13th month
        assertEquals("明天", DateUtil.formatStr("明天"));
        assertNull(DateUtil.str2Date("2024-13-01", DateUtil.PATTERN_YMD));
    }
}
