/*
 * Builds the usage-info objects that a class move needs: one for each found reference to the moved
 * class, and one for the class declaration itself. createReferenceUsageInfo sorts a reference by
 * kind: class reference, callback reference or PhpDoc reference. For class references it compares
 * the namespace of the reference's use-operator scope with the namespace of the scope holder, to
 * choose an internal or an external usage. References handled elsewhere, or lying inside the
 * moving scope, yield null. createDeclarationUsageInfo picks the declaration variant from the
 * settings' multi-class and extract flags and from the scope holder's kind.
 */
package com.jetbrains.php.refactoring.move.clazz;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.PhpCallbackReferenceBase;
import com.jetbrains.php.lang.PhpDocRefReferenceContributor;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpMoveClassUsageInfoProvider {

  @Nullable
  public static PhpMoveClassUsageInfo createReferenceUsageInfo(@Nullable PhpPsiElement scopeHolder,
                                                               @NotNull PhpMoveClassSettings settings,
                                                               @NotNull PsiReference reference) {
    // Computed once up front; a holder that is not a namespace, or has no name, gives "".
    final String scopeNamespaceName = getScopeNamespaceName(scopeHolder);
    final PhpClass clazz = settings.getClassForRefactoring();
    if (reference instanceof ClassReference) {
      // The nearest enclosing class is needed to recognise self and parent references, which get
      // no usage info here.
      final PhpClass parentClass = (PhpClass)PhpPsiUtil.getParentByCondition(reference.getElement(), PhpClass.INSTANCEOF);
      if (parentClass != null) {
        // Inside the moved class itself, both `self` and the class's own name are left alone.
        if (parentClass == clazz) {
          if (PhpLangUtil.isSelfReference((ClassReference)reference) ||
              PhpLangUtil.equalsClassNames(((ClassReference)reference).getNameCS(), clazz.getNameCS())
             ) {
            // self references are processed separately
            return null;
          }
        }
        else if (PhpLangUtil.isParentReference((ClassReference)reference) && PhpClassHierarchyUtils.isSuperClass(clazz, parentClass, true)) {
          // parent references are processed separately
          return null;
        }
      }

      // This scope (a namespace or a file) decides whether the reference shares the moved class's
      // namespace.
      final PhpPsiElement referenceScope = PhpCodeInsightUtil.findScopeForUseOperator(reference.getElement());
      // When the scope holds only this class, a reference inside it moves together with the class
      // and needs no rewrite; with several classes it stays behind and is rewritten.
      if (referenceScope == scopeHolder && !settings.isScopeContainsMultipleClasses()) {
        return null;
      }
      String referenceScopeNamespaceName = getScopeNamespaceName(referenceScope);
      // Both names come without a trailing backslash, so "App\Models" matches "App\Models" and
      // gives an internal usage; anything else is external.
      if (PhpLangUtil.equalsNamespaceNames(referenceScopeNamespaceName, scopeNamespaceName)) {
        return new PhpMoveClassUsageInfo.InternalNamespaceUsage(reference, clazz.getFQN());
      }
      return new PhpMoveClassUsageInfo.ExternalNamespaceUsage(reference, clazz.getFQN());
    }
    else if (reference instanceof PhpCallbackReferenceBase) {
      return new PhpMoveClassUsageInfo.CallbackClassUsage(reference.getElement(), clazz.getFQN());
    }
    else if (reference instanceof PhpDocType || reference instanceof PhpDocRefReferenceContributor.PhpDocElementReference) {
      // PhpDoc usages also carry whether they end up inside the moved code, as decided by isMoved.
      boolean moved = isMoved(scopeHolder, settings, reference.getElement());
      return new PhpMoveClassUsageInfo.PhpDocClassReferenceUsage(reference, moved, clazz.getFQN());
    }
    // Any other reference kind gets no usage info.
    return null;
  }

  /**
   * Tells whether an element travels with the moved class, using a different rule for single-class
   * and multi-class scopes.
   */
  private static boolean isMoved(@Nullable PhpPsiElement scopeHolder,
                                 @NotNull PhpMoveClassSettings settings,
                                 @NotNull PsiElement element) {
    // Only the class body and the class's own doc comment go along, so both are tested.
    if (settings.isScopeContainsMultipleClasses()) {
      // for multi move all usages of moved class are moved
      // note that PhpDoc elements of moved class are also moved
      final PhpClass targetClass = settings.getClassForRefactoring();
      final PhpClass parentClass = (PhpClass)PhpPsiUtil.getParentByCondition(element, PhpClass.INSTANCEOF);
      if (parentClass == targetClass) {
        return true;
      }
      final PhpDocComment comment = (PhpDocComment)PhpPsiUtil.getParentByCondition(element, PhpDocComment.INSTANCEOF);
      return comment == targetClass.getDocComment();
    }
    else {
      // The whole scope holder moves, so the element moves exactly when its use-operator scope is
      // that same holder.
      final PhpPsiElement movedScopeHolder = PhpCodeInsightUtil.findScopeForUseOperator(element);
      return movedScopeHolder == scopeHolder;
    }
  }

  /**
   * Chooses the declaration usage from the settings' flags and the scope holder's kind; a non-null
   * result is always returned.
   */
  @NotNull
  public static PhpMoveClassUsageInfo createDeclarationUsageInfo(@Nullable final PhpPsiElement scopeHolder,
                                                                  @NotNull final PhpMoveClassSettings settings) {
    PhpClass clazz = settings.getClassForRefactoring();
    if (settings.isScopeContainsMultipleClasses()) {
      if (settings.isExtractClassOptionEnabled()) {
        final PsiDirectory baseDirectory = settings.getBaseDirectory();
        final String filePath = settings.getFilePath();
        // Extracting into a new file requires both a base directory and a file path from the
        // settings.
        assert baseDirectory != null && filePath != null;
        return new PhpMoveClassDeclarationInfo.NewFileScopeHolderUsage(clazz, baseDirectory, filePath);
      }
      // Without extraction, the single class is taken out of a shared namespace or file.
      if (scopeHolder instanceof PhpNamespace) {
        return new PhpMoveClassMultiDeclarationInfo.MultiNamespaceScopeHolderUsage(clazz, (PhpNamespace)scopeHolder);
      }
      else {
        return new PhpMoveClassMultiDeclarationInfo.MultiFileScopeHolderUsage(clazz, scopeHolder);
      }
    }
    // With a single class, the namespace or file holding it is the unit handed over, together with
    // the target path and directory.
    if (scopeHolder instanceof PhpNamespace) {
      return new PhpMoveClassDeclarationInfo.NamespaceScopeHolderUsage((PhpNamespace)scopeHolder, settings.getFilePath(),
                                                                       settings.getBaseDirectory(), clazz);
    }
    else {
      return new PhpMoveClassDeclarationInfo.FileScopeHolderUsage(clazz.getContainingFile(),
                                                                  settings.getFilePath(),
                                                                  settings.getBaseDirectory(), clazz);
    }
  }

  /**
   * Drops a trailing backslash if present, so "Foo\" and "Foo" compare equal; null, a
   * non-namespace holder or an empty name give "".
   */
  @NotNull
  protected static String getScopeNamespaceName(@Nullable PhpPsiElement scopeHolder) {
    if (scopeHolder instanceof PhpNamespace) {
      String name = scopeHolder.getName();
      if (StringUtil.isNotEmpty(name)) {
        return StringUtil.trimEnd(name, "\\");
      }
    }
    return "";
  }
}
