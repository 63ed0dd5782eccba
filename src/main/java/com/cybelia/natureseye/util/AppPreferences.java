package com.cybelia.natureseye.util;

/**
 * Helper class for managing shared preferences
 */

public class AppPreferences {

    /**
     * Key names only. The class itself holds no preference values.
     */
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";

}
