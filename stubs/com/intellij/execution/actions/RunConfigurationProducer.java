// Stand-in for the IDE platform's RunConfigurationProducer: makes run configurations from a place in the code.
package com.intellij.execution.actions;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RunConfigurationProducer<T extends RunConfiguration> {
  public static final ExtensionPointName<RunConfigurationProducer<?>> EP_NAME = ExtensionPointName.create("com.intellij.runConfigurationProducer");

  public abstract @NotNull ConfigurationFactory getConfigurationFactory();

  public @NotNull ConfigurationType getConfigurationType() { return getConfigurationFactory().getType(); }

  protected abstract boolean setupConfigurationFromContext(@NotNull T configuration, @NotNull ConfigurationContext context, @NotNull Ref<PsiElement> sourceElement);

  public abstract boolean isConfigurationFromContext(@NotNull T configuration, @NotNull ConfigurationContext context);

  /** Runs the configuration made from the context; producers may ask first or change it. */
  public void onFirstRun(@NotNull ConfigurationFromContext configuration, @NotNull ConfigurationContext context, @NotNull Runnable startRunnable) {
    startRunnable.run();
  }

  /** A new configuration of this producer's type set up from the context, or null when the context does not fit. */
  public @Nullable ConfigurationFromContext createConfigurationFromContext(@NotNull ConfigurationContext context) {
    if (context.getProject() == null || context.getPsiLocation() == null) return null;
    RunnerAndConfigurationSettings settings = RunManager.getInstance(context.getProject()).createConfiguration("", getConfigurationFactory());
    @SuppressWarnings("unchecked") T configuration = (T)settings.getConfiguration();
    Ref<PsiElement> sourceElement = new Ref<>(context.getPsiLocation());
    if (!setupConfigurationFromContext(configuration, context, sourceElement)) return null;
    return new ConfigurationFromContext(settings, sourceElement.get());
  }

  @SuppressWarnings("unchecked")
  boolean isConfigurationFromContextUnchecked(@NotNull RunConfiguration configuration, @NotNull ConfigurationContext context) {
    if (configuration.getType() != getConfigurationType()) return false;
    try {
      return isConfigurationFromContext((T)configuration, context);
    }
    catch (ClassCastException e) {
      return false;
    }
  }
}
