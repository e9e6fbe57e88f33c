/** Stand-in for the in-house framework's response body {code,msg}; code 0 = OK. */
package com.mumu.walnut.basicservice.common.response;

public class MsgResponse {

    private long code;// 0 成功
    private String msg;

    public MsgResponse() {
    }

    public long getCode() {
        return code;
    }

    public void setCode(long code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean checkOK() {
        return code == 0;
    }

    public static MsgResponse OK(String msg) {
        MsgResponse r = new MsgResponse();
        r.setMsg(msg);
        return r;
    }

    public static MsgResponse FAIL(String msg) {
        return FAIL(-1, msg);
    }

    public static MsgResponse FAIL(long code, String msg) {
        MsgResponse r = new MsgResponse();
        r.setCode(code);
        r.setMsg(msg);
        return r;
    }
}
