package com.velvenia.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks fields that should show up in the log context.
 * {@code value()} is the name used for the field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface LogContextAttribute {

	// Name under which the annotated field's value appears in the log context.
	String value();
}
