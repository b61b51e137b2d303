// Stand-in for the IDE platform's ContentImpl: a tab showing a component under a name.
package com.intellij.ui.content.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.ui.content.Content;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.JComponent;

public class ContentImpl extends UserDataHolderBase implements Content {
  private final JComponent myComponent;
  private String myDisplayName;
  private Icon myIcon;
  private Disposable myDisposer;

  public ContentImpl(JComponent component, @Nullable String displayName, boolean isPinnable) {
    myComponent = component;
    myDisplayName = displayName;
    setPinnable(isPinnable);
  }

  @Override
  public JComponent getComponent() { return myComponent; }

  @Override
  public String getDisplayName() { return myDisplayName; }

  /**
   * Listeners are not told of the new name here, unlike the platform's ContentImpl, which fires a
   * property change.
   */
  public void setDisplayName(@Nullable String displayName) { myDisplayName = displayName; }

  @Override
  public void setIcon(@Nullable Icon icon) { myIcon = icon; }

  @Override
  public @Nullable Icon getIcon() { return myIcon; }

  /** Disposed together with the tab when it is released. */
  @Override
  public void setDisposer(@NotNull Disposable disposer) { myDisposer = disposer; }

  @Override
  public Disposable getDisposer() { return myDisposer; }

  @Override
  public void release() {
    if (myDisposer != null) {
      Disposer.dispose(myDisposer);
      myDisposer = null;
    }
  }
}
