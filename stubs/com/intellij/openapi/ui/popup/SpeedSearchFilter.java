// Stand-in for the IDE platform's SpeedSearchFilter: gives the text a popup value is searched by.
package com.intellij.openapi.ui.popup;

public interface SpeedSearchFilter<T> {
  default boolean canBeHidden(T value) {
    return true;
  }

  String getIndexedString(T value);
}
