/*
 * Swing editor for a Composer script run configuration, showing a composer.json path field, a
 * combo box of the scripts that file declares and a raw parameters field. Both the browse button
 * and a document listener on the path field lead to updateScriptsComboBox, so every change of the
 * path rebuilds the script list. resetEditorFrom copies stored settings into the fields, and
 * applyEditorTo writes the current field values back.
 */
package com.jetbrains.php.composer.run;

import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.ComponentWithBrowseButton;
import com.intellij.openapi.ui.TextComponentAccessor;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.RawCommandLineEditor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.composer.ComposerConfigUtils;
import com.jetbrains.php.composer.ComposerUtils;

import java.io.File;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ComposerScriptRunConfigurationEditor extends SettingsEditor<ComposerScriptRunConfiguration> {
  /**
   * Holds the composer.json path whose text drives the contents of the script combo box.
   */
  TextFieldWithBrowseButton myComposerJsonPathField;
  private JPanel myMainPanel;
  private RawCommandLineEditor myCommandLineParametersEditor;
  private ComboBox<String> myScriptComboBox;

  public ComposerScriptRunConfigurationEditor(@NotNull Project project) {
    ComponentWithBrowseButton.BrowseFolderActionListener<JTextField> browseButtonListener =
      new ComponentWithBrowseButton.BrowseFolderActionListener<>(PhpBundle.message("framework.composer.path.dialog.path.to.composer.json"),
                                                                 PhpBundle.message("framework.composer.path.dialog.specify.composer.json"),
                                                                 myComposerJsonPathField,
                                                                 project,
                                                                 FileChooserDescriptorFactory
                                                                   .createSingleFileNoJarsDescriptor(),
                                                                 TextComponentAccessor.TEXT_FIELD_WHOLE_TEXT) {

        // When the path field is empty, the chooser opens at a composer.json found in the project,
        // if there is one; otherwise the usual starting point derived from the field text is used.
        @Override
        @Nullable
        protected VirtualFile getInitialFile() {
          final String text = myComposerJsonPathField.getText();
          if (StringUtil.isEmpty(text)) {
            final VirtualFile defaultComposerJsonFile = ComposerUtils.findFileInProject(project, "composer.json");
            if (defaultComposerJsonFile != null) {
              return defaultComposerJsonFile;
            }
          }
          return super.getInitialFile();
        }
      };
    myComposerJsonPathField.addActionListener(browseButtonListener);
    // Any text change, whether typed, picked in the chooser or set by resetEditorFrom, reloads the
    // scripts with no preferred selection.
    myComposerJsonPathField.getTextField().getDocument().addDocumentListener(new DocumentAdapter() {
      @Override
      protected void textChanged(@NotNull final DocumentEvent e) {
        updateScriptsComboBox(myComposerJsonPathField.getText(), null);
      }
    });
  }

  /**
   * The combo is emptied first, so a blank path or a path with no matching file leaves it empty. A
   * non-null selectedScript that the file does not declare clears the selection. For example,
   * scripts [test, lint] with "build" gives no selection.
   */
  final void updateScriptsComboBox(@Nullable final String path, @Nullable @NlsSafe final String selectedScript) {
    myScriptComboBox.removeAllItems();
    if (StringUtil.isEmptyOrSpaces(path)) {
      return;
    }
    // The second argument lets the VFS refresh, so a file created outside the IDE can still be
    // found.
    final VirtualFile composerJson = VfsUtil.findFileByIoFile(new File(path), true);
    if (composerJson == null) {
      return;
    }
    final List<String> scripts = ComposerConfigUtils.getScripts(composerJson);
    scripts.forEach(s -> myScriptComboBox.addItem(s));
    if (null != selectedScript) {
      myScriptComboBox.setSelectedItem(scripts.contains(selectedScript) ? selectedScript : null);
    }
  }

  @Override
  protected void resetEditorFrom(@NotNull final ComposerScriptRunConfiguration s) {
    final ComposerScriptRunConfigurationSettings settings = s.getSettings();
    final String composerJsonPath = settings.getPathToComposerJson();
    // A null stored path leaves the path field and the script list as they were.
    if (composerJsonPath != null) {
      myComposerJsonPathField.setText(composerJsonPath);
      // setText has already rebuilt the list through the listener without a selection, so this
      // second call is what restores the saved script.
      updateScriptsComboBox(composerJsonPath, settings.getScript());
    }
    myCommandLineParametersEditor.setText(settings.getCommandLineParameters());
  }

  @Override
  protected void applyEditorTo(@NotNull final ComposerScriptRunConfiguration s) throws ConfigurationException {
    final ComposerScriptRunConfigurationSettings settings = s.getSettings();
    settings.setPathToComposerJson(myComposerJsonPathField.getText());
    // The selected item is null when no script is chosen or the list is empty, and that null is
    // stored as the script.
    settings.setScript((String)myScriptComboBox.getSelectedItem());
    settings.setCommandLineParameters(myCommandLineParametersEditor.getText());
  }

  @Override
  @NotNull
  protected JComponent createEditor() {
    //noinspection ConstantConditions
    return myMainPanel;
  }
}
