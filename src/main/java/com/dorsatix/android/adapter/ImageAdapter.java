/*
 * Pages an establishment's media: URLs containing ".m3u8" become video pages, and the rest become
 * image pages loaded with Picasso. As the pager's page-change listener, the adapter pauses the
 * previously shown video while scrolling and starts the video on a newly selected page, with one
 * shared MediaController. Video page views are kept in a position-keyed map of weak references so
 * those callbacks can reach them. The context must be an EtablissementActivity, which is also cast
 * to RCFragmentActivity, for gallery clicks and video tracking.
 */
package com.dorsatix.android.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.dorsatix.android.R;
import com.dorsatix.android.activities.EtablissementActivity;
import com.dorsatix.android.activities.abs.RCFragmentActivity;
import com.dorsatix.android.application.RCGlobal;
import com.dorsatix.android.utils.DeviceManager;
import com.dorsatix.android.utils.PicassoTransformer;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.IconPagerAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageAdapter extends PagerAdapter implements IconPagerAdapter, ViewPager.OnPageChangeListener {

    private List<String> images = new ArrayList<String>();
    private LayoutInflater layoutInflater;
    private boolean openGallery;
    private Context context;
    /**
     * Holds only video pages; image pages are never recorded here.
     */
    private Map<Integer, WeakReference<View>> pages;
    private Picasso picasso;
    private VideoView videoView;
    private MediaController mediaController;
    /**
     * The last selected page, used to work out scroll direction.
     */
    int last = 0;
    /**
     * The page whose video gets paused while scrolling.
     */
    int positionPrecedente = 0;

    /**
     * Opens the gallery on the tapped image's index.
     */
    public class OnImageClickListener implements View.OnClickListener {

        private int position;

        public OnImageClickListener(final int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            ((EtablissementActivity) context).loadGalleryFragment(images, this.position);
        }
    }

    public ImageAdapter(Context context, List<String> images) {
        this(context, images, false);
    }

    public ImageAdapter(Context context, List<String> images, boolean openGallery) {
        pages = new HashMap<Integer, WeakReference<View>>();
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Copied, so addItems never changes the caller's list.
        this.images = new ArrayList<String>(images);
        this.openGallery = openGallery;
        this.context = context;
        mediaController = new MediaController(context);
        picasso = Picasso.with(context);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        Log.d(ImageAdapter.class.getSimpleName(), "instantiateItem at " + position);

        View view = null;
        if (images != null && isVideo(images.get(position))) {
            view = layoutInflater.inflate(R.layout.activity_video, null);
            pages.put(position, new WeakReference<View>(view));

            VideoView pageVideoView = (VideoView) view.findViewById(R.id.activity_video_view);
            Uri path = Uri.parse(images.get(position));
            pageVideoView.setVideoURI(path);

            // Sends a tracking view named after the establishment once the video is ready.
            pageVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    ((RCFragmentActivity) context).getmGaTracker().sendView("/Etab/" + ((EtablissementActivity) context).getEtablissement().getNomL() + "/Videos");
                }
            });

            // Returning true marks the error as handled, so VideoView skips its default error
            // handling.
            pageVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    return true;
                }
            });
        } else {
            view = layoutInflater.inflate(R.layout.image_item, null);
            final ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            final View progressLayout = view.findViewById(R.id.progress_layout);
            final View progressBar = view.findViewById(R.id.progress);

            if (images != null) {

                if (openGallery) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                String imageUrl = images.get(position);

                // Phones at low, medium or high density request a smaller rendition by swapping
                // the path segment, so ".../h768/a.jpg" becomes ".../h467/a.jpg".
                if (!RCGlobal.getInstance().isTablet() && (DeviceManager.isDpiHigh() || DeviceManager.isDpiMedium() || DeviceManager.isDpiLow())) {
                    imageUrl = imageUrl.replace("h768/", "h467/");
                }

                // Success hides the whole progress layout; an error hides only the spinner.
                picasso.load(imageUrl).transform(new PicassoTransformer(imageView)).into(imageView, new Callback.EmptyCallback() {

                    @Override
                    public void onSuccess() {
                        progressLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        progressBar.setVisibility(View.GONE);
                    }
                });

                if (openGallery) {
                    imageView.setOnClickListener(new OnImageClickListener(position));
                }
            } else {
                view.findViewById(R.id.tv_imageLoadError).setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }

        // The returned view is the key object that isViewFromObject compares against.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        Log.d(ImageAdapter.class.getSimpleName(), "destroyItem at " + position);

        if (isVideo(images.get(position))) {
            // Hides the video and drops its entry, so later lookups for this position must check
            // for a missing entry.
            VideoView pageVideoView = (VideoView) pages.get(position).get().findViewById(R.id.activity_video_view);
            pageVideoView.setVisibility(View.GONE);

            pages.remove(position);

        } else if (object instanceof RelativeLayout) {
            // Cancels any pending Picasso load so it does not land in a detached view.
            ImageView iv = (ImageView) ((RelativeLayout) object).findViewById(R.id.imageView);

            if (iv != null) {
                picasso.cancelRequest(iv);
            }
        }

        container.removeView((View) object);
    }

    @Override
    public int getIconResId(int position) {
        // The pager indicator shows a video icon or a dot for each page.
        return isVideo(images.get(position)) ? R.drawable.video : R.drawable.viewpager_circle;
    }

    @Override
    public int getCount() {
        return images == null ? 0 : images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Runs on every scroll callback, pausing the video of the page left behind.
        if (isVideo(images.get(positionPrecedente)) && pages.get(positionPrecedente).get() != null) {
            videoView = (VideoView) pages.get(positionPrecedente).get().findViewById(R.id.activity_video_view);
            videoView.pause();
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The previous page is taken as the neighbour on the side the user came from: from 2 to 3
        // gives 2, and from 2 to 1 gives 2. A jump from 0 to 3 gives 2.
        if (last > position) {
            positionPrecedente = position + 1;
        } else if (last < position) {
            positionPrecedente = position - 1;
        }

        last = position;
        StartVideo(position);
    }

    /**
     * Starts the selected page's video only while its view is still reachable; a non-video page
     * hides the controller instead.
     */
    void StartVideo(int position) {

        if (isVideo(images.get(position))) {
            if (pages.get(position).get() != null) {
                videoView = (VideoView) pages.get(position).get().findViewById(R.id.activity_video_view);
                videoView.setVisibility(View.VISIBLE);

                // The single controller is re-anchored to whichever video is now playing.
                mediaController.setAnchorView(videoView);
                mediaController.setMediaPlayer(videoView);
                videoView.setMediaController(mediaController);

                mediaController.show();
                videoView.start();
            }
        } else {
            mediaController.hide();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private boolean isVideo(final String url) {
        // Detection is by substring, so any URL containing ".m3u8" counts as a video.
        return url.contains(".m3u8");
    }

    public void addItems(final List<String> urls) {
        this.images.addAll(urls);
        // Tells the pager to pick up the appended pages.
        this.notifyDataSetChanged();
    }
}
