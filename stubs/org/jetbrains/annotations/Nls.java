// Stand-in for the JetBrains annotations library (org.jetbrains.annotations).
package org.jetbrains.annotations;

import java.lang.annotation.*;

@Documented @Retention(RetentionPolicy.CLASS) @Target({ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE, ElementType.TYPE_USE, ElementType.TYPE, ElementType.PACKAGE, ElementType.ANNOTATION_TYPE, ElementType.CONSTRUCTOR})
public @interface Nls {
  Capitalization capitalization() default Capitalization.NotSpecified;

  enum Capitalization { NotSpecified, Title, Sentence }
}
