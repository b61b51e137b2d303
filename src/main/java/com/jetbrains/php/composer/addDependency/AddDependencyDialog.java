package com.jetbrains.php.composer.addDependency;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.ThrowableNotNullFunction;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.CollectionListModel;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.RawCommandLineEditor;
import com.intellij.ui.SearchTextField;
import com.intellij.ui.components.JBList;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.composer.ComposerConfigUtils;
import com.jetbrains.php.composer.ComposerDataService;
import com.jetbrains.php.composer.ComposerPackagedVersionedCommandExecutor;
import com.jetbrains.php.composer.ComposerUtils;
import com.jetbrains.php.composer.InstalledPackageData;
import com.jetbrains.php.composer.actions.ComposerAbstractAction;
import com.jetbrains.php.composer.actions.ComposerCommandExecutor;
import com.jetbrains.php.composer.actions.ComposerOptionsManager;
import com.jetbrains.php.composer.actions.log.ComposerLogMessageBuilder;
import com.jetbrains.php.composer.execution.ComposerExecution;
import com.jetbrains.php.composer.statistics.ComposerActionStatistics;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lists the packages Composer can see for a composer.json (its repositories), filtered by the search text, with the versions and
 * description of the selected one; Install (Update for a package already in the lock file) runs "require" for the package at the
 * chosen version. The dialog stays open after a run so several packages can be added one after another.
 */
public class AddDependencyDialog extends DialogWrapper {
  @NonNls public static final String SEARCH_FIELD_NAME = "search";
  @NonNls public static final String PACKAGES_LIST_NAME = "packages";
  @NonNls public static final String VERSIONS_COMBO_NAME = "versions";
  @NonNls public static final String INSTALL_BUTTON_NAME = "install";
  @NonNls public static final String STATUS_LABEL_NAME = "status";

  private final @NotNull Project myProject;
  private final @NotNull VirtualFile myConfigFile;
  private final Map<String, String> myInstalledVersions = new HashMap<>();
  private final SearchTextField mySearchField = new SearchTextField();
  private final CollectionListModel<String> myPackagesModel = new CollectionListModel<>();
  private final JBList<String> myPackagesList = new JBList<>(myPackagesModel);
  private final ComboBox<String> myVersionsCombo = new ComboBox<>();
  private final JLabel myDescriptionLabel = new JLabel();
  private final JLabel myStatusLabel = new JLabel();
  private final RawCommandLineEditor myOptionsEditor = new RawCommandLineEditor();
  private final JButton myInstallButton = new JButton();
  private final List<String> myAllPackageNames = new ArrayList<>();
  private volatile boolean myRunning;
  private boolean myFiltering;

  public AddDependencyDialog(@NotNull Project project, @NotNull VirtualFile configFile, @NotNull List<InstalledPackageData> installedPackages) {
    super(project, true);
    myProject = project;
    myConfigFile = configFile;
    setInstalled(installedPackages);
    setTitle(PhpBundle.message("framework.composer.add.dependency.dialog.title"));
    myOptionsEditor.setDialogCaption(PhpBundle.message("framework.composer.add.dependency.settings.cl.dialog.title"));
    myOptionsEditor.setText(ComposerOptionsManager.getCommandLineOptions(project, ComposerOptionsManager.Command.ADD_DEPENDENCY,
                                                                         configFile.getParent()));
    init();
    loadPackageNames();
  }

  private void setInstalled(@NotNull List<InstalledPackageData> installedPackages) {
    myInstalledVersions.clear();
    for (InstalledPackageData data : installedPackages) {
      myInstalledVersions.put(data.getName(), data.getVersion());
    }
  }

