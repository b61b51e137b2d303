// Stand-in for the IDE platform's XML binding annotation Tag.
package com.intellij.util.xmlb.annotations;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME) @Target({ElementType.FIELD, ElementType.METHOD, ElementType.TYPE})
public @interface Tag {
  String value() default "";
}
