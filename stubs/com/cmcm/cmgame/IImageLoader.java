/*
 * Stand-in for the cmgame H5 game SDK's image-loader type (a game SDK, not rebuilt here): the app
 * hands one to CmGameSdk.initCmGameSdk, and the SDK's views load their images through it.
 */
package com.cmcm.cmgame;

import android.content.Context;
import android.widget.ImageView;

public interface IImageLoader {
    void loadImage(Context context, String imageUrl, ImageView imageView);
}
