/*
 * Stand-in for the cmgame SDK's ApiConfig (a game SDK, not rebuilt here): the account server's
 * URLs. The game's server can't be had; a run or test points these fields at this machine.
 */
package com.cmcm.cmgame.account;

public class ApiConfig {
    public static String guestLoginUrl = "https://api.example/account/guest-login";
    public static String authLoginUrl = "https://api.example/account/auth-login";
    public static String refreshTokenUrl = "https://api.example/account/refresh-token";
}
