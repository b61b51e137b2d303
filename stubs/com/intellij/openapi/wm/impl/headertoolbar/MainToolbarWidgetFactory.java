// Stand-in for the IDE platform's MainToolbarWidgetFactory: a widget of the main toolbar of the new user interface, and where it goes.
package com.intellij.openapi.wm.impl.headertoolbar;

import org.jetbrains.annotations.NotNull;

public interface MainToolbarWidgetFactory {
  enum Position {Left, Center, Right}

  @NotNull Position getPosition();
}
