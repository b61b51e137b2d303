// Stand-in for the IDE platform's BuildEventsNls: the localization annotations of build event texts.
package com.intellij.build.events;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public final class BuildEventsNls {
  private BuildEventsNls() { }

  /** A title of a build event or window, in title case. */
  @Retention(RetentionPolicy.CLASS)
  @Target({ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE, ElementType.TYPE_USE})
  public @interface Title { }

  /** A message of a build event, in sentence case. */
  @Retention(RetentionPolicy.CLASS)
  @Target({ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE, ElementType.TYPE_USE})
  public @interface Message { }
}
