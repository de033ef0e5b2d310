package com.wellalia.campuswifi.model;

/**
 * The outcome of a request: success with its object, or failure with a reason ("302" when the
 * user must log in).
 */
public class Result {
    public enum ReturnValue {
        SUCCESS, FAILURE
    }

    private final ReturnValue returnValue;
    private final String reason;
    private final Object object;

    public Result(ReturnValue returnValue, String reason) {
        this(returnValue, reason, null);
    }

    public Result(ReturnValue returnValue, String reason, Object object) {
        this.returnValue = returnValue;
        this.reason = reason;
        this.object = object;
    }

    public boolean isSuccess() {
        return returnValue == ReturnValue.SUCCESS;
    }

    public String getReason() {
        return reason;
    }

    public Object getObject() {
        return object;
    }
}
