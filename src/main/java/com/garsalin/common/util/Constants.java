/*
 * Billing constants: an SKU string, a request code and a license key getter.
 */
package com.garsalin.common.util;

public class Constants {

    public static final String SKU_PRO = "";
    public static final int BILLING_REQUEST_CODE = 1000;

    public static String getApplicationKey() {
        return "YOUR_BILLING_LICENSE_KEY";
    }


}
