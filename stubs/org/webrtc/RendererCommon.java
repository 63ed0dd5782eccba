package org.webrtc;

/**
 * Stand-in for WebRTC's RendererCommon, which can't be had here (native video library): only the
 * scaling type the app sets.
 */
public class RendererCommon {

    /**
     * This has only SCALE_ASPECT_FIT; the real enum also has SCALE_ASPECT_FILL and
     * SCALE_ASPECT_BALANCED.
     */
    public enum ScalingType {
        SCALE_ASPECT_FIT,
    }
}
