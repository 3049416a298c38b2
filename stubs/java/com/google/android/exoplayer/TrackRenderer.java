// Stand-in for ExoPlayer's TrackRenderer: one track the player plays.
package com.google.android.exoplayer;

public abstract class TrackRenderer {
}
