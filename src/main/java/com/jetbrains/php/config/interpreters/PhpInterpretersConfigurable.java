/*
 * Settings page that edits the project's PHP interpreters as a master-details list. Items are
 * loaded into a fresh list from PhpInterpretersManagerImpl, edited there, and handed back through
 * setInterpreters, while each entry's detail pane is a PhpInterpreterConfigurable. The add action
 * opens a popup offering remote creation, detected local binaries or a blank local entry; a chosen
 * binary is probed with phpinfo to preselect a debugger. Suggested names come from phpinfo, which
 * is also stored in the per-project phpinfo cache, and apply rebuilds that cache from every detail
 * pane. Deleting a remote interpreter that PHPUnit settings depend on asks for confirmation first.
 */
package com.jetbrains.php.config.interpreters;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.options.UnnamedConfigurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MasterDetailsComponent;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.Namer;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.ui.popup.ListSeparator;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.phpInfo.PhpInfo;
import com.jetbrains.php.config.phpInfo.PhpInfoUtil;
import com.jetbrains.php.debug.PhpDebugUtil;
import com.jetbrains.php.phpunit.PhpUnitSettingsManager;
import com.jetbrains.php.run.remote.PhpRemoteInterpreterManager;
import com.jetbrains.php.ui.PhpNamedCloneableItemsListEditor;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpInterpretersConfigurable
  extends PhpNamedCloneableItemsListEditor<PhpInterpreter>
  implements SearchableConfigurable {

  private static final Logger LOG = Logger.getInstance(PhpInterpretersConfigurable.class);

  /**
   * Cache key for phpinfo computed before an interpreter is created; getOrCalculatePhpInfo reads
   * it once and then clears it, and the random suffix makes a clash with a real interpreter name
   * unlikely.
   */
  public static final String INTERPRETER_INITIALIZATION_NAME = "INTERPRETER_INITIALIZATION_NAME" + UUID.randomUUID();

  /**
   * These labels also act as markers: onChosen compares the picked entry against them, and any
   * other entry is treated as a file path.
   */
  private static final String ANOTHER_LOCAL = "Other Local...";
  private static final String LOCAL = "Local Path to Interpreter...";
  private static final String REMOTE = "From Docker, Vagrant, VM, WSL, Remote...";
  @NonNls private static final String SUBJ_DISPLAY_NAME = "interpreter";
  private static final String HELP_TOPIC = "reference.settings.php.interpreters";

  @NotNull
  private final Project myProject;

  /**
   * Edits are made on the list copied from the manager, and the save lambda writes the items back
   * only when the base editor applies; renaming always succeeds and changes the interpreter in
   * place.
   */
  public PhpInterpretersConfigurable(@NotNull Project project, @Nullable String searchText) {
    super(new Namer<>() {
            @Override
            public String getName(PhpInterpreter interpreter) {
              return interpreter.getName();
            }

            @Override
            public boolean canRename(PhpInterpreter item) {
              return true;
            }

            @Override
            public void setName(PhpInterpreter interpreter, String name) {
              interpreter.setName(name);
            }
          }, PhpInterpreter::new,
          PhpInterpreter::clone,
          () -> new ArrayList<>(PhpInterpretersManagerImpl.getInstance(project).getInterpreters()),
          items -> PhpInterpretersManagerImpl.getInstance(project).setInterpreters(items),
          item -> new PhpInterpreterConfigurable(project, item),
          new DefaultItemModelHandler(), searchText);
    myProject = project;
    setShowIcons(true);
    setSubjectDisplayName(SUBJ_DISPLAY_NAME);
  }

  @Override
  @NotNull
  public String getId() {
    return getHelpTopic();
  }

  @Override
  @NotNull
  public String getHelpTopic() {
    return HELP_TOPIC;
  }

  @Nls
  @Override
  public String getDisplayName() {
    return PhpBundle.message("cli.interpreters.name");
  }

  @Override
  protected AnAction createAddAction() {
    return new AddAction() {
      @Override
      public void actionPerformed(@NotNull AnActionEvent event) {
        // The suggestion list decides the popup's contents; its order is set by
        // getSuggestedSdkPaths.
        List<String> suggestions = getSuggestedSdkPaths();
        if (!suggestions.isEmpty()) {
          PhpInterpreterChooser phpHomeSteps = new PhpInterpreterChooser(suggestions) {
            @Override
            protected void createFromFilePath(@NotNull VirtualFile file) {
              final PhpInterpreter interpreter = createItem();
              // Converts the virtual-file path to the platform's separator style before storing it
              // as the home path.
              interpreter.setHomePath(FileUtil.toSystemDependentName(file.getPath()));

              // Runs phpinfo on the new binary with no parent component; if it yields data with
              // loaded debuggers, the first id the set's iterator returns becomes the default.
              final PhpInfo phpInfo = PhpInfoUtil.getPhpInfo(myProject, interpreter, null);
              if (phpInfo != null) {
                final Set<String> debuggerId = PhpDebugUtil.getLoadedDebuggerIds(phpInfo);
                if (!debuggerId.isEmpty()) {
                  interpreter.setDebuggerId(debuggerId.iterator().next());
                }
              }

              onItemCreated(interpreter);
            }

            @Override
            protected void createRemote() {
              final PhpRemoteInterpreterManager manager = PhpRemoteInterpreterManager.getInstance();
              if (manager != null) {
                // createItem is passed as a factory, so the remote manager builds the entry; a
                // null result means nothing is added.
                PhpInterpreter newInterpreter = manager.addRemoteSdk(myProject, PhpInterpretersConfigurable.this::createItem);
                if (null != newInterpreter) {
                  onItemCreated(newInterpreter);
                }
              } else {
                Messages.showErrorDialog(PhpBundle.message("the.remote.hosts.access.plugin.is.missing.please.enable.the.plugin.in.0.plugins", ShowSettingsUtil.getSettingsMenuName()), PhpBundle.message("add.remote.interpreter"));
              }
            }

            @Override
            protected void createLocal() {
              // Adds an interpreter with no home path set.
              onItemCreated(createItem());
            }
          };

          final ListPopup popup = JBPopupFactory.getInstance().createListPopup(phpHomeSteps);
          InputEvent inputEvent = event.getInputEvent();
          // Mouse-triggered actions open the popup at the click's screen position; keyboard or
          // other triggers let the platform place it from the data context.
          if (inputEvent instanceof MouseEvent) {
            Point point = ((MouseEvent)inputEvent).getLocationOnScreen();
            popup.showInScreenCoordinates(myWholePanel, point);
          }
          else {
            popup.showInBestPositionFor(event.getDataContext());
          }

        }
        else {
          super.actionPerformed(event);  // fallback to simple UI
        }
      }
    };
  }

  @Override
  protected AnAction createDeleteAction() {
    // Deletion is enabled only if canDelete holds for every selected node's interpreter; the cast
    // expects each selected object to be a MasterDetailsComponent node.
    return new PhpInterpreterDeleteAction(forAll((c) -> canDelete((PhpInterpreter)((MasterDetailsComponent.MyNode)c).getConfigurable().getEditableObject())));
  }

  @NlsSafe
  @Override
  @NotNull
  public String suggestUniqueName(PhpInterpreter d) {
    // Takes phpinfo once, derives a base name from it, makes that name unique, then stores the
    // same phpinfo under the final name so it need not be recomputed for this interpreter.
    final PhpInfo phpInfo = getOrCalculatePhpInfo(d);

    final String name = suggestUniqueName(suggestName(d, phpInfo));
    final PhpInterpretersPhpInfoCacheImpl phpInfoCache = PhpInterpretersPhpInfoCacheImpl.getInstance(myProject);
    phpInfoCache.setPhpInfo(name, phpInfo);

    return name;
  }

  @Nullable
  private PhpInfo getOrCalculatePhpInfo(PhpInterpreter d) {
    final PhpInterpretersPhpInfoCacheImpl instance = PhpInterpretersPhpInfoCacheImpl.getInstance(myProject);
    // Precomputed info is used once: the entry is cleared right away so a later interpreter does
    // not inherit it.
    final PhpInfo preComputedInfo = instance.getPhpInfo(INTERPRETER_INITIALIZATION_NAME);
    if (preComputedInfo != null) {
      instance.setPhpInfo(INTERPRETER_INITIALIZATION_NAME, null);
      return preComputedInfo;
    }

    // Otherwise phpinfo is run now, with the settings panel as parent component.
    return PhpInfoUtil.getPhpInfo(myProject, d, myWholePanel);
  }

  @NotNull
  @Override
  protected String suggestName(PhpInterpreter d) {
    // Unlike suggestUniqueName, this always runs phpinfo and never reads or writes the cache.
    final PhpInfo phpInfo = PhpInfoUtil.getPhpInfo(myProject, d, null);
    return suggestName(d, phpInfo);
  }

  @NotNull
  private String suggestName(@NotNull PhpInterpreter d, @Nullable PhpInfo phpInfo) {
    // Naming is delegated to the interpreter's additional data, which must cope with null phpinfo.
    return d.getPhpSdkAdditionalData().suggestName(phpInfo);
  }

  /**
   * Example: with the remote manager present and detected homes A and B the result is [REMOTE, A,
   * B, ANOTHER_LOCAL]; with no manager and no homes it is [LOCAL].
   */
  private static List<String> getSuggestedSdkPaths() {
    List<String> paths = new ArrayList<>();

    if (PhpRemoteInterpreterManager.getInstance() != null) {
      paths.add(REMOTE);
    }

    Collection<String> sdkHomes = PhpSdkType.getInstance().suggestHomePaths();

    if (sdkHomes.isEmpty()) {
      paths.add(LOCAL);
    }
    else {
      paths.addAll(sdkHomes);
      paths.add(ANOTHER_LOCAL);
    }

    return paths;
  }

  @Override
  @NotNull
  protected PhpInterpreter cloneItem(PhpInterpreter item) {
    PhpInterpreter clonedItem = super.cloneItem(item);
    // Gives the copy its own id so the copy and its source can be told apart by id.
    clonedItem.setId(PhpInterpreter.getNextId());
    return clonedItem;
  }

  @Override
  protected void validate() throws ConfigurationException {
    // check duplicates
    final Set<String> names = new HashSet<>();
    // Names are compared exactly, so "php" and "PHP" both pass; for [php8, php7, php8] the third
    // item throws, naming "php8".
    for (PhpInterpreter it : getItems()) {
      String name = it.getName();
      if (names.contains(name)) throw new ConfigurationException(PhpBundle.message("PhpInterpreter.configuration.duplicate.interpreter.name", name));
      names.add(name);
    }
  }

  @Override
  protected void onApply() {
    // save phpinfo in cache.
    PhpInterpretersPhpInfoCache phpInfoCache = PhpInterpretersPhpInfoCacheImpl.getInstance(myProject);
    // Clearing first drops entries for interpreters that were deleted or renamed; each detail pane
    // then stores its last loaded phpinfo, possibly null, under its current name.
    phpInfoCache.clear();
    for (UnnamedConfigurable configurable : getItemConfigurables()) {
      if (configurable instanceof PhpInterpreterConfigurable) {
        PhpInterpreterConfigurable itemConfigurable = ((PhpInterpreterConfigurable)configurable);
        String interpreterName = itemConfigurable.getInterpreterName();
        PhpInfo phpInfo = itemConfigurable.getLastLoadedPhpInfo();
        phpInfoCache.setPhpInfo(interpreterName, phpInfo);
      }
    }
  }

  /**
   * Popup step over the suggestion strings; subclasses supply what each kind of choice creates.
   */
  private abstract static class PhpInterpreterChooser extends BaseListPopupStep<String> {
    /**
     * Index of the entry that gets a separator above it, or -1 for none.
     */
    private int mySeparator = -1;

    protected PhpInterpreterChooser(@NotNull List<String> suggestions) {
      super(PhpBundle.message("PhpInterpreter.configuration.selection.list.title"), suggestions);
      final List<String> values = getValues();
      // If have remote interpreter
      if (values.size() > 2 && REMOTE.equals(getValues().get(0))) {
        mySeparator = 1;
      }
    }

    @Override
    public ListSeparator getSeparatorAbove(String value) {
      if (mySeparator != -1) {
        List<String> values = getValues();
        // indexOf returns the first match, so a repeated string would only get the separator at
        // its first position.
        if (values.indexOf(value) == mySeparator) {
          return new ListSeparator();
        }
      }
      return super.getSeparatorAbove(value);
    }

    @Override
    public PopupStep<?> onChosen(final String selectedValue, boolean finalChoice) {
      // Creation is passed to doFinalStep so it runs as the popup's final step rather than inside
      // this selection callback.
      return doFinalStep(() -> {
        if (LOCAL.equals(selectedValue) || ANOTHER_LOCAL.equals(selectedValue)) {
          createLocal();
        } else if (REMOTE.equals(selectedValue)) {
          createRemote();
        } else  {
          // Any other value is a detected binary path; if it no longer resolves in the local file
          // system, the choice falls back to a blank local interpreter after a warning.
          VirtualFile selectedFile = LocalFileSystem.getInstance().findFileByPath(selectedValue);
          if (selectedFile == null) {
            LOG.warn("Can not find php binary in " + selectedValue);
            createLocal();
          } else {
            createFromFilePath(selectedFile);
          }
        }
      });
    }

    protected abstract void createLocal();
    protected abstract void createRemote();
    protected abstract void createFromFilePath(@NotNull VirtualFile file);

  }

  /*
  Disallow delete interpreter if there are PHPUnit configuration files dependent on it.
  */
  private final class PhpInterpreterDeleteAction extends MyDeleteAction {
    PhpInterpreterDeleteAction(@Nullable Predicate<Object[]> availableCondition) {
      super(availableCondition);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      // Only remote interpreters are checked; a local one is deleted without asking, and any
      // answer other than Yes leaves the remote one in place.
      final PhpInterpreter item = getSelectedItem();
      if (item != null && item.isRemote()) {
        PhpUnitSettingsManager phpUnitSettingsManager = PhpUnitSettingsManager.getInstance(myProject);
        if (phpUnitSettingsManager.getSettingsByInterpreter(item) != null) {
          String title = PhpBundle.message("PhpInterpreter.php.dependent.configuration.exists.title");
          String message = PhpBundle.message("PhpInterpreter.php.dependent.configuration.exists", "PHPUnit");
          int result = Messages.showYesNoDialog(myProject, message, title, UIUtil.getQuestionIcon());
          if (Messages.YES != result) {
            return;
          }
        }
      }

      super.actionPerformed(e);
    }
  }
}
