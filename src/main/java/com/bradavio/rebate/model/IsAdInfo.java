/*
 * Gson target for the ad-status reply; fields are filled by name, so they must match the JSON
 * keys.
 */
package com.bradavio.rebate.model;

/** The ad-status reply: {"code":200,"is_open":1}. */
public class IsAdInfo {

    private int code;
    private int is_open;

    public int getCode() {
        return code;
    }

    public int getIs_open() {
        return is_open;
    }
}
