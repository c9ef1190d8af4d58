/*
 * Stand-in for a native WebRTC video track: keeps its id and enabled flag where the AAR's
 * VideoTrack would call the engine, which cannot load on the JVM.
 */
package org.webrtc;

public class StandInVideoTrack extends VideoTrack {
    private final String id;
    /**
     * Starts false; real tracks start enabled.
     */
    private boolean enabled;

    public StandInVideoTrack(String id) {
        super(1L);
        this.id = id;
    }

    @Override
    public String id() {
        return id;
    }

    @Override
    public boolean enabled() {
        return enabled;
    }

    @Override
    public boolean setEnabled(boolean enabled) {
        this.enabled = enabled;
        return true;
    }
}
