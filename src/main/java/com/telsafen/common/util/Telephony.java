package com.telsafen.common.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/** Helpers to obtain country and language codes of the device. **/
public class Telephony {

    /**
     * Returns the uppercase 2 character ISO-3166 country code of the current network as a String.
     *
     * @param context - Context from where to collect the country code
     * @return the uppercase 2 character ISO-3166 country code of the current network or null on
     *          failure.
     * @see android.telephony.TelephonyManager#getNetworkCountryIso()
     */
    public static String getNetworkCountryISO(final Context context) {
        final TelephonyManager tm = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);

        String country = null;
        if (tm != null) {
            country = tm.getNetworkCountryIso();
        }
        // An empty network country is still returned, as an empty string, unlike the SIM lookup
        // which returns null for it.
        if (country != null) return country.toUpperCase();

        return null;
    }

    /**
     * Returns the ISO country code equivalent for the SIM provider's country code.
     *
     * @param context - Context from where to collect the country code
     * @return the uppercase 2 character ISO-3166 country code of the current SIM or null on
     *          failure.
     * @see android.telephony.TelephonyManager#getSimCountryIso()
     */
    public static String getSimCountryCode(final Context context) {
        final TelephonyManager tm = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);

        String simCountry = null;
        if (tm != null) {
            simCountry = tm.getSimCountryIso();
        }
        // An empty SIM country is mapped to null so that callers fall through to the next source.
        if ((simCountry != null) && (simCountry.length() > 0)) {
            return simCountry.toUpperCase();
        }

        return null;
    }

    /**
     * Returns the first available Country Code (ISO 3166), trying the SIM, then the network and
     * finally the configured locale.
     *
     * @param context - The Context from where we can collect the country code.
     * @return the uppercase 2 character ISO-3166 country code or null on failure.
     * @see android.telephony.TelephonyManager#getSimCountryIso()
     * @see android.telephony.TelephonyManager#getNetworkCountryIso()
     * @see android.content.res.Configuration#locale
     */
    public static String getCountryCode(final Context context) {
        String country = getSimCountryCode(context);

        // The order SIM, network, then locale decides which country wins when they disagree.
        if ((country != null) && (country.length() > 0)) {
            return country.toUpperCase();
        }

        country = getNetworkCountryISO(context);

        if ((country != null) && (country.length() > 0)) {
            return country.toUpperCase();
        }

        // The locale is the last fallback, so this returns null only when all three sources are
        // empty.
        country = context.getResources().getConfiguration().locale.getCountry();

        if ((country != null) && (country.length() > 0)) {
            return country.toUpperCase();
        }

        return null;
    }

    /**
     * Returns the Language Code (ISO 639-1) of the configured locale in uppercase.
     *
     * @param context - The Context from where we can collect the language code.
     * @return the uppercase language code, or the locale's language unchanged when it is empty.
     * @see android.content.res.Configuration#locale
     */
    public static String getLanguageCode(final Context context) {
        String language = context.getResources().getConfiguration().locale.getLanguage();

        // An empty language is returned as it is, never as null.
        if ((language != null) && (language.length() > 0)) {
            language = language.toUpperCase();
        }

        return language;
    }
}
