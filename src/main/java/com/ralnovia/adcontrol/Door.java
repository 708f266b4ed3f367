package com.ralnovia.adcontrol;

/**
 * The façade between Control, which Unity calls, and the plug-in's parts.
 */
public class Door {
    /** WeChat app id for the mini programs that Control.OpenWX opens. */
    public static String APPID = "";
    /** Mini-program app id from the remote "game_parameter" config. */
    public static String XCX_APPID = "";
    /** H5 game app id from the remote "game_parameter" config. */
    public static String H5Game_APPID = "";

    private static final Door INSTANCE = new Door();

    private Door() {
    }

    public static Door getInstance() {
        return INSTANCE;
    }
}
