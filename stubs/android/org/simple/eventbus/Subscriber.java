/*
 * Runtime method annotation with only a tag element; the library's annotation also declares a
 * thread mode, which this stub lacks.
 */
package org.simple.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the AndroidEventBus annotation (not served by any registry): marks a one-argument
 * method that receives the events posted with its tag.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscriber {
	String tag() default "";
}
