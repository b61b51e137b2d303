/*
 * PSI location for a test run that also keeps the data set name exactly as given; a null data set
 * is stored and returned by getDataSet unchanged.
 */
package com.jetbrains.php.phpunit;

import com.intellij.execution.PsiLocation;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represent location in test run configuration with data set
 */
public class PhpPsiLocationWithDataSet<E extends PsiElement> extends PsiLocation<E> {
  @Nullable
  private final String myDataSet;

  public PhpPsiLocationWithDataSet(@NotNull Project project, @NotNull E psiElement, @Nullable String dataSet) {
    super(project, psiElement);
    myDataSet = dataSet;
  }

  @Nullable
  public String getDataSet() {
    return myDataSet;
  }
}
