package com.mibetro.midrive.app.model;

/**
 * The profile fields sent to /accountApi/updateUserInfo; a field left null is not sent.
 */
public class UpdateUserInfo {

    private String token;
    private String avatar;
    private Short gender;
    private Long birthday;
    private String driving_experience;
    private String nick;
    private String mobile;
    private String email;
    private String real_name;
    private String address;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Short getGender() {
        return gender;
    }

    public void setGender(Short gender) {
        this.gender = gender;
    }

    public Long getBirthday() {
        return birthday;
    }

    public void setBirthday(Long birthday) {
        this.birthday = birthday;
    }

    public String getDriving_experience() {
        return driving_experience;
    }

    public void setDriving_experience(String driving_experience) {
        this.driving_experience = driving_experience;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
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

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
