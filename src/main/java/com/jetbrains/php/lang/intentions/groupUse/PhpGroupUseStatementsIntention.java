/*
 * Intention that merges use imports sharing a namespace prefix into one grouped use statement. The
 * prefix comes from the caret position within an imported name. On invocation it inserts a
 * placeholder use list before the current one, then deletes every import in scope that has the
 * same keyword and whose FQN starts with the prefix. It replaces the placeholder with a grouped
 * statement built from those entries, or deletes it if none matched.
 */
package com.jetbrains.php.lang.intentions.groupUse;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpGroupUseElement;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.impl.PhpUseImpl;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpGroupUseStatementsIntention extends PhpConvertUseIntentionBase {

  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    if (!PhpWorkaroundUtil.isIntentionAvailable(element)) {
      return false;
    }

    if (!PhpLanguageFeature.GROUPED_USE.isSupported(project)) {
      return false;
    }

    PhpUseList useList = PhpUseImpl.getUseList(element);
    // Trait imports and lists that already have braces, which are already grouped, are not offered
    // the intention.
    if (useList == null || useList.isTraitImport() || PhpPsiUtil.getChildOfType(useList, PhpElementTypes.USE_BRACES) != null) {
      return false;
    }

    PhpUse useToConvert = findNearestUse(element);
    if (useToConvert == null || getElementToConvert(element, useToConvert) == null) {
      return false;
    }

    return PhpCodeInsightUtil.findScopeForUseOperator(element) != null;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    PhpUseList useList = PhpUseImpl.getUseList(element);
    // These asserts rely on isAvailable having passed for the same element, which checks the same
    // lookups.
    assert useList != null;

    //placeholder use statement, later replaced by the grouped use or deleted
    PsiElement dummy = addDummyBefore(project, useList);

    PhpUse useToConvert = findNearestUse(element);
    assert useToConvert != null;

    PsiElement elementToConvert = getElementToConvert(element, useToConvert);
    assert elementToConvert != null;

    PhpReference targetReference = useToConvert.getTargetReference();
    assert targetReference != null;

    String fqn = targetReference.getFQN();
    assert fqn != null;

    PhpPsiElement scope = PhpCodeInsightUtil.findScopeForUseOperator(element);
    assert scope != null;

    String keyword = PhpGroupUseElement.getKeyword(useToConvert, useList);
    String name = getName(editor, elementToConvert, targetReference);
    String newFqn;
    // If the name is the whole FQN, that FQN followed by a separator is the prefix; otherwise the
    // name is cut off the end, e.g. "\A\B\C" with name "C" gives "\A\B\".
    if (PhpLangUtil.equalsNamespaceNames(fqn, PhpLangUtil.toFQN(name))) {
      newFqn = PhpLangUtil.concat(fqn, "\\");
    }
    else {
      newFqn = fqn.substring(0, fqn.length() - name.length());
    }

    List<PhpGroupUseElement> uses = new ArrayList<>();
    for (PhpUseList currentUseList : PhpCodeInsightUtil.collectImports(scope)) {
      for (PhpUse currentUse : currentUseList.getDeclarations()) {
        // Only imports of the same kind, as reported by getKeyword, are grouped together.
        if (keyword.equals(PhpGroupUseElement.getKeyword(currentUse, currentUseList))) {
          String currentFqn = currentUse.getFQN();
          // This is a plain string prefix test; each match becomes a group entry relative to the
          // prefix, keeping its alias, and is deleted from its list.
          if (currentFqn.startsWith(newFqn)) {
            uses.add(new PhpGroupUseElement(null, currentFqn.substring(newFqn.length()), currentUse.getAliasName()));
            PhpCodeEditUtil.deleteUseOrUseList(currentUse, currentUseList);
          }
        }
      }
    }

    if (!uses.isEmpty()) {
      // Replacing the placeholder puts the grouped statement where the first affected use list
      // stood.
      PhpUseList newUseList = PhpPsiElementFactory.createGroupUseStatementWithKeyword(project, keyword, newFqn, uses);
      dummy.replace(newUseList);
    }
    else {
      //no one was converted
      dummy.delete();
    }
  }

  @NotNull
  private static PsiElement addDummyBefore(@NotNull Project project, @NotNull PhpUseList useList) {
    // The placeholder's content never matters: only its position is used before it is replaced or
    // deleted.
    PhpUseList dummy = PhpPsiElementFactory.createUseStatement(project, "\\", null);
    return useList.getParent().addBefore(dummy, useList);
  }

  @Override
  @NotNull
  public String getText() {
    // The action text and the family name use the same message key.
    return PhpBundle.message("group.use.statements.by.selected.prefix");
  }

  @Override
  @Nls
  @NotNull
  public String getFamilyName() {
    return PhpBundle.message("group.use.statements.by.selected.prefix");
  }
}
