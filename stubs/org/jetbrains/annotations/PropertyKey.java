// Stand-in for the JetBrains annotations library (org.jetbrains.annotations).
package org.jetbrains.annotations;

import java.lang.annotation.*;

@Retention(RetentionPolicy.CLASS) @Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE, ElementType.TYPE_USE})
public @interface PropertyKey {
  String resourceBundle();
}
