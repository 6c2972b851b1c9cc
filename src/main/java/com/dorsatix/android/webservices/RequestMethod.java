package com.dorsatix.android.webservices;

/**
 * all the webservices request types
 */
public enum RequestMethod {
    /** GET method */
    GET,
    /** POST method */
    POST,
    /**
     * Not a standard HTTP method.
     */
    GET_TEST,
    /** DELETE method */
    DELETE,
    /** PUT method */
    PUT
}
