/*
 * Converts between objects and JSON through the shared Gson from ObjPools. Failures are printed
 * and turned into null results.
 */
package com.hc.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.hc.common.ObjPools;

import java.util.ArrayList;

public class GsonUtil {
    public static String obj2Json(Object obj) {
        String result = null;

        try {
            result = ObjPools.getGson().toJson(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @SuppressWarnings("hiding")
    public static <cls> cls json2Obj(String json, Class<cls> co) {
        cls obj = null;
        try {
            // Blank or null JSON returns null without calling Gson.
            if (!EcsStringUtils.isNullorWhiteSpace(json)) {
                obj = ObjPools.getGson().fromJson(json, co);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj;
    }

    @SuppressWarnings("hiding")
    public static <cls> ArrayList<cls> json2List(String json, Class<cls> co) {
        ArrayList<cls> objs = null;
        if (EcsStringUtils.isNullorWhiteSpace(json)) {
            return objs;
        }

        try {
            // The input must be a JSON array, otherwise getAsJsonArray throws and null is
            // returned. Each element is converted on its own with the class token, so every item
            // is built as a cls instance. Any failure discards the partial list and returns null.
            JsonArray aryJO = new JsonParser().parse(json).getAsJsonArray();
            objs = new ArrayList<cls>();
            cls obj = null;
            for (JsonElement jo : aryJO) {
                obj = ObjPools.getGson().fromJson(jo, co);
                objs.add(obj);
            }
        } catch (Exception E) {
            E.printStackTrace();
            objs = null;
        }

        return objs;
    }
}
