package com.hc.iaparam;

import com.hc.util.JacksonUtil;

/**
 * The server's reply wrapper with a typed value: {"retCode":"success"|"fail", "retValue":T}.
 * Read with Gson (TypeToken) or Jackson (TypeReference).
 */
public class RetTemplate<T> {

    public String retCode;
    public T retValue;

    /**
     * Parses a reply without a value type; retValue is what Jackson makes of it (a String when
     * the server sent a string). Returns null when the text cannot be parsed.
     */
    public static RetTemplate jacksonToRetTemplate(String json) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            return JacksonUtil.getObjMapperInst().readValue(json, RetTemplate.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getRetCode() {
        return retCode;
    }

    public T getRetValue() {
        return retValue;
    }
}
