/*
 * Maps a PSI element to the class names it may stand for. A plain string literal becomes one fully
 * qualified name, and an `X::class` constant reference gives the FQN of its class reference.
 * getClassNames picks the case by element kind and hands literal parsing to
 * getFqnFromAssignedStringLiteral; any other element gets an empty list.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.PhpExpressionClassNamesProvider;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpNativeExpressionClassNamesProvider implements PhpExpressionClassNamesProvider {

  @Override
  public Collection<@Nullable String> getClassNames(@NotNull PsiElement element) {
    if (element instanceof StringLiteralExpression) {
      PhpType fqn = getFqnFromAssignedStringLiteral((StringLiteralExpression)element);
      if (fqn != null) {
        // The PhpType built below holds exactly one type, so this list has a single name.
        return fqn.getTypes();
      }
      else {
        // The literal cannot be read as a name here. The result is a list holding one null, which
        // differs from the empty list that elements of other kinds receive.
        return Collections.singletonList(null);
      }
    }
    // Only a `::class` constant qualifies, with the name compared by PhpLangUtil's rule, and only
    // when its qualifier is a ClassReference. A qualifier such as `$obj::class` falls through to
    // the empty list.
    if (element instanceof ClassConstantReference && PhpLangUtil.equalsClassConstantNames(
            ((ClassConstantReference)element).getName(), "class")) {
      final PhpExpression classReference = ((ClassConstantReference)element).getClassReference();
      if (classReference instanceof ClassReference) {
        return Collections.singletonList(((ClassReference)classReference).getFQN());
      }
    }
    return Collections.emptyList();
  }

  private static @Nullable PhpType getFqnFromAssignedStringLiteral(@Nullable StringLiteralExpression literalExpression) {
    if (literalExpression == null) {
      return null;
    }

    // A literal with an interpolated variable child, such as "$ns\Foo", has no fixed text, so no
    // name is built.
    if (PhpPsiUtil.getChildByCondition(literalExpression, Variable.INSTANCEOF) != null) {
      return null;
    }

    // Both single- and double-quoted contents get backslash unescaping, so 'A\\B' and "A\\B" become
    // A\B before the name is built.
    String contents = StringUtil.unescapeBackSlashes(literalExpression.getContents());

    // Whitespace rules out a class name, so "Foo Bar" yields null.
    if (StringUtil.containsWhitespaces(contents)) {
      return null;
    }

    // The unescaped text is normalised by PhpLangUtil.toFQN and wrapped as a single-type PhpType.
    return new PhpType().add(PhpLangUtil.toFQN(contents));
  }
}
