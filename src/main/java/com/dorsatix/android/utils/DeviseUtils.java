/*
 * Finds currencies by ISO code in the global currency list, and converts amounts given as strings
 * by exchange rates, rounding to a whole int.
 */
package com.dorsatix.android.utils;

import com.dorsatix.android.application.RCGlobal;
import com.dorsatix.android.bean.Currency;

public class DeviseUtils {


    /**
     * The first currency whose code matches exactly is returned; the result is null when none
     * matches, a null code included.
     */
    public static Currency getCurrencyForCode(String currencyCode) {
        Currency convertedCurrency = null;
        for (Currency currency : RCGlobal.getInstance().getCurrencies()) {
            if (currency.getDV_CODE_ISO() != null && currency.getDV_CODE_ISO().equals(currencyCode)) {
                convertedCurrency = currency;
                break;
            }
        }

        return convertedCurrency;
    }

    public static int switchToTaux(String montantStr,String taux, String tauxMoney){

        // The amount is divided by its own rate and then multiplied by the target rate; "100",
        // "2", "3" gives 150. Text that is not a number throws NumberFormatException.
        return (int) Math.round(Double.valueOf(montantStr) / Double.valueOf(taux) * Double.valueOf(tauxMoney));
    }

    public static int switchToTaux(String montantStr, String tauxMoney){
        return (int) Math.round(Double.valueOf(montantStr)  * Double.valueOf(tauxMoney));
    }

}
