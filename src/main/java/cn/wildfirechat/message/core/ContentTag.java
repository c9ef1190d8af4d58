package cn.wildfirechat.message.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The message type and persist flag that a content class is sent under.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ContentTag {
    /**
     * Read through reflection by MessageContent.encode, which is why the tag is kept at runtime.
     */
    int type();

    PersistFlag flag();
}
