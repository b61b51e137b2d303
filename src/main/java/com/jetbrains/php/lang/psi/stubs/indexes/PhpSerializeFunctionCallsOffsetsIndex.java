package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Stores the offsets of the calls of the global serialize() and unserialize() functions, which call the
 * serialization methods of the objects they are given.
 */
public final class PhpSerializeFunctionCallsOffsetsIndex extends PhpFlatCollectionIndexBase<IntList> {
  @NonNls public static final ID<Boolean, IntList> KEY = ID.create("php.serialize.function.calls.offsets");

  @Override
  public @NotNull ID<Boolean, IntList> getName() {
    return KEY;
  }

  @Override
  protected IntList collectValues(@NotNull PhpFile file) {
    IntList offsets = new IntArrayList();
    PhpControlFlowUtil.processFile(file, new PhpControlFlowUtil.PhpRecursiveInstructionProcessor() {
      @Override
      public boolean processPhpCallInstruction(PhpCallInstruction instruction) {
        FunctionReference reference = instruction.getFunctionReference();
        String name = reference.getName();
        // The comparison ignores case, as PHP function names do. A null name matches neither
        // string. Method calls named serialize are skipped because they are not the global
        // functions.
        if (!(reference instanceof MethodReference) && ("serialize".equalsIgnoreCase(name) || "unserialize".equalsIgnoreCase(name))) {
          offsets.add(reference.getTextRange().getStartOffset());
        }
        return super.processPhpCallInstruction(instruction);
      }
    });
    return offsets;
  }

  @Override
  public @NotNull DataExternalizer<IntList> getValueExternalizer() {
    // Shares the invoke-calls layout: the size, then each offset.
    return PhpInvokeCallsOffsetsIndex.IntArrayExternalizer.INSTANCE;
  }
}
