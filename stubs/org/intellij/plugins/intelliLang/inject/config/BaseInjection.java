// Stand-in for the IDE platform IntelliLang plug-in's BaseInjection: a configured injection of a language into the places of an injector.
package org.intellij.plugins.intelliLang.inject.config;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BaseInjection {
  private final String mySupportId;
  private String myDisplayName = "";
  private String myInjectedLanguageId = "";
  private String myPrefix = "";
  private String mySuffix = "";
  private InjectionPlace[] myPlaces = InjectionPlace.EMPTY_ARRAY;

  public BaseInjection(@NotNull String id) {
    mySupportId = id;
  }

  public @NotNull String getSupportId() { return mySupportId; }

  public @NotNull String getDisplayName() { return myDisplayName; }

  public void setDisplayName(@NotNull String displayName) { myDisplayName = displayName; }

  public @NotNull String getInjectedLanguageId() { return myInjectedLanguageId; }

  public void setInjectedLanguageId(@NotNull String id) { myInjectedLanguageId = id; }

  public @NotNull String getPrefix() { return myPrefix; }

  public void setPrefix(@Nullable String prefix) { myPrefix = prefix == null ? "" : prefix; }

  public @NotNull String getSuffix() { return mySuffix; }

  public void setSuffix(@Nullable String suffix) { mySuffix = suffix == null ? "" : suffix; }

  public InjectionPlace @NotNull [] getInjectionPlaces() { return myPlaces; }

  public void setInjectionPlaces(InjectionPlace @NotNull ... places) { myPlaces = places; }

  @Override
  public String toString() { return mySupportId + " -> " + myInjectedLanguageId + " " + java.util.Arrays.toString(myPlaces); }
}
