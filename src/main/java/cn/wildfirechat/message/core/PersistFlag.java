package cn.wildfirechat.message.core;

/**
 * Whether a message is stored as history; neither of these is.
 */
public enum PersistFlag {
    /**
     * Set on a payload from the ContentTag of the content class.
     */
    No_Persist,
    Transparent
}
