/*
 * An outer class with no members, holding one empty nested class whose type alone carries meaning.
 */
package com.hc.event;

public class STBListEvent {

    //机顶盒列表操作事件
    public static class AddStbOperEvent {
    }

}
