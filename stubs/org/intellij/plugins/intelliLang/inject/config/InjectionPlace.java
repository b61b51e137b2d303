// Stand-in for the IDE platform IntelliLang plug-in's InjectionPlace: one place of an injection, written as pattern text, and whether it is on.
package org.intellij.plugins.intelliLang.inject.config;

import org.jetbrains.annotations.NotNull;

public final class InjectionPlace {
  public static final InjectionPlace[] EMPTY_ARRAY = new InjectionPlace[0];

  private final String myText;
  private final boolean myEnabled;

  public InjectionPlace(@NotNull String text, boolean enabled) {
    myText = text;
    myEnabled = enabled;
  }

  public @NotNull String getText() { return myText; }

  public boolean isEnabled() { return myEnabled; }

  public @NotNull InjectionPlace enabled(boolean enabled) {
    return new InjectionPlace(myText, enabled);
  }

  @Override
  public String toString() { return myText; }
}
