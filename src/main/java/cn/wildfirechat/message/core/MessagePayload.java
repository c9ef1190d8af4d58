package cn.wildfirechat.message.core;

/**
 * What a message content is sent as: its type and persist flag, and the fields it encodes into.
 */
public class MessagePayload {
    /**
     * Stays 0, with persistFlag null, when the content class carries no ContentTag.
     */
    public int type;
    public PersistFlag persistFlag;
    public String content;
    public byte[] binaryContent;
    public String extra;
    public String pushData;
}
