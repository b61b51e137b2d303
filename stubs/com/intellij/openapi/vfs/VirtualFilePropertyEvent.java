// Stand-in for the IDE platform's VirtualFilePropertyEvent: a property (such as the name) of a file changed.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VirtualFilePropertyEvent extends VirtualFileEvent {
  public static final String PROP_NAME = "name";
  public static final String PROP_WRITABLE = "writable";
  private final String myPropertyName;
  private final Object myOldValue;
  private final Object myNewValue;

  public VirtualFilePropertyEvent(@Nullable Object requestor, @NotNull VirtualFile file, @NotNull String propertyName, @Nullable Object oldValue,
                                  @Nullable Object newValue) {
    super(requestor, file, file.getParent(), 0, 0);
    myPropertyName = propertyName;
    myOldValue = oldValue;
    myNewValue = newValue;
  }

  public @NotNull String getPropertyName() { return myPropertyName; }

  public Object getOldValue() { return myOldValue; }

  public Object getNewValue() { return myNewValue; }
}
