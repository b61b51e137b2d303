// Stand-in for the IDE platform's State annotation of persistent components.
package com.intellij.openapi.components;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface State {
  String name();

  Storage[] storages() default {};

  boolean reportStatistic() default false;

  SettingsCategory category() default SettingsCategory.OTHER;
}
