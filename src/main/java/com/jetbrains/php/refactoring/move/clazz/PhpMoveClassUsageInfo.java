/*
 * Records the occurrences of a PHP class being moved and rewrites each one for the class's new
 * namespace. Each subclass handles one kind of occurrence: string callback literals, references
 * that already carry a namespace qualifier, unqualified references, and PHPDoc references. The
 * rewriting happens in firstStepProcess, which does nothing in the base class. The base
 * secondStepProcess only reports the file that holds the usage. InternalNamespaceUsage and
 * PhpDocClassReferenceUsage pass qualified references on to the parent rewrite. For unqualified
 * ones they try a use import first and fall back to inserting a qualifier built by
 * constructNamespaceReference. The static helpers handle import insertion, document commit and
 * reformatting.
 */
package com.jetbrains.php.refactoring.move.clazz;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.impl.source.PostprocessReformattingAspect;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.ArrayUtil;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpGroupUseElement;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamespaceReference;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.impl.ClassReferenceImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpUseImpl;
import com.jetbrains.php.refactoring.PhpAliasImporter;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpMoveClassUsageInfo extends UsageInfo {
  private final String myClassFQN;

  protected PhpMoveClassUsageInfo(@NotNull PsiElement element, @NotNull @NlsSafe String classFQN) {
    super(element);
    myClassFQN = classFQN;
  }

  protected PhpMoveClassUsageInfo(@NotNull PsiReference reference, @NotNull @NlsSafe String classFQN) {
    super(reference);
    myClassFQN = classFQN;
  }

  /**
   * The base version edits nothing and returns the file that contains the usage, or null when the
   * usage no longer has an element.
   */
  @Nullable
  public PsiFile secondStepProcess(@NotNull Project project, @NotNull String namespaceName, @NotNull PhpClass clazz)
    throws IncorrectOperationException {
    PsiElement element = getElement();
    return element == null ? null : element.getContainingFile();
  }

  public void firstStepProcess(@NotNull Project project, @NotNull String namespaceName, @NotNull PhpClass clazz) {
  }

  public String getMovedClassFQN() {
    return myClassFQN;
  }

  /**
   * Commits first so reformatting works on PSI that matches the edited text, then commits again so
   * the reformatted state is in sync. It then adjusts line indents across the whole file's text
   * range.
   */
  protected static void commitAndReformat(@NotNull Project project, @NotNull PsiFile file, @NotNull Document document) {
    final PsiDocumentManager psiDocumentManager = PsiDocumentManager.getInstance(project);
    psiDocumentManager.commitDocument(document);
    reformatFile(project, file);
    psiDocumentManager.commitDocument(document);
    final TextRange range = file.getTextRange();
    CodeStyleManager.getInstance(project).adjustLineIndent(file, range);
  }

  protected static void reformatFile(@NotNull final Project project, @NotNull final PsiFile file) {
    // Flushes formatting that earlier PSI edits left pending before running a full reformat of the
    // file.
    PostprocessReformattingAspect.getInstance(project).doPostponedFormatting(file.getViewProvider());
    CodeStyleManager.getInstance(project).reformat(file);
  }

  /**
   * Returns true when no import is needed or one was just added. No import is needed for a
   * primitive type name, or when InternalNamespaceUsage.alreadyImported finds the FQN in the same
   * namespace or an existing use. Returns false when there is no scope or
   * PhpCodeInsightUtil.canImport refuses the import.
   */
  public static boolean importIfNeeded(@Nullable PhpPsiElement scopeHolder, @NotNull PsiElement element, @NotNull String fqn,
                                       @NotNull PhpGroupUseElement.PhpUseKeyword keyword) {
    if (scopeHolder == null) {
      return false;
    }
    if (!ClassReferenceImpl.isPrimitiveTypeDeclaration(element, fqn) && !InternalNamespaceUsage.alreadyImported(scopeHolder, fqn)) {
      if (!PhpCodeInsightUtil.canImport(scopeHolder, fqn, keyword)) {
        return false;
      }
      else {
        // Inserts a use statement with the given keyword (for example CLASS) and no alias into the
        // scope holder.
        PhpAliasImporter.insertUseStatementWithKeyword(keyword.getValue(), fqn, null, scopeHolder);
        return true;
      }
    }
    else {
      return true;
    }
  }

  public static class CallbackClassUsage extends PhpMoveClassUsageInfo {
    public CallbackClassUsage(@NotNull PsiElement element, @NotNull @NlsSafe String classFQN) {
      super(element, classFQN);
    }

    @Override
    public void firstStepProcess(@NotNull Project project, @NotNull String namespaceName, @NotNull PhpClass clazz) {
      // Rebuilds the callback string literal with the new namespace, keeping its quoting, escaping
      // and leading backslash. For example, '\\Old\\Foo' moved to New\Sub becomes
      // '\\New\\Sub\\Foo', while 'Old\Foo' becomes 'New\Sub\Foo'.
      PsiElement element = getElement();
      assert element instanceof StringLiteralExpression;

      String oldText = element.getText();
      boolean isQuoted = StringUtil.isQuotedString(oldText);
      int index = oldText.indexOf("\\");
      // The separator counts as escaped only if the first backslash is followed by a second one.
      // In that case every separator written below is a doubled backslash.
      boolean isSeparatorEscaped = 0 < index && index < oldText.length() - 1 && oldText.charAt(index + 1) == '\\';
      final String separator = isSeparatorEscaped ? StringUtil.escapeBackSlashes("\\") : "\\";
      StringBuilder builder = new StringBuilder();
      int startIndex = isQuoted ? 1 : 0;

      // A leading backslash right after the opening quote (or at the very start) is kept, so fully
      // qualified callbacks stay fully qualified.
      if (oldText.length() > startIndex + 1 && "\\".equals(String.valueOf(oldText.charAt(startIndex)))) {
        builder.append(separator);
      }

      String preparedNamespaceName = StringUtil.trimEnd(namespaceName, "\\");
      if (isSeparatorEscaped) {
        preparedNamespaceName = StringUtil.escapeBackSlashes(preparedNamespaceName);
      }
      builder.append(preparedNamespaceName);

      // The global namespace gets no separator, so the class name is not preceded by a stray
      // backslash.
      if (!PhpLangUtil.isGlobalNamespaceName(preparedNamespaceName)) {
        builder.append(separator);
      }

      builder.append(clazz.getNameCS());

      if (isQuoted) {
        // Wraps the rebuilt text in the original literal's opening quote character.
        StringUtil.quote(builder, oldText.charAt(0));
      }

      StringLiteralExpression callback = PhpPsiElementFactory.createPhpPsiFromText(project, StringLiteralExpression.class, builder
        .toString());
      element.replace(callback);
    }
  }

  public static class ExternalNamespaceUsage extends PhpMoveClassUsageInfo {
    public ExternalNamespaceUsage(@NotNull PsiReference reference, @NotNull @NlsSafe String classFQN) {
      super(reference, classFQN);
    }

    @Override
    public void firstStepProcess(@NotNull Project project, @NotNull String namespaceName, @NotNull PhpClass clazz) {
      PsiElement element = getElement();
      if (element == null) {
        return;
      }

      // Inside a non-trait use statement, the replacement is told whether this is the statement's
      // only declaration. Elsewhere only the NS_REFERENCE child is swapped, and an element without
      // one is left unchanged.
      PhpUseList useList = PhpUseImpl.getUseList(element);

      if (useList != null && !useList.isTraitImport()) {
        PhpCodeEditUtil.replaceNamespaceReferenceForUse(namespaceName, element, useList.getDeclarations().length == 1);
      }
      else {
        PsiElement reference = PhpPsiUtil.getChildOfType(element, PhpElementTypes.NS_REFERENCE);
        if (reference != null) {
          reference.replace(constructNamespaceReference(project, element, namespaceName));
        }
      }
    }

    protected static PhpNamespaceReference constructNamespaceReference(@NotNull Project project,
                                                                       @Nullable PsiElement element,
                                                                       @NotNull String namespaceName) {
      // When a scope for use statements is found and the element is a ClassReference,
      // PhpCodeInsightUtil builds the qualified name for that scope. Otherwise the namespace's
      // fully qualified form is used as is.
      PhpPsiElement scopeHolder = element == null ? null : PhpCodeInsightUtil.findScopeForUseOperator(element);
      String fqn = PhpLangUtil.toFQN(namespaceName);

      String qualifiedName = scopeHolder != null && element instanceof ClassReference
                             ? PhpCodeInsightUtil.createQualifiedName(scopeHolder, fqn, (ClassReference)element, true, true)
                             : fqn;
      // parse a dummy "new" expression to obtain the namespace reference element
      return PhpPsiElementFactory.createPhpPsiFromText(project, PhpNamespaceReference.class, "new " + qualifiedName + "\\A();");
    }
  }

  public static class InternalNamespaceUsage extends ExternalNamespaceUsage {
    public InternalNamespaceUsage(@NotNull PsiReference reference, @NotNull @NlsSafe String classFQN) {
      super(reference, classFQN);
    }

    @Override
    public void firstStepProcess(@NotNull Project project, @NotNull String namespaceName, @NotNull PhpClass clazz) {
      PsiElement element = getElement();
      if (element == null) {
        return;
      }

      // A reference that already has a namespace qualifier is rewritten by the parent. An
      // unqualified one is first resolved by adding a use import.
      PsiElement namespaceReference = PhpPsiUtil.getChildOfType(element, PhpElementTypes.NS_REFERENCE);

      if (namespaceReference != null) {
        super.firstStepProcess(project, namespaceName, clazz);
      }
      else {
        boolean importSucceeded = addImportIfPossible(element, namespaceName, clazz.getName());

        // If the import could not be added, a qualifier is inserted before the identifier, so Foo
        // becomes the new namespace followed by \Foo.
        if (!importSucceeded) {
          PsiElement identifier = PhpPsiUtil.getChildOfType(element, PhpTokenTypes.IDENTIFIER);
          if (identifier != null) {
            PhpNamespaceReference newReference = constructNamespaceReference(project, element, namespaceName);
            element.addBefore(newReference, identifier);
          }
        }
      }
    }

    /**
     * Joins the namespace and class name with a backslash and converts the result to an FQN.
     * Returns false when the element has no scope that can hold use statements.
     */
    public static boolean addImportIfPossible(@NotNull PsiElement element, @NotNull String namespace, String className) {
      PhpPsiElement scopeHolder = PhpCodeInsightUtil.findScopeForUseOperator(element);
      if (scopeHolder != null) {
        String fqn = PhpLangUtil.toFQN(namespace + "\\" + className);
        if (importIfNeeded(scopeHolder, element, fqn, PhpGroupUseElement.PhpUseKeyword.CLASS)) {
          return true;
        }
      }
      return false;
    }

    /**
     * A class in the scope's own namespace counts as imported. Otherwise each collected use
     * declaration's target FQN is compared with equalsClassNames.
     */
    public static boolean alreadyImported(@NotNull PhpPsiElement scopeHolder, @NotNull String fqn) {
      if (PhpCodeInsightUtil.isSameNamespace(scopeHolder, fqn)) {
        return true;
      }

      List<PhpUseList> lists = PhpCodeInsightUtil.collectImports(scopeHolder);
      for (PhpUseList list : lists) {
        PhpUse[] declarations = list.getDeclarations();
        if (ArrayUtil.isEmpty(declarations)) {
          return false;
        }

        for (PhpUse declaration : declarations) {
          PhpReference reference = declaration.getTargetReference();
          if (reference != null && PhpLangUtil.equalsClassNames(reference.getFQN(), fqn)) {
            return true;
          }
        }
      }

      return false;
    }
  }

  public static class PhpDocClassReferenceUsage extends InternalNamespaceUsage {
    /**
     * When true, firstStepProcess leaves this PHPDoc reference untouched.
     */
    private final boolean myIsMoved;

    public PhpDocClassReferenceUsage(@NotNull PsiReference reference, boolean isMoved, @NotNull @NlsSafe String classFQN) {
      super(reference, classFQN);
      myIsMoved = isMoved;
    }

    @Override
    public void firstStepProcess(@NotNull Project project, @NotNull String namespaceName, @NotNull PhpClass clazz) {
      if (myIsMoved) {
        return;
      }

      PsiElement element = getElement();
      if (element == null) {
        return;
      }

      PsiElement namespaceReference = PhpPsiUtil.getChildOfType(element, PhpElementTypes.NS_REFERENCE);
      // Follows the same order as the parent: rewrite an existing qualifier, else try an import.
      if (namespaceReference != null) {
        super.firstStepProcess(project, namespaceName, clazz);
      }
      else {
        boolean importSucceeded = addImportIfPossible(element, namespaceName, clazz.getName());

        if (!importSucceeded) {
          PhpNamespaceReference newReference = constructNamespaceReference(project, element, namespaceName);
          // Unlike the parent, which inserts inside the element, the qualifier here is added to
          // the element's parent just before the doc reference.
          element.getParent().addBefore(newReference, element);
        }
      }
    }
  }
}
