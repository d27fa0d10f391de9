/*
 * Callback-style contract for loading an image by URL through an ImageListener.
 */
package com.jalteno.auction.interfaces;

public interface GeneralImageLoader {
    void loadImage(String URL, ImageListener listener);
}
