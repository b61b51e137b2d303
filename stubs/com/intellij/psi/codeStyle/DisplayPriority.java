// Stand-in for the IDE platform's DisplayPriority: where a settings page is listed.
package com.intellij.psi.codeStyle;

public enum DisplayPriority {
  KEY_LANGUAGE_SETTINGS,
  LANGUAGE_SETTINGS,
  COMMON_SETTINGS,
  OTHER_SETTINGS
}
