/*
 * An outer class with no members, holding only an empty nested class whose type alone signals its
 * meaning.
 */
package com.hc.event;

public class NetStateChangeEvent {

    //初始化TUTK
    public static class InitTUTKEvent {
    }
}
