/*
 * Offers an intention on an interface's keyword, name or modifiers that creates a new class
 * implementing that interface. invoke shows a preset new-class dialog through
 * getDialogDataProvider. If the dialog returns a provider, PhpNewBaseAction.createFile creates the
 * file and calls INTERFACE_IMPLEMENTOR on it. That callback finds the class in the new file, adds
 * the implements clause and stubs for interface methods the class does not declare, and opens the
 * file.
 */
package com.jetbrains.php.lang.intentions;

import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Conditions;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.actions.PhpNewBaseAction;
import com.jetbrains.php.actions.PhpNewClassDataProvider;
import com.jetbrains.php.actions.PhpNewClassDialog;
import com.jetbrains.php.actions.newClassDataProvider.ClassCreationType;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.PhpCodeUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.classes.PhpAddMethodStubsQuickFix;
import com.jetbrains.php.lang.inspections.quickfix.createClass.PhpCreateClassQuickFix;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.refactoring.extract.extractInterface.PhpExtractInterfaceProcessor;
import com.jetbrains.php.roots.PhpDirectoryByPsrProvider;

import java.util.Collection;
import java.util.Properties;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpImplementInterfaceIntention extends PsiElementBaseIntentionAction {
  /**
   * Being public and static, it can be applied to any created file. Only the first PhpClass found
   * in psiFile is changed, and a file with no class is left as it is.
   */
  public final static BiConsumer<PsiFile, PhpClass> INTERFACE_IMPLEMENTOR = (PsiFile psiFile, PhpClass interfaceToImplement) -> {
    PhpClass phpClass = PsiTreeUtil.findChildOfType(psiFile, PhpClass.class);
    if (phpClass != null) {
      Project project = phpClass.getProject();
      PhpImplementInterfaceIntention.implementInterface(project, phpClass, interfaceToImplement);
      PhpCodeUtil.openRelatedFile(project, psiFile);
    }
  };

  /**
   * Holder follows the initialization-on-demand idiom, so the token set is created on first use.
   */
  private static class Holder {
    /**
     * The caret must be on the interface keyword, an identifier or a modifier list; getInterface
     * then checks whether that token sits under an interface.
     */
    private static final TokenSet ACCEPTED_TYPES = TokenSet.create(PhpTokenTypes.kwINTERFACE, PhpTokenTypes.IDENTIFIER,
                                                                   PhpElementTypes.MODIFIER_LIST);
  }

  /**
   *
   * If the current element is appropriate and the source could be created then {@link  PhpImplementInterfaceIntention#getDialogDataProvider(Project, PsiFile, PhpClass)}
   * could be overridden to customize new class construct.
   *
   * @param project       current project
   * @param element       current element
   *
   */
  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    PhpClass phpInterface = getInterface(element);
    if (phpInterface != null && phpInterface.isValid()) {
      // With the default provider, null means the dialog was cancelled, and no file is created.
      PhpNewClassDataProvider dialog = getDialogDataProvider(project, element.getContainingFile(), phpInterface);
      if (dialog != null) {
        PhpNewBaseAction.createFile(project, dialog, file -> INTERFACE_IMPLEMENTOR.accept((PsiFile)file, phpInterface), getTitle());
      }
    }
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    // The parent walk in getInterface runs only after the file type and token type checks pass.
    return (element.getContainingFile() instanceof PhpFile) && PhpPsiUtil.isOfType(element, Holder.ACCEPTED_TYPES) && getInterface(element) != null;
  }

  @NotNull
  @Override
  public String getFamilyName() {
    return getTitle();
  }

  @NotNull
  @Override
  public String getText() {
    return getTitle();
  }

  @Override
  public boolean startInWriteAction() {
    // Returns false because invoke shows a modal dialog, which must not run inside a write action.
    return false;
  }

  @Nullable
  protected PhpNewClassDataProvider getDialogDataProvider(@NotNull Project project,
                                                          @NotNull PsiFile file,
                                                          @NotNull PhpClass interfaceToImplement) {
    PhpNewClassDialog dialog = getDialog(project, file, interfaceToImplement);
    // showAndGet blocks until the dialog closes and returns true only when the user confirms.
    return dialog.showAndGet() ? dialog : null;
  }

  @NotNull
  private static PhpNewClassDialog getDialog(@NotNull Project project,
                                             @NotNull PsiFile file,
                                             @NotNull PhpClass interfaceToImplement) {
    // The anonymous subclass presets the dialog for an implementor: the template choice is locked,
    // no superclass can be chosen, and the properties come from the create-class quick fix
    // defaults.
    return new PhpNewClassDialog(project, file.getContainingDirectory()) {

      @Override
      protected void init() {
        super.init();
        myTemplateComboBox.setEnabled(false);
        ActionUtil.clearActions(myNameTextField);

        // For an interface named Logger, both name fields are preset to LoggerImpl, with creation
        // type CLASS, in the interface's namespace.
        String implementorName = interfaceToImplement.getName() + "Impl";
        setData(implementorName, ClassCreationType.CLASS, implementorName, PhpLangUtil.toName(interfaceToImplement.getNamespaceName()));
        myDirectoryCombobox.setDirectoryProvider(PhpDirectoryByPsrProvider.getDefaultProvider());
      }

      @Override
      public boolean canInheritSuperClasses() {
        return false;
      }

      @NotNull
      @Override
      public Properties getProperties(@NotNull PsiDirectory directory) {
        Properties properties = PhpCreateClassQuickFix.getDefaultDialogProperties(project, this);

        return properties;
      }
    };
  }

  private static void implementInterface(@NotNull Project project,
                                         @NotNull PhpClass phpClass,
                                         @NotNull PhpClass interfaceToImplement) {
    // If a scope for use statements exists, the interface name is built relative to that scope;
    // otherwise the fully qualified name is written.
    PhpPsiElement scope = PhpCodeInsightUtil.findScopeForUseOperator(phpClass);
    String interfaceQualifiedName = scope != null ? PhpCodeInsightUtil.createQualifiedName(scope, interfaceToImplement.getFQN())
                                                  : interfaceToImplement.getFQN();

    PhpExtractInterfaceProcessor.addImplementClause(project, phpClass, interfaceQualifiedName);
    // Stubs are added after the implements clause. The method list is computed against the class
    // as it stands at that point.
    PhpAddMethodStubsQuickFix.addMethodStubs(project, phpClass, getMethodsToImplement(phpClass, interfaceToImplement));
  }

  private static Collection<Method> getMethodsToImplement(@NotNull PhpClass phpClass, @NotNull PhpClass interfaceToImplement) {
    // Keeps the interface methods whose name phpClass does not declare itself; a method phpClass
    // only inherits still counts as missing. For example, with interface methods a and b and a
    // class defining a, only b gets a stub.
    return ContainerUtil.filter(interfaceToImplement.getMethods(), method ->
      phpClass.findOwnMethodByName(method.getName()) == null);
  }

  /**
   * Walks up from the parent of element and returns the first PhpClass it finds. The stop
   * condition ends the walk at any ancestor that is not an interface.
   */
  @Nullable
  protected static PhpClass getInterface(PsiElement element) {
    //noinspection unchecked
    return PhpPsiUtil.getParentByCondition(element, true, PhpClass.INSTANCEOF, Conditions.not(parent ->
      parent instanceof PhpClass && ((PhpClass)parent).isInterface()));
  }

  @IntentionFamilyName
  public static String getTitle() {
    return PhpBundle.message("intention.implement.interface");
  }
}
