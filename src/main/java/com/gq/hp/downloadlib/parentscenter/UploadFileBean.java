package com.gq.hp.downloadlib.parentscenter;

/**
 * The server's answer before an upload: the object's name, folder and public path, the stage
 * to report back, and the OSS endpoint, bucket and temporary credentials.
 */
public class UploadFileBean {
    private String filename;
    private String filebucket;
    private String filepath;
    private String stage;
    private AliyunBean aliyun;

    public String getFilename() {
        return filename;
    }

    public String getFilebucket() {
        return filebucket;
    }

    public String getFilepath() {
        return filepath;
    }

    public String getStage() {
        return stage;
    }

    public AliyunBean getAliyun() {
        return aliyun;
    }

    public static class AliyunBean {
        private String endpoint;
        private String bucket;
        private String accessKeyId;
        private String accessKeySecret;
        private String securityToken;

        public String getEndpoint() {
            return endpoint;
        }

        public String getBucket() {
            return bucket;
        }

        public String getAccessKeyId() {
            return accessKeyId;
        }

        public String getAccessKeySecret() {
            return accessKeySecret;
        }

        public String getSecurityToken() {
            return securityToken;
        }
    }
}
