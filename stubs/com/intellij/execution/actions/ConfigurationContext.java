// Stand-in for the IDE platform's ConfigurationContext: the place (PSI element) a run configuration is made from.
package com.intellij.execution.actions;

import com.intellij.execution.Location;
import com.intellij.execution.PsiLocation;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ConfigurationContext {
  private final DataContext myDataContext;
  private final Location<PsiElement> myLocation;
  private final Project myProject;
  private final String myPlace;

  private ConfigurationContext(@NotNull DataContext dataContext, @Nullable String place) {
    myDataContext = dataContext;
    myPlace = place;
    PsiElement element = dataContext.getData(CommonDataKeys.PSI_ELEMENT);
    if (element == null) element = dataContext.getData(CommonDataKeys.PSI_FILE);
    myLocation = element != null ? new PsiLocation<>(element) : null;
    Project project = dataContext.getData(CommonDataKeys.PROJECT);
    myProject = project != null ? project : element != null ? element.getProject() : null;
  }

  /** The context of the element alone, as a run from the editor at it. */
  public ConfigurationContext(@NotNull PsiElement element) {
    this(com.intellij.openapi.actionSystem.impl.SimpleDataContext.builder()
           .add(CommonDataKeys.PSI_ELEMENT, element).add(CommonDataKeys.PROJECT, element.getProject()).build(), null);
  }

  /** The existing configuration made from this context, else a new one from the first producer that can make it; null when none. */
  public @Nullable RunnerAndConfigurationSettings getConfiguration() {
    RunnerAndConfigurationSettings existing = findExisting();
    if (existing != null) return existing;
    ConfigurationFromContext created = createConfiguration();
    return created != null ? created.getConfigurationSettings() : null;
  }

  public static @NotNull ConfigurationContext getFromContext(@NotNull DataContext dataContext) {
    return new ConfigurationContext(dataContext, null);
  }

  public static @NotNull ConfigurationContext getFromContext(@NotNull DataContext dataContext, @Nullable String place) {
    return new ConfigurationContext(dataContext, place);
  }

  public @Nullable Location getLocation() { return myLocation; }

  public @Nullable PsiElement getPsiLocation() { return myLocation != null ? myLocation.getPsiElement() : null; }

  public Project getProject() { return myProject; }

  public @NotNull DataContext getDataContext() { return myDataContext; }

  public @Nullable String getPlace() { return myPlace; }

  /** Whether the context is a selection of several elements. */
  public boolean containsMultipleSelection() {
    Location<?>[] locations = myDataContext.getData(Location.DATA_KEYS);
    return locations != null && locations.length > 1;
  }

  /** The configuration of the run manager that a registered producer recognises as made from this context. */
  public @Nullable RunnerAndConfigurationSettings findExisting() {
    if (myProject == null || myLocation == null) return null;
    for (RunnerAndConfigurationSettings settings : RunManager.getInstance(myProject).getAllSettings()) {
      for (RunConfigurationProducer<?> producer : RunConfigurationProducer.EP_NAME.getExtensionList()) {
        if (producer.isConfigurationFromContextUnchecked(settings.getConfiguration(), this)) return settings;
      }
    }
    return null;
  }

  /** A new configuration from the first registered producer that can make one for this context. */
  public @Nullable ConfigurationFromContext createConfiguration() {
    // Takes the first producer in extension order; the platform collects all producers' results
    // and picks the preferred one.
    for (RunConfigurationProducer<?> producer : RunConfigurationProducer.EP_NAME.getExtensionList()) {
      ConfigurationFromContext fromContext = producer.createConfigurationFromContext(this);
      if (fromContext != null) return fromContext;
    }
    return null;
  }
}
