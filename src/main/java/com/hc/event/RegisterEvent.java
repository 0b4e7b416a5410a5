package com.hc.event;

/**
 * 注册结果(服务器应答)
 */
public class RegisterEvent {

    private String registerRes;

    public RegisterEvent(String registerRes) {
        this.registerRes = registerRes;
    }

    public String getRegisterRes() {
        return registerRes;
    }

    /**
     * 短信验证SDK的回调参数
     */
    public static class EventHandler {

        private int event;
        private int result;
        private Object data;

        public EventHandler(int event, int result, Object data) {
            this.event = event;
            this.result = result;
            this.data = data;
        }

        public int getEvent() {
            return event;
        }

        public int getResult() {
            return result;
        }

        public Object getData() {
            return data;
        }
    }

    /**
     * 用户是否已注册(服务器应答)
     */
    public static class IsRegistEvent {

        private String result;

        public IsRegistEvent(String result) {
            this.result = result;
        }

        public String getResult() {
            return result;
        }
    }

    /**
     * 修改密码结果(服务器应答)
     */
    public static class MotifyPwdEvent {

        private String action;

        public MotifyPwdEvent(String action) {
            this.action = action;
        }

        public String getAction() {
            return action;
        }
    }
}
