package com.jetbrains.php.refactoring.move.clazz;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.refactoring.move.MoveCallback;
import com.intellij.refactoring.ui.RefactoringDialog;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.PhpTargetElementEvaluator;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.refactoring.PhpFileCreationInfo;
import com.jetbrains.php.refactoring.move.PhpMoveDelegateBase;
import com.jetbrains.php.refactoring.move.statistics.PhpMoveRefactoringUsageCollector;
import com.jetbrains.php.refactoring.validation.PhpFilePathValidationException;

import com.intellij.psi.util.PsiTreeUtil;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Move Class: moves one named class to another namespace, optionally into another directory. The
 * dialog asks for the namespace, the directory (empty keeps the file) and whether to search comments
 * and strings; {@link PhpMoveClassProcessor} does the work.
 */
public class PhpMoveClassDelegate extends PhpMoveDelegateBase {
  public static final String MOVE_CLASS_ID = "move.class";
  /**
   * Optional leading backslash, then segments that start with a letter, underscore or a char from
   * \x80 up and go on with word chars. Doc validation strips outer backslashes first and skips an
   * empty value, so "App\Models" passes and "App\\Models" or "1App" fail.
   */
  private static final Pattern NAMESPACE = Pattern.compile("\\\\?([A-Za-z_\\x80-\\uffff][\\w\\x80-\\uffff]*)?(\\\\[A-Za-z_\\x80-\\uffff][\\w\\x80-\\uffff]*)*");

  @Override
  public String getRefactoringName() {
    return PhpBundle.message("refactoring.move.class.name");
  }

  @Override
  public boolean canMove(PsiElement[] elements, @Nullable PsiElement targetContainer, @Nullable PsiReference reference) {
    // Exactly one named class, and it must live in a PHP file; anonymous classes have no name to
    // move.
    return elements.length == 1 && elements[0] instanceof PhpClass && !((PhpClass)elements[0]).isAnonymous() &&
           elements[0].getContainingFile() instanceof PhpFile;
  }

  /** At the class name of "new", which leads to the constructor that it calls, the class is moved. */
  @Override
  public boolean tryToMove(PsiElement element, Project project, DataContext dataContext, @Nullable PsiReference reference, Editor editor) {
    PhpClass named = PhpTargetElementEvaluator.getClassOfNew(reference);
    return super.tryToMove(named != null ? named : element, project, dataContext, reference, editor);
  }

  @Override
  public void doMove(Project project, PsiElement[] elements, @Nullable PsiElement targetContainer, @Nullable MoveCallback callback) {
    if (elements.length != 1 || !(elements[0] instanceof PhpClass)) return;
    PhpClass phpClass = (PhpClass)elements[0];
    // The read-only check comes before any statistics or dialog, so a refused file never counts as
    // a started move.
    if (!CommonRefactoringUtil.checkReadOnlyStatus(project, phpClass)) return;
    PhpMoveRefactoringUsageCollector.triggerMoveRefactoringStarted(project, MOVE_CLASS_ID);
    MoveClassDialog dialog = new MoveClassDialog(project, phpClass);
    // Closing the dialog without OK counts as a cancel; the callback runs only after OK.
    if (!dialog.showAndGet()) {
      PhpMoveRefactoringUsageCollector.triggerMoveRefactoringCancelled(project, MOVE_CLASS_ID);
    }
    else if (callback != null) {
      callback.refactoringCompleted();
    }
  }

  /** Whether the file or namespace of the class declares anything besides it. */
  static boolean scopeHasOtherDeclarations(@NotNull PhpClass phpClass) {
    // The namespace block around the class if there is one, otherwise the whole file.
    PhpPsiElement scopeHolder = PhpCodeInsightUtil.findScopeForUseOperator(phpClass);
    PsiElement scope = scopeHolder != null ? scopeHolder : phpClass.getContainingFile();
    for (PhpClass other : PsiTreeUtil.findChildrenOfType(scope, PhpClass.class)) {
      // Classes nested inside the moved class move with it and don't count, and neither do
      // anonymous ones.
      if (other != phpClass && !other.isAnonymous() && !PsiTreeUtil.isAncestor(phpClass, other, true)) return true;
    }
    for (Function function : PsiTreeUtil.findChildrenOfType(scope, Function.class)) {
      // Closures and methods don't count; only free functions of the scope do.
      if (!function.isClosure() && PsiTreeUtil.getParentOfType(function, PhpClass.class) == null) return true;
    }
    return false;
  }

