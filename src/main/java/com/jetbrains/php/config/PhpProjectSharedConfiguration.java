/*
 * Holds the PHP settings shared through php.xml in one State object, which the platform serializes
 * through getState and replaces wholesale in loadState.
 */
package com.jetbrains.php.config;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Transient;

import org.jetbrains.annotations.NotNull;

/**
 * State-component is used for shared configuration across different developers (i.e. php.xml is saved to VCS)
 */
@com.intellij.openapi.components.State(
  name = "PhpProjectSharedConfiguration",
  storages = {@Storage("php.xml")}
)
public class PhpProjectSharedConfiguration implements PersistentStateComponent<PhpProjectSharedConfiguration.State> {

  private State myState = new State();

  @Override
  public State getState() {
    return myState;
  }

  @Override
  public void loadState(@NotNull PhpProjectSharedConfiguration.State state) {
    myState = state;
  }

  public static class State {
    @NotNull
    private PhpLanguageLevel myLanguageLevel = PhpLanguageLevel.DEFAULT;
    /**
     * Starts as true when no saved value overrides it.
     */
    private boolean mySuggestChangeDefaultLanguageLevel = true;

    @Transient
    @NotNull
    public PhpLanguageLevel getLanguageLevel() {
      return myLanguageLevel;
    }

    public void setLanguageLevel(@NotNull PhpLanguageLevel languageLevel) {
      myLanguageLevel = languageLevel;
    }

    public boolean isSuggestChangeDefaultLanguageLevel() {
      return mySuggestChangeDefaultLanguageLevel;
    }

    public void setSuggestChangeDefaultLanguageLevel(boolean suggestChangeDefaultLanguageLevel) {
      mySuggestChangeDefaultLanguageLevel = suggestChangeDefaultLanguageLevel;
    }

    @Attribute("php_language_level")
    @NotNull
    public String getSerializedLanguageLevel() {
      return myLanguageLevel.getVersionString();
    }

    public void setSerializedLanguageLevel(@NotNull String serializedLanguageLevel) {
      myLanguageLevel = PhpLanguageLevel.from(serializedLanguageLevel);
    }
  }
}
