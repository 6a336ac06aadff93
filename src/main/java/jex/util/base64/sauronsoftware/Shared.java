package jex.util.base64.sauronsoftware;

/**
 * A common place to define shared stuff.
 */
class Shared {

    /**
     * The 64 chars used by the base64 encoding.
     * 
     */
    static String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    /**
     * The char used to pad the base64 string.
     * 
     */
    static char pad = '=';

}
