/*
 * Builds a per-file index of the start offsets of every array access in a PHP file. collectValues
 * walks the file's control flow with a recursive instruction processor that records each
 * array-access instruction's anchor start offset, and the list is stored with the int-list
 * externalizer shared with the invoke-calls offsets index.
 */
package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpArrayAccessInstruction;
import com.jetbrains.php.lang.psi.PhpFile;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Stores offsets of all array accesses
 */
public final class PhpArrayAccessOffsetsIndex extends PhpFlatCollectionIndexBase<IntList> {
  @NonNls public static final ID<Boolean, IntList> KEY = ID.create("php.array.access.offsets");

  @NotNull
  @Override
  public ID<Boolean, IntList> getName() {
    return KEY;
  }

  @Override
  protected IntList collectValues(@NotNull PhpFile file) {
    MyArrayAccessCollector collector = new MyArrayAccessCollector();
    PhpControlFlowUtil.processFile(file, collector);
    // The list keeps the order in which processFile visited the instructions, and a file with no
    // array access gives an empty list rather than null.
    return collector.myList;
  }

  @NotNull
  @Override
  public DataExternalizer<IntList> getValueExternalizer() {
    return PhpInvokeCallsOffsetsIndex.IntArrayExternalizer.INSTANCE;
  }


  private static final class MyArrayAccessCollector extends PhpControlFlowUtil.PhpRecursiveInstructionProcessor {
    private final IntList myList = new IntArrayList();

    @Override
    public boolean processArrayAccessInstruction(PhpArrayAccessInstruction instruction) {
      myList.add(instruction.getAnchor().getTextRange().getStartOffset());

      // Returning the base result lets the recursive processor decide whether the walk goes on.
      return super.processArrayAccessInstruction(instruction);
    }
  }
}
