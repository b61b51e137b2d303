/*
 * Collects the type of accesses to one named field in object context: each matching field
 * instruction is handed to the shared access handling, which records the type of its anchor.
 */
package com.jetbrains.php.codeInsight.typeInference;

import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldInObjectContextInstruction;
import com.jetbrains.php.lang.PhpLangUtil;

import org.jetbrains.annotations.NotNull;

public class PhpFieldReferenceInObjectContextTypeAnalyzer extends PhpTypeAnalyzerProcessor {
  @NotNull
  private final CharSequence myFieldName;

  public PhpFieldReferenceInObjectContextTypeAnalyzer(@NotNull CharSequence fieldName) {
    myFieldName = fieldName;
  }

  @Override
  public boolean processAccessFieldInObjectContextInstruction(PhpAccessFieldInObjectContextInstruction curInstruction) {
    if (PhpLangUtil.equalsFieldNames(myFieldName, curInstruction.getFieldName())) {
      return processAccessInstruction(curInstruction);
    }

    // Other field names return true without recording anything; a match returns whatever
    // processAccessInstruction returns.
    return true;
  }
}
