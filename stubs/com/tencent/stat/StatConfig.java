/*
 * Stand-in for the Tencent MTA analytics SDK's StatConfig (an analytics service, not rebuilt here).
 * getCustomProperty answers the remote configuration from a properties file that the run names
 * with the system property "tsone.config"; with no file, every property is missing (null).
 */
package com.tencent.stat;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

public class StatConfig {
    public static final String CONFIG_FILE_PROPERTY = "tsone.config";

    public static String getCustomProperty(Context context, String key) {
        String path = System.getProperty(CONFIG_FILE_PROPERTY);
        if (path == null) {
            return null;
        }
        Properties properties = new Properties();
        try (Reader reader = new InputStreamReader(new FileInputStream(path), "UTF-8")) {
            properties.load(reader);
        } catch (IOException e) {
            return null;
        }
        return properties.getProperty(key);
    }
}
