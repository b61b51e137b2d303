/*
 * For an extends, implements or trait `use` keyword, highlights the keyword together with each
 * method declared in the class itself whose name also appears in any of the listed classes.
 * getTargets resolves the references that the factory passed in, and computeUsages checks each of
 * the class's own methods by name against all resolved targets. For example, in a class
 * implementing Countable that declares count and helper, the keyword and count are highlighted but
 * helper is not.
 */
package com.jetbrains.php.codeInsight.highlighting;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.util.Consumer;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpHighlightOverridingMethodsHandler extends PhpHighlightUsagesHandlerBase<PhpClass> {
  private final PsiElement myTarget;
  private final PhpClass myClass;
  /**
   * These are the references from the keyword's extends list, implements list or trait use
   * declarations; the factory never passes an empty list.
   */
  private final List<? extends ClassReference> myReferences;

  public PhpHighlightOverridingMethodsHandler(@NotNull Editor editor,
                                             @NotNull PsiFile file,
                                             @NotNull PsiElement target,
                                             @NotNull PhpClass aClass,
                                             @NotNull List<? extends ClassReference> references) {
    super(editor, file);
    myTarget = target;
    myClass = aClass;
    myReferences = references;
  }

  @NotNull
  @Override
  public List<PhpClass> getTargets() {
    // References that do not resolve, or that resolve to something other than a PhpClass, are
    // dropped by select, so the target list can be shorter than the reference list.
    return StreamEx.of(myReferences)
      .map(PsiReference::resolve)
      .select(PhpClass.class)
      .toList();
  }

  @Override
  protected void selectTargets(@NotNull List<? extends PhpClass> targets,
                               @NotNull Consumer<? super List<? extends PhpClass>> selectionConsumer) {
    selectionConsumer.consume(targets);
  }

  @Override
  public void computeUsages(@NotNull List<? extends PhpClass> targets) {
    addOccurrence(myTarget);

    // Only methods declared in the class itself are tested; the match is by name alone, so
    // signatures are not compared.
    for (Method method : myClass.getOwnMethods()) {
      if (targets.stream().anyMatch(clazz -> clazz.findMethodByName(method.getName()) != null)) {
        addOccurrence(method);
      }
    }
  }

  @Nullable
  @Override
  public String getFeatureId() {
    // Reports usage under the same feature id as implements highlighting, whichever keyword
    // started it.
    return "codeassists.highlight.implements";
  }
}
