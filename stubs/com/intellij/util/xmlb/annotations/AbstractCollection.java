// Stand-in for the IDE platform's XML binding annotation AbstractCollection: names the tag each collection item is stored in.
package com.intellij.util.xmlb.annotations;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME) @Target({ElementType.FIELD, ElementType.METHOD})
public @interface AbstractCollection {
  boolean surroundWithTag() default true;

  String elementTag() default "";
}