  @Override
  protected @Nullable JComponent createCenterPanel() {
    mySearchField.setName(SEARCH_FIELD_NAME);
    myPackagesList.setName(PACKAGES_LIST_NAME);
    myVersionsCombo.setName(VERSIONS_COMBO_NAME);
    myInstallButton.setName(INSTALL_BUTTON_NAME);
    myStatusLabel.setName(STATUS_LABEL_NAME);
    // A constraint such as ^1.0 may be typed instead of a listed version.
    myVersionsCombo.setEditable(true);

    mySearchField.addDocumentListener(new DocumentAdapter() {
      @Override
      protected void textChanged(@NotNull DocumentEvent e) {
        filterPackages();
      }
    });
    myPackagesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    myPackagesList.addListSelectionListener(e -> {
      if (!e.getValueIsAdjusting() && !myFiltering) packageSelected(myPackagesList.getSelectedValue());
    });
    myInstallButton.setEnabled(false);
    myInstallButton.addActionListener(e -> {
      String name = myPackagesList.getSelectedValue();
      if (name != null) {
        installPackage(name, StringUtil.nullize((String)myVersionsCombo.getSelectedItem(), true));
      }
    });

    JPanel left = new JPanel(new BorderLayout());
    left.add(mySearchField, BorderLayout.NORTH);
    left.add(new JScrollPane(myPackagesList), BorderLayout.CENTER);

    JPanel details = new JPanel(new GridLayout(0, 1));
    details.add(myDescriptionLabel);
    details.add(myVersionsCombo);
    details.add(myOptionsEditor);
    details.add(myInstallButton);
    details.add(myStatusLabel);

    JPanel panel = new JPanel(new BorderLayout());
    panel.add(left, BorderLayout.CENTER);
    panel.add(details, BorderLayout.EAST);
    return panel;
  }

  @Override
  protected Action[] createActions() {
    // Packages are installed by the Install button; the dialog itself only closes.
    setCancelButtonText(UIUtil.removeMnemonic(PhpBundle.message("framework.composer.add.dependency.close.button")));
    return new Action[]{getCancelAction()};
  }

