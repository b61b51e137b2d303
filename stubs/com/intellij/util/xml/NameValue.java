// Stand-in for the IDE platform's NameValue: marks the DOM value that names its element.
package com.intellij.util.xml;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.METHOD)
public @interface NameValue {
  boolean unique() default true;

  boolean referencable() default true;
}
