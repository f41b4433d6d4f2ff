/*
 * Loads an image url into an ImageView as a bitmap through Glide, either as it is or cropped to a
 * circle; Glide.with(context) ties each request to that context's lifecycle.
 */
package com.lz.localgamecmydr.utils.GlideUtils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class GlideUtil {

    public static void loadBitmap(Context context, ImageView imageView, String url) {
        Glide.with(context).asBitmap().load(url).into(imageView);
    }

    public static void loadCircleBitmap(Context context, ImageView imageView, String url) {
        Glide.with(context).asBitmap().load(url).apply(RequestOptions.circleCropTransform()).into(imageView);
    }
}
