/*
 * Provides a settings page that lists the project's PHP test framework configurations as a tree.
 * Each item is edited in a form made by the first registered factory that accepts it. Items are
 * loaded from the project's settings manager, keeping only available ones, and are written back
 * through it. On apply, the page resets the framework version cache from the open forms and tells
 * each registered framework type whether any configuration of it is left. The add action offers
 * only the factories that may still create a configuration, either directly or through a sorted
 * popup, and createFix builds a Runnable that opens this page with a given configuration
 * preselected.
 */
package com.jetbrains.php.testFramework;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.extensions.BaseExtensionPointName;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.openapi.options.UnnamedConfigurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.Namer;
import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.testFramework.ui.PhpTestFrameworkConfigurableForm;
import com.jetbrains.php.ui.PhpNamedCloneableItemsListEditor;
import com.jetbrains.php.ui.PhpUiUtil;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpTestFrameworksConfigurable extends PhpNamedCloneableItemsListEditor<PhpTestFrameworkConfiguration> implements SearchableConfigurable, Configurable.WithEpDependencies {
  private static final String DEFAULT_HELP_TOPIC = "reference.settings.php.test.frameworks";
  public static final String ID = "php.test.frameworks.configurable";
  /**
   * Returned instead of the inherited actions when no factory is registered; it is one list shared
   * by every instance, so callers must not add to it.
   */
  private static final ArrayList<AnAction> NO_ACTIONS = new ArrayList<>();
  /**
   * Two configuration nodes are ordered by the configuration's own project-aware comparison; any
   * other pair falls back to natural order of display names, so "item2" sorts before "item10".
   */
  private final Comparator<MyNode> COMPARATOR = new Comparator<MyNode>() {

    @Override
    public int compare(MyNode n1, MyNode n2) {
      Object o1 = n1.getConfigurable().getEditableObject();
      Object o2 = n2.getConfigurable().getEditableObject();
      if (o1 instanceof PhpTestFrameworkConfiguration && o2 instanceof PhpTestFrameworkConfiguration) {
        return PhpTestFrameworkConfiguration.compareTo(myProject, (PhpTestFrameworkConfiguration)o1, (PhpTestFrameworkConfiguration)o2);
      }
      return StringUtil.naturalCompare(n1.getDisplayName(), n2.getDisplayName());
    }
  };

  protected final @NotNull Project myProject;
  /**
   * Configuration to select after each reset; null leaves the selection as the tree sets it.
   */
  private final @Nullable PhpTestFrameworkConfiguration myInitialItem;

  public PhpTestFrameworksConfigurable(@NotNull Project project) {
    this(project, null);
  }

  public PhpTestFrameworksConfigurable(@NotNull Project project, @Nullable PhpTestFrameworkConfiguration initialItem) {
    // Arguments in order: a namer that uses the presentable name and refuses renaming, so setName
    // does nothing; a constructor for new items; a copier; a loader that keeps only configurations
    // whose isAvailable is true; a saver that hands the edited list to the settings manager; and a
    // form builder.
    super(new Namer<PhpTestFrameworkConfiguration>() {
            @Override
            public String getName(PhpTestFrameworkConfiguration item) {
              return item.getPresentableName(project);
            }

            @Override
            public boolean canRename(PhpTestFrameworkConfiguration item) {
              return false;
            }

            @Override
            public void setName(PhpTestFrameworkConfiguration item, String newName) {

            }
          },
          PhpTestFrameworkConfigurationIml::new,
          PhpTestFrameworkConfiguration::copy,
          () -> ContainerUtil.filter(PhpTestFrameworkSettingsManager.getInstance(project).getAllConfigurations(), PhpTestFrameworkConfiguration::isAvailable),
          items -> PhpTestFrameworkSettingsManager.getInstance(project).setAllConfigurations(items),
          item -> {
            // Each factory of every registered type is tried in order; the first that accepts the
            // item and returns a non-null form wins.
            List<PhpTestFrameworkConfigurationFactory> types = getFactories();

            // Holds only when assertions are enabled; without them an empty factory list falls
            // through to the exception below.
            assert !types.isEmpty();

            final UnnamedConfigurable form = types.stream()
              .filter(it -> it.accepts(item))
              .map(it -> it.createForm(project, item))
              .filter(Objects::nonNull)
              .findFirst().orElse(null);

            // Reached when no factory accepts the item or every accepting factory returns a null
            // form.
            if (form == null) throw new PhpInvalidTestFrameworkException("Cannot create form for framework '" + item.getFrameworkType() + "', '" + item.getClass() + "'");

            return form;
          },
          new DefaultItemModelHandler(),
          null,
          false
    );
    // Instance fields are set only after super returns, so the lambdas above capture the parameter
    // project instead of reading myProject.
    myProject = project;

    setSubjectDisplayName(PhpBundle.message("configurable.PhpTestFrameworksConfigurable.display.name"));
    setShowIcons(true);
    initTree();
    // The flag is raised just before reInitWholePanelIfNeeded so that this call rebuilds the panel
    // during construction.
    myToReInitWholePanel = true;
    reInitWholePanelIfNeeded();

    // Read only by reset, so it is set after the panel has been built.
    myInitialItem = initialItem;
  }

  @Override
  public @NotNull String getId() {
    return ID;
  }

  @Override
  protected @NotNull ArrayList<AnAction> createActions(final boolean fromPopup) {
    List<PhpTestFrameworkConfigurationFactory> types = getFactories();
    // With no registered factory nothing could be added, so the inherited actions are replaced by
    // the shared empty list.
    if (types.isEmpty()) {
      return NO_ACTIONS;
    }

    return super.createActions(fromPopup);
  }


  @Override
  protected boolean isCopyAvailable() {
    return false;
  }

  @Override
  protected @NotNull String suggestName(PhpTestFrameworkConfiguration item) {
    // Gives the same text as the namer, since names cannot be edited.
    return item.getPresentableName(myProject);
  }

  @Override
  protected AnAction createAddAction() {
    return new PhpTestFrameworksAddAction();
  }

  @Override
  public void reset() {
    // After the items are reloaded, the first one equal to the initial item is selected; if none
    // matches, for example because it was filtered out as unavailable, nothing changes.
    super.reset();
    if (myInitialItem != null) {
      getItems().stream().filter(item -> item.equals(myInitialItem)).findFirst().ifPresent(PhpTestFrameworksConfigurable.this::selectNodeInTree);
    }
  }

  @Override
  protected void onApply() {
    // The cache is cleared first for every framework type that still has a configuration, so
    // versions from earlier runs do not survive. Then each open form with a non-empty detected
    // version stores it again, and finally every registered type is told whether it is in the set.
    Set<PhpTestFrameworkType> types = collectEnabledFrameworks();
    for (PhpTestFrameworkType frameworkType : types) {
      PhpTestFrameworkVersionCache.clearCache(myProject, frameworkType);
    }
    for (UnnamedConfigurable configurable : getItemConfigurables()) {
      if (!(configurable instanceof PhpTestFrameworkConfigurableForm)) continue;
      final PhpTestFrameworkConfigurableForm form = (PhpTestFrameworkConfigurableForm)configurable;
      final String version = form.getLastDetectedVersion();
      if (StringUtil.isNotEmpty(version)) {
        PhpTestFrameworkVersionCache.setCache(myProject, form.getConfiguration(), version);
      }
    }

    // Types with no configuration left get false, so dropping the last item of a type disables it.
    for (PhpTestFrameworkType type : PhpTestFrameworkType.EP_NAME.getExtensionList()) {
      type.onEnable(myProject, types.contains(type));
    }
  }

  private @NotNull Set<PhpTestFrameworkType> collectEnabledFrameworks() {
    // Duplicate types collapse, so two configurations of the same type yield one entry and an
    // empty item list yields an empty set.
    final Set<PhpTestFrameworkType> enabledFrameworks =
      getItems().stream().map(PhpTestFrameworkConfiguration::getFrameworkType).collect(Collectors.toSet());
    return enabledFrameworks;
  }

  @Override
  public @NotNull Collection<BaseExtensionPointName<?>> getDependencies() {
    // Declaring both extension points lets the platform rebuild this page when extensions of
    // either one are added or removed.
    return Arrays.asList(PhpTestFrameworkType.EP_NAME, PhpTestFrameworkOldConfigHolder.EP_NAME);
  }

  /**
   * Concatenates the factories of all registered framework types in the order the types are
   * returned; empty when there are no types.
   */
  static @NotNull List<PhpTestFrameworkConfigurationFactory> getFactories() {
    PhpTestFrameworkType[] types = PhpTestFrameworkType.getTestFrameworkTypes();
    if (types.length == 0) return ContainerUtil.emptyList();

    List<PhpTestFrameworkConfigurationFactory> result = new ArrayList<>();
    for (PhpTestFrameworkType type : types) {
      result.addAll(type.getFactories());
    }

    return result;
  }

  static boolean hasConfig(@NotNull PhpTestFrameworkConfigurationFactory factory, @NotNull List<PhpTestFrameworkConfiguration> items) {
    // An empty list gives false; otherwise true as soon as any item is accepted by the factory.
    return !items.isEmpty() && items.stream().anyMatch(factory::accepts);
  }

  @Override
  protected Comparator<MyNode> getNodeComparator() {
    return COMPARATOR;
  }

  @Override
  public @Nls String getDisplayName() {
    return PhpBundle.message("configurable.PhpTestFrameworksConfigurable.display.name");
  }

  @Override
  public String getHelpTopic() {
    // The inherited topic wins when it is non-empty; otherwise the fixed default is used.
    String helpTopic = super.getHelpTopic();
    if (StringUtil.isNotEmpty(helpTopic)) {
      return helpTopic;
    }
    return DEFAULT_HELP_TOPIC;
  }

  public static @NotNull Runnable createFix(@NotNull final Project project,
                                            @NotNull final PhpTestFrameworkType frameworkType,
                                            @Nullable final PhpInterpreter interpreter) {
    // The configuration for the type and interpreter is looked up first. If the project has no
    // local configuration of this type and a composer configuration exists for it, the page opens
    // with the result of updateSettings preselected instead. Otherwise it preselects the looked-up
    // configuration, and a null one selects nothing.
    return () -> {
      final PhpTestFrameworkConfiguration config =
        PhpTestFrameworkSettingsManager.getInstance(project).getConfigByInterpreter(frameworkType, interpreter);
      if (PhpTestFrameworkSettingsManager.getInstance(project).getLocalConfig(frameworkType) == null) {
        final PhpTestFrameworkComposerConfig composerConfig = PhpTestFrameworkComposerConfig.getTestFrameworkComposerConfig(frameworkType);
        if (composerConfig != null) {
          PhpUiUtil.editConfigurable(project, new PhpTestFrameworksConfigurable(project, composerConfig.updateSettings(project, null, false)));
          return;
        }
      }
      PhpUiUtil.editConfigurable(project, new PhpTestFrameworksConfigurable(project, config));
    };
  }

  class PhpTestFrameworksAddAction extends AddAction {

    @Override
    public void actionPerformed(final @NotNull AnActionEvent event) {
      List<PhpTestFrameworkConfiguration> items = getItems();
      List<PhpTestFrameworkConfigurationFactory> factories =
        ContainerUtil.filter(getFactories(), factory -> !(factory.isSingleInstance() &&
                                                          hasConfig(factory, items)));
      if (factories.isEmpty()) {

        final InputEvent inputEvent = event.getInputEvent();
        // A mouse-triggered action anchors the balloon at the click; otherwise the platform
        // guesses a location from the data context.
        RelativePoint point = inputEvent instanceof MouseEvent ?
                              new RelativePoint((MouseEvent)inputEvent) :
                              JBPopupFactory.getInstance().guessBestPopupLocation(event.getDataContext());
        final String message = PhpBundle.message("php.test.framework.no.configuration.types.are.available");

        JBPopupFactory.getInstance()
          .createHtmlTextBalloonBuilder(message, MessageType.INFO, null)
          .setFadeoutTime(1000)
          .createBalloon()
          .show(point, Balloon.Position.below);
      }
      else if (factories.size() == 1) {
        // Exactly one choice is added at once without showing a popup.
        addConfiguration(factories.iterator().next());
      }
      else {
        List<PhpTestFrameworkConfigurationFactory> sorted = new ArrayList<>(factories);
        ContainerUtil.sort(sorted);
        Set<String> isSeparatorsAbove = new HashSet<>();
        // In the sorted copy, any factory whose type differs from the one before it gets a
        // separator, keyed by presentable name; with sorted types A, A, B only the B factory is
        // marked.
        for (int i = 1; i < sorted.size(); i++) {
          PhpTestFrameworkConfigurationFactory factory = sorted.get(i);
          // separator between test types
          if (factory.getTestFrameworkType() != sorted.get(i - 1).getTestFrameworkType()) {
            isSeparatorsAbove.add(factory.getPresentableName());
          }
        }
        final BaseListPopupStep<PhpTestFrameworkConfigurationFactory> popupStep =
          new PhpTestFrameworksFactoryPopupStep(this,
                                                PhpBundle.message("php.test.framework.select.type.of.settings.popup.title"), factories,
                                                isSeparatorsAbove);

        ListPopup popup = JBPopupFactory.getInstance().createListPopup(popupStep);
        InputEvent inputEvent = event.getInputEvent();
        // A click opens the popup at the click's screen point relative to the whole panel;
        // keyboard use lets the platform pick the position.
        if (inputEvent instanceof MouseEvent) {
          final Point location = ((MouseEvent)inputEvent).getLocationOnScreen();
          popup.showInScreenCoordinates(myWholePanel, location);
        }
        else {
          popup.showInBestPositionFor(event.getDataContext());
        }
      }
    }

    final void addConfiguration(final @NotNull PhpTestFrameworkConfigurationFactory factory) {
      // Only existing items of the factory's framework type are passed to it; a null result adds
      // nothing, and any other result goes through onItemCreated.
      List<PhpTestFrameworkConfiguration> configs = ContainerUtil.filter(getItems(), config -> config.getFrameworkType() == factory.getTestFrameworkType());
      PhpTestFrameworkConfiguration configuration = factory.createNewInstance(myProject, configs);
      if (configuration != null) {
        onItemCreated(configuration);
      }
    }
  }
}
