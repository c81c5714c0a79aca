/*
 * Callback for a gallery image reaching a side; the flag tells which side.
 */
package ru.dorvania.irealtor.tablet.announcement;

public interface OnGalleryImageMove {
    void onImagerReachedSide(boolean min);
}
