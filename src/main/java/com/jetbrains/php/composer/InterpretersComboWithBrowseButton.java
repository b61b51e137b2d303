/*
 * Provides an editable combo box of PHP executable paths with a browse button for picking a file,
 * and reads and validates the chosen path. The constructor fills the combo history with the
 * project's default path and the path of each local interpreter that resolves in the local file
 * system, selects the default, and attaches a file chooser. getText trims the combo text, and both
 * validatePhpPath and getPhpPath read through it. Both also treat the localized "default project
 * interpreter" message as a special entry rather than a file path.
 */
package com.jetbrains.php.composer;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.fileTypes.FileTypes;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComponentWithBrowseButton;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.EditorComboBox;
import com.intellij.ui.TextAccessor;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpInterpretersManager;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InterpretersComboWithBrowseButton extends ComponentWithBrowseButton<EditorComboBox> implements TextAccessor {

  public InterpretersComboWithBrowseButton(@Nullable Project project) {
    // The combo starts with empty text and the plain-text file type; the browse listener is passed
    // as null here and added at the end of the constructor instead.
    super(new EditorComboBox("", project, FileTypes.PLAIN_TEXT), null);

    FileChooserDescriptor fileDescriptor = FileChooserDescriptorFactory
      .createSingleFileNoJarsDescriptor();
    fileDescriptor.setTitle(PhpBundle.message("framework.composer.path.to.php.executable.titled"));
    fileDescriptor.setDescription(
      PhpBundle.message("framework.composer.specify.php.executable.0", PhpProjectConfigurationFacade.PHP_EXECUTABLE));

    PhpInterpretersManager manager = PhpInterpretersManagerImpl.getInstance(project);
    // getDefaultPhpPath never returns null, so the history always has at least this entry; the set
    // drops it when an interpreter has the same path.
    final String initialPhpPath = getDefaultPhpPath(project);
    Set<String> paths = new HashSet<>();
    paths.add(initialPhpPath);
    LocalFileSystem fileSystem = LocalFileSystem.getInstance();
    for (PhpInterpreter interpreter : manager.getInterpreters()) {
      // Remote interpreters are skipped, and local ones are kept only when their executable is
      // found through LocalFileSystem.
      if (interpreter.isRemote()) {
        continue;
      }

      String phpHome = interpreter.getPathToPhpExecutable();
      if (!StringUtil.isEmpty(phpHome) && fileSystem.findFileByPath(phpHome) != null) {
        paths.add(phpHome);
      }
    }

    // The history comes from a HashSet, so its order is not the order in which paths were added.
    getCombo().setHistory(ArrayUtilRt.toStringArray(paths));
    getCombo().setSelectedItem(initialPhpPath);

    BrowseFolderActionListener<EditorComboBox> listener =
      new BrowseFolderActionListener<>(null, null,
                                                              this, null, fileDescriptor, EditorComboBox.COMPONENT_ACCESSOR) {
        @Nullable
        @Override
        protected VirtualFile getInitialFile() {
          // The start folder comes from the path captured at construction, not the current text;
          // if that path does not resolve, the listener's own default is used.
          VirtualFile file = LocalFileSystem.getInstance().findFileByPath(initialPhpPath);
          if (file != null) {
            return file;
          }

          return super.getInitialFile();
        }
      };
    addActionListener(listener);
  }

  /**
   * Returns null when the path is acceptable, otherwise a ValidationInfo attached to the combo.
   * Checks run in order: blank text, then the PHP_EXECUTABLE constant (accepted with no file
   * check), then the default-interpreter entry (the project's interpreter must be set and local),
   * and otherwise an existing file that is not a directory.
   */
  public ValidationInfo validatePhpPath(@NotNull Project project) {
    String path = getText();
    JComponent component = getCombo();

    if (StringUtil.isEmptyOrSpaces(path)) {
      return new ValidationInfo(PhpBundle.message("framework.composer.empty.path.to.0", PhpProjectConfigurationFacade.PHP_EXECUTABLE),
                                component);
    }
    path = path.trim();

    if (path.equals(PhpProjectConfigurationFacade.PHP_EXECUTABLE)) {
      return null;
    }
    // The comparison is against the localized bundle text, so it matches only the label as shown
    // in the current language.
    if (path.equals(getDefaultProjectInterpreter())) {
      PhpInterpreter interpreter = PhpProjectConfigurationFacade.getInstance(project).getInterpreter();
      if (interpreter == null) {
        return new ValidationInfo(PhpBundle.message("framework.composer.default.interpreter.is.not.configured"), component);
      }
      if (interpreter.isRemote()) {
        return new ValidationInfo(PhpBundle.message("framework.composer.default.interpreter.for.this.project.is.remote"), component);
      }
      return null;
    }

    File file = new File(path);
    if (!file.exists()) {
      return new ValidationInfo(PhpBundle.message("framework.composer.file.0.is.not.found", path), component);
    }
    if (file.isDirectory()) {
      return new ValidationInfo(PhpBundle.message("framework.composer.path.validation.0.is.a.directory", path), component);
    }
    return null;
  }

  @NotNull
  @NlsSafe
  public static String getDefaultPhpPath(Project project) {
    if (project == null) {
      return PhpProjectConfigurationFacade.PHP_EXECUTABLE;
    }

    PhpInterpreter interpreter = PhpProjectConfigurationFacade.getInstance(project).getInterpreter();
    if (interpreter != null && !interpreter.isRemote()) {
      String phpHome = interpreter.getPathToPhpExecutable();
      if (!StringUtil.isEmpty(phpHome)) {
        return phpHome;
      }

      return PhpProjectConfigurationFacade.PHP_EXECUTABLE;
    }

    return PhpProjectConfigurationFacade.PHP_EXECUTABLE;
  }

  @Override
  public String getText() {
    return getCombo().getText().trim();
  }

  @Override
  public void setText(String text) {
    // The update is deferred to the UI thread when needed, so a getText call made from another
    // thread right afterwards may still see the old text.
    UIUtil.invokeLaterIfNeeded(() -> getCombo().setText(text));
  }

  public EditorComboBox getCombo() {
    return getChildComponent();
  }

  @Nullable
  public String getPhpPath() {
    String path = getText();
    if (StringUtil.isEmptyOrSpaces(path)) {
      return "";
    }
    else if (path.equals(getDefaultProjectInterpreter())) {
      return null;
    }
    return path;
  }

  private static String getDefaultProjectInterpreter() {
    return PhpBundle.message("framework.composer.default.project.interpreter");
  }
}
