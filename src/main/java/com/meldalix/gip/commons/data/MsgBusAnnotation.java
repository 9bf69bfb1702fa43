/*
 * Runtime-retained method annotation that tags a getter with a subscription field code and an
 * ignore flag, which is false by default.
 */
package com.meldalix.gip.commons.data;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MsgBusAnnotation {
	String subScribeField();

	boolean ignoreSubscribe() default false;
}
