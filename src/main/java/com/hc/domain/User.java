/*
 * Holds one user's identifiers and credentials as a Serializable bean: a token, plain and
 * encrypted forms of the name and password, a user type, a push registration id and a public time
 * value. It has no logic beyond storing and returning these values.
 */
package com.hc.domain;

import java.io.Serializable;

public class User implements Serializable{
	
    
    /**
     * Public and set by neither constructor, so it stays 0 until a caller writes it directly. It
     * has no getter or setter.
     */
    public long currentTime;
	
	private String token;
	
	private String userName;
	
	private String passWd;
	
    private String encryptedName;
    
    private String encryptedPasswd;
    
	private String userType;
	
	private String jpushRegId;

	/**
	 * The first argument is stored as the token and the last as jpushRegId, despite the parameter
	 * names uid and jxRegId.
	 */
	public User(String uid,String userName,String passWd,String encName, 
			String encPasswd,String userType ,String jxRegId) {
		super();
		this.token = uid;
		this.userName = userName;
		this.passWd = passWd;
		this.encryptedName = encName;
		this.encryptedPasswd = encPasswd;
		this.userType = userType;
		this.jpushRegId = jxRegId;
	}
	public User() {

		
	}
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassWd() {
		return passWd;
	}

	public void setPassWd(String passWd) {
		this.passWd = passWd;
	}

	public String getEncryptedName() {
		return encryptedName;
	}
	public void setEncryptedName(String encryptedName) {
		this.encryptedName = encryptedName;
	}
	public String getEncryptedPasswd() {
		return encryptedPasswd;
	}
	public void setEncryptedPasswd(String encryptedPasswd) {
		this.encryptedPasswd = encryptedPasswd;
	}
	
	public String getUserType() {
		return userType;
	}
	public void setUserType(String userType) {
		this.userType = userType;
	}
	public String getJpushRegId() {
		return jpushRegId;
	}
	public void setJpushRegId(String jpushRegId) {
		this.jpushRegId = jpushRegId;
	}
	
	

}
