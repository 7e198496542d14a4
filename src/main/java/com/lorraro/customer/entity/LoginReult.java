package com.lorraro.customer.entity;

/**
 * Login answer: the customer's account.
 */
public class LoginReult extends BaseResult {
    private Info info;

    public Info getInfo() {
        return info;
    }

    public static class Info {
        private String token;
        private String id;
        private String headUrl;
        private String customerName;
        private String phoneNo;

        public String getToken() {
            return token;
        }

        public String getId() {
            return id;
        }

        public String getHeadUrl() {
            return headUrl;
        }

        public String getCustomerName() {
            return customerName;
        }

        public String getPhoneNo() {
            return phoneNo;
        }
    }
}
