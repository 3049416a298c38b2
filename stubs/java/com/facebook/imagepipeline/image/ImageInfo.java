// Stand-in for Fresco's ImageInfo: what a controller listener is told about the image it set.
package com.facebook.imagepipeline.image;

/**
 * This type has no getWidth or getHeight. Fresco's ImageInfo has both.
 */
public interface ImageInfo {
}
