// Stand-in for the IDE platform's TestFinder: finds the tests of a class and the class a test is for.
package com.intellij.testIntegration;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

public interface TestFinder {
  ExtensionPointName<TestFinder> EP_NAME = ExtensionPointName.create("com.intellij.testFinder");

  @Nullable PsiElement findSourceElement(@NotNull PsiElement from);

  @NotNull Collection<PsiElement> findTestsForClass(@NotNull PsiElement element);

  @NotNull Collection<PsiElement> findClassesForTest(@NotNull PsiElement element);

  boolean isTest(@NotNull PsiElement element);
}
