package com.hc.iaparam;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The server's reply wrapper: {"retCode":"success"|"fail"|..., "retValue":"..."}. retValue
 * carries a plain value or a JSON text that the caller parses again.
 */
public class BgsRetCode {

    private String retCode;
    private String retValue;

    public BgsRetCode() {
    }

    /**
     * Parses a server reply. Returns null when the text is empty, is not a JSON object or has no
     * retCode. A retValue sent as a JSON object or array is kept as its JSON text.
     */
    public static BgsRetCode toBgsRetCode(String json) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            JsonElement element = new JsonParser().parse(json);
            if (!element.isJsonObject()) {
                return null;
            }
            JsonObject obj = element.getAsJsonObject();
            String code = asText(obj.get("retCode"));
            if (code == null) {
                return null;
            }
            BgsRetCode ret = new BgsRetCode();
            ret.setRet(code, asText(obj.get("retValue")));
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String asText(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonPrimitive()) {
            return element.getAsString();
        }
        return element.toString();
    }

    public void setRet(String retCode, String retValue) {
        this.retCode = retCode;
        this.retValue = retValue;
    }

    public String getRetCode() {
        return retCode;
    }

    /**
     * Used by Jackson when a reply is read with JacksonUtil.json2Obj.
     */
    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public String getRetValue() {
        return retValue;
    }

    public void setRetValue(String retValue) {
        this.retValue = retValue;
    }
}
