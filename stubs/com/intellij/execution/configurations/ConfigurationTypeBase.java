// Stand-in for the IDE platform's ConfigurationTypeBase: a configuration type with fixed id, name, description and icon and factories added to it.
package com.intellij.execution.configurations;

import com.intellij.openapi.util.NotNullLazyValue;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.List;

public abstract class ConfigurationTypeBase implements ConfigurationType {
  private final String myId;
  private final String myDisplayName;
  private final String myDescription;
  private final Object myIcon;
  private final List<ConfigurationFactory> myFactories = new ArrayList<>();

  protected ConfigurationTypeBase(@NotNull String id, @NotNull String displayName, @Nullable String description, @Nullable Icon icon) {
    myId = id;
    myDisplayName = displayName;
    myDescription = description;
    myIcon = icon;
  }

  protected ConfigurationTypeBase(@NotNull String id, @NotNull String displayName, @Nullable String description,
                                  @Nullable NotNullLazyValue<Icon> icon) {
    myId = id;
    myDisplayName = displayName;
    myDescription = description;
    myIcon = icon;
  }

  protected void addFactory(@NotNull ConfigurationFactory factory) { myFactories.add(factory); }

  @Override
  public @NotNull String getId() { return myId; }

  @Override
  public @NotNull String getDisplayName() { return myDisplayName; }

  @Override
  public String getConfigurationTypeDescription() { return myDescription; }

  @Override
  public Icon getIcon() {
    if (myIcon instanceof NotNullLazyValue<?> lazy) return (Icon)lazy.getValue();
    return (Icon)myIcon;
  }

  @Override
  public ConfigurationFactory[] getConfigurationFactories() { return myFactories.toArray(new ConfigurationFactory[0]); }
}
