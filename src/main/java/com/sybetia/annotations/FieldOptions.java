package com.sybetia.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Specifies options for a field.
 */
@Retention(value=RetentionPolicy.RUNTIME)
@Target(value=ElementType.FIELD)
public @interface FieldOptions {
	public boolean readOnly() default false;			// Specifies if the field is read-only
	public boolean hidden() default false;				// Specifies if the field is hidden
	public boolean visible() default true;				// Specifies if the field is visible
	public boolean enabled() default true;				// Specifies whether the field is enabled in the UI
	/**
	 * An empty label means no label is given.
	 */
	public String label() default "";					// Specifies the label associated with the field used in a UI, if there is one
	public boolean deprecated() default false;			// Specifies if the field is deprecated
	public boolean required() default false;			// Specifies if the field is required in a UI
	/**
	 * For the numeric limits here, -1 means unset, so a real limit of -1 cannot be expressed.
	 */
	public int maxLength() default -1;					// Specifies the maximum length of this field 
	public int minLength() default -1;					// Specifies the minimum length of this field
	public int precision() default -1;					// Specifies the precision of this field 
	public int scale() default -1;						// Specifies the scale of this field 
	public String format() default "";					// Specifies the format of this field 
	public int maxValue() default -1;					// Specifies the maximum value for this field 
	public int minValue() default -1;					// Specifies the minimum value for this field
	public boolean sortable() default true;				// Specifies if this field can be sorted 
	public boolean editable() default true;				// Specifies the field can be edited
	public boolean filterable() default true;			// Specifies if this field can be used for filtering 
	public boolean exportable() default true;			// Specifies the field can be exported
	public boolean primaryKey() default false;			// Specifies if the field serves as a primary key
	public boolean indexed() default false;				// Specifies if the field is indexed
	/**
	 * These array defaults hold one empty string, not an empty array, so readers see length 1.
	 */
	public String[] aliases() default {""};				// Specifies aliases for the field 
	public String[] tags() default {""};				// Specifies tags associated with this field
	public String[] groups() default {""};				// Specifies groups for this field
	public String[] roles() default {""};				// Specifies roles associated with this field
}
