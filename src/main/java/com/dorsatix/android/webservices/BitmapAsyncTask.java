/*
 * Downloads a bitmap off the UI thread for an RCImageView that it holds only through a weak
 * reference, then shows it on the UI thread, cross-fading from the current image when transitions
 * are enabled. The view is looked up again in both doInBackground and onPostExecute, so if it was
 * garbage-collected meanwhile, nothing is loaded or drawn. After a successful display, the task
 * clears itself from the view through setAsyncTask(null).
 */
package com.dorsatix.android.webservices;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

import com.dorsatix.android.service.BitmapService;
import com.dorsatix.android.views.RCImageView;

public class BitmapAsyncTask extends WeakAsyncTask<Bitmap, Object> {

    protected String url;
    protected boolean enableTransition = true;
    protected boolean isCancelled = false;


    public BitmapAsyncTask(Object ref, String url, boolean enableTransition) {
        super(ref);
        this.url = url;
        this.enableTransition = enableTransition;
        this.isCancelled = false;
    }


    @Override
    protected Bitmap doInBackground(String... params) {
        // The cast assumes the constructor's reference is an RCImageView; a null result means the
        // view was collected, and no download is made.
        RCImageView rcImageView = (RCImageView) getObjRef();
        Bitmap bitmap = null;
        if(rcImageView == null) {
            bitmap = null;
            return null;
        } else {
        	boolean isNewTaskCreated = false;
            bitmap = isCancelled() || isNewTaskCreated ? null : BitmapService.getInstance().loadBitmapFromUrl(url);
            return bitmap;
        }
    }



    @Override
    public void onPostExecute(Bitmap result) {
        RCImageView webImageView = (RCImageView) getObjRef();

        if(webImageView != null && result != null && !isCancelled()) {

            if(enableTransition) {
                Drawable current = webImageView.getDrawable();
                if(current != null) {
                    if(current instanceof TransitionDrawable) {
                        TransitionDrawable previous = (TransitionDrawable) current;
                        // When the view already shows a transition, only its top layer becomes the
                        // start image, so layers do not nest on repeated loads.
                        current = previous.getDrawable(previous.getNumberOfLayers()-1);
                    }
                    Drawable newDrawable = new BitmapDrawable(result);

                    Drawable[] array = new Drawable[2];
                    array[0] = current;
                    array[1] = newDrawable;

                    TransitionDrawable transitionDrawable = new TransitionDrawable(array);
                    transitionDrawable.setCrossFadeEnabled(true);
                    webImageView.setImageDrawable(transitionDrawable);
                    // Fades from the old image to the new one over 300 ms; when there is no
                    // current drawable, the bitmap is set directly instead.
                    transitionDrawable.startTransition(300);
                } else {
                    webImageView.setImageBitmap(result);
                }
            } else {
                webImageView.setImageBitmap(result);
            }
            webImageView.setAsyncTask(null);
        }
    }


    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
