package cn.wildfirechat.message;

/**
 * A message whose content is digested for display.
 */
public class Message {
}
