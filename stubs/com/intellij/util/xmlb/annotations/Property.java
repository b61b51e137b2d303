// Stand-in for the IDE platform's XML binding annotation Property: how a bean-valued property is stored.
package com.intellij.util.xmlb.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME) @Target({ElementType.FIELD, ElementType.METHOD})
public @interface Property {
  /** False: the bean's own attributes and children go straight into the enclosing element. */
  boolean surroundWithTag() default true;

  boolean alwaysWrite() default false;
}
