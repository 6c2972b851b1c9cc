/*
 * Holds static final values shared by the application, with no methods. It covers integer request
 * codes, server URL prefixes and path suffixes, templates for booking and web pages, clustering
 * grid sizes and limits, list-type codes, keys named EXTRA_ and PREFS_, and language tags.
 * Prefixes end in a slash and suffixes do not start with one, so a prefix and a suffix join by
 * plain concatenation.
 */
package com.dorsatix.android.application;

/**
 * This class contains constant values for the whole application.
 */
public class RCConstants
{
    // SERVER INFO
    public static final int REQUEST_OPERATION_ETABLISSEMENT = 0;
    /**
     * Request codes run from 0 (the establishment code above) to 9 without gaps, so each is
     * distinct. CALL_CENTER_ALL (3) and ETABLISSEMENT_UPDATE (7) have no suffix of their own
     * below.
     */
    public static final int REQUEST_OPERATION_WEATHER = 1;
    public static final int REQUEST_OPERATION_CALL_CENTER = 2;
    public static final int REQUEST_OPERATION_CALL_CENTER_ALL = 3;
    public static final int REQUEST_OPERATION_ACTU = 4;
    public static final int REQUEST_OPERATION_AVAILABILITY = 5;
    public static final int REQUEST_OPERATION_VIDEO = 6;
    public static final int REQUEST_OPERATION_ETABLISSEMENT_UPDATE = 7;
    public static final int REQUEST_OPERATION_CURRENCIES = 8;
    public static final int REQUEST_OPERATION_INTERSTITIAL = 9;

    /**
     * For example, PREFIX_URL + SUFFIX_OPERATION_WEATHER gives this host's path ending in
     * "weather", with exactly one slash between the parts.
     */
    public static final String PREFIX_URL = "http://www.hotelgroup.example/";
    public static final String SUFFIX_OPERATION_ETABLISSEMENT = "members";
    public static final String SUFFIX_OPERATION_WEATHER = "weather";
    public static final String SUFFIX_OPERATION_CALL_CENTER = "callcenter";
    public static final String SUFFIX_OPERATION_ACTU = "news/fr.json";
    /**
     * This suffix and SUFFIX_OPERATION_INTERSTITIAL end in a slash, leaving room for one more path
     * segment.
     */
    public static final String SUFFIX_OPERATION_AVAILABILITY = "synxis/availability/";
    public static final String SUFFIX_OPERATION_VIDEO = "getvideo";
    public static final String SUFFIX_OPERATION_CURRENCIES = "currencies.json";
    public static final String SUFFIX_OPERATION_INTERSTITIAL = "ad/android/";

    public static final String PREFIX_URL_WS_NEWS = "http://api.hotelgroup.example/dsGHsfg4/";
    public static final String PREFIX_URL_SYNXIS = "https://mobile.synxis.com/";
    public static final String PREFIX_URL_SYNXIS_TABLET = "https://gc.synxis.com/";

    public static final String WEBURL_MOBILE_SYNXIS_TABLET = "rez.aspx?Chain=8565&Hotel=%@1&template=GCFlex&shell=GCFlex&adult=2&src=RC_ANDROID_TAB&locale=%@2";
    public static final String WEBURL_MOBILE_SYNXIS = "%@1?template=mobile_corpo_studio&locale=%@2&src=RC_MOBILE";
    /**
     * The single %@ placeholder fills the lang query parameter.
     */
    public static final String WEBURL_SPIP_CREDITS = "spip.php?page=ipad_iphone_credits&lang=%@";
    public static final String WEBURL_SPIP_LEGAL = "spip.php?page=ipad_iphone_legal&lang=%@";

    // CLUSTERING GRID SIZE
    public static final int CLUSTERING_BIG = 160;
    /**
     * Ranked by value: SMALLER 96, SMALL 120, STANDARD 144, BIG 160, BIGGEST 180. The declaration
     * order does not follow that ranking.
     */
    public static final int CLUSTERING_BIGGEST = 180;
    public static final int CLUSTERING_STANDARD = 144;
    public static final int CLUSTERING_SMALL = 120;
    public static final int CLUSTERING_SMALLER = 96;

    public static final int MAX_ETABS_AROUND = 30;
    public static final int MAX_HISTORY = 50;

    public static final int MIN_ZOOM = 10;
    public static final int MIN_PADDING = 40;

    /**
     * List-type codes 0 to 4 are distinct and contiguous. TYPE_LIST_ETABLISSEMENTS below is a
     * String key, not one of these codes.
     */
    public static final int TYPE_AROUND_ME = 0;
    public static final int TYPE_BY_DESTINATION = 1;
    public static final int TYPE_FAVORITES = 2;
    public static final int TYPE_SEARCH = 3;
    public static final int TYPE_HISTORY = 4;

