/*
 * Plain holder for one account: login data (email, password, token) and profile data (nickname,
 * gender, birthday, height, weight). It is stored and read through UserDao, and the application
 * keeps one as the current user. LoginFragment fills the login part at first login, and the
 * personal-detail screens fill the rest.
 */
package com.belsavex.ichoicetemp.entity;

public class UserInfo {
    private String email;
    private String password;
    private String userToken;
    private String signupDate;
    private String nickName;
    /**
     * As the personal-detail screens write it: 1 is male, 2 is female and 0 means neither was
     * chosen.
     */
    private int gender;
    private String birthday;
    /**
     * 0 means not entered. A blank or non-numeric input is saved as 0, and the info screen leaves
     * the field empty for any value not above 0.
     */
    private float height;
    private float weight;
    /**
     * Local time as text in the form yyyy-MM-dd HH:mm:ss, set on insert and on each profile save.
     */
    private String lastUpdate;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getSignupDate() {
        return signupDate;
    }

    public void setSignupDate(String signupDate) {
        this.signupDate = signupDate;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    @Override
    public String toString() {
        // Leaves the password out; every other field is printed.
        return "UserInfo{" +
                "email='" + email + '\'' +
                ", userToken='" + userToken + '\'' +
                ", signupDate='" + signupDate + '\'' +
                ", nickName='" + nickName + '\'' +
                ", gender=" + gender +
                ", birthday='" + birthday + '\'' +
                ", height=" + height +
                ", weight=" + weight +
                ", lastUpdate='" + lastUpdate + '\'' +
                '}';
    }
}
