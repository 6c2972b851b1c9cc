/*
 * A Picasso transformation that shrinks a bitmap whose longer side is over 2048 pixels so that
 * this side becomes 2048, keeping the aspect ratio. The image view is held weakly; once it is
 * gone, the source bitmap is returned unchanged.
 */
package com.dorsatix.android.utils;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.squareup.picasso.Transformation;

import java.lang.ref.WeakReference;

public class PicassoTransformer implements Transformation {

    private WeakReference<ImageView> imageRef;

    private final int max_res = 2048;

    public PicassoTransformer(ImageView image) {
        imageRef = new WeakReference<ImageView>(image);
    }

    @Override
    public Bitmap transform(Bitmap source) {
        ImageView imageView = imageRef.get();
        if (imageView != null) {
            Log.d("ImageAdapter", "transform size " + source.getWidth()+" "+source.getHeight());
            int targetWidth, targetHeight;
            float ratio;
            targetWidth = source.getWidth();
            targetHeight = source.getHeight();

            Bitmap result;
            // Example: 4000x3000 gives ratio 0.512 and 2048x1536. Square and taller images take
            // the height branch, so 3000x3000 becomes 2048x2048.
            if (targetWidth>targetHeight && targetWidth> max_res) {
                ratio = (float)max_res / (float) targetWidth;
                result = Bitmap.createScaledBitmap(source, (int)(targetWidth * ratio), (int)(targetHeight * ratio), false);
            }else if (targetHeight> max_res)  {
                ratio = (float) max_res / (float) targetHeight;
                result = Bitmap.createScaledBitmap(source, (int) (targetWidth * ratio), (int) (targetHeight * ratio), false);
            }else{
                result=source;
            }
            // Picasso requires a transformation that returns a new bitmap to recycle the source
            // itself.
            if (result != source) {
                source.recycle();
            }


            source=result;
        }
        return source;
    }
    @Override public String key() {
        // Picasso uses this key for its cache; every instance returns the same key, so a result
        // cached for one view serves all of them.
        return "fit "+max_res;
    }

}
