/*
 * Checks a proposed new name for any PHP named element before a rename is accepted. A PHP file
 * keeps its old extension and must form a valid file name. Every other element is checked by the
 * PhpNameUtil rule that matches its kind, and kinds without a rule accept any non-empty name.
 */
package com.jetbrains.php.refactoring.rename;

import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.rename.RenameInputValidator;
import com.intellij.util.ProcessingContext;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocVariable;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpGotoLabel;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.refactoring.PhpNameUtil;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

public class PhpRenameInputValidator implements RenameInputValidator {

  @Override
  public ElementPattern<? extends PsiElement> getPattern() {
    return PlatformPatterns.psiElement(PhpNamedElement.class);
  }

  @Override
  public boolean isInputValid(String newName, PsiElement element, ProcessingContext context) {
    if (element instanceof PhpFile) {
      final String oldFileName = ((PhpFile)element).getName();
      // Whatever PhpNameUtil.getExtension yields for the old and new names must be identical, so a
      // rename can never change a file's extension.
      if (!PhpNameUtil.getExtension(oldFileName).equals(PhpNameUtil.getExtension(newName))) {
        return false;
      }
      return PhpNameUtil.isValidFileName(newName);
    }
    // The cast assumes every non-file element reaching here is a PhpNamedElement, which the
    // pattern above matches.
    return isValidName((PhpNamedElement)element, newName);
  }

  /**
   * The kind tests run in order and the first match decides. Method is tested before Function, so
   * an element that passes both gets the method-name rule.
   */
  @Contract("_, null -> false")
  private static boolean isValidName(@NotNull PhpNamedElement element, String name) {
    if (name == null || name.isEmpty()) {
      return false;
    }
    if (element instanceof Variable || element instanceof PhpDocVariable) {
      return PhpNameUtil.isValidVariableName(name);
    }
    if (element instanceof PhpClass) {
      return PhpNameUtil.isValidClassName(name);
    }
    if (element instanceof Method) {
      return PhpNameUtil.isValidMethodName(name);
    }
    if (element instanceof Function) {
      return PhpNameUtil.isValidFunctionName(name);
    }
    if (element instanceof Field) {
      // A class constant and a property are both Field elements, so isConstant picks between the
      // class-constant rule and the field rule.
      return ((Field)element).isConstant() ? PhpNameUtil.isValidClassConstantName(name) : PhpNameUtil.isValidFieldName(name);
    }
    if (element instanceof Parameter) {
      return PhpNameUtil.isValidParameterName(name);
    }
    if (element instanceof Constant) {
      return PhpNameUtil.isValidConstantName(name);
    }
    if (element instanceof PhpNamespace) {
      return PhpNameUtil.isValidNamespaceName(name);
    }
    if (element instanceof PhpGotoLabel) {
      return PhpNameUtil.isValidGotoLabelName(name);
    }

    // Any PhpNamedElement kind not listed above accepts any non-empty name.
    return true;
  }
}
