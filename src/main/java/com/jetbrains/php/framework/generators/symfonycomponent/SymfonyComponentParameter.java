package com.jetbrains.php.framework.generators.symfonycomponent;

import com.jetbrains.php.framework.data.FrameworkCommand;

/**
 * A positional argument of a console command as the tool lists it; a required argument has no
 * default value.
 */
class SymfonyComponentParameter implements Cloneable {
  private String name;
  private String description;
  private String defaultValue;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getDefaultValue() {
    return defaultValue;
  }

  public void setDefaultValue(String defaultValue) {
    this.defaultValue = defaultValue;
  }

  public FrameworkCommand.Parameter standardize() {
    // The description is not passed on. A null default, which marks a required argument, is passed
    // as it is.
    return new FrameworkCommand.Parameter(name, defaultValue);
  }

  @Override
  protected SymfonyComponentParameter clone() {
    try {
      // Every field is a String, so a field-by-field copy is enough.
      return (SymfonyComponentParameter)super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
