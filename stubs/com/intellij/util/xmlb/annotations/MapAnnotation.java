// Stand-in for the IDE platform's XML binding annotation MapAnnotation: how a map property is stored.
package com.intellij.util.xmlb.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME) @Target({ElementType.FIELD, ElementType.METHOD})
public @interface MapAnnotation {
  boolean surroundWithTag() default true;

  boolean surroundKeyWithTag() default true;

  boolean surroundValueWithTag() default true;

  String entryTagName() default "entry";

  String keyAttributeName() default "key";

  String valueAttributeName() default "value";

  boolean sortBeforeSave() default true;
}
