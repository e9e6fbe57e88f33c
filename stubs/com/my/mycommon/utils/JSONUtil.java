/** Stand-in for the in-house framework's JSON helper, handing on to fastjson. */
package com.my.mycommon.utils;

import com.alibaba.fastjson.JSON;

public class JSONUtil {

    public static String obj2Json(Object obj) {
        return JSON.toJSONString(obj);
    }

    public static <T> T json2Obj(String json, Class<T> c) {
        return JSON.parseObject(json, c);
    }
}
