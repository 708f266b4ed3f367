/*
 * Stand-in for the cmgame H5 game SDK's GameView (a game SDK, not rebuilt here): inflate fills it
 * with one row per game of CmGameSdk's list (icon through the app's image loader, name); tapping a
 * row starts that game.
 */
package com.cmcm.cmgame;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.cmgame.gamedata.bean.GameInfo;

public class GameView extends LinearLayout {
    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void inflate(Activity activity) {
        removeAllViews();
        int iconSize = (int) (48 * getResources().getDisplayMetrics().density);
        for (final GameInfo game : CmGameSdk.getGameInfoList()) {
            LinearLayout row = new LinearLayout(activity);
            ImageView icon = new ImageView(activity);
            row.addView(icon, new LayoutParams(iconSize, iconSize));
            if (CmGameSdk.getImageLoader() != null) {
                CmGameSdk.getImageLoader().loadImage(activity, game.getIconUrl(), icon);
            }
            TextView name = new TextView(activity);
            name.setText(game.getName());
            row.addView(name);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CmGameSdk.startH5Game(game.getGameId());
                }
            });
            addView(row);
        }
    }
}
