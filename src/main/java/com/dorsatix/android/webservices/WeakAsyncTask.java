package com.dorsatix.android.webservices;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * @see android.os.AsyncTask
 */
public abstract class WeakAsyncTask<T, R> extends AsyncTask<String, Void, T> {



    /** weak reference to avoid memory leak */
    protected WeakReference<R> reference;


    /**
     * basic constructor
     * @param ref
     */
    public WeakAsyncTask(R ref) {
        super();
        // Only a weak reference is kept, so the task does not keep its target alive while running.
        this.reference = new WeakReference<R>(ref);
    }


    /**
     * Returns the weak reference on the object for this asyncTask
     * @return
     */
    public WeakReference<R> getReference() {
        return reference;
    }


    /**
     * Returns the object that was passed as a weak reference in this
     * asyncTask
     * @return
     */
    public R getObjRef() {
        // Returns null once the target has been garbage collected; callers must check.
        return reference.get();
    }


    public void setReference(WeakReference<R> reference) {
        this.reference = reference;
    }
}
