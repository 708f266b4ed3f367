package com.gq.hp.downloadlib.parentscenter;

import android.content.Context;
import android.graphics.Bitmap;

import com.aliyun.oss.OSS;
import com.aliyun.oss.OSSClientBuilder;
import com.aliyun.oss.event.ProgressEvent;
import com.aliyun.oss.event.ProgressEventType;
import com.aliyun.oss.event.ProgressListener;
import com.aliyun.oss.model.ObjectMetadata;
import com.aliyun.oss.model.PutObjectRequest;

import java.io.ByteArrayInputStream;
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
        OSS client = null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            final byte[] bytes = out.toByteArray();
            ObjectMetadata metadata = new ObjectMetadata();
            metadata.setContentLength(bytes.length);
            metadata.setContentType("image/jpeg");
            PutObjectRequest request = new PutObjectRequest(aliyun.getBucket(), key, new ByteArrayInputStream(bytes), metadata);
            request.setProgressListener(new ProgressListener() {
                private long sent;

                @Override
                public void progressChanged(ProgressEvent event) {
                    if (event.getEventType() == ProgressEventType.REQUEST_BYTE_TRANSFER_EVENT && bytes.length > 0) {
                        sent += event.getBytes();
                        callback.currentProgress((int) (sent * 100 / bytes.length));
                    }
                }
            });
            client = new OSSClientBuilder().build(aliyun.getEndpoint(), aliyun.getAccessKeyId(),
                    aliyun.getAccessKeySecret(), aliyun.getSecurityToken());
            client.putObject(request);
        } catch (Exception e) {
            e.printStackTrace();
            callback.fail();
            return;
        } finally {
            if (client != null) {
                client.shutdown();
            }
        }
        callback.complete();
    }
}
