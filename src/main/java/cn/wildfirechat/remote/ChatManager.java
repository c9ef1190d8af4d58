package cn.wildfirechat.remote;

/**
 * The chat client's state that calls read.
 */
public class ChatManager {
    /**
     * Built eagerly when the class loads, so Instance() never returns null.
     */
    private static final ChatManager INSTANCE = new ChatManager();

    /**
     * The server clock minus this device's clock, in ms; 0 until the server tells it.
     */
    private volatile long serverDeltaTime;

    public static ChatManager Instance() {
        return INSTANCE;
    }

    /**
     * A volatile read sees the latest value written from any thread; it is 0 before any value is
     * set.
     */
    public long getServerDeltaTime() {
        return serverDeltaTime;
    }
}
