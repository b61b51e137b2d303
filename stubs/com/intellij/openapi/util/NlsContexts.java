// Stand-in for the IDE platform's NlsContexts: annotations that say where a user-visible string is shown.
package com.intellij.openapi.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public final class NlsContexts {
  private NlsContexts() { }

  @Retention(RetentionPolicy.CLASS) @Target({ElementType.TYPE_USE, ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE})
  public @interface ParsingError { }

  @Retention(RetentionPolicy.CLASS) @Target({ElementType.TYPE_USE, ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE})
  public @interface DialogTitle { }

  @Retention(RetentionPolicy.CLASS) @Target({ElementType.TYPE_USE, ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE})
  public @interface DialogMessage { }

  @Retention(RetentionPolicy.CLASS) @Target({ElementType.TYPE_USE, ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE})
  public @interface Label { }

  @Retention(RetentionPolicy.CLASS) @Target({ElementType.TYPE_USE, ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE})
  public @interface Tooltip { }

  @Retention(RetentionPolicy.CLASS) @Target({ElementType.TYPE_USE, ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE})
  public @interface DetailedDescription { }

  @Retention(RetentionPolicy.CLASS) @Target({ElementType.TYPE_USE, ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE})
  public @interface Command { }

  @Retention(RetentionPolicy.CLASS) @Target({ElementType.TYPE_USE, ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE})
  public @interface NotificationContent { }

  @Retention(RetentionPolicy.CLASS) @Target({ElementType.TYPE_USE, ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE})
  public @interface NotificationTitle { }

  @Retention(RetentionPolicy.CLASS) @Target({ElementType.TYPE_USE, ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE})
  public @interface ProgressTitle { }

  @Retention(RetentionPolicy.CLASS) @Target({ElementType.TYPE_USE, ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE})
  public @interface ProgressText { }

  @java.lang.annotation.Target({java.lang.annotation.ElementType.TYPE_USE, java.lang.annotation.ElementType.METHOD, java.lang.annotation.ElementType.PARAMETER, java.lang.annotation.ElementType.FIELD, java.lang.annotation.ElementType.LOCAL_VARIABLE})
  public @interface ProgressDetails { }

  @Retention(RetentionPolicy.CLASS) @Target({ElementType.TYPE_USE, ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE})
  public @interface StatusText { }

  @Retention(RetentionPolicy.CLASS) @Target({ElementType.TYPE_USE, ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE})
  public @interface ConfigurableName { }

  @Retention(RetentionPolicy.CLASS) @Target({ElementType.TYPE_USE, ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE})
  public @interface HintText { }

  @Retention(RetentionPolicy.CLASS) @Target({ElementType.TYPE_USE, ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE})
  public @interface LinkLabel { }

  @Retention(RetentionPolicy.CLASS) @Target({ElementType.TYPE_USE, ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE})
  public @interface ListItem { }

  @Retention(RetentionPolicy.CLASS) @Target({ElementType.TYPE_USE, ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE})
  public @interface PopupContent { }

  @Retention(RetentionPolicy.CLASS) @Target({ElementType.TYPE_USE, ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE})
  public @interface PopupTitle { }

  @Retention(RetentionPolicy.CLASS) @Target({ElementType.TYPE_USE, ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE})
  public @interface Separator { }

  @Retention(RetentionPolicy.CLASS) @Target({ElementType.TYPE_USE, ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE})
  public @interface TabTitle { }

  @Retention(RetentionPolicy.CLASS) @Target({ElementType.TYPE_USE, ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE})
  public @interface BorderTitle { }
}
