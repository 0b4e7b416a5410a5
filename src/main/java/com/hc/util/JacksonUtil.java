package com.hc.util;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.type.JavaType;

import java.util.ArrayList;

/**
 * The GsonUtil API on Jackson. Properties the class does not know are skipped when reading, and
 * objects without properties are written as {}.
 */
public class JacksonUtil {

    private static ObjectMapper _objectMapper;

    /**
     * The shared mapper; ObjectMapper is thread-safe once configured.
     */
    public static synchronized ObjectMapper getObjMapperInst() {
        if (_objectMapper == null) {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            mapper.configure(SerializationConfig.Feature.FAIL_ON_EMPTY_BEANS, false);
            _objectMapper = mapper;
        }
        return _objectMapper;
    }

    /**
     * Returns null if serialization throws.
     */
    public static String obj2Json(Object obj) {
        String result = null;
        try {
            result = getObjMapperInst().writeValueAsString(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null for blank text or text that does not parse.
     */
    public static <T> T json2Obj(String json, Class<T> cls) {
        T obj = null;
        try {
            if (!EcsStringUtils.isNullorWhiteSpace(json)) {
                obj = getObjMapperInst().readValue(json, cls);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Reads a JSON array. Returns null for blank text or text that does not parse.
     */
    public static <T> ArrayList<T> json2List(String json, Class<T> cls) {
        if (EcsStringUtils.isNullorWhiteSpace(json)) {
            return null;
        }
        ArrayList<T> objs = null;
        try {
            ObjectMapper mapper = getObjMapperInst();
            JavaType type = mapper.getTypeFactory().constructCollectionType(ArrayList.class, cls);
            objs = mapper.readValue(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            objs = null;
        }
        return objs;
    }
}
