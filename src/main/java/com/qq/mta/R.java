package com.qq.mta;

/**
 * 应用程序资源索引
 *
 */
public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 0x7f0c003a;

        private string() {
        }
    }
}
