// Stand-in for the IDE platform's XValueMarkerProvider: identifies values so the user can mark them.
package com.intellij.xdebugger.frame;

import org.jetbrains.annotations.NotNull;

public abstract class XValueMarkerProvider<V extends XValue, M> {
  private final Class<V> myValueClass;

  protected XValueMarkerProvider(@NotNull Class<V> valueClass) { myValueClass = valueClass; }

  public @NotNull Class<V> getValueClass() { return myValueClass; }

  public abstract boolean canMark(@NotNull V value);

  public abstract M getMarker(@NotNull V value);
}
