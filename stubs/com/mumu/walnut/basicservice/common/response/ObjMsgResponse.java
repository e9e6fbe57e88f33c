/** Stand-in for the in-house framework's response body {code,msg,data}; its factories hide MsgResponse's. */
package com.mumu.walnut.basicservice.common.response;

public class ObjMsgResponse extends MsgResponse {

    private Object data;

    public ObjMsgResponse() {
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public static ObjMsgResponse OK(String msg) {
        ObjMsgResponse r = new ObjMsgResponse();
        r.setMsg(msg);
        return r;
    }

    public static ObjMsgResponse OK(Object data) {
        ObjMsgResponse r = new ObjMsgResponse();
        r.setMsg("");
        r.setData(data);
        return r;
    }

    public static ObjMsgResponse FAIL(String msg) {
        return FAIL(-1, msg);
    }

    public static ObjMsgResponse FAIL(long code, String msg) {
        ObjMsgResponse r = new ObjMsgResponse();
        r.setCode(code);
        r.setMsg(msg);
        return r;
    }
}
