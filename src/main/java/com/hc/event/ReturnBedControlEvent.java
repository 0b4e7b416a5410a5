/*
 * Pairs a Contact with a device MAC byte array. Both are stored and returned by reference and left
 * null by the no-arg constructor.
 */
package com.hc.event;

import com.wf.data.Contact;

/**
 * 记录床放回来的控制事件
 */
public class ReturnBedControlEvent {

    private Contact contact;
    /**
     * Not copied: a caller changing the array afterwards changes what getDevMac returns.
     */
    private byte[] devMac;

    public ReturnBedControlEvent() {
    }

    public ReturnBedControlEvent(Contact contact, byte[] devMac) {
        this.contact = contact;
        this.devMac = devMac;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public byte[] getDevMac() {
        return devMac;
    }

    public void setDevMac(byte[] devMac) {
        this.devMac = devMac;
    }

}
