/*
 * Supplies the map extension with options for each cluster marker. The icon for a given marker
 * count is drawn once into a bitmap, wrapped as a BitmapDescriptor and kept in a sparse array, so
 * later clusters of the same size reuse it. The same ClusterOptions object is returned every time,
 * with only its icon changed.
 */
package com.dorsatix.android.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.SparseArray;

import com.androidmapsextensions.ClusterOptions;
import com.androidmapsextensions.ClusterOptionsProvider;
import com.androidmapsextensions.Marker;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.util.List;

/**
 * Draws a cluster as a plain circle with the number of its markers, centred on the cluster
 * position. One icon is made per count and reused.
 */
public class CustomClusterOptionsProvider implements ClusterOptionsProvider {

    private final SparseArray<BitmapDescriptor> icons = new SparseArray<BitmapDescriptor>();
    private final ClusterOptions clusterOptions = new ClusterOptions().anchor(0.5f, 0.5f);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;

    public CustomClusterOptionsProvider(Resources resources) {
        float density = resources.getDisplayMetrics().density;
        // 40 density-independent pixels converted to pixels; at a density of 2.0 the icon is 80 ×
        // 80 px.
        size = (int) (40 * density);
        circlePaint.setColor(Color.rgb(0x8B, 0x1A, 0x1A));
        textPaint.setColor(Color.WHITE);
        // The text size is scaled the same way, so at density 2.0 it is 32 px.
        textPaint.setTextSize(16 * density);
        textPaint.setFakeBoldText(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public ClusterOptions getClusterOptions(List<Marker> markers) {
        int count = markers.size();
        // Icons are keyed by count, so every cluster of, say, 7 markers shares one icon; entries
        // are never removed.
        BitmapDescriptor icon = icons.get(count);
        if (icon == null) {
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // A radius of half the side fills the square bitmap edge to edge.
            canvas.drawCircle(size / 2f, size / 2f, size / 2f, circlePaint);
            // The baseline is moved down by half the text height so the digits are centred.
            canvas.drawText(String.valueOf(count), size / 2f,
                    size / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
            icon = BitmapDescriptorFactory.fromBitmap(bitmap);
            icons.put(count, icon);
        }
        // Changes and returns the shared options object, so its icon is only valid until the next
        // call.
        return clusterOptions.icon(icon);
    }
}
