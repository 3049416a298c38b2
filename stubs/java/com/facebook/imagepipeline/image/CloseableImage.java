// Stand-in for Fresco's CloseableImage: a decoded image that the pipeline hands back.
package com.facebook.imagepipeline.image;

/**
 * This type has no close. Fresco's CloseableImage is Closeable.
 */
public abstract class CloseableImage implements ImageInfo {
}
