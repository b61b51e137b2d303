// Stand-in for the IDE platform's XML binding annotation Attribute.
package com.intellij.util.xmlb.annotations;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME) @Target({ElementType.FIELD, ElementType.METHOD})
public @interface Attribute {
  String value() default "";

  /** Turns the value to and from the attribute text; Converter itself means the plain conversion. */
  Class<? extends com.intellij.util.xmlb.Converter> converter() default com.intellij.util.xmlb.Converter.class;
}
