// Stand-in for the IDE platform's ContentFactory: makes the contents (tabs) of tool windows.
package com.intellij.ui.content;

import com.intellij.ui.content.impl.ContentImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

public class ContentFactory {
  private static final ContentFactory ourInstance = new ContentFactory();

  public static @NotNull ContentFactory getInstance() { return ourInstance; }

  public @NotNull Content createContent(@Nullable JComponent component, @Nullable String displayName, boolean isLockable) {
    return new ContentImpl(component, displayName, isLockable);
  }
}
