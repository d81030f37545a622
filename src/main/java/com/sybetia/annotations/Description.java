/*
 * Declares an annotation kept at runtime, so reflection can read it, and allowed only on types.
 */
package com.sybetia.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Specifies the description for a type.
 */
@Retention(value=RetentionPolicy.RUNTIME)
@Target(value=ElementType.TYPE)
public @interface Description {
	/**
	 * Omitting the value yields an empty string.
	 */
	public String value() default "";
}
