package com.hc.iaparam;

/**
 * A registration request: the md5 of the user name, the AES-encrypted name and password, the
 * user type and the push registration id. Serialized with Gson; the field names are the JSON
 * keys.
 */
public class UserRegistInfo {

    public String userName;
    public String encryptedName;
    public String encryptedPasswd;
    public String userType;
    public String jpushRegId;

    public UserRegistInfo(String userName, String encryptedName, String encryptedPasswd,
                          String userType, String jpushRegId) {
        this.userName = userName;
        this.encryptedName = encryptedName;
        this.encryptedPasswd = encryptedPasswd;
        this.userType = userType;
        this.jpushRegId = jpushRegId;
    }
}
