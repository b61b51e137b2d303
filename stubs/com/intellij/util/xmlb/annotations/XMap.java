// Stand-in for the IDE platform's XML binding annotation XMap: a map property stored as entry elements.
package com.intellij.util.xmlb.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME) @Target({ElementType.FIELD, ElementType.METHOD})
public @interface XMap {
  String propertyElementName() default "";

  String entryTagName() default "entry";

  String keyAttributeName() default "key";

  String valueAttributeName() default "value";
}
