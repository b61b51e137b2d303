package com.jetbrains.php.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.ide.util.PsiNavigationSupport;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.refactoring.PhpFileCreator;
import com.jetbrains.php.templates.PhpCreateFileFromTemplateDataProvider;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Base of the "New PHP file" actions: asks the data provider (usually a dialog) what to create in
 * the selected directory and creates the file from its template.
 */
public abstract class PhpNewBaseAction extends DumbAwareAction {
  /**
   * No icon; the text and description are supplied lazily and read when the action is shown.
   */
  protected PhpNewBaseAction(@NotNull Supplier<String> text, @NotNull Supplier<String> description) {
    super(text, description, null);
  }

  protected PhpNewBaseAction(@NotNull Supplier<String> text, @NotNull Supplier<String> description, @Nullable Icon icon) {
    super(text, description, icon);
  }

  protected PhpNewBaseAction(@NotNull String text, @NotNull String description, @Nullable Icon icon) {
    super(text, description, icon);
  }

  /**
   * What to create in the directory; null when the user cancelled.
   */
  protected @Nullable PhpCreateFileFromTemplateDataProvider getDataProvider(@NotNull Project project, @NotNull PsiDirectory dir,
                                                                            @Nullable PsiFile file) {
    // Subclasses override this or the four-argument overload. An action that overrides neither
    // fails here when invoked.
    throw new UnsupportedOperationException(getClass().getName() + " gives no data provider");
  }

  /**
   * By default the editor is dropped, so only subclasses that need the caret override this form.
   */
  protected @Nullable PhpCreateFileFromTemplateDataProvider getDataProvider(@NotNull Project project, @NotNull PsiDirectory dir,
                                                                            @Nullable PsiFile file, @Nullable Editor editor) {
    return getDataProvider(project, dir, file);
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    // The action is hidden, not just disabled, outside a project. It is also hidden when neither a
    // directory nor a file with a directory is selected.
    e.getPresentation().setEnabledAndVisible(e.getProject() != null && getTargetDirectory(e) != null);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    PsiDirectory directory = getTargetDirectory(e);
    // Checked again, since the data context here may differ from the one update() saw.
    if (project == null || directory == null) return;
    invoke(project, directory, getFile(e.getDataContext()), e.getDataContext(), e.getData(CommonDataKeys.EDITOR));
  }

  /**
   * Asks for what to create in the directory, creates it and opens the created file; returns the
   * file, or null when cancelled or nothing was created.
   */
  public @Nullable PsiFile invoke(@NotNull Project project, @NotNull PsiDirectory directory, @Nullable PsiFile file,
                                  @Nullable DataContext dataContext, @Nullable Editor editor) {
    PhpCreateFileFromTemplateDataProvider dataProvider = getDataProvider(project, directory, file, editor);
    if (dataProvider == null) return null;
    PsiFile created = createFile(project, dataProvider);
    // A created PSI file with no virtual file is still returned but is not opened.
    if (created != null && created.getVirtualFile() != null) {
      // The new file is opened at the offset the action picks (its start when none).
      PsiNavigationSupport.getInstance().createNavigatable(project, created.getVirtualFile(), Math.max(0, getOffset(created)))
        .navigate(requestFocus());
    }
    return created;
  }

  /** Creates the file from the data provider's template; null when the template gave no file. */
  protected @Nullable PsiFile createFile(@NotNull Project project, @NotNull PhpCreateFileFromTemplateDataProvider dataProvider) {
    // The action's text names the undoable command; "New PHP File" is used when the action has no
    // text.
    String command = getTemplatePresentation().getText();
    PsiElement created = createFile(project, dataProvider, element -> { }, command != null ? command : "New PHP File");
    // Any other created element gives null here, though it was created.
    return created instanceof PsiFile ? (PsiFile)created : null;
  }

  /** Where the caret goes in the created file; -1 for nowhere in particular. */
  protected int getOffset(@Nullable PsiFile file) {
    // -1 opens the file at offset 0, because invoke clamps negative offsets to 0.
    return -1;
  }

  /** Whether the opened file takes the focus. */
  protected boolean requestFocus() {
    // By default the opened editor does not take the focus.
    return false;
  }

  /** The file the action is invoked from, if any. */
  protected static @Nullable PsiFile getFile(@NotNull DataContext dataContext) {
    return CommonDataKeys.PSI_FILE.getData(dataContext);
  }

  /** The selected directory, or the directory of the selected file. */
  private static @Nullable PsiDirectory getTargetDirectory(@NotNull AnActionEvent e) {
    PsiElement element = e.getData(CommonDataKeys.PSI_ELEMENT);
    if (element instanceof PsiDirectory) return (PsiDirectory)element;
    // A selected file element wins over the context's file. Either way its containing directory
    // can be null, which disables the action.
    PsiFile file = element instanceof PsiFile ? (PsiFile)element : e.getData(CommonDataKeys.PSI_FILE);
    return file != null ? file.getContainingDirectory() : null;
  }

  /**
   * Creates the file the data provider describes and hands the created element to the callback.
   */
  public static @Nullable PsiElement createFile(@NotNull Project project, @NotNull PhpCreateFileFromTemplateDataProvider dataProvider,
                                                @NotNull Consumer<? super PsiElement> callback,
                                                @NotNull @NlsContexts.Command String actionName) {
    PsiElement created = PhpFileCreator.createFromTemplateDataProvider(project, dataProvider, actionName, "");
    // The callback runs only for a created element, never for null.
    if (created != null) callback.accept(created);
    return created;
  }
}
