package com.dorridex.lib.protocol;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 消息Code描述 使用在每个消息结构定义上面, 用于自动获取消息的Code值.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.TYPE })
public @interface MessageCode {
    // 0 means unset, and serialize rejects it.
    int code() default 0;

    // serialize encrypts and deserialize decrypts the body only when this flag is set.
    boolean encrypted() default true;
}
