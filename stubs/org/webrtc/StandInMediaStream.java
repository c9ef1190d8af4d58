/*
 * Stand-in for a native WebRTC media stream: keeps its id where the AAR's MediaStream would ask
 * the engine, which cannot load on the JVM. Tracks go straight into its track lists.
 */
package org.webrtc;

public class StandInMediaStream extends MediaStream {
    private final String id;

    public StandInMediaStream(String id) {
        super(1L);
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }
}
