/*
 * Collects shared constants: intent-extra and preference keys, request codes for activity results,
 * fixed merchant values, service endpoint URLs and custom intent action names. URL builds every
 * address from one base read at class initialisation.
 */
package ng.cloudware.client.sms4all.util;

public class Constants {
    public static class KEY{
        public static final String ExtraContacts = "EXTRA_CONTACTS";
        public static final String ExtraRecipients = "EXTRA_RECIPIENTS";
        public static final String ExtraGroup = "EXTRA_GROUP";
        public static final String ExtraSms = "EXTRA_SMS";

        /**
         * Request codes must stay distinct so that onActivityResult can tell which started
         * activity returned.
         */
        public static final int RequestContact = 12340;
        public static final int RequestCallLog = 12341;
        public static final int RequestGroup = 12342;
        public static final String ExtraUrl ="EXTRA_URL";
        public static final int RequestFile= 12343;
        public static final int RequestSms= 12344;

        public static final String ProductCode ="5";
        public static final String MerchantId ="YOUR_MERCHANT_ID";
        public static final String MintID ="YOUR_MINT_ID";


        /**
         * GlobalUtils.badgeLoginRequest wipes the stored preference under this key when it forces
         * a new login.
         */
        public static final String AuthInfo = "AUTH_INFO";
    }

    public static class URL{
        // The system property sms4all.base points the service elsewhere, e.g. at a local stand-in.
        private static final String Base = System.getProperty("sms4all.base", "https://textportal.example/");
        /**
         * Every API endpoint is built on BaseApi, so changing Base moves all of them and also the
         * redirect pages.
         */
        private static final String BaseApi = Base + "api/";

        public static final String AccountBalance = BaseApi + "app_credit.php";
        public static final String BuySms = BaseApi + "app_order.php";
        public static final String Contacts = BaseApi + "app_contacts.php";
        public static final String GetGroups = BaseApi + "app_get_groups.php";
        public static final String SendSms= BaseApi + "appapi.php";
        public static final String BuyProceed  =BaseApi+ "app_proceed_to_pay.php";
        public static final String LoadVoucher = BaseApi+"app_voucher.php";
        public static final String Auth = BaseApi+"app_login.php";

        /**
         * The redirect pages sit directly under Base, not under api/.
         */
        public static final String RedirectSuccess = Base+ "success.php";
        public static final String RedirectPending= Base+ "pending.php";
        public static final String RedirectFailed = Base+ "failed.php";

    }

    public static class ACTION{
        /**
         * Action names carry the package prefix so they do not clash with other apps' actions.
         */
        public static final String SelectContact = "ng.cloudware.client.sms4all.action.SELECT_CONTACT";
        public static final String SelectGroup = "ng.cloudware.client.sms4all.action.SELECT_GROUP";
        public static final String SelectLog = "ng.cloudware.client.sms4all.action.SELECT_LOG";
    }
}
