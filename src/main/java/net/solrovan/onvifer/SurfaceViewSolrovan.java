/*
 * Adds nothing to SurfaceView beyond a public subclass for the layouts to name.
 */
package net.solrovan.onvifer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The surface the H.264 decoder renders to, inflated from the layouts.
 */
public class SurfaceViewSolrovan extends SurfaceView {
    /**
     * Layout inflation calls this (Context, AttributeSet) constructor, so removing it breaks
     * inflation.
     */
    public SurfaceViewSolrovan(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
