/*
 * Preference key names for the registration-complete and token-sent flags.
 */
package com.obbera.mobile.pushnotification;

public class RegistrationKeys {

    public static final String registrationCompleteKey = "registrationComplete";

    public static final String sentTokenKey = "sentTokenToServer";
}
