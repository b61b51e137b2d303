package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.DataInputOutputUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Stores the offsets of the calls of objects as functions ({@code $handler(...)}), the possible calls of __invoke.
 */
public final class PhpInvokeCallsOffsetsIndex extends PhpFlatCollectionIndexBase<IntList> {
  /**
   * Each file stores one list of offsets under a single Boolean key, so the key itself carries no
   * data.
   */
  @NonNls public static final ID<Boolean, IntList> KEY = ID.create("php.invoke.calls.offsets");

  /** Writes a list of ints: its size, then each. */
  public static final class IntArrayExternalizer implements DataExternalizer<IntList> {
    public static final IntArrayExternalizer INSTANCE = new IntArrayExternalizer();

    @Override
    public void save(@NotNull DataOutput out, IntList value) throws IOException {
      // The size goes first so that read can size the list and knows how many ints follow. An
      // empty list writes only a zero.
      DataInputOutputUtil.writeINT(out, value.size());
      for (int i = 0; i < value.size(); i++) DataInputOutputUtil.writeINT(out, value.getInt(i));
    }

    @Override
    public IntList read(@NotNull DataInput in) throws IOException {
      // This reads back exactly the layout that save writes. Any change to one side must be made
      // in the other.
      int size = DataInputOutputUtil.readINT(in);
      IntList list = new IntArrayList(size);
      for (int i = 0; i < size; i++) list.add(DataInputOutputUtil.readINT(in));
      return list;
    }
  }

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
        // a call without a function name calls the value of an expression: "$f()"
        String name = reference.getName();
        // Method references are skipped even when their name is not static. Only a plain call with
        // no name counts as calling a value.
        if (!(reference instanceof MethodReference) && (name == null || name.isEmpty())) {
          // The stored value is the start of the call expression in the file text, e.g. 12 for
          // "$f()" beginning at character 12.
          offsets.add(reference.getTextRange().getStartOffset());
        }
        // Delegate to super rather than returning true, so the base processor's handling of this
        // instruction still runs.
        return super.processPhpCallInstruction(instruction);
      }
    });
    return offsets;
  }

  @Override
  public @NotNull DataExternalizer<IntList> getValueExternalizer() {
    return IntArrayExternalizer.INSTANCE;
  }
}
