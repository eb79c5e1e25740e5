/*
 * Stand-in for the org.webrtc Android library (not on Maven Central): no EGL context is made;
 * Context only ties renderers and helpers together.
 */
package org.webrtc;

public class EglBase {
    public static class Context {
        private Context() {
        }
    }

    private final Context context = new Context();

    private EglBase() {
    }

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    /** Nothing to free; may be called again. */
    public void release() {
    }
}
