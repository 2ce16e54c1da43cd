/*
 * Kept at runtime so the reflective codec can read it; fields are written in ascending order
 * value, and gaps between numbers change nothing.
 */
package com.dorridex.lib.protocol;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段顺序修饰Anntation, 使用在protocol数据结构类的字段上面.
 * 传入参数为字段的顺序号. 用于在编解码时定位变量顺序. 未使用此修饰的字段不参与编解码.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.FIELD })
public @interface FieldOrder {
    int order();
}
