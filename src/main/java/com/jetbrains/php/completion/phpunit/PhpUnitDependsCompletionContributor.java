/*
 * Completes values of @depends tags inside PHPUnit test classes. The constructor registers one
 * provider for basic completion at elements whose grandparent is a PhpDocDependsTag. The provider
 * first handles the after-doc-ref-and-static-modifier case by listing that class's members.
 * Otherwise it offers methods of the enclosing test class. On the first invocation it stops there
 * and advertises pressing again; on later invocations it also adds classes and functions.
 */
package com.jetbrains.php.completion.phpunit;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.openapi.keymap.KeymapUtil;
import com.intellij.openapi.project.DumbAware;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ProcessingContext;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.completion.PhpCompletionContributor;
import com.jetbrains.php.completion.PhpLookupElement;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocDependsTag;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.phpunit.PhpUnitUtil;

import java.util.Set;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

public class PhpUnitDependsCompletionContributor extends CompletionContributor implements DumbAware {

  public PhpUnitDependsCompletionContributor() {
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withSuperParent(2, PhpDocDependsTag.class), new PhpDependsCompletionProvider());
  }

  private static class PhpDependsCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      PsiElement position = parameters.getPosition().getOriginalElement();
      PsiElement parent = position.getParent();
      // This case returns early, so own-method and class/function variants are never mixed into
      // it.
      if (PhpCompletionContributor.afterPhpDocRefAndStaticModifier(position, parent)) {
        PhpCompletionContributor.collectMembersOfClassByDocRef(parameters, result, position, parent, false);
        return;
      }
      PhpClass containingClass = PhpPsiUtil.getParentByCondition(position, PhpClass.INSTANCEOF);
      // Outside a class, or in a class PhpUnitUtil does not treat as a test class, no variants are
      // added at all.
      if (containingClass == null || !PhpUnitUtil.isTestClass(containingClass)) {
        return;
      }
      PhpDocComment docComment = PhpPsiUtil.getParentByCondition(position, PhpDocComment.INSTANCEOF);
      if (docComment == null) {
        return;
      }

      // Builds a set of the names already listed in this doc comment's @depends tags. Tags with no
      // child PSI element are skipped, and text is compared exactly, so only a tag value identical
      // to a method name excludes that method.
      Set<String> dependencies = StreamEx.of(docComment.getTagElementsByName("@depends"))
        .map(PhpPsiElement::getFirstPsiChild)
        .nonNull()
        .map(PsiElement::getText)
        .toSet();
      // The method documented by this comment is the next non-whitespace sibling; it is null when
      // the comment is not followed by a method.
      Method method = ObjectUtils.tryCast(PhpPsiUtil.getNextSiblingIgnoreWhitespace(docComment, true), Method.class);
      // When method is null, every own method is offered unfiltered. Otherwise a method is offered
      // only if it is not the documented one, not already depended on, and a test method. Example:
      // above testB with "@depends testA", testA and testB are dropped and testC stays if
      // isTestMethod accepts it.
      StreamEx.of(containingClass.getOwnMethods())
        .filter(m -> method == null || m != method && !dependencies.contains(m.getName()) && PhpUnitUtil.isTestMethod(containingClass, m))
        .map(PhpLookupElement::new)
        .forEach(result::addElement);

      // On the first invocation, stopHere keeps later contributors from adding variants, so only
      // own methods show, with a hint naming the completion shortcut.
      if (parameters.getInvocationCount() <= 1) {
        result.stopHere();
        result.addLookupAdvertisement(PhpBundle.message("completion.press.again.to.see.more.variants",
                                                        KeymapUtil.getFirstKeyboardShortcutText("CodeCompletion")));
      }
      else {
        PhpCompletionContributor.addClassesAndFunctions(parameters, context, result);
      }
    }
  }
}
