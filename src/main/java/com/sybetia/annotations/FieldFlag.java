/*
 * Declares a field annotation kept at runtime, so reflection can read its single boolean.
 */
package com.sybetia.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field with a boolean flag.
 */
@Retention(value=RetentionPolicy.RUNTIME)
@Target(value=ElementType.FIELD)
public @interface FieldFlag {
	/**
	 * Left unset, the flag reads false.
	 */
	public boolean enabled() default false;
}