    /**
     * Values come in two styles: short lowercase words here, and the constant's own name from
     * EXTRA_COUNTRY on. Since values do not always match names, senders and readers should share
     * these constants.
     */
    public static final String EXTRA_HEIGHT = "height";
    public static final String EXTRA_WIDTH = "width";
    public static final String EXTRA_SCALE = "scale";
    public static final String EXTRA_LANG = "lang";
    public static final String EXTRA_DATE = "date";
    public static final String EXTRA_SIG = "sig";
    public static final String EXTRA_LIST = "list";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_RC_ID = "rc_id";
    public static final String EXTRA_COUNTRY = "EXTRA_COUNTRY";
    public static final String EXTRA_ACTUALITE = "EXTRA_ACTUALITE";
    public static final String EXTRA_ACTUALITES = "EXTRA_ACTUALITES";
    public static final String EXTRA_INFO_CLICKABLE = "EXTRA_INFO_CLICKABLE";
    public static final String EXTRA_CONTINENT = "EXTRA_CONTINENT";
    public static final String EXTRA_REGION = "EXTRA_REGION";
    public static final String EXTRA_ESTABLISHMENTS = "EXTRA_ESTABLISHMENTS";
    public static final String EXTRA_WITH_HEADER = "EXTRA_WITH_HEADER";
    public static final String EXTRA_URL = "EXTRA_URL";
    public static final String WEB_URL = "WEB_URL";
    public static final String PT = "PT";
    public static final String EUR = "EUR";
    public static final String UK = "UK";
    public static final String US = "US";
    public static final String RU = "RU";
    public static final String ES = "ES";
    public static final String GB = "GB";

    // PREFS
    public static final String PREFS_RC = "PREFS_RC";
    public static final String PREFS_FAVORITES = "PREFS_FAVORITES";
    public static final String PREFS_HISTORY = "PREFS_HISTORY";

    public static final String PREFS_POPUP_UPDATE = "PREFS_POPUP_UPDATE";

    public static final String PREFS_POPUP_UPDATE_VERSION = "PREFS_POPUP_UPDATE_VERSION";
    public static final String PREFS_FAHRENHEIT = "PREFS_FAHRENHEIT";
    /**
     * The constant lacks the PREFS_ prefix in its name, but its value carries it like the other
     * preference keys.
     */
    public static final String DEFINED_LANGUAGE = "PREFS_DEFINED_LANGUAGE";

    public static final String ID_ETABLISSEMENT = "ID_ETABLISSEMENT";
    public static final String DATE_LAST_INTERSTITIAL = "DATE_LAST_INTERSTITIAL";
    public static final String RESERVATION_EMAIL = "reservations@hotelgroup.example";
    public static final String EXIT = "EXIT";

    /**
     * Each language appears as a lang-REGION tag and as a bare lowercase two-letter code. The bare
     * form has the shape TabletLangAdapter builds from an item's first two letters.
     */
    public static final String LANGUAGE_FR_FR = "fr-FR";
    public static final String LANGUAGE_FR = "fr";
    public static final String LANGUAGE_PT_PT = "pt-PT";
    public static final String LANGUAGE_PT = "pt";
    public static final String LANGUAGE_EN_US = "en-US";
    public static final String LANGUAGE_EN = "en";
    public static final String LANGUAGE_DE = "de";
    public static final String LANGUAGE_DE_DE = "de-DE";
    public static final String LANGUAGE_ES_ES = "es-ES";
    public static final String LANGUAGE_ES = "es";
    public static final String LANGUAGE_IT_IT = "it-IT";
    public static final String LANGUAGE_IT = "it";
    public static final String LANGUAGE_RU_RU = "ru-RU";
    public static final String LANGUAGE_RU = "ru";

    public static final String TYPE_LIST_ETABLISSEMENTS = "TYPE_LIST_ETABLISSEMENTS";
    public static final String PREFS_CURRENCY_CODE = "PREFS_CURRENCY_CODE";
    public static final String PREFS_CURRENCY_TAUX = "PREFS_CURRENCY_TAUX";
    /**
     * Unlike the other URLs, this one is complete: PREFIX_URL_WS_NEWS followed by
     * version/android/en.json.
     */
    public static final String STORE_VERSION_URL = "http://api.hotelgroup.example/dsGHsfg4/version/android/en.json";
    public static final String PREFS_LAST_UPDATE = "PREFS_LAST_UPDATE";
    
    public static final String PREFS_NOTATION_POPUP_COUNT = "PREFS_NOTATION_POPUP_COUNT";
    public static final String PREFS_NOTATION_POPUP_DATE = "PREFS_NOTATION_POPUP_DATE";
}
