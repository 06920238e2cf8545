package com.quadavio.push.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Denotes that the annotated method should only be called on the main thread.
 * If the annotated element is a class, then all methods in the class should be
 * called on the main thread.
 * <p>
 * Example:
 * <pre><code>
 * {@literal @}MainThread
 * public abstract void setText(String text) {
 * }
 * </code></pre>
 */
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.METHOD, ElementType.TYPE, ElementType.CONSTRUCTOR, ElementType.PARAMETER, ElementType.PACKAGE})
public @interface MainThread {
}
