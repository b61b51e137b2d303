/*
 * Renames PHP class fields and class constants, leaving out PhpDoc-declared properties even though
 * they are also `Field`s. Conflict detection looks only at the containing class's own members of
 * the same kind, and promoted constructor parameters also go through the parameter-name check.
 * `findReferences` extends the inherited search with two sources: the matching variable in the
 * field's own `@var` doc tag, and named-argument references when the field is a promoted
 * parameter. The search options are kept in the application-wide `PhpRefactoringSettings`, so
 * changing them for one field changes them for every field rename.
 */
package com.jetbrains.php.refactoring.rename;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocProperty;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocVariable;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.impl.PhpPromotedFieldParameterImpl;
import com.jetbrains.php.refactoring.PhpRefactoringSettings;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class PhpFieldRenameProcessor extends PhpClassMemberRenameProcessor {
  @Override
  public boolean canProcessElement(@NotNull PsiElement element) {
    // Validity is checked first, and `PhpDocProperty` is excluded explicitly because it passes the
    // `Field` instance check.
    return element.isValid() && element instanceof Field && !(element instanceof PhpDocProperty);
  }

  @Override
  public void findExistingNameConflicts(@NotNull PsiElement element,
                                        @NotNull String newName,
                                        @NotNull MultiMap<PsiElement, String> conflicts) {
    final Field field = (Field)element;
    PhpClass phpClass = field.getContainingClass();
    if (phpClass == null) {
      return;
    }
    // Only members declared in this class are scanned, not inherited ones. Constants are compared
    // only with constants and properties only with properties, so a constant and a property may
    // share a name.
    for (Field ownField : phpClass.getOwnFields()) {
      final String name = ownField.getName();
      // Skipping the field itself means that renaming it to its current name is not reported as a
      // conflict.
      if (ownField != field) {
        if (field.isConstant() && ownField.isConstant() && PhpLangUtil.equalsConstantNames(newName, name)) {
          conflicts.putValue(ownField, PhpBundle.message("conflict.class.constant.with.same.name.already.exists"));
          // Returning at the first conflict also skips the promoted-parameter check below, so at
          // most one class-level conflict is reported.
          return;
        }
        else if (!field.isConstant() && !ownField.isConstant() && PhpLangUtil.equalsFieldNames(newName, name)) {
          conflicts.putValue(ownField, PhpBundle.message("conflict.field.with.same.name.already.exists"));
          return;
        }
      }
    }

    // A promoted constructor parameter is also a parameter, so the new name must not collide with
    // the other parameter names either.
    if (element instanceof PhpPromotedFieldParameterImpl) {
      PhpParameterRenameProcessor.findExistingParameterNamesConflicts(element, newName, conflicts);
    }
  }

  @Override
  public boolean isToSearchForTextOccurrences(@NotNull PsiElement element) {
    return PhpRefactoringSettings.getInstance().RENAME_SEARCH_NON_CODE_FOR_FIELD;
  }

  @Override
  public boolean isToSearchInComments(@NotNull PsiElement element) {
    return PhpRefactoringSettings.getInstance().RENAME_SEARCH_IN_COMMENTS_FOR_FIELD;
  }

  @Override
  public void setToSearchForTextOccurrences(@NotNull PsiElement element, boolean enabled) {
    PhpRefactoringSettings.getInstance().RENAME_SEARCH_NON_CODE_FOR_FIELD = enabled;
  }

  @Override
  public void setToSearchInComments(@NotNull PsiElement element, boolean enabled) {
    PhpRefactoringSettings.getInstance().RENAME_SEARCH_IN_COMMENTS_FOR_FIELD = enabled;
  }

  @Override
  protected boolean isSearchInGlobalScope() {
    return PhpRefactoringSettings.getInstance().RENAME_SEARCH_IN_GLOBAL_SCOPE_FOR_FIELD;
  }

  @Override
  protected void setSearchInGlobalScope(boolean value) {
    PhpRefactoringSettings.getInstance().RENAME_SEARCH_IN_GLOBAL_SCOPE_FOR_FIELD = value;
  }

  @Override
  @NotNull
  public Collection<PsiReference> findReferences(@NotNull PsiElement element,
                                                 @NotNull SearchScope searchScope,
                                                 boolean searchInCommentsAndStrings) {
    // The inherited search supplies the code references; the steps below only add to them.
    final Collection<PsiReference> references = super.findReferences(element, searchScope, searchInCommentsAndStrings);

    if (element instanceof Field) {
      PhpDocComment docComment = ((Field)element).getDocComment();
      if (docComment != null) {
        final PhpDocVariable docVar = PhpPsiUtil.getChildByCondition(docComment.getVarTag(), PhpDocVariable.INSTANCEOF);
        // Example: a field `$count` documented with `@var int $count` gets its doc variable
        // renamed along with it. A `@var` naming some other variable is left alone.
        if (docVar != null && PhpLangUtil.equalsVariableNames(docVar.getNameCS(), ((Field)element).getNameCS())) {
          // When the search found nothing, a new one-element list holding the doc variable is
          // returned instead of adding it to the collection returned by `super`.
          if (references.isEmpty()) {
            return new SmartList<>(docVar);
          }
          else {
            ContainerUtil.addAll(references, docVar);
          }
        }
      }
    }
    if (element instanceof PhpPromotedFieldParameterImpl) {
      // The union merges in references from named arguments such as `new Foo(count: 1)` and drops
      // any reference found by both searches.
      Set<PsiReference> allReferences = ContainerUtil.union(references, PhpParameterRenameProcessor.findReferencesFromNamedArguments(element));
      return allReferences;
    }
    return references;
  }
}
