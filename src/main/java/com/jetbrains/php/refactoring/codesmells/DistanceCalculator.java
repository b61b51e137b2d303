/*
 * Scores how far a method's dependencies lie from those of a class's methods. getDistance is one
 * minus the Jaccard index of two member sets, and returns 1 when both are empty. similarity sums
 * that distance from the method to each of the class's own methods other than itself, then divides
 * by the number compared: one fewer when the method belongs to the class, since it was skipped.
 */
package com.jetbrains.php.refactoring.codesmells;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class DistanceCalculator {

  public static double similarity(@NotNull Method method,
                                  @NotNull PhpClass clazz,
                                  DependencyMap<? super PhpClassMember, PhpClassMember> dependencies) {
    Method[] clazzOwnMethods = clazz.getOwnMethods();
    double similarity = Arrays.stream(clazzOwnMethods)
      .filter(it -> method != it)
      .mapToDouble(it -> getDistance(dependencies.getDependency(method).usedEntries.keySet(),
                                     dependencies.getDependency(it).usedEntries.keySet()))
      .sum();
    if (method.getContainingClass() == clazz) {
      return similarity / (clazzOwnMethods.length - 1);
    } else {
      return similarity / clazzOwnMethods.length;
    }
  }

  public static double getDistance(@NotNull Set<PhpClassMember> set1,
                                   @NotNull Set<PhpClassMember> set2) {
    if (set1.isEmpty() && set2.isEmpty()) {
      return 1d;
    }
    // For {a, b} and {b, c}: intersection 1, union 3, giving 1 - 1/3 ≈ 0.67; identical sets give
    // 0.
    return 1 - ((double)intersection(set1, set2).size()) / union(set1, set2).size();
  }

  private static Set<PsiElement> union(Set<PhpClassMember> set1, Set<PhpClassMember> set2) {
    Set<PsiElement> set = new HashSet<>();
    set.addAll(set1);
    set.addAll(set2);
    return set;
  }

  public static Set<PsiElement> intersection(Set<PhpClassMember> set1, Set<PhpClassMember> set2) {
    Set<PsiElement> set = new HashSet<>(set1);
    set.retainAll(set2);
    return set;
  }
}
