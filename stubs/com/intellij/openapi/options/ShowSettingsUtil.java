// Stand-in for the IDE platform's ShowSettingsUtil: shows one settings page in a dialog and applies it on OK.
package com.intellij.openapi.options;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;

import javax.swing.*;

public class ShowSettingsUtil {
  private static final Logger LOG = Logger.getInstance(ShowSettingsUtil.class);
  private static final ShowSettingsUtil ourInstance = new ShowSettingsUtil();

  public static ShowSettingsUtil getInstance() { return ourInstance; }

  /** Like editConfigurable(project, configurable); the initialization runs once the page's component exists. */
  public boolean editConfigurable(Project project, Configurable configurable, @org.jetbrains.annotations.Nullable Runnable advancedInitialization) {
    if (advancedInitialization == null) return editConfigurable(project, configurable);
    Configurable initializing = new Configurable() {
      @Override public String getDisplayName() { return configurable.getDisplayName(); }

      @Override
      public JComponent createComponent() {
        JComponent component = configurable.createComponent();
        advancedInitialization.run();
        return component;
      }

      @Override public boolean isModified() { return configurable.isModified(); }

      @Override public void apply() throws ConfigurationException { configurable.apply(); }

      @Override public void reset() { configurable.reset(); }

      @Override public void disposeUIResources() { configurable.disposeUIResources(); }
    };
    return editConfigurable(project, initializing);
  }

  /** Opens the settings page over the component's window. */
  public boolean editConfigurable(java.awt.Component parent, Configurable configurable) { return editConfigurable((Project)null, configurable); }

  public boolean editConfigurable(Project project, Configurable configurable) {
    DialogWrapper dialog = new DialogWrapper(project) {
      {
        setTitle(configurable.getDisplayName());
        configurable.reset();
        init();
      }

      @Override
      protected JComponent createCenterPanel() { return configurable.createComponent(); }
    };
    boolean ok = dialog.showAndGet();
    if (ok) {
      try {
        if (configurable.isModified()) configurable.apply();
      }
      catch (ConfigurationException e) {
        // A rejected change is only logged and the dialog closes with false; the platform's dialog
        // shows the message and stays open.
        LOG.warn("Settings not applied: " + e.getMessage());
        ok = false;
      }
    }
    configurable.disposeUIResources();
    return ok;
  }

  private static final com.intellij.openapi.extensions.ExtensionPointName<ConfigurableEP> PROJECT_CONFIGURABLE =
    com.intellij.openapi.extensions.ExtensionPointName.create("com.intellij.projectConfigurable");
  private static final com.intellij.openapi.extensions.ExtensionPointName<ConfigurableEP> APPLICATION_CONFIGURABLE =
    com.intellij.openapi.extensions.ExtensionPointName.create("com.intellij.applicationConfigurable");

  /** The name of the settings dialog in the menu. */
  public static String getSettingsMenuName() { return "Settings"; }

  /** Shows the registered settings page of the class (a project page for the project, else an application page). */
  public <T extends Configurable> void showSettingsDialog(@org.jetbrains.annotations.Nullable Project project, @org.jetbrains.annotations.NotNull Class<T> configurableClass) {
    Configurable configurable = findConfigurable(project, ep -> configurableClass.getName().equals(ep.instanceClass), configurableClass::isInstance);
    // Only the found page is shown, not the whole settings dialog with that page selected as on
    // the platform.
    if (configurable != null) editConfigurable(project, configurable);
    else LOG.warn("No settings page " + configurableClass.getName());
  }

  /** Shows the registered settings page with the display name (or id). */
  public void showSettingsDialog(@org.jetbrains.annotations.Nullable Project project, @org.jetbrains.annotations.NotNull String nameToSelect) {
    Configurable configurable = findConfigurable(project, ep -> nameToSelect.equals(ep.displayName) || nameToSelect.equals(ep.id),
                                                 c -> nameToSelect.equals(c.getDisplayName()));
    if (configurable != null) editConfigurable(project, configurable);
    else LOG.warn("No settings page " + nameToSelect);
  }

  private static @org.jetbrains.annotations.Nullable Configurable findConfigurable(@org.jetbrains.annotations.Nullable Project project,
                                                                                  java.util.function.Predicate<ConfigurableEP> byDeclaration,
                                                                                  java.util.function.Predicate<Configurable> byInstance) {
    java.util.List<Object[]> candidates = new java.util.ArrayList<>();
    if (project != null) {
      for (ConfigurableEP ep : PROJECT_CONFIGURABLE.getExtensionList(project)) candidates.add(new Object[]{ep, project});
    }
    com.intellij.openapi.application.Application application = com.intellij.openapi.application.ApplicationManager.getApplication();
    for (ConfigurableEP ep : APPLICATION_CONFIGURABLE.getExtensionList()) candidates.add(new Object[]{ep, application});
    for (Object[] candidate : candidates) {
      if (byDeclaration.test((ConfigurableEP)candidate[0])) {
        return ((ConfigurableEP)candidate[0]).createConfigurable((com.intellij.openapi.components.ComponentManager)candidate[1]);
      }
    }
    for (Object[] candidate : candidates) {
      ConfigurableEP ep = (ConfigurableEP)candidate[0];
      if (ep.instanceClass == null) continue;
      Configurable configurable;
      try {
        configurable = ep.createConfigurable((com.intellij.openapi.components.ComponentManager)candidate[1]);
      }
      catch (RuntimeException e) {
        continue;
      }
      if (byInstance.test(configurable)) return configurable;
    }
    return null;
  }
}
