/*
 * Offers an editor action that replaces a braced group use statement with one separate use
 * statement per member. It is available only for a non-trait use list that has braces and a
 * namespace prefix. invoke delegates to splitUseList, which builds each new statement from the
 * prefix and the member, sorts the results with the file's import comparator, inserts them in
 * place of the original and deletes it.
 */
package com.jetbrains.php.lang.intentions.groupUse;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.codeInsight.PhpImportOptimizer;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpGroupUseElement;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpNamespaceReference;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.impl.PhpUseImpl;
import com.jetbrains.php.refactoring.PhpAliasImporter;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpSplitSelectedGroupUseStatementIntention extends PhpConvertUseIntentionBase {
  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    if (!PhpWorkaroundUtil.isIntentionAvailable(element)) return false;

    PhpUseList useList = PhpUseImpl.getUseList(element);
    return useList != null &&
           !useList.isTraitImport() &&
           PhpPsiUtil.getChildOfType(useList, PhpElementTypes.USE_BRACES) != null &&
           useList.getNamespaceReference() != null;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
     PhpUseList useList = PhpUseImpl.getUseList(element);
    assert useList != null;
    splitUseList(project, useList);
  }

  public static void splitUseList(@NotNull Project project, PhpUseList useList) {
    PsiElement useListParent = useList.getParent();
    assert useListParent != null;
    PhpNamespaceReference namespaceReference = useList.getNamespaceReference();
    // The shared prefix is made fully qualified so each member's reference text can be appended to
    // it; with no prefix the basis stays empty.
    String basis = namespaceReference == null ? "" : PhpLangUtil.toFQN(namespaceReference.getFullName());
    List<PhpUseList> uses = new SmartList<>();
    for (PhpUse use : useList.getDeclarations()) {
      // splitUseList is public and also accepts trait-import lists, which become one plain trait
      // import per declaration, with no basis or alias.
      if (!useList.isTraitImport()) {
        // The per-member keyword is kept, so for use A\{B, function f as g} the second member
        // becomes a separate function import of A's f aliased g.
        String keyword = PhpGroupUseElement.getKeyword(use, useList);
        String fqn = PhpLangUtil.concat(basis, PhpUseImpl.getReferenceText(use));
        String alias = use.getAliasName();
        uses.add(PhpPsiElementFactory.createUseStatementWithKeyword(project, keyword, fqn, alias));
      }
      else {
        uses.add(PhpPsiElementFactory.createTraitClassImport(project, PhpUseImpl.getReferenceText(use)));
      }
    }
    // Sorting compares the group-use element of each created statement, using the containing
    // file's import comparator, so the new lines follow the file's import order.
    ContainerUtil.sort(uses, (list1, t1) -> PhpImportOptimizer.getComparator(useList.getContainingFile())
                                .compare(PhpAliasImporter.getGroupUseElement(list1), PhpAliasImporter.getGroupUseElement(t1)));
    // Each item is added before the original list, so the sorted order is kept; the original list
    // is the anchor and must be deleted only after every insert.
    uses.forEach(item -> useListParent.addBefore(item, useList));
    useList.delete();
  }

  @Override
  public @NotNull String getText() {
    return PhpBundle.message("split.selected.group.use.statement");
  }

  @Override
  public @Nls @NotNull String getFamilyName() {
    return PhpBundle.message("split.selected.group.use.statement");
  }
}
