/*
 * Has no fields, so the type of an instance alone is the whole message.
 */
package com.hc.event;

public class CloseFileSelectViewEvent {

}
