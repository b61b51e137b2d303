/*
 * An intention that rewrites a method reference inside a trait use rule as an absolute
 * `Trait::method` reference. It then opens an inline template on the trait name. The suggested
 * names come from the containing class's traits that declare a method of that name; if none does,
 * the first name in the use rule is used. The action declines the platform's write action, so it
 * wraps the PSI replacement and the template start in separate write actions itself.
 */
package com.jetbrains.php.lang.annotator;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInsight.template.TemplateBuilderImpl;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.codeInsight.template.impl.ConstantNode;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpTraitUseRule;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

class PhpReplaceTraitMethodReferenceWithAbsoluteIntentionAction implements IntentionAction {
  /**
   * A smart pointer keeps the reference valid across PSI edits made after the action was built; it
   * yields null once the element is gone.
   */
  private final SmartPsiElementPointer<MethodReference> element;

  PhpReplaceTraitMethodReferenceWithAbsoluteIntentionAction(MethodReference reference) {
    element = SmartPointerManager.getInstance(reference.getProject()).createSmartPsiElementPointer(reference);
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getText() {
    return PhpBundle.message("replace.with.absolute.reference");
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return getText();
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    // Always offered; `invoke` returns quietly if the reference or its context is gone.
    return true;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
    MethodReference methodReference = element.getElement();
    if (methodReference == null) {
      return;
    }

    PhpClass containingClass = (PhpClass)PhpPsiUtil.getParentByCondition(methodReference, PhpClass.INSTANCEOF);
    if (containingClass == null) {
      return;
    }

    String methodName = methodReference.getName();
    // This scope is the context in which each trait's FQN is turned into the name written by
    // `createQualifiedName`.
    PhpPsiElement operator = PhpCodeInsightUtil.findScopeForUseOperator(methodReference);
    if (operator == null) {
      return;
    }

    // Only traits declaring a method with this name qualify. The set removes duplicates, and its
    // iteration order decides which candidate is suggested first.
    Set<String> possibleTraitNames = Arrays.stream(containingClass.getTraits())
      .filter(trait -> trait.findMethodByName(methodName) != null)
      .map(trait -> PhpCodeInsightUtil.createQualifiedName(operator, trait.getFQN()))
      .collect(Collectors.toSet());

    PhpTraitUseRule traitUseRule = (PhpTraitUseRule)PhpPsiUtil.getParentByCondition(methodReference, PhpTraitUseRule.INSTANCEOF);
    assert traitUseRule != null;

    // With no declaring trait, the first name listed in the use rule is used; a rule with no names
    // gives null and the action stops.
    final String suggestedTraitName = possibleTraitNames.isEmpty()
                                ? ArrayUtil.getFirstElement(traitUseRule.getTraitNames())
                                : ContainerUtil.getFirstItem(possibleTraitNames);
    if (suggestedTraitName == null) {
      return;
    }

    // For a trait `T` and method `foo`, this builds `T::foo`.
    final String absoluteMethodReference = suggestedTraitName + "::" + methodName;

    // Checked before any write; if the file cannot be made writable, nothing changes.
    if (!CommonRefactoringUtil.checkReadOnlyStatus(methodReference)) {
      return;
    }

    // The factory parses a class whose trait use has an `insteadof` clause and takes its method
    // reference. For example, `class bar{use foo{T::foo insteadof a;}}` yields the `T::foo`
    // reference. The explicit write action is needed because `startInWriteAction` returns false.
    final MethodReference replacedElement = WriteAction.compute(() -> (MethodReference)methodReference.replace(
      PhpPsiElementFactory.createMethodReference(project, String.format("class bar{use foo{%s insteadof a;}}", absoluteMethodReference))));

    // move caret to start of absolute method reference
    editor.getCaretModel().moveToOffset(replacedElement.getTextRange().getStartOffset());

    // create an inline template over the trait name and start it
    TemplateBuilderImpl builder = new TemplateBuilderImpl(replacedElement);
    // The first PSI child of the new reference is its trait part. Its range becomes the editable
    // template field, prefilled with the suggested name and offering all candidates as lookups.
    PsiElement classReference = replacedElement.getFirstPsiChild();
    assert classReference != null;
    builder.replaceRange(classReference.getTextRange(), new ConstantNode(suggestedTraitName).withLookupStrings(possibleTraitNames));
    WriteAction.run(() -> TemplateManager.getInstance(project).startTemplate(editor, builder.buildInlineTemplate()));
  }

  @Override
  public boolean startInWriteAction() {
    // False keeps the read-only check and the template start outside the platform's write action,
    // so `invoke` opens write actions only around the edits.
    return false;
  }
}