  private static final class MoveClassDialog extends RefactoringDialog {
    private final PhpClass myClass;
    private final JTextField myNamespaceField = new JTextField();
    private final JTextField myDirectoryField = new JTextField();
    private final JCheckBox mySearchInComments = new JCheckBox(PhpBundle.message("refactoring.move.class.search.in.comments"), false);

    MoveClassDialog(@NotNull Project project, @NotNull PhpClass phpClass) {
      super(project, true);
      myClass = phpClass;
      // Prefilled in the same form getNamespace() returns, so leaving the field as it is keeps the
      // namespace unchanged.
      myNamespaceField.setText(StringUtil.trimEnd(StringUtil.trimStart(phpClass.getNamespaceName(), "\\"), "\\"));
      setTitle(PhpBundle.message("refactoring.move.class.name"));
      init();
    }

    @Override
    protected JComponent createCenterPanel() {
      JPanel panel = new JPanel();
      panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
      panel.add(new JLabel(PhpBundle.message("refactoring.move.class.namespace.label")));
      panel.add(myNamespaceField);
      panel.add(new JLabel(PhpBundle.message("refactoring.move.class.directory.label")));
      panel.add(myDirectoryField);
      panel.add(mySearchInComments);
      return panel;
    }

    private @NotNull String getNamespace() {
      // Whitespace is trimmed, then one backslash is removed at each end: " \App\Models\ " gives
      // "App\Models".
      return StringUtil.trimEnd(StringUtil.trimStart(myNamespaceField.getText().trim(), "\\"), "\\");
    }

    @Override
    protected @Nullable ValidationInfo doValidate() {
      String namespace = getNamespace();
      // An empty namespace is accepted and means the global namespace.
      if (!namespace.isEmpty() && !NAMESPACE.matcher(namespace).matches()) {
        return new ValidationInfo(PhpBundle.message("refactoring.move.class.invalid.namespace", namespace), myNamespaceField);
      }
      return null;
    }

    @Override
    protected void doAction() {
      Project project = getProject();
      PsiFile file = myClass.getContainingFile();
      String directory = myDirectoryField.getText().trim();
      PhpFileCreationInfo fileInfo = null;
      if (!directory.isEmpty()) {
        // A relative directory is taken from the project base path; it stays relative when the
        // project has none.
        if (!directory.startsWith("/") && project.getBasePath() != null) directory = project.getBasePath() + "/" + directory;
        VirtualFile virtualFile = file.getVirtualFile();
        // A class that shares its scope gets a file of its own, "Foo.php"; a class alone in its
        // file keeps the file name.
        String fileName = scopeHasOtherDeclarations(myClass) || virtualFile == null ? myClass.getName() + ".php" : virtualFile.getName();
        try {
          // One trailing slash is dropped: "src/Models/" gives "src/Models".
          fileInfo = PhpFileCreationInfo.generateConfiguration(project, StringUtil.trimEnd(directory, "/"), fileName);
        }
        catch (PhpFilePathValidationException e) {
          // A bad path is reported and the refactoring does not start.
          reportError(e.getMessage());
          return;
        }
      }
      // The last settings flag is true only when a class that shares its scope goes to a new
      // directory.
      boolean multiple = scopeHasOtherDeclarations(myClass);
      PhpMoveClassSettings settings = new PhpMoveClassSettings(myClass, getNamespace(), fileInfo, multiple, multiple && fileInfo != null);
      invokeRefactoring(new PhpMoveClassProcessor(project, settings, mySearchInComments.isSelected(), false));
    }
  }
}
