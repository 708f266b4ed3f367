/*
 * Saves a logged-in user's profile as JSON in preferences under the key LoginState and reads it
 * back, giving default profile JSON when nothing is stored.
 */
package com.gq.hp.downloadlib.commen;

import android.content.Context;

import com.google.gson.Gson;
import com.gq.hp.downloadlib.parentscenter.LoginStateBean;
import com.gq.hp.downloadlib.utils.SpUtil;

public class LoginStateHolder {
    //是否性别初始化
    public static boolean mInitSex = false;


    public static void saveLoginState(Context context, String id, String qq_wx_head, String nickname, String sex, String birthday, String phone) {
        // Sex is stored as a boolean: "1" becomes true, any other value false.
        LoginStateBean loginStateBean = new LoginStateBean(id, qq_wx_head, nickname, sex.equals("1"), birthday, phone);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(loginStateBean);
        SpUtil.putString(context, "LoginState", jsonStr);
    }

    public static String getLoginState(Context context) {
        String stateStr = SpUtil.getString(context, "LoginState");
        // The default profile, with id -1 and a placeholder nickname, is returned as JSON but not
        // saved, so each call rebuilds it.
        if (stateStr == null || stateStr.equals("")) {
            LoginStateBean loginStateBean =  new LoginStateBean(
                    "-1",
                    "",
                    "宝宝昵称",
                    mInitSex,
                    "2000-1-1",
                    "");
            Gson gson = new Gson();
            String jsonStr = gson.toJson(loginStateBean);
            return jsonStr ;
        }
        return stateStr;

    }
}
