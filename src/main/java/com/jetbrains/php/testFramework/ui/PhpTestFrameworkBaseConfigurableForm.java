package com.jetbrains.php.testFramework.ui;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpTestFrameworkVersionDetector;
import com.jetbrains.php.testFramework.PhpTestFrameworkConfiguration;
import com.jetbrains.php.testFramework.PhpTestFrameworkType;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The settings form of one test framework configuration: the path to the framework's executable,
 * an optional default configuration file, and what decorators add (download link, version, extra
 * info).
 */
public class PhpTestFrameworkBaseConfigurableForm<C extends PhpTestFrameworkConfiguration> implements PhpTestFrameworkConfigurableForm<C> {
  protected final Project myProject;
  protected final PhpTestFrameworkType myFrameworkType;
  private final C myConfiguration;

  private final TextFieldWithBrowseButton myExecutablePathField = new TextFieldWithBrowseButton();
  private final JCheckBox myUseConfigurationFileCheckBox = new JCheckBox(PhpBundle.message("php.test.framework.default.configuration.file"));
  private final TextFieldWithBrowseButton myConfigurationFileField = new TextFieldWithBrowseButton();
  private final List<PhpFilePathUpdateListener> myExecutionPathListeners = new ArrayList<>();
  private final List<PhpFilePathUpdateListener> myConfigurationPathListeners = new ArrayList<>();

  @Nullable private String myDownloadLink;
  @Nullable private PhpTestFrameworkVersionComponent myVersionComponent;
  @Nullable private PhpTestAdditionalInfoComponent myAdditionalInfoComponent;
  @Nullable private AnAction myActionsToolbar;
  @Nullable private JPanel myMainPanel;

  public PhpTestFrameworkBaseConfigurableForm(@NotNull Project project, @NotNull PhpTestFrameworkType frameworkType, @NotNull C configuration) {
    myProject = project;
    myFrameworkType = frameworkType;
    myConfiguration = configuration;
  }

  @Override
  public @NotNull C getConfiguration() {
    return myConfiguration;
  }

  @Override
  public @Nullable String getLastDetectedVersion() {
    return myVersionComponent != null ? myVersionComponent.getVersion() : null;
  }

  public void setDownloadLink(@Nullable String downloadLink) {
    myDownloadLink = downloadLink;
  }

  /** Shows the framework version found by the detector for the executable path. */
  public void setVersionDetector(@NotNull PhpTestFrameworkVersionDetector<?> detector) {
    myVersionComponent = new PhpTestFrameworkVersionComponent(myProject, myFrameworkType, detector, this);
  }

  public void setAdditionalInfoComponent(@Nullable PhpTestAdditionalInfoComponent component) {
    myAdditionalInfoComponent = component;
  }

  /** The action shown next to the executable path (the version reload). */
  public void setActionsToolbar(@Nullable AnAction action) {
    myActionsToolbar = action;
  }

  public void addExecutionPathListener(@NotNull PhpFilePathUpdateListener listener) {
    myExecutionPathListeners.add(listener);
  }

  /** The consumer gets the configuration file path each time it is chosen or edited. */
  public void addConfigurationPathListener(@NotNull Consumer<String> listener) {
    myConfigurationPathListeners.add(new PhpFilePathUpdateListener() {
      @Override
      public void onFileChosen(@NotNull String path) {
        listener.accept(path);
      }

      @Override
      public void onFileUpdated(@NotNull String path) {
        listener.accept(path);
      }
    });
  }

  @NotNull
  public String getPathToExecutable() {
    return myExecutablePathField.getText().trim();
  }

  public void setPathToExecutable(@NotNull String path) {
    myExecutablePathField.setText(path);
  }

  @Override
  public @Nullable JComponent createComponent() {
    if (myMainPanel != null) return myMainPanel;
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);
    c.anchor = GridBagConstraints.WEST;
    c.gridy = 0;
    if (myVersionComponent != null) {
      c.gridx = 0;
      c.gridwidth = 2;
      c.fill = GridBagConstraints.HORIZONTAL;
      panel.add(myVersionComponent.getComponent(), c);
      c.gridy++;
    }
    c.gridwidth = 1;
    c.gridx = 0;
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0;
    panel.add(new JLabel(PhpBundle.message("php.test.framework.path.to.executable", myFrameworkType.getDisplayName())), c);
    c.gridx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1;
    JPanel pathPanel = new JPanel(new BorderLayout());
    pathPanel.add(myExecutablePathField, BorderLayout.CENTER);
    if (myActionsToolbar != null) {
      ActionToolbar reload = ActionManager.getInstance()
        .createActionToolbar(ActionPlaces.UNKNOWN, new DefaultActionGroup(myActionsToolbar), true);
      reload.setTargetComponent(myExecutablePathField);
      pathPanel.add(reload.getComponent(), BorderLayout.EAST);
    }
    panel.add(pathPanel, c);
    c.gridy++;
    if (myDownloadLink != null) {
      c.gridx = 1;
      panel.add(new JLabel(PhpBundle.message("php.test.framework.download.link", myDownloadLink)), c);
      c.gridy++;
    }
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    panel.add(myUseConfigurationFileCheckBox, c);
    c.gridx = 1;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    panel.add(myConfigurationFileField, c);
    c.gridy++;
    if (myAdditionalInfoComponent != null) {
      c.gridx = 0;
      c.gridwidth = 2;
      panel.add(myAdditionalInfoComponent.getComponent(), c);
    }

