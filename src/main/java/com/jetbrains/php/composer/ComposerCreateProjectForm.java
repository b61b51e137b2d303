package com.jetbrains.php.composer;

import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.util.TextFieldCompletionProvider;
import com.intellij.util.textCompletion.TextCompletionProvider;
import com.jetbrains.php.composer.json.PhpComposerJsonCompletionContributor;
import com.jetbrains.php.composer.json.cache.ComposerPackagesCache;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.platform.WebProjectGenerator;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.components.JBTextField;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.composer.addDependency.AddDependencySettingsPanel;
import com.jetbrains.php.composer.addDependency.ComposerPackage;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The create-project settings of the new-project wizard: the package to create the project from, its version (empty lets Composer
 * choose) and how Composer runs with which options.
 */
public class ComposerCreateProjectForm {
  private final JPanel myContentPane = new JPanel(new BorderLayout());
  private final JBTextField myPackageField = new JBTextField();
  private final ComboBox<String> myVersionCombo = new ComboBox<>();
  private final AddDependencySettingsPanel mySettingsPanel;
  /**
   * A copy-on-write list, so that fireStateChanged iterates over a snapshot and a listener added
   * meanwhile does not break the loop.
   */
  private final List<WebProjectGenerator.SettingsStateListener> myListeners = new CopyOnWriteArrayList<>();
  private final Disposable myDisposable = Disposer.newDisposable();

  public ComposerCreateProjectForm() {
    // Settings panel changes also revalidate the form and notify the listeners.
    mySettingsPanel = new AddDependencySettingsPanel(this::fireStateChanged, ProjectManager.getInstance().getDefaultProject(), myDisposable);
    mySettingsPanel.resetOrGuessDefaults();
    myPackageField.setName("package");
    myVersionCombo.setName("version");
    // Editable, so that a version can be typed that is not in the list.
    myVersionCombo.setEditable(true);
    myPackageField.getDocument().addDocumentListener(new DocumentAdapter() {
      @Override
      protected void textChanged(@NotNull DocumentEvent e) {
        // Every edit of the package name revalidates the form and notifies the listeners.
        fireStateChanged();
      }
    });

    // Zero rows means as many rows as needed, each pairing a label with its field.
    JPanel fields = new JPanel(new GridLayout(0, 2));
    fields.add(new JLabel(PhpBundle.message("framework.composer.create.project.package.label")));
    fields.add(myPackageField);
    fields.add(new JLabel(PhpBundle.message("framework.composer.create.project.version.label")));
    fields.add(myVersionCombo);
    myContentPane.add(fields, BorderLayout.NORTH);
    myContentPane.add(mySettingsPanel.getMainPanel(), BorderLayout.CENTER);
  }

  public @NotNull JPanel getContentPane() {
    return myContentPane;
  }

  /**
   * The package name and version typed, with the Composer execution and options of the settings panel.
   */
  public @NotNull ComposerProjectSettings getSettings() {
    String name = myPackageField.getText().trim();
    ComposerPackage aPackage = new ComposerPackage(name);
    // For an editable combo the text in its editor is what was typed; the selected item may not
    // reflect it yet.
    Object version = myVersionCombo.isEditable() ? myVersionCombo.getEditor().getItem() : myVersionCombo.getSelectedItem();
    // Blank or white-space-only versions become null, which leaves the choice of version to
    // Composer.
    return new ComposerProjectSettings(mySettingsPanel.isDownloadPhar(), aPackage, StringUtil.nullize(version == null ? null : version.toString(), true),
                                       mySettingsPanel.getCommandLineParameters(), mySettingsPanel.getExecution());
  }

  public @Nullable ValidationInfo validate() {
    String name = myPackageField.getText().trim();
    if (name.isEmpty()) {
      return new ValidationInfo(PhpBundle.message("framework.composer.create.project.package.is.empty"), myPackageField);
    }
    // Composer package names are vendor/project.
    if (!name.matches("[^/\\s]+/[^/\\s]+")) {
      return new ValidationInfo(PhpBundle.message("framework.composer.create.project.package.is.invalid", name), myPackageField);
    }
    // The settings panel is checked only once the package name is valid.
    return mySettingsPanel.validate();
  }

  public void addSettingsStateListener(@NotNull WebProjectGenerator.SettingsStateListener listener) {
    myListeners.add(listener);
  }

  /**
   * The versions Packagist offers for the package; empty when it is unknown or cannot be fetched.
   */
  public static @NotNull List<String> getPackageVersions(@NotNull String packageName) {
    return PhpComposerJsonCompletionContributor.PhpComposerPackageVersionsProvider.fetchPackageVersions(packageName);
  }

  /**
   * Completes package names from the cached Packagist package list.
   */
  public static @NotNull TextCompletionProvider createPackageCompletionProvider() {
    return new TextFieldCompletionProvider() {
      @Override
      protected void addCompletionVariants(@NotNull String text, int offset, @NotNull String prefix, @NotNull CompletionResultSet result) {
        for (String name : ComposerPackagesCache.getPackageNames()) {
          result.addElement(LookupElementBuilder.create(name));
        }
      }
    };
  }

  private void fireStateChanged() {
    // Validation runs once for each change, and every listener gets the same result.
    boolean valid = validate() == null;
    for (WebProjectGenerator.SettingsStateListener listener : myListeners) {
      listener.stateChanged(valid);
    }
  }
}
