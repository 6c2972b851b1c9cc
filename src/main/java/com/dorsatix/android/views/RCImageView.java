package com.dorsatix.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dorsatix.android.service.BitmapService;
import com.dorsatix.android.webservices.BitmapAsyncTask;


public class RCImageView extends ImageView {
    
    
    /** Task currently loading the bitmap for this view */
    private BitmapAsyncTask asyncTask = null;
    /** Loads bitmaps from cache or internet */
    private BitmapService bitmapService = BitmapService.getInstance();
    /** default drawable, on wich we can set default image if fetch fail */
    private Drawable defaultDrawable;

    //*************************************************************************
	// Constructors
	//*************************************************************************
    public RCImageView(Context context) {
        super(context);
    }
    
    
    public RCImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    
    public RCImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    
    //*************************************************************************
	// Methods
	//*************************************************************************
    
    /**
     * load an image from a Url
     * @param url
     */
    public void loadImage(String url) {
        // Cancelling the previous load keeps a slow earlier request from overwriting the image for
        // the new url.
        if(asyncTask!=null) {
            asyncTask.cancel(true);
        }
        asyncTask = null;
        
        resetImageToDefault();
        if(url != null) {
            
            // Without layout params the view is not yet attached to a layout, so only the default
            // image is shown and nothing is fetched.
            if(getLayoutParams() == null){
                resetImageToDefault();
            } else {
                // Spaces in URLs are encoded; the rest of the url is used as given.
                url = url.replace(" ", "%20");
                // The task is created before the cache check so asyncTask always refers to the
                // latest request, even when the cache hit means it never runs.
                asyncTask = new BitmapAsyncTask(this, url, true);
                Bitmap b = bitmapService.getBitmapFromCache(url);
                // A recycled bitmap cannot be drawn, so it is treated as a cache miss and fetched
                // again.
                if (b != null && !b.isRecycled()) {
                    setImageBitmap(b);
                } else {
                    resetImageToDefault();
                    asyncTask.execute(url);
                }
            }
        }
    }
    
    
    /**
     * Reset the view to the default drawable
     */
    private void resetImageToDefault() {
        setImageDrawable(defaultDrawable);
    }
    
    /**
     * Set the default resource to be displayed on fetch failure or 
     * when waiting for loading
     * @param resourceId 
     * @see ImageView#setImageResource(int)
     */
    public void setDefaultImageResource(int resourceId) {
        // Only affects later resets; the drawable already shown is not changed.
        defaultDrawable = getResources().getDrawable(resourceId);
    }
    
    
    /**
     * set the current asyncTask
     * @param task
     */
    public void setAsyncTask(BitmapAsyncTask task){
        this.asyncTask = task;
    }
    
}
