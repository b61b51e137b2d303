/*
 * Edits the list of configurations for one quality tool, built on a generic named-items editor
 * that is given lambdas to create a configuration, clone it, read all settings from and write them
 * back to the tool type's configuration manager, and build the detail form for each item. Whether
 * the tool type has a configuration provider decides much of the behaviour. It decides where forms
 * come from and whether any toolbar actions appear. It also decides how a new configuration is
 * added. Items are named by their presentable name and cannot be renamed or copied, and the local
 * item cannot be deleted.
 */
package com.jetbrains.php.tools.quality;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.options.UnnamedConfigurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MasterDetailsComponent;
import com.intellij.openapi.ui.Namer;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.ui.PhpNamedCloneableItemsListEditor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class QualityToolConfigurableList<C extends QualityToolConfiguration> extends PhpNamedCloneableItemsListEditor<C> {

  /**
   * Orders nodes by the configurations' own compareTo when both nodes edit a
   * QualityToolConfiguration; any other pair falls back to natural comparison of display names, so
   * "tool10" sorts after "tool2".
   */
  private static final Comparator<MasterDetailsComponent.MyNode> COMPARATOR = (n1, n2) -> {
    final Object o1 = n1.getConfigurable().getEditableObject();
    final Object o2 = n2.getConfigurable().getEditableObject();
    if ((o1 instanceof QualityToolConfiguration) && (o2 instanceof QualityToolConfiguration)) {
      return ((QualityToolConfiguration)o1).compareTo((QualityToolConfiguration)o2);
    }
    return StringUtil.naturalCompare(n1.getDisplayName(), n2.getDisplayName());
  };

  private final Project myProject;

  public QualityToolConfigurableList(@NotNull Project project, @NotNull QualityToolType<C> qualityToolType, @Nullable String initialElement) {
    super(new QualityToolConfigurationNamer<>(project),
          () -> qualityToolType.createConfiguration(),
          settings -> (C)settings.clone(),
          () -> qualityToolType.getConfigurationManager(project).getAllSettings(),
          settings -> qualityToolType.getConfigurationManager(project).setSettings(settings),
          settings -> {
            // A provider's form takes priority; the tool type's own form is used when there is no
            // provider or the provider returns null for these settings.
            final QualityToolConfigurationProvider<C> configurationProvider = qualityToolType.getConfigurationProvider();
            if (configurationProvider != null) {
              final QualityToolConfigurableForm<C> configurationForm = configurationProvider.createConfigurationForm(project, settings);
              if (configurationForm != null) {
                return configurationForm;
              }
            }
            return qualityToolType.createConfigurableForm(project, settings);
          },
          new DefaultItemModelHandler<>(),
          initialElement);
    // Kept for suggestName and the add action, which both need the project after construction.
    myProject = project;
    setSubjectDisplayName(qualityToolType.getDisplayName());
  }

  @Override
  public String getHelpTopic() {
    return getQualityToolType().getHelpTopic();
  }

  @Nullable
  public String getLastSelectedItemId() {
    // Null until an item has been selected; the inherited last-selected item is cast to read its
    // id.
    return myLastSelectedItem != null ? ((QualityToolConfiguration)myLastSelectedItem).getId() : null;
  }

  @NotNull
  @Override
  protected ArrayList<AnAction> createActions(boolean fromPopup) {
    // With no configuration provider an empty list is returned, so the editor shows no actions at
    // all; otherwise the parent's actions are kept unchanged.
    final ArrayList<AnAction> toReturn = getQualityToolType().getConfigurationProvider() == null
                                         ? new ArrayList<>()
                                         : super.createActions(fromPopup);
    return toReturn;
  }

  @Override
  protected boolean canDelete(C item) {
    // Null items and the local configuration, whose id equals the "local" message, cannot be
    // deleted, so the local entry stays in the list.
    return item != null && !item.isLocal();
  }

  @Override
  protected boolean isCopyAvailable() {
    return false;
  }

  @Override
  @NotNull
  protected String suggestName(C item) {
    // Uses the same presentable name as the namer, so suggested names match the displayed ones.
    final String s = item.getPresentableName(myProject);
    return s;
  }

  @Override
  protected AnAction createAddAction() {
    return new AddAction() {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        // With a provider, the new configuration is created by the provider, which is handed every
        // configuration currently held by the item forms so it can take existing ones into
        // account; a null result adds nothing.
        final QualityToolConfigurationProvider<C> qualityToolConfigurationProvider = getQualityToolType().getConfigurationProvider();
        if (qualityToolConfigurationProvider != null) {
          final List<C> allConfigs = new ArrayList<>();
          for (UnnamedConfigurable confForm : getItemConfigurables()) {
            // getConfiguration turns a null form into null, and addIfNotNull drops it, so
            // allConfigs only holds real configurations.
            ContainerUtil.addIfNotNull(allConfigs, getConfiguration((QualityToolConfigurableForm<C>)confForm));
          }
          final C newItem = qualityToolConfigurationProvider.createNewInstance(myProject, allConfigs);
          if (newItem != null) {
            onItemCreated(newItem);
          }
        }
        else {
          // Without a provider the inherited add behaviour is used.
          super.actionPerformed(e);
        }
      }
    };
  }

  @Override
  @NlsContexts.ConfigurableName
  public String getDisplayName() {
    return getQualityToolType().getDisplayName();
  }

  protected abstract QualityToolType<C> getQualityToolType();

  @Nullable
  protected C getConfiguration(@Nullable QualityToolConfigurableForm<C> form) {
    return form != null ? form.getConfiguration() : null;
  }

  /**
   * Supplies the shared comparator above for ordering the list nodes.
   */
  protected Comparator<MasterDetailsComponent.MyNode> getNodeComparator() {
    return COMPARATOR;
  }

  /**
   * Ties each item's name to its presentable name: canRename is false and setName ignores its
   * argument, so names cannot be edited in the list.
   */
  private static class QualityToolConfigurationNamer<C extends QualityToolConfiguration> implements Namer<C> {

    private final Project myProject;

    QualityToolConfigurationNamer(Project project) {
      myProject = project;
    }

    @Override
    public String getName(C item) {
      return item.getPresentableName(myProject);
    }

    @Override
    public boolean canRename(C item) {
      return false;
    }

    @Override
    public void setName(C item, String name) {}
  }
}
