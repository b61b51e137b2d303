/*
 * Registers accessor completion for basic completion at any element whose direct parent is a PHP
 * class; as DumbAware it may also run while indexes are being built.
 */
package com.jetbrains.php.completion.accessors;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.openapi.project.DumbAware;
import com.intellij.patterns.PlatformPatterns;
import com.jetbrains.php.lang.psi.elements.PhpClass;

public class PhpAccessorsCompletionContributor extends CompletionContributor implements DumbAware {
  public PhpAccessorsCompletionContributor() {
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(PhpClass.class),
           new PhpAccessorsCompletionProvider());
  }
}
