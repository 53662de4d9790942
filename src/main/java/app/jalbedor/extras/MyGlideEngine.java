/*
 * Lets the Matisse media picker load its images through Glide: each callback builds a single Glide
 * request for the given URI into the given ImageView, and supportAnimatedGif tells the picker it
 * may call the GIF methods. Thumbnails are squares cropped to resize pixels with the picker's
 * placeholder, and full images are requested at high priority.
 */
package app.jalbedor.extras;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.zhihu.matisse.engine.ImageEngine;

public class MyGlideEngine implements ImageEngine
{
    private final String TAG = "TEST " + this.getClass().getSimpleName();

    @Override
    public void loadThumbnail(Context context,
                              int resize,
                              Drawable placeholder,
                              ImageView imageView,
                              Uri uri)
    {
        Log.d(TAG, "Entra loadThumbnail");

        // The image is decoded as a bitmap and center-cropped to resize by resize pixels, so the
        // thumbnail fills a square.
        Glide.with(context)
                .asBitmap()
                .load(uri)
                .apply(new RequestOptions()
                        .centerCrop()
                        .placeholder(placeholder)
                        .override(resize, resize)
                )
                .into(imageView);
    }

    @Override
    public void loadAnimatedGifThumbnail(Context context,
                                         int resize,
                                         Drawable placeholder,
                                         ImageView imageView,
                                         Uri uri)
    {
        Log.d(TAG, "Entra loadAnimatedGifThumbnail");

        // asBitmap decodes only a still frame, so GIF thumbnails do not animate.
        Glide.with(context)
                .asBitmap()
                .apply(new RequestOptions()
                        .centerCrop()
                        .placeholder(placeholder)
                        .override(resize, resize)
                )
                .load(uri)
                .into(imageView);
    }

    @Override
    public void loadImage(Context context,
                          int resizeX,
                          int resizeY,
                          ImageView imageView,
                          Uri uri)
    {
        Log.d(TAG, "Entra loadImage");

        // Cropped to exactly resizeX by resizeY pixels with no placeholder; HIGH priority puts
        // this load ahead of pending normal-priority loads such as thumbnails.
        Glide.with(context)
                .asBitmap()
                .apply(new RequestOptions()
                        .centerCrop()
                        .priority(Priority.HIGH)
                        .override(resizeX, resizeY)
                )
                .load(uri)
                .into(imageView);
    }

    @Override
    public void loadAnimatedGifImage(Context context,
                                     int resizeX,
                                     int resizeY,
                                     ImageView imageView,
                                     Uri uri)
    {
        Log.d(TAG, "Entra loadAnimatedGifImage");

        // asGif keeps the animation, and unlike loadImage no crop is requested here.
        Glide.with(context)
                .asGif()
                .load(uri)
                .apply(new RequestOptions()
                        .priority(Priority.HIGH)
                        .override(resizeX, resizeY)
                )
                .into(imageView);
    }

    @Override
    public boolean supportAnimatedGif()
    {
        return true;
    }
}
