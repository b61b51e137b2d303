// Stand-in for the IDE platform's NamedConfigurable: the settings form of one named object in a master-details page.
package com.intellij.openapi.ui;

import com.intellij.openapi.options.Configurable;

public abstract class NamedConfigurable<T> implements Configurable {
  public abstract T getEditableObject();

  public abstract void setDisplayName(String name);
}
