/*
 * Declares a field annotation kept at runtime that names a class, readable through reflection.
 */
package com.sybetia.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Specifies the type of field.
 */
@Retention(value=RetentionPolicy.RUNTIME)
@Target(value=ElementType.FIELD)
public @interface FieldType {
	/**
	 * Has no default, so every use must supply a class.
	 */
	public Class<?> type();
}
