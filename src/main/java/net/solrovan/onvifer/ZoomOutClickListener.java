/*
 * Reuses the zoom-in click path unchanged; only the factor handed to ptzZoom or applyZoom differs.
 */
package net.solrovan.onvifer;

/**
 * The zoom-out button: the same, by 0.8f.
 */
class ZoomOutClickListener extends ZoomInClickListener {
    ZoomOutClickListener(PlayVideoActivity activity) {
        super(activity, 0.8f);
    }
}
