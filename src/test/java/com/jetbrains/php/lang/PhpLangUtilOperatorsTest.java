package com.jetbrains.php.lang;

import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Which binary operators keep their value when the operands are swapped (the flip intention's rule). */
class PhpLangUtilOperatorsTest {
  @Test
  void sumProductComparisonsAndBitOperatorsAreCommutative() {
    assertTrue(PhpLangUtil.isCommutativeOperator(PhpTokenTypes.opPLUS));
    assertTrue(PhpLangUtil.isCommutativeOperator(PhpTokenTypes.opMUL));
    assertTrue(PhpLangUtil.isCommutativeOperator(PhpTokenTypes.opIDENTICAL));
    assertTrue(PhpLangUtil.isCommutativeOperator(PhpTokenTypes.opNOT_EQUAL));
    assertTrue(PhpLangUtil.isCommutativeOperator(PhpTokenTypes.opBIT_XOR));
  }

  @Test
  void shortCircuitOperatorsCountAsCommutativeAndAreShortCircuit() {
    // opAND counts as both commutative and short-circuit. The two checks are independent, so
    // commutativity alone does not mean both operands always run.
    assertTrue(PhpLangUtil.isCommutativeOperator(PhpTokenTypes.opAND));
    assertTrue(PhpLangUtil.isShortCircuitOperator(PhpTokenTypes.opAND));
    assertTrue(PhpLangUtil.isCommutativeOperator(PhpTokenTypes.opLIT_OR));
    // Literal xor always evaluates both operands.
    assertFalse(PhpLangUtil.isShortCircuitOperator(PhpTokenTypes.opLIT_XOR));
  }

  @Test
  void orderSensitiveOperatorsAreNotCommutative() {
    assertFalse(PhpLangUtil.isCommutativeOperator(PhpTokenTypes.opMINUS));
    assertFalse(PhpLangUtil.isCommutativeOperator(PhpTokenTypes.opDIV));
    assertFalse(PhpLangUtil.isCommutativeOperator(PhpTokenTypes.opCONCAT));
    assertFalse(PhpLangUtil.isCommutativeOperator(PhpTokenTypes.opLESS));
    // ?? is not commutative: swapping its operands changes which value wins when the left one is
    // non-null.
    assertFalse(PhpLangUtil.isCommutativeOperator(PhpTokenTypes.opCOALESCE));
    // A null token type yields false rather than an exception.
    assertFalse(PhpLangUtil.isCommutativeOperator(null));
  }
}
