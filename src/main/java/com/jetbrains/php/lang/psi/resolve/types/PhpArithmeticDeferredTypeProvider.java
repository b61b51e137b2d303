/*
 * Computes the deferred result type of a binary bitwise expression. encodeBitwiseOperandTypesType
 * packs each operand's type strings into a nested, signed signature under this provider's key.
 * complete later unpacks that signature, resolves each operand's types project-wide and picks
 * string, int or int|string from them. getType and getBySignature return null, so types reach this
 * provider only through that encoded signature.
 */
package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpArithmeticDeferredTypeProvider implements PhpTypeProvider4 {
  private static final PhpCharBasedTypeKey KEY = new PhpCharTypeKey('\u2207');

  @Override
  public char getKey() {
    return KEY.getKey();
  }

  @Nullable
  @Override
  public PhpType getType(final PsiElement element) {
    return null;
  }

  @Nullable
  @Override
  public PhpType complete(final String expression, Project project) {
    // Outer level of the signature written by encodeBitwiseOperandTypesType, with one entry per
    // operand.
    List<String> signatures = PhpParameterBasedTypeProvider.extractSignatures(expression, 2);

    List<PhpType> operandTypes = ContainerUtil.map(signatures, signature -> computeOperandType(project, signature));
    // Bitwise operators on two PHP strings yield a string, so string is returned only when every
    // resolved operand is exactly string.
    if (ContainerUtil.all(operandTypes, PhpType.STRING::equals)) {
      return PhpType.STRING;
    }
    // One operand that is definitely not a string forces int, so string & int gives int. If every
    // operand is ambiguous or may be a string, the result stays int|string.
    if (ContainerUtil.exists(operandTypes, operand -> !operand.isAmbiguous() && !PhpType.intersects(operand, PhpType.STRING))) {
      return PhpType.INT;
    }
    return INT_STRING;
  }

  /**
   * Unwraps one operand's inner list of type strings, unites them and resolves the union against
   * the project.
   */
  private static PhpType computeOperandType(Project project, String expression) {
    PhpType left = new PhpType();
    PhpParameterBasedTypeProvider.extractSignatures(expression, 0).forEach(left::add);
    return left.global(project);
  }

  @Override
  public Collection<? extends PhpNamedElement> getBySignature(final String expression,
                                                              Set<String> visited,
                                                              int depth,
                                                              final Project project) {
    return null;
  }


  private static final @NotNull PhpType INT_STRING = PhpType.or(PhpType.INT, PhpType.STRING);

  /**
   * Encodes the operand types of a binary bitwise expression into a deferred signature of this provider.
   *
   * @param operandTypes types of the operands of a binary bitwise expression
   * @return a type holding the signed, wrapped operand types
   */
  public static @NotNull PhpType encodeBitwiseOperandTypesType(PhpType ... operandTypes) {
    // There are two wrapping levels: the inner one holds one operand's types and the outer one
    // holds the operands in order, matching the two extraction steps in complete.
    String wrappedTypes = PhpParameterBasedTypeProvider.wrapTypes(
      ContainerUtil.map(
        operandTypes,
        type -> PhpParameterBasedTypeProvider.wrapTypes(type.getTypes())
      )
    );
    return new PhpType().add(KEY.sign(wrappedTypes));
  }
}
