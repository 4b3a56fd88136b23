/*
 * Gson target for the login reply; field names mirror the JSON keys, and a key absent from a reply
 * leaves its field at 0.
 */
package com.bradavio.rebate.model;

/** The login reply: {"code":200,"user_id":1,"sex":2}. */
public class UserInfo {

    private int code;
    private int user_id;
    private int sex;

    public int getCode() {
        return code;
    }

    public int getUser_id() {
        return user_id;
    }

    public int getSex() {
        return sex;
    }
}
