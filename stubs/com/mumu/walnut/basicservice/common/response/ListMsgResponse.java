/** Stand-in for the in-house framework's list response body {code,msg,count,data:[...]}. */
package com.mumu.walnut.basicservice.common.response;

import java.util.ArrayList;
import java.util.List;

public class ListMsgResponse extends MsgResponse {

    private long count;// 总数
    private final List<Object> data = new ArrayList<Object>();

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public List<Object> getData() {
        return data;
    }

    public static ListMsgResponse OK(String msg) {
        ListMsgResponse r = new ListMsgResponse();
        r.setMsg(msg);
        return r;
    }
}
