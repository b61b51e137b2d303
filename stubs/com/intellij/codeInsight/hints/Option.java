// Stand-in for the IDE platform's Option: a named on/off setting of a hints provider, kept in the application's properties.
package com.intellij.codeInsight.hints;

import com.intellij.ide.util.PropertiesComponent;
import org.jetbrains.annotations.NotNull;

public final class Option {
  private final String myId;
  private final String myName;
  private final boolean myDefaultValue;

  public Option(@NotNull String id, @NotNull String name, boolean defaultValue) {
    myId = id;
    myName = name;
    myDefaultValue = defaultValue;
  }

  public @NotNull String getId() { return myId; }

  public @NotNull String getName() { return myName; }

  public boolean getDefaultValue() { return myDefaultValue; }

  public boolean get() {
    return PropertiesComponent.getInstance().getBoolean(myId, myDefaultValue);
  }

  public void set(boolean value) {
    PropertiesComponent.getInstance().setValue(myId, Boolean.toString(value));
  }

  public boolean isEnabled() {
    return get();
  }
}
