// Stand-in for AndBase's AbIocView: marks an activity field that AbActivity fills with findViewById(id) and wires to click methods.
package com.ab.view.ioc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface AbIocView {
	/** Id of the view looked up in the activity's content view. */
	int id();

	/** Name of an activity method taking a View, called on click; empty for none. */
	String click() default "";

	/** Name of an activity method taking a View, called on long click; empty for none. */
	String longClick() default "";
}
