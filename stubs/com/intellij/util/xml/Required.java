// Stand-in for the IDE platform's Required: marks a DOM child or attribute that must be present (and non-empty).
package com.intellij.util.xml;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME) @Target({ElementType.METHOD, ElementType.TYPE})
public @interface Required {
  boolean value() default true;

  boolean nonEmpty() default true;

  boolean identifier() default false;
}
