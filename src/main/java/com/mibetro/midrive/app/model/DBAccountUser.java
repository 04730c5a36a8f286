package com.mibetro.midrive.app.model;

/**
 * The signed-in account, kept as one row with pk 0.
 */
public class DBAccountUser {

    private Long pk;
    private Long id;
    private String userName;
    private String nickName;
    private String mobile;
    private String email;
    private String passWord;

    public DBAccountUser() {
    }

    public DBAccountUser(Long pk) {
        this.pk = pk;
    }

    public DBAccountUser(Long pk, Long id, String userName, String nickName, String mobile, String email, String passWord) {
        this.pk = pk;
        this.id = id;
        this.userName = userName;
        this.nickName = nickName;
        this.mobile = mobile;
        this.email = email;
        this.passWord = passWord;
    }

    public Long getPk() {
        return pk;
    }

    public void setPk(Long pk) {
        this.pk = pk;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }
}
