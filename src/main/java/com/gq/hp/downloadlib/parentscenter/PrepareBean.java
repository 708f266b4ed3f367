/*
 * Holds the server's prepay answer. content carries the fields a wallet payment request is built
 * from, plus orderid.
 */
package com.gq.hp.downloadlib.parentscenter;

import com.google.gson.annotations.SerializedName;

/**
 * The server's prepay answer: result "ok" and the wallet request in content.
 */
public class PrepareBean {
    private String result;
    private ContentBean content;

    public String getResult() {
        return result;
    }

    public ContentBean getContent() {
        return content;
    }

    public static class ContentBean {
        private String appId;
        private String partnerId;
        private String prepayId;
        /**
         * The JSON key "package" is a Java keyword, so SerializedName maps it to packageX.
         */
        @SerializedName("package")
        private String packageX;
        private String nonceStr;
        /**
         * timeStamp is kept as a string, just as it arrives in the answer.
         */
        private String timeStamp;
        private String sign;
        private String orderid;

        public String getAppId() {
            return appId;
        }

        public String getPartnerId() {
            return partnerId;
        }

        public String getPrepayId() {
            return prepayId;
        }

        public String getPackageX() {
            return packageX;
        }

        public String getNonceStr() {
            return nonceStr;
        }

        public String getTimeStamp() {
            return timeStamp;
        }

        public String getSign() {
            return sign;
        }

        public String getOrderid() {
            return orderid;
        }
    }
}
