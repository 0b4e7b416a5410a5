package com.hc.event;

/**
 * 监护人仅关联有一个设备，且要删除这个设备
 */
public class DeleteOnlyOneDevEvent {

}
