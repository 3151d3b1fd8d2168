package com.belrinix.membership;

/**
 * Settings of the member module. PuttiMember.getMemberView() calls initSetting() with the
 * business before the member screens open; PuttiMember.debugMode() switches to debug.
 */
public class Settings {

    /**
     * Base of the membership API; a method path such as "v1/member/check" is appended to it. It
     * points at the business's server on this machine and is not final, so tests can point it at
     * the port their server runs on.
     */
    public static String API_SERVER_URL = "http://127.0.0.1:8080/";

    /**
     * Sent with every request in the "ApiKey" header.
     */
    public static String API_KEY = "belrinix-membership-android";

    /**
     * The business the member signs in to; sent as "business_id".
     */
    public static String BUSINESS_ID = "";

    /**
     * Whether the module runs as released; PuttiMember.debugMode() clears it.
     */
    public static boolean IS_LIVE = true;

    /**
     * True after PuttiMember.debugMode(): prefills the sign-in email, shows extra messages and
     * logs the requests.
     */
    public static boolean DEBUG = false;

    public static void initSetting(String businessID) {
        BUSINESS_ID = (businessID == null) ? "" : businessID;
    }
}
