package com.jetbrains.php.framework.generators.symfonycomponent;

import com.jetbrains.php.framework.data.FrameworkOption;

/**
 * An option of a console command as the tool lists it; an option that accepts a value takes it
 * after '=', as in "--env=prod".
 */
class SymfonyComponentOption implements Cloneable {
  private String name;
  private String shortcut;
  private String description;
  private boolean valueAccepted;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getShortcut() {
    return shortcut;
  }

  public void setShortcut(String shortcut) {
    this.shortcut = shortcut;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public boolean isValueAccepted() {
    return valueAccepted;
  }

  public void setValueAccepted(boolean valueAccepted) {
    this.valueAccepted = valueAccepted;
  }

  public FrameworkOption standardize() {
    // An option that accepts a value gets the EQUALS pattern. Otherwise the pattern is null and
    // the flag takes no value.
    return new FrameworkOption(name, shortcut, valueAccepted ? FrameworkOption.ValuePattern.EQUALS : null, description);
  }

  @Override
  protected SymfonyComponentOption clone() {
    try {
      // Every field is a String or a boolean, so a field-by-field copy leaves nothing shared that
      // can change.
      return (SymfonyComponentOption)super.clone();
    }
    catch (CloneNotSupportedException e) {
      // Cannot happen, since the class implements Cloneable.
      throw new IllegalStateException(e);
    }
  }
}
