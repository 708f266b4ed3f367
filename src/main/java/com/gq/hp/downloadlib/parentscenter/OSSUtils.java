/*
 * uploadImg compresses the bitmap to JPEG at quality 90 in memory, builds a put request for the
 * given bucket and key, and sends it. The client is built from the endpoint and the temporary
 * credentials in the aliyun bean, and a new one is made for each upload. The whole image body is
 * held as one byte array.
 */
package com.gq.hp.downloadlib.parentscenter;

import android.content.Context;
import android.graphics.Bitmap;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

import java.io.ByteArrayOutputStream;

/**
 * Uploads an image as JPEG to OSS with the endpoint, bucket and temporary credentials of the
 * server's answer. Blocks; the callback runs on the calling thread.
 */
public class OSSUtils {
    public interface UploadStateInterface {
        void complete();

        void fail();

        void currentProgress(int progress);
    }

    public static void uploadImg(Context context, UploadFileBean.AliyunBean aliyun, Bitmap bitmap, String key, final UploadStateInterface callback) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            PutObjectRequest request = new PutObjectRequest(aliyun.getBucket(), key, out.toByteArray());
            request.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    // Progress is reported as a whole percent: 3072 of 10240 bytes gives 30. An
                    // unknown or zero total reports 0.
                    callback.currentProgress(totalSize > 0 ? (int) (currentSize * 100 / totalSize) : 0);
                }
            });
            OSSClient client = new OSSClient(context, aliyun.getEndpoint(), new OSSStsTokenCredentialProvider(
                    aliyun.getAccessKeyId(), aliyun.getAccessKeySecret(), aliyun.getSecurityToken()), new ClientConfiguration());
            client.putObject(request);
        } catch (Exception e) {
            e.printStackTrace();
            callback.fail();
            return;
        }
        callback.complete();
    }
}
