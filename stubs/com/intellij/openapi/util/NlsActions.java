// Stand-in for the IDE platform's NlsActions annotations (mark action texts).
package com.intellij.openapi.util;

import java.lang.annotation.*;

public final class NlsActions {
  private NlsActions() { }

  @Retention(RetentionPolicy.CLASS)
  @Target({ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE, ElementType.TYPE_USE, ElementType.TYPE})
  public @interface ActionText { }

  @Retention(RetentionPolicy.CLASS)
  @Target({ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE, ElementType.TYPE_USE, ElementType.TYPE})
  public @interface ActionDescription { }
}
