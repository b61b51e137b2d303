/*
 * Infers PHP types for unary plus or minus expressions and for infix write expressions. When the
 * operand type is already resolved, getType computes the result right away. Otherwise it signs
 * each operand type with this provider's key plus a trailing operation code: '*' for sign
 * operators and '+' for infix writes. complete() reads that last character and strips it, resolves
 * the inner signature globally, and applies the same mapping. Sign operators keep float, widen
 * mixed to float|int and turn any other type into int. Infix writes turn null into int and add int
 * when string may be involved.
 */
package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpIndexImpl;
import com.jetbrains.php.lang.documentation.phpdoc.parser.tags.PhpDocTagParser;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUnaryInfixPostfixTP implements PhpTypeProvider4 {
  private static final PhpCharBasedTypeKey KEY = new PhpCharTypeKey('∆');
  private static final char MULTIPLICATION_CODE = '*';
  private static final char ADDITION_CODE = '+';

  @Override
  public char getKey() {
    return KEY.getKey();
  }

  @Override
  public @Nullable PhpType getType(PsiElement e) {
    if (e instanceof UnaryExpression) {
      if (PhpPsiUtil.isOfType(((UnaryExpression)e).getOperation(), PhpTokenTypes.opMINUS, PhpTokenTypes.opPLUS)) {
        String text = e.getText();
        // Literal text that parses as an int range bound, such as "-5", becomes int parametrized
        // with that same text as both bounds.
        if (PhpDocTagParser.isIntRangeBound(text)) {
          return PhpType.createParametrized("\\int", text, text);
        }
        PhpType valueType = PhpType.from(((UnaryExpression)e).getValue());
        // With no known operand type, the result could be either numeric kind, so it falls back to
        // float|int.
        if (valueType.isEmpty()) {
          return PhpType.FLOAT_INT;
        }
        if (!valueType.hasUnresolved()) {
          return getTypeFromInfixIntMultiplication(valueType);
        }
        else {
          // Appends the operation code before signing, so complete() can pick the multiplication
          // branch from the signature's last character.
          return valueType.map(s -> KEY.sign(s + MULTIPLICATION_CODE));
        }
      }
      else if (PhpPsiUtil.isOfType(e, PhpElementTypes.INFIX_WRITE_EXPRESSION)) {
        return getType((UnaryExpression)e);
      }
    }
    return null;
  }

  public static @Nullable PhpType getType(@NotNull UnaryExpression element) {
    PhpPsiElement value = element.getValue();
    if (value instanceof PhpTypedElement) {
      PhpType res = new PhpType();
      PhpType phpType = ((PhpTypedElement)value).getType();
      for (String type : phpType.getTypes()) {
        if (PhpType.isNull(type)) {
          res.add(PhpType.INT);
        }
        else if (!PhpType.isUnresolved(type)) {
          res.add(type);
        }
        else if (!type.startsWith("#\u03c0")) {
          res.add(KEY.sign(type + ADDITION_CODE));
        }
      }
      return createInfixType(res);
    }
    return null;
  }

  private static @NotNull PhpType createInfixType(@NotNull PhpType type) {
    // An empty type or one that may be string gains int, so string becomes string|int and an empty
    // set becomes int.
    return (type.isEmpty() || PhpType.intersects(type, PhpType.STRING)) ? PhpType.or(type, PhpType.INT) : type;
  }


  @Override
  public @Nullable PhpType complete(String typeSignature, Project project) {
    // A signature holds '#', the key, the inner reference, then the operation code. Cutting two
    // characters from the front and one from the end leaves the reference.
    String ref = typeSignature.substring(2, typeSignature.length() - 1);
    PhpType valueType = new PhpType().add(ref).global(project).filterUnknown();
    char code = typeSignature.charAt(typeSignature.length() - 1);
    if (code == ADDITION_CODE) {
      return getTypeFromInfixAddition(valueType);
    }
    else if (code == MULTIPLICATION_CODE) {
      PhpType type = getTypeFromInfixIntMultiplication(valueType);
      // An empty '*' result falls back to float|int, unless the index says the incomplete
      // reference can be omitted.
      return type.isEmpty() && !PhpIndexImpl.incompleteSignatureCanBeOmitted(ref) ? PhpType.FLOAT_INT : type;
    }
    return null;
  }

  private static PhpType getTypeFromInfixIntMultiplication(PhpType valueType) {
    PhpType r = new PhpType();
    for (String type : valueType.getTypes()) {
      if ("\\float".equals(type)) {
        r.add(type);
      }
      else if ("\\mixed".equals(type)) {
        r.add(PhpType.FLOAT_INT);
      }
      else {
        r.add(PhpType.INT);
      }
    }
    return r;
  }

  @Override
  public boolean emptyResultIsComplete() {
    return true;
  }

  private static @NotNull PhpType getTypeFromInfixAddition(PhpType valueType) {
    // A nullable operand loses null and gains int, so ?string becomes string|int.
    if (valueType.isNullable()) {
      return PhpType.or(valueType.filterNull(), PhpType.INT);
    }
    else {
      return createInfixType(valueType);
    }
  }

  @Override
  public Collection<? extends PhpNamedElement> getBySignature(String signature, Set<String> visited, int depth, Project project) {
    return null;
  }
}
