/*
 * Plain holder for the common reply, filled by a JSON parser; data stays raw text for the caller
 * to parse again.
 */
package com.zenritro.hezz2.base;

/**
 * 通用应答 {result, message, data}，data 为文本
 */
public class BaseInfo {

    private String result;
    private String message;
    /**
     * Kept as a String even when it holds nested JSON.
     */
    private String data;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
