/*
 * Tells the IDE's find-usages machinery which PHP PSI elements can be searched and how to present
 * them: a words scanner for the usage index, an eligibility test, a help topic id, a localized
 * kind label, a descriptive name and the tree node text. Each method is an independent chain of
 * instanceof tests, and the first matching branch wins. Where an element could pass several tests,
 * the order of the branches decides the label or name it gets. Elements that match no branch get
 * an empty string rather than null.
 */
package com.jetbrains.php.lang.findUsages;

import com.intellij.lang.cacheBuilder.WordsScanner;
import com.intellij.lang.findUsages.FindUsagesProvider;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocVariable;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpEnumCase;
import com.jetbrains.php.lang.psi.elements.PhpGotoLabel;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpTraitUseRule;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.Variable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpFindUsagesProvider implements FindUsagesProvider {

  @Override
  public @Nullable WordsScanner getWordsScanner() {
    // A fresh scanner is created on every call; nothing is cached on the provider.
    return new PhpWordsScanner();
  }

  @Override
  public boolean canFindUsagesFor(final @NotNull PsiElement psiElement) {
    // Twelve element kinds are accepted, and each must also have a non-empty name. The cast to
    // PhpNamedElement runs only after one of the instanceof tests has passed, because &&
    // short-circuits. An unnamed class or variable, whose name is null or "", is rejected.
    return (psiElement instanceof PhpClass || psiElement instanceof Function || psiElement instanceof Field
        || psiElement instanceof PhpEnumCase || psiElement instanceof Parameter || psiElement instanceof Constant
        || psiElement instanceof PhpUse || psiElement instanceof PhpDocVariable || psiElement instanceof PhpNamespace
        || psiElement instanceof Variable || psiElement instanceof PhpTraitUseRule || psiElement instanceof PhpGotoLabel)
        && StringUtil.isNotEmpty(((PhpNamedElement)psiElement).getName());
  }

  @Override
  public @Nullable String getHelpId(final @NotNull PsiElement element) {
    // Variables, PHPDoc variables and parameters share one help topic. Anything that is not a
    // class or a method, such as a field or a plain function, falls through to the "other" topic.
    if (element instanceof Variable || element instanceof PhpDocVariable || element instanceof Parameter) {
      return "reference.dialogs.findUsages.variable";
    }
    else if (element instanceof PhpClass) {
      return "reference.dialogs.findUsages.class";
    }
    else if (element instanceof Method) {
      return "reference.dialogs.findUsages.method";
    }
    return "reference.dialogs.findUsages.other";
  }

  @Override
  public @NotNull String getType(final @NotNull PsiElement element) {
    // Labels come from the PHP resource bundle, so they are localized. Classes are split into
    // interface and class, and fields into class constant and ordinary field.
    if (element instanceof Variable || element instanceof PhpDocVariable) {
      return PhpBundle.message("variable");
    }
    if (element instanceof Parameter) {
      return PhpBundle.message("parameter");
    }
    if (element instanceof PhpClass) {
      return ((PhpClass)element).isInterface() ? PhpBundle.message("interface") : PhpBundle.message("class1");
    }
    if (element instanceof Method) {
      return PhpBundle.message("method");
    }
    if (element instanceof Function) {
      return PhpBundle.message("function2");
    }
    if (element instanceof Field) {
      return ((Field)element).isConstant() ? PhpBundle.message("class.constant") : PhpBundle.message("field1");
    }
    if (element instanceof Constant) {
      return PhpBundle.message("constant");
    }
    if (element instanceof PhpUse) {
      return PhpBundle.message("alias");
    }
    if (element instanceof PhpNamespace) {
      return PhpBundle.message("namespace");
    }
    if (element instanceof PhpGotoLabel) {
      return PhpBundle.message("label");
    }
    if (element instanceof PhpEnumCase) {
      return PhpBundle.message("enum.case");
    }

    // Any element kind without a branch above gets an empty label.
    return "";
  }

  @Override
  public @NotNull @NlsSafe String getDescriptiveName(final @NotNull PsiElement element) {
    // Most kinds show their short name, with a null name turned into "". Classes and namespaces
    // show their fully qualified name in presentable form instead.
    if (element instanceof Parameter) {
      return StringUtil.notNullize(((Parameter)element).getName());
    }
    if (element instanceof PhpClassMember) {
      return StringUtil.notNullize(((PhpClassMember)element).getName());
    }
    if (element instanceof Variable) {
      return StringUtil.notNullize(((Variable)element).getName());
    }
    if (element instanceof Constant) {
      return StringUtil.notNullize(((Constant)element).getName());
    }
    if (element instanceof PhpClass) {
      return PhpLangUtil.toPresentableFQN(StringUtil.notNullize(((PhpClass)element).getFQN()));
    }
    if (element instanceof Function) {
      return StringUtil.notNullize(((Function)element).getName());
    }
    if (element instanceof PhpNamespace) {
      return PhpLangUtil.toPresentableFQN(StringUtil.notNullize(((PhpNamespace)element).getFQN()));
    }
    if (element instanceof PhpGotoLabel) {
      return StringUtil.notNullize(((PhpGotoLabel)element).getName());
    }
    // Any other named element falls back to its FQN, and a null FQN becomes "".
    if (element instanceof PhpNamedElement) {
      final String name = ((PhpNamedElement)element).getFQN();
      return name == null ? "" : name;
    }
    // A PHP file is described by its file name.
    if (element instanceof PhpFile) {
      return ((PhpFile)element).getName();
    }

    return "";
  }

  @Override
  public @NotNull String getNodeText(final @NotNull PsiElement element, final boolean useFullName) {
    // useFullName is ignored, so every named element shows its short name, or "" when it has none;
    // non-named elements also get "".
    if (element instanceof PhpNamedElement) {
      final String name = ((PhpNamedElement)element).getName();
      return name == null ? "" : name;
    }

    return "";
  }
}