  /**
   * Asks Composer (in the folder of composer.json, so its repositories count) for every package it can see.
   */
  private void loadPackageNames() {
    myStatusLabel.setText(PhpBundle.message("framework.composer.add.dependency.loading.packages"));
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      ShowPackageNamesResult result = ComposerPackagesUtil.getPackagesNames(myProject, myConfigFile, new EmptyProgressIndicator());
      UIUtil.invokeLaterIfNeeded(() -> {
        List<String> names = result.getPackageNames();
        if (names == null) {
          myStatusLabel.setText(StringUtil.notNullize(result.getError()) + "\n" + StringUtil.notNullize(result.getOutput()));
          return;
        }
        myAllPackageNames.clear();
        myAllPackageNames.addAll(names);
        myStatusLabel.setText("");
        filterPackages();
      });
    });
  }

  private void filterPackages() {
    String filter = StringUtil.toLowerCase(mySearchField.getText().trim());
    String selected = myPackagesList.getSelectedValue();
    List<String> shown = new ArrayList<>();
    for (String name : myAllPackageNames) {
      if (filter.isEmpty() || StringUtil.toLowerCase(name).contains(filter)) shown.add(name);
    }
    myFiltering = true;
    try {
      myPackagesModel.replaceAll(shown);
      if (selected != null && shown.contains(selected)) {
        myPackagesList.setSelectedValue(selected, true);
      }
    }
    finally {
      myFiltering = false;
    }
    if (!Objects.equals(selected, myPackagesList.getSelectedValue())) {
      packageSelected(myPackagesList.getSelectedValue());
    }
  }

  /**
   * Loads the versions and description of the package; the first entry of the versions stays empty, which lets Composer choose.
   */
  private void packageSelected(@Nullable String name) {
    myVersionsCombo.removeAllItems();
    myDescriptionLabel.setText("");
    updateInstallButton(name);
    if (name == null) return;
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      ComposerPackage aPackage;
      String error = null;
      try {
        aPackage = ComposerPackagesUtil.getComposerPackage(name, myProject, myConfigFile.getPath(), new EmptyProgressIndicator());
      }
      catch (IOException e) {
        aPackage = null;
        error = e.getMessage();
      }
      ComposerPackage loaded = aPackage;
      String message = error;
      UIUtil.invokeLaterIfNeeded(() -> {
        if (!name.equals(myPackagesList.getSelectedValue())) return;
        if (loaded == null) {
          myStatusLabel.setText(StringUtil.notNullize(message));
          return;
        }
        myDescriptionLabel.setText(loaded.getDescription());
        myVersionsCombo.addItem("");
        for (String version : loaded.getVersions()) {
          myVersionsCombo.addItem(version);
        }
        myVersionsCombo.setSelectedIndex(0);
      });
    });
  }

  private void updateInstallButton(@Nullable String name) {
    boolean installed = name != null && myInstalledVersions.containsKey(name);
    myInstallButton.setText(UIUtil.removeMnemonic(PhpBundle.message(installed ? "framework.composer.add.dependency.update.button"
                                                                               : "framework.composer.add.dependency.install.button")));
    myInstallButton.setEnabled(name != null && !myRunning);
  }

  /**
   * Runs "require name[:version]" in the folder of composer.json with the options of the dialog, then rereads the lock file.
   */
  public void installPackage(@NotNull @NlsSafe String name, @Nullable @NlsSafe String version) {
    String options = myOptionsEditor.getText();
    ComposerOptionsManager.setCommandLineOptions(myProject, ComposerOptionsManager.Command.ADD_DEPENDENCY, myConfigFile.getParent(), options);
    ComposerExecution execution = ComposerDataService.getInstance(myProject).getComposerExecution();
    myRunning = true;
    myInstallButton.setEnabled(false);
    myStatusLabel.setText(PhpBundle.message("framework.composer.add.dependency.running") + " " + name);
    createRequireExecutor(myProject, myConfigFile, name, version, options, execution, this::requireFinished).execute();
  }

  private void requireFinished(boolean success) {
    UIUtil.invokeLaterIfNeeded(() -> {
      myRunning = false;
      setInstalled(ComposerConfigUtils.getInstalledPackagesFromConfig(myConfigFile));
      String name = myPackagesList.getSelectedValue();
      updateInstallButton(name);
      myStatusLabel.setText(PhpBundle.message(success ? "framework.composer.add.dependency.succeeded"
                                                      : "framework.composer.add.dependency.failed"));
    });
  }

  /**
   * The status line (what the last run or load ended with), or null while a run is going on.
   */
  public @Nullable String getStatusText() {
    return myRunning ? null : myStatusLabel.getText();
  }

  private static @NotNull ComposerCommandExecutor createRequireExecutor(@NotNull Project project,
                                                                        @NotNull VirtualFile configFile,
                                                                        @NotNull String name,
                                                                        @Nullable String version,
                                                                        @Nullable String options,
                                                                        @NotNull ComposerExecution execution,
                                                                        @Nullable java.util.function.Consumer<Boolean> finished) {
    return new ComposerPackagedVersionedCommandExecutor(project, name, version, configFile.getParent().getPath(), options, execution,
                                                        ComposerActionStatistics.create(ComposerActionStatistics.Action.REQUIRE,
                                                                                        "AddDependencyDialog"), true) {
      @Override
      protected @NotNull List<String> getBasicCommand() {
        return ComposerUtils.getInstallationCommand(myPackageName, myVersion);
      }

      @Override
      protected ComposerLogMessageBuilder.SummaryMessage createSuccessfulSummary() {
        return new ComposerLogMessageBuilder.SummaryMessage(getPresentableCommandDescription() + ": done.");
      }

      @Override
      protected ComposerLogMessageBuilder.SummaryMessage createFailureSummary() {
        return new ComposerLogMessageBuilder.SummaryMessage(getPresentableCommandDescription() + ": failed.");
      }

      @Override
      protected String getProgressTitle() {
        return PhpBundle.message("framework.composer.add.dependency.running");
      }

      @Override
      protected String getActionName() {
        return "require";
      }

      @Override
      protected boolean handleAfterCommandExecution(boolean success) {
        // The vendor dir and the lock file changed; the callback runs once both are reread.
        ComposerUtils.refreshVendorDir(configFile);
        ComposerAbstractAction.refreshConfigAndLockFiles(configFile, finished == null ? null : () -> finished.accept(success));
        return success;
      }

      @Override
      protected @Nullable ThrowableNotNullFunction<Project, ComposerCommandExecutor, ExecutionException> getExecutorGenerator() {
        String path = configFile.getPath();
        return p -> {
          ComposerCommandExecutor.checkFileExists(path, configFile.isValid() ? configFile : null);
          return createRequireExecutor(p, configFile, name, version, options, execution, null);
        };
      }
    };
  }
}
