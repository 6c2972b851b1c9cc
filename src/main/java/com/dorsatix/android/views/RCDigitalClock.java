/*
 * Drives its text from a Runnable posted on a Handler. Attaching to a window runs the Runnable at
 * once; each run sets the text and posts itself again for the next minute boundary; detaching
 * removes it. setTimeZone changes the shared formatter and refreshes the text at once, so the new
 * zone shows without waiting for the next tick.
 */
package com.dorsatix.android.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Clock showing the current time as HH:mm in the time zone given to setTimeZone (the device's
 * zone until then); it updates at each new minute while attached to a window.
 */
public class RCDigitalClock extends TextView {

    private final SimpleDateFormat format = new SimpleDateFormat("HH:mm");
    /**
     * Bound to the looper of the thread that builds the view, normally the UI thread, so posted
     * ticks run there.
     */
    private final Handler handler = new Handler();

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The text is refreshed before the repost. For example, at 10:15:42.300 the delay
            // below is 60000 - 42300 = 17700 ms.
            updateTime();
            // Next run at the start of the next minute.
            handler.postDelayed(this, 60000 - System.currentTimeMillis() % 60000);
        }
    };

    public RCDigitalClock(Context context) {
        super(context);
    }

    public RCDigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RCDigitalClock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param timeZoneId an Olson id such as "Europe/Paris"; an unknown id gives GMT
     */
    public void setTimeZone(String timeZoneId) {
        format.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        updateTime();
    }

    private void updateTime() {
        setText(format.format(new Date()));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        tick.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the repost chain, so a detached clock leaves no pending callbacks; reattaching
        // starts a new chain from onAttachedToWindow.
        handler.removeCallbacks(tick);
    }
}
