// Stand-in for the IDE platform's RunConfigurationBase: name, project and factory of a run configuration, stored as the "name" attribute.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.util.WriteExternalException;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RunConfigurationBase<T> extends UserDataHolderBase implements RunConfiguration {
  private final Project myProject;
  private final ConfigurationFactory myFactory;
  private String myName;

  protected RunConfigurationBase(@NotNull Project project, @Nullable ConfigurationFactory factory, @Nullable String name) {
    myProject = project;
    myFactory = factory;
    myName = name == null ? "" : name;
  }

  @Override
  public @Nullable ConfigurationFactory getFactory() { return myFactory; }

  private RunConfigurationOptions myOptions;

  /** The configuration's options, made on first use from the factory's options class. */
  protected @NotNull RunConfigurationOptions getOptions() {
    if (myOptions == null) {
      Class<? extends com.intellij.openapi.components.BaseState> optionsClass = myFactory == null ? null : myFactory.getOptionsClass();
      try {
        myOptions = optionsClass == null ? new RunConfigurationOptions() : (RunConfigurationOptions)optionsClass.getDeclaredConstructor().newInstance();
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException("cannot create the options of " + getClass().getName(), e);
      }
    }
    return myOptions;
  }

  @Override
  public @NotNull Project getProject() { return myProject; }

  @Override
  public @NotNull String getName() { return myName; }

  @Override
  public void setName(String name) { myName = name == null ? "" : name; }

  @Override
  public void readExternal(@NotNull Element element) throws InvalidDataException {
    String name = element.getAttributeValue("name");
    if (name != null) myName = name;
  }

  @Override
  public void writeExternal(@NotNull Element element) throws WriteExternalException {
    element.setAttribute("name", myName);
    if (myFactory != null) {
      element.setAttribute("type", myFactory.getType().getId());
      element.setAttribute("factoryName", myFactory.getId());
    }
  }

  @Override
  public RunConfiguration clone() {
    try {
      // The copy shares myOptions with this configuration; the IDE platform gives the copy options
      // of its own.
      return (RunConfiguration)super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public String toString() { return getType().getDisplayName() + ": " + myName; }
}