    addBrowseFolderListener(myProject, myExecutablePathField, myExecutionPathListeners, false);
    addBrowseFolderListener(myProject, myConfigurationFileField, myConfigurationPathListeners, false);
    addUpdateListener(myExecutablePathField, myExecutionPathListeners);
    addUpdateListener(myConfigurationFileField, myConfigurationPathListeners);
    myUseConfigurationFileCheckBox.addActionListener(e -> myConfigurationFileField.setEnabled(myUseConfigurationFileCheckBox.isSelected()));

    JPanel wrapper = new JPanel(new BorderLayout());
    wrapper.add(panel, BorderLayout.NORTH);
    myMainPanel = wrapper;
    return wrapper;
  }

  /** Lets the user pick a local file for the field; the listeners hear of the chosen path. */
  protected void addBrowseFolderListener(@NotNull Project project,
                                         @NotNull TextFieldWithBrowseButton textField,
                                         @NotNull List<PhpFilePathUpdateListener> listeners,
                                         boolean folderAllowed) {
    final FileChooserDescriptor descriptor = folderAllowed
                                             ? FileChooserDescriptorFactory.createSingleFileOrFolderDescriptor()
                                             : FileChooserDescriptorFactory.createSingleFileNoJarsDescriptor();
    textField.addActionListener(e -> {
      String current = textField.getText().trim();
      VirtualFile toSelect = current.isEmpty() ? null : LocalFileSystem.getInstance().findFileByPath(current);
      VirtualFile chosen = FileChooser.chooseFile(descriptor, project, toSelect);
      if (chosen != null) {
        textField.setText(chosen.getPath());
        onExecutablePathChosen(chosen.getPath(), listeners);
      }
    });
  }

  protected void onExecutablePathChosen(@NotNull String path, @NotNull List<PhpFilePathUpdateListener> listeners) {
    for (PhpFilePathUpdateListener listener : listeners) {
      listener.onFileChosen(path);
    }
  }

  private static void addUpdateListener(@NotNull TextFieldWithBrowseButton field, @NotNull List<PhpFilePathUpdateListener> listeners) {
    field.getTextField().getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
        changed();
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        changed();
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        changed();
      }

      private void changed() {
        String path = field.getText().trim();
        for (PhpFilePathUpdateListener listener : listeners) {
          listener.onFileUpdated(path);
        }
      }
    });
  }

  @Override
  public boolean isModified() {
    return !Objects.equals(StringUtil.nullize(getPathToExecutable()), StringUtil.nullize(myConfiguration.getExecutablePath()))
           || myUseConfigurationFileCheckBox.isSelected() != myConfiguration.isUseConfigurationFile()
           || !Objects.equals(StringUtil.nullize(myConfigurationFileField.getText().trim()), StringUtil.nullize(myConfiguration.getConfigurationFilePath()))
           || myVersionComponent != null && myVersionComponent.isModified(myConfiguration)
           || myAdditionalInfoComponent != null && myAdditionalInfoComponent.isModified(myConfiguration);
  }

  @Override
  public void apply() throws ConfigurationException {
    myConfiguration.setExecutablePath(StringUtil.nullize(getPathToExecutable()));
    myConfiguration.setUseConfigurationFile(myUseConfigurationFileCheckBox.isSelected());
    myConfiguration.setConfigurationFilePath(StringUtil.nullize(myConfigurationFileField.getText().trim()));
    if (myVersionComponent != null) myVersionComponent.apply(myConfiguration);
    if (myAdditionalInfoComponent != null) myAdditionalInfoComponent.apply(myConfiguration);
  }

  @Override
  public void reset() {
    myExecutablePathField.setText(StringUtil.notNullize(myConfiguration.getExecutablePath()));
    myUseConfigurationFileCheckBox.setSelected(myConfiguration.isUseConfigurationFile());
    myConfigurationFileField.setText(StringUtil.notNullize(myConfiguration.getConfigurationFilePath()));
    myConfigurationFileField.setEnabled(myConfiguration.isUseConfigurationFile());
    if (myVersionComponent != null) myVersionComponent.reset(myConfiguration);
    if (myAdditionalInfoComponent != null) myAdditionalInfoComponent.reset(myConfiguration);
  }

  @Override
  public void disposeUIResources() {
    if (myVersionComponent != null) myVersionComponent.disposeUIResources();
    if (myAdditionalInfoComponent != null) myAdditionalInfoComponent.disposeUIResources();
  }

  /** Hears of a path field: a path picked in the chooser, or the text edited by hand. */
  public interface PhpFilePathUpdateListener {
    void onFileChosen(@NotNull String path);

    void onFileUpdated(@NotNull String path);
  }
}
