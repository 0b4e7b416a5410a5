package com.hc.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.List;

/**
 * Turns Serializable objects into Base64 text of Java serialization so they can be stored as
 * strings, and back again. Every object in the graph must be Serializable, or writeObject throws
 * NotSerializableException.
 */
public class SerializableUtil {
    /**
     * Serialize to a string
     * @param listEdit  List to be serialized
     * @param <E>       List type
     * @return              A string of a list that has been serialized
     * @throws IOException
     */
    public static <E> String list2String(List<E> listEdit) throws IOException {
        // 实例化一个ByteArrayOutputStream对象，用来装载序列化后的字节
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 然后将得到的字符数据装载到ObjectOutputStream
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        // writeObject 方法负责写入特定类的对象的状态，以便相应的 readObject 方法可以还原它
        oos.writeObject(listEdit);
        // Base64.DEFAULT adds line breaks and a trailing newline; decoding with DEFAULT accepts
        // them.
        String listString = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
        oos.close();
        return listString;
    }

    /**
     * Serialize to a string
     * @param obj   Objects to be serialized
     * @return          A string of the serialized object, or an empty string for null
     * @throws IOException
     */
    public static String obj2Str(Object obj) throws IOException {

        String string;
        // A null object becomes "". Decoding "" makes str2Obj throw EOFException, so callers check
        // for an empty string before decoding.
        if (obj == null) {
            string = "";
        } else {
            // 实例化一个ByteArrayOutputStream对象，用来装载序列化后的字节
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // 然后将得到的字符数据装载到ObjectOutputStream
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            // writeObject 方法负责写入特定类的对象的状态，以便相应的 readObject 方法可以还原它
            oos.writeObject(obj);
            string = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
            oos.close();
        }
        return string;
    }

    /**
     * Deserialize to object
     * @param string    Strings to be deserialized
     * @return              The deserialized object
     * @throws StreamCorruptedException
     * @throws IOException
     */
    public static Object str2Obj(String string) throws StreamCorruptedException, IOException {
        ObjectInputStream ois = null;
        try {
            // The string must not be null. Base64 output is ASCII, so the default charset used by
            // getBytes does not change the bytes.
            byte[] mobileBytes = Base64.decode(string.getBytes(), Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(mobileBytes);
            ois = new ObjectInputStream(bais);
            Object obj = ois.readObject();
            return obj;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (ois != null) {
                ois.close();
            }
        }
        return null;
    }

    /**
     * Deserialize to List
     * @param str       Serialized string
     * @param <E>       List type
     * @return              The deserialized list
     * @throws StreamCorruptedException
     * @throws IOException
     */
    public static <E> List<E> string2List(String str) throws StreamCorruptedException, IOException {
        byte[] mobileBytes = Base64.decode(str.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream bais = new ByteArrayInputStream(mobileBytes);
        ObjectInputStream ois = new ObjectInputStream(bais);
        List<E> list = null;
        try {
            // This cast is unchecked and element types are not verified here. A mismatch fails
            // later, where an element is used.
            list = (List<E>) ois.readObject();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return list;
    }
}
