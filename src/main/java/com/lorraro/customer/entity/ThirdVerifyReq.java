package com.lorraro.customer.entity;

/**
 * Body of the real-person check requests: the token request names the person, the confirmation
 * names the check.
 */
public class ThirdVerifyReq {
    private String cardId;
    private String name;
    private String userId;
    private String bizId;

    public ThirdVerifyReq(String cardId, String name, String userId) {
        this.cardId = cardId;
        this.name = name;
        this.userId = userId;
    }

    public ThirdVerifyReq(String bizId) {
        this.bizId = bizId;
    }
}
