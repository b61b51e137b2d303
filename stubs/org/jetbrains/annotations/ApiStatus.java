// Stand-in for the JetBrains annotations library (org.jetbrains.annotations).
package org.jetbrains.annotations;

import java.lang.annotation.*;

public final class ApiStatus {
  private ApiStatus() { }

  @Documented @Retention(RetentionPolicy.CLASS)
  public @interface Internal { }

  @Documented @Retention(RetentionPolicy.CLASS)
  public @interface Experimental { }

  @Documented @Retention(RetentionPolicy.CLASS)
  public @interface Obsolete { String since() default ""; }

  @Documented @Retention(RetentionPolicy.CLASS)
  public @interface OverrideOnly { }

  @Documented @Retention(RetentionPolicy.CLASS)
  public @interface NonExtendable { }

  @Documented @Retention(RetentionPolicy.CLASS)
  public @interface ScheduledForRemoval { String inVersion() default ""; }
}
