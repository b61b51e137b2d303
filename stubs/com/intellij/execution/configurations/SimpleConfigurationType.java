// Stand-in for the IDE platform's SimpleConfigurationType: a configuration type that is its own single factory.
package com.intellij.execution.configurations;

import com.intellij.openapi.util.NotNullLazyValue;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public abstract class SimpleConfigurationType extends ConfigurationFactory implements ConfigurationType {
  private final String myId;
  private final String myName;
  private final String myDescription;
  private final NotNullLazyValue<Icon> myIcon;

  protected SimpleConfigurationType(@NotNull String id, @NotNull String name, @Nullable String description,
                                    @NotNull NotNullLazyValue<Icon> icon) {
    super((ConfigurationType)null);
    myId = id;
    myName = name;
    myDescription = description;
    myIcon = icon;
  }

  @Override
  public @NotNull String getId() { return myId; }

  @Override
  public @NotNull String getName() { return myName; }

  @Override
  public @NotNull String getDisplayName() { return myName; }

  @Override
  public String getConfigurationTypeDescription() { return myDescription; }

  @Override
  public Icon getIcon() { return myIcon.getValue(); }

  @Override
  public @NotNull ConfigurationType getType() { return this; }

  @Override
  public ConfigurationFactory[] getConfigurationFactories() { return new ConfigurationFactory[]{this}; }
}
