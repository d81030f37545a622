package com.sybetia.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Specifies the valid types for a property field, along with an optional default type.
 */
@Retention(value=RetentionPolicy.RUNTIME)
@Target(value=ElementType.FIELD)
public @interface TypeSet {
	/**
	 * The allowed classes for the field; there is no default, so every use must list them.
	 */
	public Class<?>[] types();
	/**
	 * Object.class means no default type was given.
	 */
	public Class<?> defaultType() default Object.class;
}
