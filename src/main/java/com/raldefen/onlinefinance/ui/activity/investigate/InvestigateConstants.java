/*
 * Groups the integer and string constants of the investigation screens into nested interfaces,
 * plus a few top-level int modes, type numbers and string keys. Fields in an interface are
 * implicitly public, static and final, so each nested interface works as a plain namespace.
 * Nothing here holds state or runs logic. Callers read the values directly, so changing a value
 * changes every comparison made against it.
 */
package com.raldefen.onlinefinance.ui.activity.investigate;

public class InvestigateConstants {

    /**
     * Item states run 0 through 4. The values 0 and 1 also appear in modeEdit/modeView, ItemFlag
     * and BooleanFlag, so an int alone does not tell which set it belongs to.
     */
    public interface ItemStateCode {
        int  statusPending = 0;
        int  statusApproved = 1;
        int  statusRejected = 2;
        int  statusSubmitted = 3;
        int  statusClosed = 4;
    }
    /**
     * A two-value mode switch: 0 for edit, 1 for view.
     */
    public static final int modeEdit = 0;
    public static final int modeView = 1;
    /**
     * The seven type numbers run consecutively from 0 to 6 with no gaps.
     */
    public static final int typeBasic = 0;
    public static final int typeExtra = 1;
    public static final int typeThird = 2;
    public static final int typeFourth = 3;
    public static final int typeFifth = 4;
    public static final int typeSixth = 5;
    public static final int typeSeventh = 6;

    /**
     * Request codes start at 2000001 and go up by one. That is far above the result codes, so the
     * two ranges cannot collide.
     */
    public interface RequestCode {
        int requestLoad = 2000001;
        int requestSave = 2000002;
        int requestSubmit = 2000003;
    }

    /**
     * Result codes run consecutively from 9999 to 10012. resultNone sits just below resultSuccess.
     */
    public interface ResultCode {
        int resultNone = 9999;
        int resultSuccess = 10000;
        int resultFail = 10001;
        int resultCode10002 = 10002;
        int resultCode10003 = 10003;
        int resultCode10004 = 10004;
        int resultCode10005 = 10005;
        int resultCode10006 = 10006;
        int resultCode10007 = 10007;
        int resultCode10008 = 10008;
        int resultCode10009 = 10009;
        int resultCode10010 = 10010;
        int resultCode10011 = 10011;
        int resultCode10012 = 10012;
    }

    /**
     * Error codes are negative, from -60000 down to -60002, so they never equal any positive
     * request or result code in this class.
     */
    public interface ErrorCode {
        int errorInvalidParam = -60000;
        int errorNotFound = -60001;
        int errorServer = -60002;
    }

    public interface ExtraKeys {
        String confirmInvestigateKey = "confirmInvestigate";
        String investigateItemListKey = "investigateItemList";
    }

    /**
     * Each value is a distinct string, so no two item types share a value.
     */
    public interface ItemType {
        String basicInfoType = "BasicInfo";
        String familyInfoType = "FamilyInfo";
        String educationalExperienceType = "EducationalExperience";
        String studentEducationalExperienceType = "StudentEducationalExperience";
        String departmentInfoType = "DepartmentInfo";
        String performanceAbilityType = "PerformanceAbility";
        String creditInfoType = "CreditInfo";
        String investigationCommentType = "InvestigationComment";
        String POST = "Post";
        String personalQualificationType = "PersonalQualification";
        String modifyLoanType = "ModifyLoan";
    }

    /**
     * These modifiers are already implicit in an interface, so writing public static final here
     * behaves exactly like the bare fields in the other nested interfaces.
     */
    public interface ItemField {
        public static final String ADDRESS = "Address";
        public static final String projectIdKey = "ProjectId";
        public static final String userIdKey = "UserId";
        public static final String subItemsKey = "SubItems";
        public static final String borrowerUserIdKey = "BorrwerUserId";
        public static final String addressTypeKey = "AddressType";
        public static final String isOkKey = "IsOk";
        public static final String borrowerAddressKey = "BorrowerAddress";
        public static final String itemKeyField = "ItemKey";
        public static final String DESCRIPTION = "Description";
    }

    /**
     * ItemFlag and BooleanFlag share the same numbers: COMPLETE equals flagTrue and itemNone
     * equals flagFalse.
     */
    public interface ItemFlag{
        int itemNone = 0;
        int COMPLETE = 1;
    }

    public interface BooleanFlag{
        int flagTrue = 1;
        int flagFalse = 0;
    }


    /**
     * Parameter names mix lower camel case, upper camel case and snake case. The string text, not
     * the field name, is the value, so each is kept exactly as written. Blank lines split the
     * fields into groups.
     */
    public interface ProjectField {
        String projectIdParam = "projectId";
        String borrowerUserIdParam = "BorrowerUserId";

        String amountParam = "Amount";
        String deadLineParam = "deadLine";
        String horseFeeParam = "horseFee";
        String itemKeyParam = "itemKey";
        String investigateStatusParam = "investigateStatus";
        String reportStatusParam = "reportStatus";
        String reportTypeParam = "reportType";
        String quitReasonParam = "quit_reason";
        String borrowerUserIdTypoParam = "borrwoer_userId";
        String TITLE = "Title";

        String borrowerCreditAmountParam = "BorrowerCreditAmount";
        String borrowerRemainAmountParam = "BorrowerRemainAmount";
        String adjustMaxAmountParam = "AdjustMaxAmount";
        String adjustMinAmountParam = "AdjustMinAmount";
        String companyChangeAmountMaxRateParam = "CompanyChangeAmountMaxRate";
        String companyLeftGuaranteeAmountParam = "CompanyLeftGuaranteeAmount";
        String companyLeftChangeAmountParam = "CompanyLeftChangeAmount";

        String repayTypeParam = "repayType";
        String guaranteeRateParam = "guaranteeRate";
        String investmentRateParam = "investmentRate";

    }

    /**
     * reportStatusKey has the same text as ProjectField.reportStatusParam, so the two are
     * interchangeable by value.
     */
    public static final String reportStatusKey = "reportStatus";
    public static final String viewImageKey = "viewImage";
    public static final String itemFlagKey = "itemFlag";


}
