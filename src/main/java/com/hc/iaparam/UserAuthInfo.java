package com.hc.iaparam;

/**
 * A user's credentials as sent to the server: the md5 of the user name, the AES-encrypted name
 * and password, and the user type. Serialized with Gson; the field names are the JSON keys.
 */
public class UserAuthInfo {

    public String userName;
    public String encryptedName;
    public String encryptedPasswd;
    public String userType;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setEncryptedName(String encryptedName) {
        this.encryptedName = encryptedName;
    }

    public void setEncryptedPasswd(String encryptedPasswd) {
        this.encryptedPasswd = encryptedPasswd;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    /**
     * The login request: the credentials plus the device token, the push registration id and
     * the encrypted clear user name.
     */
    public static class LoginInfo extends UserAuthInfo {

        public String token;
        public String jpushRegId;
        public String encryptorClearUserName;

        public void setToken(String token) {
            this.token = token;
        }

        public void setJpushRegId(String jpushRegId) {
            this.jpushRegId = jpushRegId;
        }

        public void setEncryptorClearUserName(String encryptorClearUserName) {
            this.encryptorClearUserName = encryptorClearUserName;
        }
    }
}
