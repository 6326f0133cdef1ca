/*
 * Values a touch handler stores to tell dragging from pinch zooming.
 */
package net.solrovan.onvifer;

/**
 * What a touch gesture is doing on the play and multi-view screens.
 */
enum TouchMode {
    NONE, DRAG, ZOOM
}
