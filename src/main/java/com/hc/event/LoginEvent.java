/*
 * Carries a target class name and an int tag for a login result. Nested classes cover background,
 * async and Gwell login requests and session-expiry or network-login signals. The empty nested
 * classes carry meaning only by type. The rest store the values handed to their constructors
 * without checks.
 */
package com.hc.event;

public class LoginEvent {

    private String eventAct;        //事件指向的类名(activity、fragment)
    /**
     * Defaults to 0 for the no-arg and one-argument constructors.
     */
    private int typeId;        //区别localid

    /**
     * Leaves eventAct null and typeId 0.
     */
    public LoginEvent() {

    }

    public LoginEvent(String eventAct) {
        this.eventAct = eventAct;
    }

    public LoginEvent(String eventAct, int typeId) {
        this.eventAct = eventAct;
        this.typeId = typeId;
    }

    public String getEventAct() {
        return eventAct;
    }

    public void setEventAct(String eventAct) {
        this.eventAct = eventAct;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    /**
     * 应用后台登录请求事件
     */
    public static class BackgroundLoginEvent {
        private String eventAct;        //事件指向的类名(activity、fragment)

        public BackgroundLoginEvent(String eventAct) {
            this.eventAct = eventAct;
        }

        public String getEventAct() {
            return eventAct;
        }

        public void setEventAct(String eventAct) {
            this.eventAct = eventAct;
        }
    }

    /**
     * 异步登录请求事件
     */
    public static class AsyncLoginEvent {

        /**
         * An int with no range check; the constructor keeps whatever it is given.
         */
        private int actionEvent;                                              //登录事件

        public AsyncLoginEvent(int actionEvent) {
            this.actionEvent = actionEvent;
        }

        public int getActionEvent() {
            return actionEvent;
        }

        public void setActionEvent(int actionEvent) {
            this.actionEvent = actionEvent;
        }

    }


    /**
     * 会话过期
     */
    public static class SessionExpiredEvent {
    }


    /**
     * Gwell登录事件
     */
    public static class GwLoginEvent {

        /**
         * Public and also wrapped by getter and setter, which all reach this one field. It is
         * typed Object, so a reader has to cast it to whatever type the creator stored.
         */
        public Object object;

        public GwLoginEvent(Object object) {
            this.object = object;
        }

        public Object getObject() {
            return object;
        }

        public void setObject(Object object) {
            this.object = object;
        }
    }

    /**
     * Gwell登录请求
     */
    public static class GwAsyncLoginEvent {

        /**
         * These two values are the intended contents of action. The constructor does not check
         * that it receives one of them.
         */
        public final static int ACTION_LOGIN = 0;    //登录
        public final static int ACTION_REGIST = 1;    //注册

        public int action;

        public GwAsyncLoginEvent(int action) {
            this.action = action;
        }

        public int getAction() {
            return action;
        }

        public void setAction(int action) {
            this.action = action;
        }
    }

    /**
     * 使用网络登录成功
     */
    public static class LoginSuccessByNetEvent {
    }
}
