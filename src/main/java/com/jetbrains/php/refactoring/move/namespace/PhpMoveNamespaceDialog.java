package com.jetbrains.php.refactoring.move.namespace;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.BaseRefactoringProcessor;
import com.intellij.refactoring.ui.RefactoringDialog;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.refactoring.PhpFileCreationInfo;
import com.jetbrains.php.refactoring.validation.PhpFilePathValidationException;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks for the new name of a namespace, the directory its declaring files go to (empty keeps them)
 * and whether to search comments and strings. All declarations of the namespace in the project are
 * moved together. On OK it only closes; the delegate runs {@link #createMoveProcessor()}.
 */
public class PhpMoveNamespaceDialog extends RefactoringDialog {
  /**
   * Accepts one or more name parts joined by single backslashes. Each part starts with a letter,
   * an underscore or a character from 0x80 up, and goes on with word characters or such
   * characters. "App\Model" passes, while "App\\Model", "1App" and the empty string fail.
   */
  private static final Pattern NAMESPACE =
    Pattern.compile("[A-Za-z_\\x80-\\uffff][\\w\\x80-\\uffff]*(\\\\[A-Za-z_\\x80-\\uffff][\\w\\x80-\\uffff]*)*");

  private final PhpNamespace myNamespace;
  private final JTextField myNameField = new JTextField();
  private final JTextField myDirectoryField = new JTextField();
  private final JCheckBox mySearchInComments = new JCheckBox(PhpBundle.message("refactoring.move.class.search.in.comments"), false);
  private BaseRefactoringProcessor myProcessor;

  public PhpMoveNamespaceDialog(@NotNull Project project, @NotNull PhpNamespace namespace, boolean canBeParent) {
    super(project, canBeParent);
    myNamespace = namespace;
    // One leading and one trailing backslash are removed, so the field shows the same form that
    // getNewName returns.
    myNameField.setText(StringUtil.trimStart(StringUtil.trimEnd(namespace.getFQN(), "\\"), "\\"));
    setTitle(PhpMoveNamespaceDelegate.getRefactoringNameText());
    init();
  }

  @Override
  protected JComponent createCenterPanel() {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.add(new JLabel(PhpBundle.message("refactoring.move.namespace.new.name.label")));
    panel.add(myNameField);
    panel.add(new JLabel(PhpBundle.message("refactoring.move.namespace.directory.label")));
    panel.add(myDirectoryField);
    panel.add(mySearchInComments);
    return panel;
  }

  private @NotNull String getNewName() {
    // Only one backslash is trimmed at each end, so "\\App" becomes "\App" and then fails
    // validation.
    return StringUtil.trimStart(StringUtil.trimEnd(myNameField.getText().trim(), "\\"), "\\");
  }

  @Override
  protected @Nullable ValidationInfo doValidate() {
    String name = getNewName();
    if (!NAMESPACE.matcher(name).matches()) {
      return new ValidationInfo(PhpBundle.message("refactoring.move.class.invalid.namespace", name), myNameField);
    }
    return null;
  }

  /** Every declaration of the namespace in the project (the chosen one first). */
  private @NotNull Collection<PhpNamespace> collectDeclarations() {
    List<PhpNamespace> result = new ArrayList<>();
    result.add(myNamespace);
    String fqn = myNamespace.getFQN();
    // The index may return the chosen declaration again; the contains check keeps it once and in
    // first place.
    for (PhpNamespace candidate : com.jetbrains.php.PhpIndex.getInstance(myProject).getNamespacesByName(fqn)) {
      if (!result.contains(candidate)) result.add(candidate);
    }
    return result;
  }

  @Override
  protected void doAction() {
    Collection<PhpNamespace> namespaces = collectDeclarations();
    Map<String, PhpFileCreationInfo> pathMappings = new HashMap<>();
    String directory = myDirectoryField.getText().trim();
    if (!directory.isEmpty()) {
      // A relative directory is taken against the project base path. Without a base path, the text
      // is used as typed.
      if (!directory.startsWith("/") && myProject.getBasePath() != null) directory = myProject.getBasePath() + "/" + directory;
      for (PhpNamespace namespace : namespaces) {
        PsiFile file = namespace.getContainingFile();
        VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
        // A declaration with no file on disk is not moved, but its name is still changed.
        if (virtualFile == null) continue;
        try {
          pathMappings.put(virtualFile.getPath(),
                           PhpFileCreationInfo.generateConfiguration(myProject, StringUtil.trimEnd(directory, "/"), virtualFile.getName()));
        }
        catch (PhpFilePathValidationException e) {
          // One bad target cancels the whole action: no processor is created and the dialog stays
          // open.
          reportError(e.getMessage());
          return;
        }
      }
    }
    // With an empty directory the map is empty, and the namespace is only renamed.
    myProcessor = new PhpMoveNamespaceProcessor(myProject, namespaces, getNewName(), pathMappings, mySearchInComments.isSelected(), false);
    close(OK_EXIT_CODE);
  }

  /**
   * The path of the folder relative to the base folder ("" for the base itself), or null when there
   * is no base or the folder is not below it.
   */
  public static @Nullable String getRelativePath(@Nullable VirtualFile baseDir, @NotNull String path) {
    if (baseDir == null) return null;
    String relative = com.intellij.openapi.util.io.FileUtil.getRelativePath(baseDir.getPath(), path, '/');
    // A path starting with ".." lies outside the base folder.
    if (relative == null || relative.startsWith("..")) return null;
    // FileUtil returns "." when the path is the base folder itself.
    return ".".equals(relative) ? "" : relative;
  }

  /** The processor for the answers given; null before OK. */
  public @Nullable BaseRefactoringProcessor createMoveProcessor() {
    return myProcessor;
  }
}
