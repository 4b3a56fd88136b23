/*
 * Carries one integer code in EventBus messages; a new instance holds 0 until setCode.
 */
package com.bradavio.rebate.model;

/** A message posted on EventBus between screens; 201 tells of an in-app login done. */
public class ActivityMsgInfo {

    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
