/*
 * Types $this and parent references written inside a trait. getType emits the trait's FQN signed
 * with 'T', adding "&" for parent. complete strips the two-character prefix and calls
 * usingClasses, which finds the trait by FQN and collects the non-trait classes reached through
 * processNestedTraitUsages. For the parent form it replaces those classes with their superclasses.
 * If nothing is found, the trait classes themselves are returned.
 */
package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.Variable;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Resolves $this and parent references inside a trait to the classes using that trait
 * (or to their superclasses for parent references).
 */
public class PhpOverriddenTraitMethodTP implements PhpTypeProvider4 {
  private static final PhpCharBasedTypeKey KEY = new PhpCharTypeKey('T');

  /**
   * This marker is appended in getType and stripped again in usingClasses.
   */
  private static final String PARENT_SYMBOL = "&";

  @Override
  public char getKey() {
    return KEY.getKey();
  }

  @Override
  @Nullable
  public PhpType getType(PsiElement element) {
    if (element instanceof Variable) {
      if (PhpLangUtil.isThisReference(element)) {
        PhpClass containingClass = getContainingTrait(element);
        if (containingClass != null) {
          return new PhpType().add(KEY.sign(containingClass.getFQN()));
        }
      }
    }
    else if (element instanceof ClassReference) {
      if (PhpLangUtil.isParentReference(element)) {
        PhpClass containingClass = getContainingTrait(element);
        if (containingClass != null) {
          String traitSignature = containingClass.getFQN() + PARENT_SYMBOL;
          return new PhpType().add(KEY.sign(traitSignature));
        }
      }
    }
    return null;
  }

  @Nullable
  private static PhpClass getContainingTrait(PsiElement position) {
    PhpClass containingTrait = PhpPsiUtil.getParentByCondition(position, PhpClass.INSTANCEOF);
    // Only the nearest enclosing class is checked. If that is not a trait, the result is null and
    // no signature is produced.
    return containingTrait != null && containingTrait.isTrait() ? containingTrait : null;
  }

  @Override
  @Nullable
  public PhpType complete(String expression, Project project) {
    PhpType type = new PhpType();
    usingClasses(project, expression.substring(2)).forEach(type::add);
    return type;
  }

  @Override
  public Collection<? extends PhpNamedElement> getBySignature(String expression, Set<String> visited, int depth, Project project) {
    return Collections.emptySet();
  }

  @NotNull
  public static Collection<PhpClass> usingClasses(Project project, String traitExpression) {
    // For example, "\\A\\T&" sets parent to true, and the lookup below uses "\\A\\T".
    boolean parent = traitExpression.endsWith(PARENT_SYMBOL);
    if (parent) {
      traitExpression = traitExpression.substring(0, traitExpression.length() - 1);
    }

    PhpIndex index = PhpIndex.getInstance(project);
    // The index may return named elements that are not classes, so select keeps only PhpClass
    // instances.
    List<PhpClass> traits = StreamEx.<PhpNamedElement>of(index.getAnyByFQN(traitExpression)).select(PhpClass.class)
      .collect(Collectors.toList());

    // The stream is built lazily and consumed once, by whichever branch below runs.
    StreamEx<PhpClass> traitUsages = StreamEx.of(traits).flatMap(trait -> traitUsages(trait).stream());

    Collection<PhpClass> res;
    if (parent) {
      res = traitUsages
        .flatMap(phpClass -> phpClass.getSuperClasses().stream())
        .collect(Collectors.toList());
    }
    else {
      res = traitUsages.collect(Collectors.toList());
    }

    // There are two fallbacks: a trait that no class uses resolves to itself, and a parent
    // reference whose using classes have no superclasses also resolves to the traits.
    return res.isEmpty() ? traits : res;
  }

  public static Collection<PhpClass> traitUsages(PhpClass trait) {
    Collection<PhpClass> res = new HashSet<>();
    PhpIndex index = PhpIndex.getInstance(trait.getProject());

    // The callback always returns true, so the whole traversal runs. Nested traits are left out,
    // and the HashSet removes classes reached by more than one path.
    index.processNestedTraitUsages(trait, null, c -> {
      if (!c.isTrait()) {
        res.add(c);
      }
      return true;
    });
    return res;
  }
}
