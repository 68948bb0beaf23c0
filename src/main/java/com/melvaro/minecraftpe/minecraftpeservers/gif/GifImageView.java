/*
 * Shows an animated GIF by decoding frames on a background thread and posting each finished frame
 * to the main thread for display. setBytes loads the decoder and startAnimation raises the
 * animating flag. The thread starts only once both have happened and no thread exists yet,
 * whichever call comes second. The thread then cycles through all frames repeatedly while
 * animating stays true, sleeping each frame's delay minus the time spent decoding it.
 */
package com.melvaro.minecraftpe.minecraftpeservers.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class GifImageView extends ImageView implements Runnable {

    /**
     * Bound to the main looper, so the posted bitmap updates and cleanup run on the UI thread
     * rather than the animation thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    // flag for GIF animation
    private boolean animating;

    private Bitmap tmpBitmap;
    private GifDecoder gifDecoder;
    private Thread animationThread;
    private boolean shouldClear;

    private OnFrameAvailable frameCallback = null;
    /**
     * -1 means each frame's own delay is used; a positive value in milliseconds replaces it.
     */
    private long framesDisplayDuration = -1;

    /**
     * Skips a null or recycled bitmap, so a frame that is gone by the time this runs is not shown.
     */
    private final Runnable updateResults = new Runnable() {
        public final void run() {
            if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
                GifImageView.this.setImageBitmap(tmpBitmap);
                GifImageView.this.invalidate();
            }
        }

    };

    /**
     * Resets the shared state to null, so canStart can pass again once a new decoder is set.
     */
    private final Runnable cleanupRunnable = new Runnable() {

        public final void run() {
            tmpBitmap = null;
            gifDecoder = null;
            animationThread = null;
            shouldClear = false;
        }

    };

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setBytes(byte[] bytes) {
        gifDecoder = new GifDecoder();
        try {
            gifDecoder.read(bytes);
            gifDecoder.advance();
        } catch (OutOfMemoryError e) {
            gifDecoder = null;
            Log.e("GifDecoderView", e.getMessage(), e);
            return;
        }
        if (canStart()) {
            animationThread = new Thread(this);
            animationThread.start();
        }
    }

    public final void startAnimation() {
        animating = true;
        if (canStart()) {
            animationThread = new Thread(this);
            animationThread.start();
        }
    }

    /**
     * Called from both setBytes and startAnimation; the null-thread check keeps a second call from
     * starting a second animation thread.
     */
    private boolean canStart() {
        return animating && gifDecoder != null && animationThread == null;
    }

    public void run() {
        try {
            // On the clearing path the thread decodes nothing and only posts the reset to the main
            // thread.
            if (shouldClear) {
                handler.post(cleanupRunnable);
                return;
            }
            final int n = gifDecoder.getFrameCount();
            do {
                // One pass shows n frames; the enclosing do-while repeats passes, so the GIF loops
                // for as long as animating is true.
                for (int i = 0; i < n; i++) {
                    if (!animating) {
                        break;
                    }
                    // Measured in milliseconds and subtracted from the frame delay, so slow
                    // decoding does not stretch the animation.
                    long frameDecodeTime = 0;
                    try {
                        long before = System.nanoTime();
                        tmpBitmap = gifDecoder.getNextFrame();
                        frameDecodeTime = (System.nanoTime() - before) / 1000000;

                        if (!animating) {
                            break;
                        }
                        handler.post(updateResults);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Log.w("GifDecoderView", e);
                    } catch (IllegalArgumentException e) {
                        Log.w("GifDecoderView", e);
                    }
                    if (!animating) {
                        break;
                    }
                    gifDecoder.advance();
                    try {
                        int delay = gifDecoder.getNextDelay();
                        delay -= frameDecodeTime;
                        // Example: a 100 ms delay with 30 ms of decoding sleeps 70 ms; if
                        // framesDisplayDuration is 50, it sleeps 50 instead, but only while the
                        // computed delay is still positive.
                        if (delay > 0) {
                            Thread.sleep(framesDisplayDuration > 0 ? framesDisplayDuration : delay);
                        }
                    } catch (Exception ex) {
                    }
                }
            } while (animating);
        } catch (Exception e) {
            // The thread is gone, so a later start may make a new one.
            Log.w("GifDecoderView", e);
            animationThread = null;
        }
    }

    public interface OnFrameAvailable {
    }
}
