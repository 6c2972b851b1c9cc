/*
 * A plain holder of six String settings, each with a getter and setter that store and return the
 * value unchanged.
 */
package com.dorsatix.android.bean;

/**
 * The underscored names are kept as they stand; even interval_seconds, display_seconds and the two
 * display_on fields are Strings, so any boolean or numeric reading of them happens outside this
 * class, and a value that was never set stays null.
 */
public class Interstitial {
    private String image_url;
    private String url;
    private String display_on_launch;
    private String display_on_resume;
    private String interval_seconds;
    private String display_seconds;

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDisplay_on_launch() {
        return display_on_launch;
    }

    public void setDisplay_on_launch(String display_on_launch) {
        this.display_on_launch = display_on_launch;
    }

    public String getDisplay_on_resume() {
        return display_on_resume;
    }

    public void setDisplay_on_resume(String display_on_resume) {
        this.display_on_resume = display_on_resume;
    }

    public String getInterval_seconds() {
        return interval_seconds;
    }

    public void setInterval_seconds(String interval_seconds) {
        this.interval_seconds = interval_seconds;
    }

    public String getDisplay_seconds() {
        return display_seconds;
    }

    public void setDisplay_seconds(String display_seconds) {
        this.display_seconds = display_seconds;
    }
}
