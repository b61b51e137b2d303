/*
 * Types a class field from the assignments to it that PhpClassImpl collects from PHPUnit setUp
 * methods. getType cannot yet tell whether the class is a test case. It therefore encodes the
 * class FQN and each assigned type into a signature. complete() decodes that signature and returns
 * the type only when isPhpUnitClass confirms the class. isPhpUnitClass is package-visible and is
 * also used by the mock builder provider.
 */
package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.impl.PhpClassImpl;
import com.jetbrains.php.phpunit.PhpUnitUtil;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUnitFiledInitializedInSetUpMethodsTP implements PhpTypeProvider4 {
  @Override
  public char getKey() {
    return '\u042E';
  }

  @Override
  public @Nullable PhpType getType(PsiElement element) {
    if (element instanceof Field) {
      final PhpClass phpClass = ((Field)element).getContainingClass();
      if (phpClass != null) {
        final MultiMap<String, AssignmentExpression> accessMap = PhpClassImpl.getPhpUnitSetUpAssignmentsPerField(phpClass);
        if (accessMap.containsKey(((Field)element).getName())) {
          final Collection<AssignmentExpression> expressions = accessMap.get(((Field)element).getName());
          // Only the first assignment with a non-empty type is used; later assignments to the same
          // field are ignored.
          for (AssignmentExpression expression : expressions) {
            final PhpType type = expression.getType();
            if (!type.isEmpty()) {
              // defer to complete(): the types apply only if the class is a PHPUnit test case
              final PhpType phpType = new PhpType();
              final String classFQN = phpClass.getFQN();
              for (String t : type.getTypes()) {
                // Layout is '#', key, class FQN, key, type. The key character serves both as the
                // sign and as the delimiter between the class and the type.
                phpType.add("#" + getKey() + classFQN + getKey() + t);
              }
              return phpType;
            }
          }
        }
      }
    }
    return null;
  }

  @Override
  public @Nullable PhpType complete(String expression, Project project) {
    // The first occurrence of the key follows '#'. The second occurrence ends the class FQN, and
    // everything after it is the stored type.
    final int indexOfSign = expression.indexOf(getKey());
    final int indexOfDelimiter = expression.indexOf(getKey(), indexOfSign + 1);
    final String classFqn = expression.substring(indexOfSign + 1, indexOfDelimiter);
    final String type = expression.substring(indexOfDelimiter + 1);
    if (isPhpUnitClass(project, classFqn)) {
      return new PhpType().add(type);
    }
    return null;
  }

  static boolean isPhpUnitClass(Project project, @NotNull final String classFqn) {
    // With several classes sharing the FQN, one that extends the root test class is enough.
    return PhpIndex.getInstance(project).getClassesByFQN(classFqn).stream().anyMatch(PhpUnitUtil::extendsRootTestClass);
  }

  @Override
  public Collection<? extends PhpNamedElement> getBySignature(String expression, Set<String> visited, int depth, Project project) {
    return null;
  }
}
