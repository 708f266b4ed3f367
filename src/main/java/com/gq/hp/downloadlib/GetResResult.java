package com.gq.hp.downloadlib;

/**
 * PushAar.getResource 的结果：success 给出 {apk 图标, 小程序图标, 游戏图标}，fail 给出原因。
 */
public interface GetResResult {
    void success(String[] res);

    void fail(String msg);
}
