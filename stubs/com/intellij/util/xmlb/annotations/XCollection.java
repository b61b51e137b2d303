// Stand-in for the IDE platform's XML binding annotation XCollection: how a collection property is stored.
package com.intellij.util.xmlb.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME) @Target({ElementType.FIELD, ElementType.METHOD})
public @interface XCollection {
  /** The element around the items (none when empty). */
  String propertyElementName() default "";

  /** The element of each simple item. */
  String elementName() default "option";

  /** The attribute of a simple item's value (the item's text when empty). */
  String valueAttributeName() default "value";

  /** The bean classes items may be of. */
  Class<?>[] elementTypes() default {};

  Style style() default Style.v1;

  enum Style { v1, v2 }
}
