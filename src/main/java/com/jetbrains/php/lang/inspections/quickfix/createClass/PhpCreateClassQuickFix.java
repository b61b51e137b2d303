/*
 * Quick fix that creates a missing PHP class, interface or trait named by an unresolved reference,
 * in a new file. applyFix works out what kind of type the reference needs, asks for the file
 * location and namespace through a dialog (or a mock provider in unit tests), and builds the file
 * from a template. When the reference sits in a `new` expression, a constructor matching the
 * call's arguments is added. The fix then imports the new class into the referring file, registers
 * a PSR namespace root, opens the file and moves the caret to the doc comment marker. Creation
 * runs inside a command and write action, and failures are shown as an error dialog.
 */
package com.jetbrains.php.lang.inspections.quickfix.createClass;

import com.intellij.codeInsight.CodeInsightUtilCore;
import com.intellij.codeInsight.intention.LowPriorityAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.util.Consumer;
import com.intellij.util.EmptyConsumer;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.actions.PhpNewClassDataProvider;
import com.jetbrains.php.actions.PhpNewClassDialog;
import com.jetbrains.php.actions.PhpNewClassMockDataProvider;
import com.jetbrains.php.actions.newClassDataProvider.ClassCreationType;
import com.jetbrains.php.lang.PhpCodeUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.inspections.phpdoc.PhpDocCommentGenerator;
import com.jetbrains.php.lang.inspections.quickfix.PhpAddMethodDeclarationQuickFix;
import com.jetbrains.php.lang.inspections.quickfix.PhpBaseImportQuickFix;
import com.jetbrains.php.lang.inspections.quickfix.PhpImportClassQuickFix;
import com.jetbrains.php.lang.inspections.quickfix.PhpParameterInfo;
import com.jetbrains.php.lang.inspections.quickfix.PhpQuickFixBase;
import com.jetbrains.php.lang.intentions.generators.PhpConstructorGenerator;
import com.jetbrains.php.lang.intentions.generators.PhpInvalidTemplateException;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ExtendsList;
import com.jetbrains.php.lang.psi.elements.ImplementsList;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.refactoring.PhpFileCreator;
import com.jetbrains.php.roots.PhpDirectoryByPsrProvider;
import com.jetbrains.php.roots.PhpDirectoryProvider;
import com.jetbrains.php.roots.PhpPsrNamespaceRootDetector;
import com.jetbrains.php.templates.PhpFileTemplateUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCreateClassQuickFix extends PhpQuickFixBase {
  /**
   * Path separator that createClass normalises file paths to before splitting them into directory
   * segments.
   */
  private static final String SEPARATOR = "/";

  /**
   * Shared stateless instances; the low-priority one behaves the same but ranks lower in the
   * intention list.
   */
  public static final LocalQuickFix INSTANCE = new PhpCreateClassQuickFix();
  public static final LocalQuickFix LOW_PRIORITY_INSTANCE = new PhpCreateClassLowPriority();

  @NotNull
  @Override
  public String getFamilyName() {
    // The family name and the display name come from the same bundle key.
    return getNameText();
  }

  @Override
  public void applyFix(@NotNull final Project project, @NotNull final ProblemDescriptor descriptor) {
    // The element the problem was reported on, usually the unresolved name.
    final PsiElement psiElement = descriptor.getPsiElement();
    final PsiFile containingFile = psiElement.getContainingFile();

    // Finds the enclosing class reference or PHPDoc type so that names in doc comments can also be
    // fixed.
    PhpReference classReference = (PhpReference)PhpPsiUtil.getParentByCondition(psiElement,
                                                                                element -> element instanceof ClassReference ||
                                                                                           element instanceof PhpDocType);
    // If the reported element is itself a ClassReference, it is used directly, whatever the
    // ancestor search returned.
    if (psiElement instanceof ClassReference) {
      classReference = (ClassReference)psiElement;
    }

    // Stays null when no reference was found or the data provider returned null, for example after
    // a cancelled dialog.
    PsiFile fileEditor = null;

    if (classReference != null) {
      PhpExpression expression = null;
      // Interfaces and traits get no expression, so createClass never tries to add a constructor
      // to them.
      if (!isReferenceToInterface(classReference) && !isClassReferenceToTrait(classReference)) {
        NewExpression newExpression = (NewExpression)PhpPsiUtil.getParentByCondition(classReference,
                                                                                     NewExpression.INSTANCEOF);
        // Prefers an enclosing `new` expression; otherwise it takes the nearest PhpExpression.
        // createClass only acts on NewExpression, so the fallback never triggers constructor
        // generation.
        expression = newExpression != null ? newExpression : 
                     (PhpExpression)PhpPsiUtil.getParentByCondition(classReference, false, PhpExpression.INSTANCEOF);
      }
      fileEditor = separateFile(project, classReference, expression, descriptor,
                                getDataProvider(project, classReference, containingFile));
    }

    // The selected editor is expected to show the newly opened file, since creation calls
    // openRelatedFile.
    Editor editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
    if (editor != null) {
      // Flushes pending PSI changes into the document, so the doc comment's text range matches the
      // editor text before the caret moves.
      PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(editor.getDocument());
      PhpClass psiClass = PsiTreeUtil.findChildOfType(fileEditor, PhpClass.class, false);
      PhpDocComment docComment = psiClass != null ? psiClass.getDocComment() : null;
      if (docComment != null) {
        // The caret move is wrapped in a write command so it becomes an undoable step under the
        // same action name.
        WriteCommandAction.runWriteCommandAction(project,
                                                 PhpBundle.message("create.new.class.quickfix"),
                                                 null,
                                                 () -> PhpDocCommentGenerator.tryMoveCaretOnMarker(editor, docComment.getTextRange()));
      }
    }
  }

  @Override
  public boolean startInWriteAction() { return false; }

  protected static void resolveImports(@NotNull final Project project, @NotNull final ProblemDescriptor descriptor) {
    // Imports the class only when the import fix reports at least one candidate, so it does
    // nothing when nothing matches the reference.
    PhpReference phpReference = PhpBaseImportQuickFix.getReference(descriptor.getPsiElement());

    if (phpReference != null && PhpImportClassQuickFix.INSTANCE.getCandidates(project, phpReference).size() > 0) {
      PhpImportClassQuickFix.INSTANCE.applyFix(project, descriptor);
    }
  }

  public static boolean isClassReferenceToTrait(PhpReference classReference) {
    // A trait reference is one inside a use list that is itself inside a class, i.e. a `use Foo;`
    // statement in a class body. A namespace-level use list has no enclosing class and gives
    // false.
    boolean isReferenceToTrait = PhpPsiUtil.getParentByCondition(classReference, PhpUseList.INSTANCEOF) != null;
    isReferenceToTrait &= PhpPsiUtil.getParentByCondition(classReference, PhpClass.INSTANCEOF) != null;
    return isReferenceToTrait;
  }

  @Nullable
  private static PsiFile separateFile(@NotNull Project project,
                                      @NotNull PhpReference classReference,
                                      @Nullable PhpExpression expression,
                                      @NotNull ProblemDescriptor descriptor,
                                      @Nullable PhpNewClassDataProvider dialog) {
    // A null provider means the dialog was cancelled or, in tests, there was no context directory,
    // so nothing is created.
    if (dialog != null) {
      Properties properties = getDefaultDialogProperties(project, dialog);
      String filePath = dialog.getFilePath();
      PsiDirectory baseDir = dialog.getBaseDirectory();

      PsiFile file = createClassInSeparateFileAndDoFix(
        project,
        properties,
        filePath,
        baseDir,
        PhpBundle.message("create.new.class.quickfix"),
        dialog.getTemplateName(),
        expression,
        descriptor
      );

      // Looks for the class in the created file so the original reference can be imported against
      // it; nothing is imported if the file is null.
      PhpClass createdClass = PsiTreeUtil.findChildOfType(file, PhpClass.class);
      // The import is only attempted when the referring file can be written to.
      if (CommonRefactoringUtil.checkReadOnlyStatus(classReference)) {
        importExpression(classReference, createdClass);
      }

      if (file instanceof PhpFile) {
        // NAMESPACE is only set when the dialog namespace is non-empty, so this may pass null.
        PhpPsrNamespaceRootDetector.detectNewRootDirectory(project,
                                                           (PhpFile)file,
                                                           properties.getProperty("NAMESPACE"));
      }

      return file;
    }

    return null;
  }

  protected static PhpNewClassDataProvider getDataProvider(
    @NotNull Project project,
    @NotNull PhpReference classReference,
    @NotNull PsiFile containingFile
  ) {
    String namespaceName = classReference.getNamespaceName();

    boolean isReferenceToInterface = isReferenceToInterface(classReference);
    boolean isReferenceToTrait = isClassReferenceToTrait(classReference);

    // Defaults to CLASS. The trait check runs last, so TRAIT wins if both checks are true.
    ClassCreationType kindOfTemplate = ClassCreationType.CLASS;
    if (isReferenceToInterface) {
      kindOfTemplate = ClassCreationType.INTERFACE;
    }
    if (isReferenceToTrait) {
      kindOfTemplate = ClassCreationType.TRAIT;
    }


    return getDataProvider(
      project,
      classReference,
      kindOfTemplate,
      containingFile,
      namespaceName
    );
  }

  /**
   * Does nothing unless both the reference and the created class exist.
   */
  private static void importExpression(@Nullable PhpExpression expression, @Nullable PhpClass phpClass) {
    if (expression == null || phpClass == null) {
      return;
    }

    Project project = expression.getProject();
    // Wraps the import in its own command and write action, since this fix does not start in a
    // write action.
    CommandProcessor.getInstance().executeCommand(project,
                                 () -> ApplicationManager.getApplication().runWriteAction(() -> {
                                   PsiReference reference = expression.getReference();
                                   // Imports only when the reference resolves to a PhpReference
                                   // and the import fix has candidates for it.
                                   if (reference instanceof PhpReference && 
                                       PhpImportClassQuickFix.INSTANCE.getCandidates(project, (PhpReference)reference).size() > 0) {
                                     PhpImportClassQuickFix.INSTANCE.applyFix(project, (PhpReference)expression, phpClass);
                                   }
                                 }),
                                 PhpBundle.message("create.new.class.quickfix"),
                                 null);
  }

  @NotNull
  public static Properties getDefaultDialogProperties(@NotNull Project project, PhpNewClassDataProvider dialog) {
    FileTemplateManager templateManager = FileTemplateManager.getInstance(project);
    Properties properties = templateManager.getDefaultProperties();

    String name = dialog.getClassName();
    properties.setProperty("NAME", name);

    String namespaceFieldText = dialog.getNamespaceName();
    if (!namespaceFieldText.isEmpty()) {
      properties.setProperty("NAMESPACE", namespaceFieldText);
    }
    return properties;
  }

  private static boolean isReferenceToInterface(@NotNull PhpReference classReference) {
    // First case: the reference sits in the extends list of an interface, and interfaces may only
    // extend interfaces.
    boolean firstCase = PhpPsiUtil.getParentByCondition(
      classReference,
      element -> element instanceof PhpClass && ((PhpClass)element).isInterface()
    ) != null;

    firstCase &= PhpPsiUtil.getParentByCondition(
      classReference,
      element -> element instanceof ExtendsList
    ) != null;

    // Second case: any reference inside an implements list must name an interface.
    boolean secondCase = PhpPsiUtil.getParentByCondition(
      classReference,
      element -> element instanceof ImplementsList
    ) != null;

    return firstCase || secondCase;
  }

  @Nullable
  protected static PhpNewClassDataProvider getDataProvider(@NotNull Project project,
                                                           @NotNull PhpReference classReference,
                                                           @NotNull ClassCreationType kindOfTemplate,
                                                           @NotNull PsiFile containingFile,
                                                           @NotNull String namespaceName) {
    // Converts the reference's namespace into the form used to prefill the namespace field.
    String namespacePrefill = PhpLangUtil.toName(namespaceName);
    String className = classReference.getName();
    // The file name starts as the class name; the dialog may let the user change it.
    @NlsSafe String fileName = className;
    PsiDirectory contextDir = containingFile.getParent();

    PhpDirectoryProvider provider = PhpDirectoryByPsrProvider.getDefaultProvider();
    // Unit tests cannot show a modal dialog, so they take the mock provider with the same
    // prefilled data.
    if (!ApplicationManager.getApplication().isUnitTestMode()) {
      PhpNewClassDialog dialog = getDialog(project, className, kindOfTemplate, fileName, contextDir, provider, namespacePrefill);
      if (dialog.showAndGet()) {
        return dialog;
      }
    }
    else if (contextDir != null) {
      return PhpNewClassMockDataProvider.getMockProvider(
        project, kindOfTemplate, namespacePrefill, className, fileName, contextDir, provider
      );
    }

    return null;
  }
  
  @Nullable
  public static PsiFile createClassInSeparateFile(@NotNull Project project,
                                                  @NotNull Properties properties,
                                                  @NotNull String filePath,
                                                  @NotNull PsiDirectory baseDir,
                                                  @NotNull @NlsContexts.Command String actionName,
                                                  @NotNull String templateName) {
    return createClassInSeparateFile(project, properties, filePath, baseDir, actionName, templateName, EmptyConsumer.getInstance());
  }

  @Nullable
  public static PsiFile createClassInSeparateFile(@NotNull Project project,
                                                  @NotNull Properties properties,
                                                  @NotNull String filePath,
                                                  @NotNull PsiDirectory baseDir,
                                                  @NotNull @NlsContexts.Command String actionName,
                                                  @NotNull String templateName,
                                                  @NotNull Consumer<? super PsiFile> postActionsOnCreatedFileMaker) {
    // Ref holders carry the result and the error message out of the lambdas.
    final Ref<PsiFile> fileRef = new Ref<>(null);
    final Ref<@NlsSafe String> exceptionRef = new Ref<>(null);

    CommandProcessor.getInstance().executeCommand(project, () -> {
      Runnable run = () -> {
        try {
          PsiFile file = createClass(project, filePath, baseDir, templateName, null, properties);
          if (file != null) {
            fileRef.set(file);
            postActionsOnCreatedFileMaker.consume(file);
          }
        } catch (IOException | PhpInvalidTemplateException | IncorrectOperationException e) {
          // Only the message is kept; the dialog is shown after the command finishes, outside the
          // write action.
          exceptionRef.set(e.getMessage());
        }
      };

      ApplicationManager.getApplication().runWriteAction(run);
    }, actionName, null);

    if (!exceptionRef.isNull()) {
      Messages.showErrorDialog(exceptionRef.get(), actionName);

      return null;
    }

    return fileRef.get();
  }

  @Nullable
  public static PsiFile createClassInSeparateFileAndDoFix(@NotNull final Project project,
                                                    Properties properties, String filePath, PsiDirectory baseDir,
                                                    @NlsContexts.Command String actionName,
                                                    String templateName,
                                                    @Nullable final PhpExpression expression,
                                                    @NotNull final ProblemDescriptor descriptor) {

    final Ref<PsiFile> fileRef = new Ref<>(null);
    final Ref<@NlsSafe String> exceptionRef = new Ref<>(null);

    CommandProcessor.getInstance().executeCommand(project, () -> {
      Runnable run = () -> {
        try {
          PsiFile file = createClass(project, filePath, baseDir, templateName, expression, properties);
          if (file != null) {
            fileRef.set(file);
            PhpCodeUtil.openRelatedFile(project, file);
          }
        } catch (IOException | PhpInvalidTemplateException | IncorrectOperationException e) {
          exceptionRef.set(e.getMessage());
        }
      };

      ApplicationManager.getApplication().runWriteAction(run);
    }, actionName, null);

    if (!exceptionRef.isNull()) {
      Messages.showErrorDialog(exceptionRef.get(), actionName);

      return null;
    }

    return fileRef.get();
  }

  @Nullable
  private static PsiFile createClass(@NotNull final Project project,
                                     @NotNull final String filePath,
                                     @NotNull final PsiDirectory baseDir,
                                     @NotNull final String templateName,
                                     @Nullable final PhpExpression expression,
                                     @NotNull final Properties properties) throws IOException, PhpInvalidTemplateException,
    IncorrectOperationException {
    // Normalises platform separators before splitting; for example "src\Foo\Bar.php" on Windows
    // gives ["src", "Foo", "Bar.php"], and the last segment "Bar.php" becomes the file name.
    List<@NlsSafe String> path = StringUtil.split(filePath.replace(File.separator, SEPARATOR), SEPARATOR);
    String fileName = path.get(path.size() - 1);
    PsiFile file1 = PhpFileTemplateUtil.createPhpFileFromInternalTemplate(project, baseDir, templateName, properties, fileName);

    // A missing template result becomes an IncorrectOperationException, so callers see it as a
    // normal creation error.
    if (file1 == null) {
      throw new IncorrectOperationException(PhpBundle.message("error.template.unable.create.from.internal.template", templateName));
    }

    // The false argument limits the search to descendants, so the file element itself is not
    // checked.
    PhpClass psiClass = PsiTreeUtil.findChildOfType(file1, PhpClass.class, false);

    if (expression instanceof NewExpression) {
      // A constructor can only go into a real class; if the template produced an interface, a
      // trait or no class, the whole creation fails.
      if (psiClass == null || psiClass.isInterface() || psiClass.isTrait()) {
        throw new IncorrectOperationException(
          PhpBundle.message("quickfix.failed.to.create.class", properties.getProperty("NAME"))
        );
      }

      Pair<PhpDocComment, Method> commentMethodPair = createConstructor(project, psiClass, (NewExpression)expression);
      PsiElement inserted = PhpCodeEditUtil.insertClassMemberWithPhpDoc(psiClass, commentMethodPair.second, commentMethodPair.first);
      // Runs pending formatting on the inserted member before the file is added to the project.
      CodeInsightUtilCore.forcePsiPostprocessAndRestoreElement(inserted);
    }

    // Creates any missing directories for the path segments relative to baseDir.
    PsiDirectory parentDirectory = PhpFileCreator.createDirectory(path, baseDir);
    // Returns what add hands back, rather than file1, so callers work with the element actually
    // placed in the directory.
    PsiElement file = parentDirectory.add(file1);

    return file instanceof PsiFile ? (PsiFile)file : null;
  }

  @NotNull
  private static PhpNewClassDialog getDialog(@NotNull Project project,
                                             @Nullable String className,
                                             @NotNull ClassCreationType kindOfTemplate,
                                             @Nullable String fileName,
                                             @Nullable PsiDirectory contextDir,
                                             @NotNull PhpDirectoryProvider provider,
                                             String namespaceName
  ) {
    // Dialog variant with the template kind and class name locked to match the reference, and the
    // namespace left editable. It does not offer superclass inheritance.
    return new PhpNewClassDialog(project, contextDir) {

      @Override
      @Nullable
      public JComponent getPreferredFocusedComponent() {
        // Focus starts on the file name field, since the class name cannot be edited.
        return myFileNameTextField;
      }

      @Override
      protected void init() {
        super.init();
        myTemplateComboBox.setEnabled(false);
        myNameTextField.setEnabled(false);
        // Prefills the fields after super.init(), which builds the components that setData fills
        // in.
        setData(className, kindOfTemplate, fileName, namespaceName);
        myNamespaceCombobox.setEnabled(true);

        // Lets the directory field suggest paths from the PSR namespace mapping.
        myDirectoryCombobox.setDirectoryProvider(provider);
      }

      @Override
      public boolean canInheritSuperClasses() {
        return false;
      }
    };
  }

  private static Pair<PhpDocComment, Method> createConstructor(Project project, @NotNull PhpClass myClass, @NotNull NewExpression newExpression)
    throws PhpInvalidTemplateException {
    // Renders the "PHP Constructor" code template with the class name and the parameters taken
    // from the `new` call.
    String constructorTemplate = PhpCodeUtil.getCodeTemplate(
      "PHP Constructor",
      getConstructorAttributes(newExpression, myClass.getName()),
      project
    );

    // remove empty lines
    constructorTemplate = constructorTemplate.replaceAll("(\\s*\\n)+", "\n");

    // isInterface is passed through, but createClass has already rejected interfaces, so here it
    // is always false.
    return PhpConstructorGenerator.createConstructorFromTemplate(project, myClass.isInterface(), constructorTemplate);
  }

  private static Properties getConstructorAttributes(@NotNull NewExpression newExpression, String name) {
    final Properties properties = new Properties();
    properties.setProperty("CLASS_NAME", name);

    // Parameters are taken from the arguments of the `new` call, so `new Foo($x, 1)` gives two
    // parameters.
    final Collection<PhpParameterInfo> parametersInfos = PhpAddMethodDeclarationQuickFix.getParametersInfos(newExpression);

    final String parameterList =
      PhpAddMethodDeclarationQuickFix.makeParameterList(newExpression.getProject(), parametersInfos, null, false, false);
    final String paramsDoc = PhpAddMethodDeclarationQuickFix.getParameterDoc(newExpression);

    // Strips the first and last characters, the surrounding parentheses; for example "($a, $b)"
    // becomes "$a, $b".
    properties.setProperty("PARAM_LIST", parameterList.substring(1, parameterList.length() - 1));
    // The body and throws doc stay empty, so the generated constructor has no statements.
    properties.setProperty("BODY", "");
    properties.setProperty("PARAM_DOC", paramsDoc);
    properties.setProperty("THROWS_DOC", "");
    return properties;
  }

  @IntentionFamilyName
  public static String getNameText() {
    return PhpBundle.message("quickfix.create.class");
  }

  /**
   * Same fix under the LowPriorityAction marker, which places it lower among the offered actions.
   */
  private static class PhpCreateClassLowPriority extends PhpCreateClassQuickFix implements LowPriorityAction {
  }
}
