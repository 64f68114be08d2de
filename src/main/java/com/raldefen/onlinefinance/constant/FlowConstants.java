/*
 * Groups shared constants for screen flows: request codes, flag values, string keys for passing
 * data, and jump targets, all as implicitly public static final interface fields. At runtime only
 * the string values matter. Renaming a constant is harmless, but changing a value breaks any
 * reader that still uses the old string.
 */
package com.raldefen.onlinefinance.constant;

public interface FlowConstants {
    interface RequestCodes {
        /**
         * The two codes hold distinct values, so code comparing a returned request code can tell
         * them apart.
         */
        int REQUEST_OPEN = 12345;
        int CLOSE = 12346;
    }

    interface FlagValues {

        int FLAG_TYPE_1 = 1;
        int FLAG_TYPE_2 = 2;

    }

    /**
     * Several fields share one declaration line, yet each still gets its own string. "type",
     * "status", "title" and "url" repeat values from Dictionary.IntentKeys.
     */
    interface ExtraKeys {
        String TYPE = "type";
        String STATUS = "status";
        String PROVINCE = "province";
        String CITY = "city";
        String DATA = "data";
        String CAR_INFO = "carInfo";
        String HOUSE_INFO = "houseInfo";
        String INCOME_INFO = "incomeInfo";
        String KEY_BOOLEAN = "keyboolean";
        String TITLE = "title";
        String URL = "url";
        String count = "count";
        String INTER_TYPE = "interType";
        String USAGE_KEY = "USAGE", IS_SHOW_TRACK_KEY = "IS_SHOW_TRACK";
        String IS_MANY_KEY = "IS_MANY", IS_CROP_KEY = "IS_CROP";
        String MAX_COUNT_KEY = "MAX_COUNT", USER_BANK_ID_KEY = "USER_BANK_ID", IS_RESEND_KEY = "IS_RESEND";
        String OPERATION_DESCRIPTION_KEY = "operation_description", IS_CAN_EDIT_IMAGE_KEY = "IS_CAN_EDIT_IMAGE";
        String COMMON_KEY = "COMMON_KEY", AUTH_ID_KEY = "AuthId", CHECKING_PIC_KEY = "checkIngPic";
        String PIC_LIST_KEY = "picList", AUTH_LIST_KEY = "authList", DEFAULT_KEY = "default", MIN_LENGTH_KEY = "minLength", HINT_KEY = "hint", MAX_KEY = "max", IS_CAN_CANCLE_KEY = "isCanCancle";
        String IS_CAN_CAMERA_KEY = "IS_CAN_CAMERA";
        String USERS_KEY = "users";
        String TRAN_SEND_KEY = "tranSend", TRANS_MSG_KEY = "transMsg";
        String GROUPS_KEY = "groups";
        String DO_ORIENTATION_LANDSCAPE_KEY = "doOrientationLandscape";
        String CAMERA_PATH_KEY = "cameraPath";
        String IS_VERIFY_OK_KEY = "IS_VERIFY_OK", MY_FRIEND_RETURN_KEY = "MY_FRIEND_RETURN", WEB_VIEW_TYPE_KEY = "WEB_VIEW_TYPE", IS_GESTURE_ON_KEY = "IS_GESUTRE_ON", GESTURE_PSW_KEY = "GESTURE_PSW";
        /**
         * PROJECT_ID_KEY is "projectid" while Dictionary.IntentKeys.KEY_PROJECT_ID is "projectId";
         * as strings they differ in case, so they are not interchangeable.
         */
        String PROJECT_ID_KEY = "projectid", AMOUNT_KEY = "amount", PAY_PWD_KEY = "payPwd", AUTO_REPAYMENT_KEY = "auto_repayment", EXCEPT_KEY = "except", EXCEPT_STR_KEY = "exceptStr", EXCEPT_UNABLE_KEY = "exceptUnable";
        String IS_NOT_FILED_KEY = "is_not_fileed", IS_FAIL_KEY = "isFail", IS_FROM_STUDY_KEY = "isFromStudy", FAIL_STR_KEY = "failStr", PASS_THROUGH_CHAT_ID_KEY = "passThroughChatID";
        String IS_SHOU_CHI_KEY = "isShouChi";
        String IS_CLICKED_GUARANTEE_KEY = "isClickedGuarantee";
    }

    interface JumpTargets {
        //跳到首页
        String JUMP_TO_MAIN = "JUMP_TO_MAIN";
        //不跳转直接返回
        String NOT_JUMP_BUT_RETURN = "NOT_JUMP_BUT_RETURN";
        String JUMP_TO_DRAW = "JUMP_TO_DRAW";

        int JUMP_ACTION_3 = 3;
        int JUMP_ACTION_7 = 7;
        int JUMP_ACTION_8 = 8;
    }
}
