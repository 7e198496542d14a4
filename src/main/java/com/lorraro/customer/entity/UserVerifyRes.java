package com.lorraro.customer.entity;

/**
 * The real-person check's id and token.
 */
public class UserVerifyRes extends BaseResult {
    private Info info;

    public Info getInfo() {
        return info;
    }

    public static class Info {
        private String bizId;
        private String token;

        public String getBizId() {
            return bizId;
        }

        public String getToken() {
            return token;
        }
    }
}
