/*
 * Lets the mini-game SDK load each image URL into its ImageView through Glide, bound to the given
 * context.
 */
package com.gq.hp.downloadlib.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cmcm.cmgame.IImageLoader;

/**
 * 小游戏 SDK 的图片加载器，用 Glide 加载游戏图标。
 */
public class CmGameImageLoader implements IImageLoader {
    @Override
    public void loadImage(Context context, String imageUrl, ImageView imageView) {
        Glide.with(context).load(imageUrl).into(imageView);
    }
}
