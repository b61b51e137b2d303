/*
 * Creates PHP files from the internal "PHP File" template inside an undoable command and write
 * action, creating any missing subdirectories named in a relative path. createPhpFileWithContent
 * and createPhpFile build the text and a data provider, createFromTemplateDataProvider renders the
 * template with that text, then createDirectory resolves the folders and the rendered file is
 * added there. The template manager comes from a static override when one is set, otherwise from
 * the project.
 */
package com.jetbrains.php.refactoring;

import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.PathUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.templates.PhpCreateFileFromTemplateDataProvider;
import com.jetbrains.php.templates.PhpFileTemplateUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpFileCreator {

  private static final String SEPARATOR = "/";
  /**
   * Shared by every call of this class; when non-null it replaces the project's template manager
   * in createFromTemplateDataProvider.
   */
  private static FileTemplateManager ourTemplateManager;

  /**
   * Sets a template manager to use in PhpFileCreator
   *
   * !!! Note, PhpFileCreator will use this manager in all operations until null is passed to this method!
   *
   * @param templateManager manager to set
   */
  public static void setTemplateManager(@Nullable FileTemplateManager templateManager) {
    ourTemplateManager = templateManager;
  }

  public static PsiFile createPhpFileWithContent(@NotNull Project project, @NotNull PsiDirectory baseDir, @NotNull String filePath,
                                                 @NotNull PsiElement content) {
    // Only named elements carry a doc comment; for any other element the text is the element
    // alone.
    PhpDocComment phpDoc = content instanceof PhpNamedElement ? ((PhpNamedElement)content).getDocComment() : null;
    // The doc comment goes first, on its own line, so it sits directly above the element in the
    // new file.
    String text = (phpDoc == null ? "" : phpDoc.getText() + "\n") + content.getText();
    return PhpFileCreator.createPhpFile(project, baseDir, filePath, text);
  }

  /**
   * Appends the element, with its doc comment if it has one, after the file's current last child.
   */
  protected static void addElementWithPhpDoc(@NotNull PsiFile file, @NotNull PhpNamedElement element) {
    PhpDocComment docComment = element.getDocComment();
    PsiElement lastChild = file.getLastChild();

    if (docComment != null) {
      // When the comment is a sibling of the element, the whole range from comment through element
      // is copied at once, which also keeps whatever lies between them.
      if (docComment.getParent() == element.getParent()) {
        file.addRangeAfter(docComment, element, lastChild);
      }
      else {
        // Both are inserted right after the same anchor; the comment goes in second, so it lands
        // directly after the anchor and ends up above the element.
        file.addAfter(element, lastChild);
        file.addAfter(docComment, lastChild);
      }
    }
    else {
      file.addAfter(element, lastChild);
    }
  }

  public static PsiFile createPhpFile(@NotNull Project project, @NotNull PsiDirectory baseDir,
                                         @NotNull String filePath, @NotNull String text) {
    PsiElement element =
      createFromTemplateDataProvider(project, new FileTemplateDataProvider(filePath, baseDir),
                                   PhpBundle.message("command.name.new.file"), text);
    // Returns null when the created element is not a file.
    return element instanceof PsiFile ? (PsiFile) element : null;
  }

  public static PsiElement createFromTemplateDataProvider(@NotNull final Project project,
                                                             @NotNull final PhpCreateFileFromTemplateDataProvider dataProvider,
                                                             @NotNull @NlsContexts.Command String actionName,
                                                             @NotNull final String text) {

    final PsiDirectory baseDir = dataProvider.getBaseDirectory();
    final String templateName = dataProvider.getTemplateName();
    final String filePath = dataProvider.getFilePath();

    final Properties properties = dataProvider.getProperties(baseDir);
    // FILE_NAME is the last path segment, so "src/Foo.php" gives "Foo.php".
    properties.setProperty("FILE_NAME", PathUtil.getFileName(filePath));

    // The work runs inside nested runnables, so the result and any error are carried out through
    // these refs; the error is rethrown only after the command has finished.
    final Ref<PsiElement> fileRef = new Ref<PsiElement>();
    final Ref<IncorrectOperationException> exceptionRef = new Ref<IncorrectOperationException>();

    CommandProcessor.getInstance().executeCommand(
      project, new Runnable() {
        @Override
        public void run() {
          ApplicationManager.getApplication().runWriteAction(new Runnable() {
            @Override
            public void run() {
              // Platform separators become "/" before splitting, so "a\b\c.php" on Windows yields
              // [a, b, c.php]; the last item is the file name and the rest are folders.
              final List<String> subDirs = StringUtil.split(filePath.replace(File.separator, SEPARATOR), SEPARATOR);

              try {
                final String fileName = subDirs.get(subDirs.size() - 1);
                FileTemplateManager templateManager =
                  ourTemplateManager == null ? FileTemplateManager.getInstance(project) : ourTemplateManager;
                // The file is first built from the template outside any directory; it is placed
                // into its folder only further down.
                fileRef.set(PhpFileTemplateUtil.createPhpFileFromInternalTemplate(project, templateManager, baseDir, templateName, properties, fileName, text));
              }
              catch (IOException e) {
                exceptionRef.set(new IncorrectOperationException(PhpBundle.message(
                  "error.template.unable.parse.internal.template", templateName)));
                return;
              }

              if (fileRef.isNull()) {
                exceptionRef.set(new IncorrectOperationException(PhpBundle.message(
                  "error.template.unable.create.from.internal.template", templateName)));
                return;
              }

              // Folders are created only after the template has produced a file, so a template
              // failure leaves no new directories behind.
              final PsiDirectory directory;
              try {
                directory = createDirectory(subDirs, baseDir);
              }
              catch (IncorrectOperationException e) {
                exceptionRef.set(e);
                return;
              }

              try {
                // add returns the copy placed in the directory, which replaces the detached file
                // held in the ref.
                fileRef.set(directory.add(fileRef.get()));
              }
              catch (IncorrectOperationException e) {
                exceptionRef.set(new IncorrectOperationException(PhpBundle.message(
                  "error.file.unable.create.selected.directory", filePath)));
              }
            }
          });
        }
      }, actionName, null);

    // Any failure recorded inside the write action surfaces here as the method's exception instead
    // of a return value.
    if (!exceptionRef.isNull()) {
      throw exceptionRef.get();
    }

    return fileRef.get();
  }

  /**
   * Walks each segment except the last, which is the file name, reusing an existing subdirectory
   * or creating it; for [a, b, c.php] under base it returns base/a/b, and a one-item list returns
   * base itself.
   */
  public static PsiDirectory createDirectory(@NotNull List<String> subDirs, @NotNull PsiDirectory baseDirectory) {
    for (int i = 0, length = subDirs.size() - 1; i < length; i++) {
      String subDirName = subDirs.get(i);
      PsiDirectory subDirectory = baseDirectory.findSubdirectory(subDirName);
      if (subDirectory != null) {
        baseDirectory = subDirectory;
      }
      else {
        baseDirectory = baseDirectory.createSubdirectory(subDirName);
      }
    }

    return baseDirectory;
  }

  /**
   * Supplies the fixed "PHP File" template, the caller's path and base directory, and the
   * project's default template properties.
   */
  private static final class FileTemplateDataProvider implements PhpCreateFileFromTemplateDataProvider {

    private final String myFilePath;
    @NotNull
    private final PsiDirectory myDirectory;

    private FileTemplateDataProvider(String filePath, @NotNull PsiDirectory directory) {

      myFilePath = filePath;
      myDirectory = directory;
    }

    @NotNull
    @Override
    public String getTemplateName() {
      return "PHP File";
    }

    @NotNull
    @Override
    public String getFilePath() {
      return myFilePath;
    }

    @NotNull
    @Override
    public PsiDirectory getBaseDirectory() {
      return myDirectory;
    }

    @NotNull
    @Override
    public Properties getProperties(@NotNull PsiDirectory baseDirectory) {
      // Takes defaults from the project's own manager, not from the static override.
      return FileTemplateManager.getInstance(baseDirectory.getProject()).getDefaultProperties();
    }
  }
}
