/*
 * Defines only public static final String constants, each naming a key; it holds no state and has
 * no methods.
 */
package com.lanvevan.tracker.common;

public class ShareDataUserKeys {
    /**
     * These are compile-time constants, so javac copies each value into every class that uses it;
     * after changing a value, recompile those classes too.
     */
    public static final String UID = "uid";
    public static final String USERNAME = "username";
    public static final String NICKNAME = "nickname";
    public static final String PASSWORD = "password";
    public static final String SESSIONID = "sessionid";
    public static final String MOBILE = "mobile";
    public static final String SEX = "sex";
    public static final String BIRTHDAY = "birthday";
    public static final String BIRTHDAYTIME = "birthdayTime";
    public static final String HEADICON = "headicon";


    /**
     * The field name differs from its value: ACCOUNT_TYPE stands for the key customertype.
     */
    public static final String ACCOUNT_TYPE = "customertype";
    public static final String AUTOLOGIN = "autoLogin";
    public static final String REMPW = "remPw";
    public static final String Address = "address";
    public static final String Contact = "contact";
    public static final String CustomerId = "customerid";
    public static final String Deviceid = "deviceid";
    public static final String DeviceName = "devicename";
    public static final String Email = "email";
    public static final String Imei = "imei";
    public static final String Name = "name";
    public static final String Phone = "phone";
    public static final String Telephone = "telephone";
    public static final String HasChild = "hasChild";
    /**
     * These four values start with a capital letter, and Java string comparison is case-sensitive,
     * so a key spelled canFeedback would be a different string.
     */
    public static final String CanFeedback = "CanFeedback";
    public static final String CanModifyPlatformtime = "CanModifyPlatformtime";
    public static final String CanImportDevice = "CanImportDevice";
    public static final String CanMoveImportPoint = "CanMoveImportPoint";
}
