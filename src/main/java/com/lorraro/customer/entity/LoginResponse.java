package com.lorraro.customer.entity;

/**
 * Login request body: phone, SMS code and login type.
 */
public class LoginResponse {
    private String tel;
    private String vcode;
    private String type;

    public LoginResponse(String tel, String vcode, String type) {
        this.tel = tel;
        this.vcode = vcode;
        this.type = type;
    }
}
