/*
 * Offers a quick fix that renames a PHP reference, and every matching reference in the same scope
 * holder, through one live inline template. invoke collects references of exactly the same class
 * that match the clicked one up to its name. buildTemplate then makes the clicked name an editable
 * variable and the other names mirrored copies of it, and the template manager runs the edit in
 * the editor. Completion suggestions come from the own methods or fields of the classes that the
 * reference's qualifier resolves to.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInsight.PsiEquivalenceUtil;
import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateBuilderImpl;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.codeInsight.template.impl.ConstantNode;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;

import java.util.Arrays;
import java.util.Collection;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpRenameWrongReferenceQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  /**
   * Template variable names: the clicked reference's name is edited under CURRENT_VAR, and every
   * other match is an OTHER_VAR copy that repeats CURRENT_VAR while it is typed.
   */
  private final static String CURRENT_VAR = "CURRENT_VAR";
  private final static String OTHER_VAR = "OTHER_VAR";

  public PhpRenameWrongReferenceQuickFix(@Nullable PsiElement psiElement) {
    super(psiElement);
  }

  @Override
  public void invoke(@NotNull Project project,
                     @NotNull PsiFile file,
                     @Nullable Editor editor,
                     @NotNull PsiElement startElement,
                     @NotNull PsiElement endElement) {
    // A template needs an editor, so without one the fix does nothing.
    if (editor == null) {
      return;
    }

    // appendQuickFix builds this fix around a PhpReference, so the start element is cast to that
    // type.
    final PhpReference reference = (PhpReference) startElement;
    final PhpScopeHolder scopeHolder = PhpPsiUtil.getScopeHolder(reference);
    if (scopeHolder == null) {
      return;
    }
    // findChildrenOfType also returns instances of subclasses, so the exact-class check keeps
    // those out before the child-by-child comparison.
    final Collection<PhpReference> sameReferences = ContainerUtil.filter(
      PsiTreeUtil.findChildrenOfType(scopeHolder, reference.getClass()),
      e -> e.getClass() == reference.getClass() && isSameReference(e, reference));
    // A null template means the clicked reference has no name node, and the fix stops without
    // editing.
    final Template template = buildTemplate(scopeHolder, editor, reference, sameReferences);
    if (template == null) {
      return;
    }
    TemplateManager.getInstance(project).startTemplate(editor, template);
  }

  @Override
  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  public String getText() {
    return getFamilyName();
  }

  @Override
  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  public String getFamilyName() {
    return PhpBundle.message("php.rename.wrong.reference.quick.fix.family.name");
  }

  /**
   * Returns an inline template spanning the whole scope holder, or null when the clicked reference
   * has no name node. The editable value starts as the current name, or an empty string when the
   * name is null, and offers the qualifier's member names as lookup items.
   */
  @Nullable
  private static Template buildTemplate(PhpScopeHolder scopeHolder, Editor editor, PhpReference originalReference,
                                        Collection<PhpReference> referencesWithSameClass) {
    final PsiElement nameNode = extractElementToRename(originalReference);
    if (nameNode == null) {
      return null;
    }

    final TemplateBuilderImpl builder = new TemplateBuilderImpl(scopeHolder);
    final ConstantNode expression =
      new ConstantNode(StringUtil.notNullize(originalReference.getName())).withLookupStrings(getClassReferenceMembersNames(originalReference));

    for (PhpReference reference : referencesWithSameClass) {
      // A match without a name node is skipped rather than aborting the whole template.
      final PsiElement element = extractElementToRename(reference);
      if (element == null) {
        continue;
      }

      if (reference.equals(originalReference)) {
        // true makes this segment a stop where the user types; the copies in the other branch are
        // not stops and always show CURRENT_VAR's value.
        builder.replaceElement(element, CURRENT_VAR, expression, true);
      }
      else {
        builder.replaceElement(element, OTHER_VAR, CURRENT_VAR, false);
      }
    }

    // The builder's segments are measured from the scope holder, so the caret is moved to its
    // start before the inline template is handed to startTemplate.
    editor.getCaretModel().moveToOffset(scopeHolder.getTextRange().getStartOffset());
    return builder.buildInlineTemplate();
  }

  /**
   * Collects the own member names of each class that the qualifier's global type names by fully
   * qualified name: methods for a method reference, fields otherwise. A reference without a member
   * qualifier gets an empty array, and names shared by several classes appear once. Example: for
   * $a->foo() where $a is typed \A with own methods foo and bar, the result is foo, bar.
   */
  private static String[] getClassReferenceMembersNames(PhpReference originalReference) {
    final PhpExpression classReference = originalReference instanceof MemberReference ? ((MemberReference) originalReference).getClassReference() : null;
    if (classReference == null) {
      return ArrayUtil.EMPTY_STRING_ARRAY;
    }

    final PhpIndex index = PhpIndex.getInstance(classReference.getProject());

    return StreamEx
      .of(classReference.getGlobalType().getTypes())
      .filter(PhpLangUtil::isFqn)
      .flatMap(fqn -> index.getAnyByFQN(fqn).stream())
      .flatMap(aClass -> Arrays.stream(originalReference instanceof MethodReference ? aClass.getOwnMethods() : aClass.getOwnFields()))
      .map(PhpNamedElement::getName)
      .distinct()
      .toArray(String.class);
  }

  @Nullable
  private static PsiElement extractElementToRename(final PhpReference reference) {
    // Only this name node is replaced in the template; null means the reference has nothing to
    // rename.
    final ASTNode node = reference.getNameNode();
    return node != null ? node.getPsi() : null;
  }

  // Walks both references child by child; every child up to and including the name node must be equivalent.
  private static boolean isSameReference(PhpReference reference, PhpReference originalReference) {
    PsiElement child = reference.getFirstChild();
    PsiElement origChild = originalReference.getFirstChild();

    // A mismatched pair returns false, and reaching the reference's name node, or running out of
    // original children first, returns true. When the reference's own children run out, the result
    // is true only if the original still has children left. Example: $this->foo against $this->foo
    // matches $this and the arrow, then hits the name foo and returns true, while $that->foo fails
    // on the first pair.
    while (child != null) {
      if (origChild == null) return true;
      else if (PsiEquivalenceUtil.areElementsEquivalent(child, origChild)) {
        if (child.getNode() == reference.getNameNode()) {
          return true;
        }
        if (origChild.getNode() == originalReference.getNode()) {
          return true;
        }
        child = PhpPsiUtil.getNextSiblingIgnoreWhitespace(child, true);
        origChild = PhpPsiUtil.getNextSiblingIgnoreWhitespace(origChild, true);
      }
      else {
        return false;
      }
    }

    return origChild != null;
  }

  /**
   * Returns a new array holding the given fixes followed by this fix.
   */
  public static LocalQuickFix @NotNull [] appendQuickFix(final PhpReference reference, LocalQuickFix[] fixes) {
    return ArrayUtil.append(fixes, new PhpRenameWrongReferenceQuickFix(reference));
  }
}
