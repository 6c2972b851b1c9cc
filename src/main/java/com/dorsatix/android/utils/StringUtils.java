/*
 * String helpers: a seeded MD5 hex digest, blank checks, joining, timestamp parsing and
 * locale-aware number text. They also include a builder for a SpannableString shown as "first
 * (second)" with two text styles. The builder's styles and separators are fixed; only the context
 * and the two texts can be set.
 */
package com.dorsatix.android.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;

import com.dorsatix.android.R;
import com.dorsatix.android.application.RCGlobal;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class StringUtils {
    public static String md5(final String s) {
        if (s == null) {
            return null;
        }
        final String MD5 = "MD5";
        try {
            String seed = "YOUR_MD5_SEED";
            // A fixed seed is put before the input, so the digest differs from a plain MD5 of s.
            String newS = seed + s;

            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            digest.update(newS.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();

            // Signum 1 makes the digest read as a positive number, so no minus sign appears in the
            // hex.
            BigInteger bigInt = new BigInteger(1,messageDigest);
            hexString.append(bigInt.toString(16));

            String chaine = hexString.toString();
            // Leading zeros are dropped by BigInteger; they are restored up to the 32 hex digits.
            while (chaine.length()<32){
                chaine="0"+chaine;
            }
            return chaine;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // The empty string comes back only when MD5 is not available.
        return "";
    }


    public static boolean isEmpty(String str) {
        // Whitespace-only text counts as empty: " " gives true.
        return str == null || "".equals(str.trim());
    }

    public static String join(List<String> list, String delim) {
        StringBuilder sb = new StringBuilder();
        String loopDelim = "";
        // The delimiter goes only between elements: ["a","b"] with "," gives "a,b", and an empty
        // list gives "".
        for (String s : list) {
            sb.append(loopDelim);
            sb.append(s);
            loopDelim = delim;
        }
        return sb.toString();
    }

    public static Date getDate(String timeStampStr) {

        try {
            // The text is read as milliseconds since the epoch; null or text that is not a number
            // gives null, because every exception is caught.
            return new Date(Long
                    .parseLong(timeStampStr));
        } catch (Exception e) {
        }
        return null;
    }

    public static String localizedDigits(String digits) {
        if (digits == null) {
            return null;
        }
        // A trailing ".0" is removed, so "5.0" becomes "5"; otherwise the French locale uses
        // a comma, compared by reference to Locale.FRANCE.
        if (digits.endsWith(".0")){
            // The ".0" check comes first, so "5.0" becomes "5" in every locale, while "12.5"
            // becomes "12,5" only in French.
            return digits.substring(0, digits.length() - 2);
        }else
        if (RCGlobal.getInstance().getLocale() == Locale.FRANCE){
            return digits.replace(".",",");
        }
        return digits;
    }

    /**
     * SpannableString builder
     */
    public static class SpannableBuilder {

        /**
         * The default context is taken from the global application when the builder is created.
         */
        private Context context = RCGlobal.getInstance().getApplicationContext();
        private int firstStyle=R.style.WhiteBiggerText;
        private int secondStyle=R.style.GoldBiggerText;
        private String separatorIn="(",separatorOut=")";
        private  String firstText,secondText;

        public SpannableBuilder() {

        }

        public SpannableBuilder context(Context context){
            this.context=context;
            return this;
        }
        public SpannableBuilder firstText(String firstText){
            this.firstText=firstText;
            return this;
        }
        public SpannableBuilder secondText(String secondText){
            this.secondText=secondText;
            return this;
        }
        public SpannableString build(){
            // Example: "Room" and "2" give "Room (2)"; the first style covers "Room " (0 to 5) and
            // the second covers "(2)" (5 to 8).
            String textSpan=secondText!=null?firstText + " " + separatorIn + secondText + separatorOut:firstText;
            SpannableString spannableString = new SpannableString(textSpan);
            if (secondText == null) {
                // No second part: the whole text gets the first style
                spannableString.setSpan(new TextAppearanceSpan(context, firstStyle), 0, textSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return spannableString;
            }
            // lastIndexOf lets a parenthesis inside firstText leave the split alone, but a "("
            // inside secondText moves the split into the second text.
            spannableString.setSpan(new TextAppearanceSpan(context, firstStyle), 0, textSpan
                    .lastIndexOf(separatorIn) , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new TextAppearanceSpan(context, secondStyle), textSpan
                    .lastIndexOf(separatorIn) , textSpan.lastIndexOf(separatorOut)+separatorOut.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            return spannableString;
        }
    }
}
