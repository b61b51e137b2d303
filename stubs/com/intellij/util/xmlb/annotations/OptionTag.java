// Stand-in for the IDE platform's XML binding annotation OptionTag: the name of the option element of a property.
package com.intellij.util.xmlb.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME) @Target({ElementType.FIELD, ElementType.METHOD})
public @interface OptionTag {
  /** The option's name (the property name when empty). */
  String value() default "";

  String tag() default "option";

  String nameAttribute() default "name";

  String valueAttribute() default "value";
}
