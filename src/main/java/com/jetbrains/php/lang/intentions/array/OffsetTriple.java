/*
 * Holds the three document offsets of one conversion: where the opening text starts and ends, and
 * where the closing character starts.
 */
package com.jetbrains.php.lang.intentions.array;

public class OffsetTriple {

  public final int leftStartOffset;

  public final int rightStartOffset;

  public final int endOffset;

  public OffsetTriple(int leftStartOffset, int rightStartOffset, int endOffset) {
    this.leftStartOffset = leftStartOffset;
    this.rightStartOffset = rightStartOffset;
    this.endOffset = endOffset;
  }

  /**
   * How much the text shrinks once the opening range becomes openStringToInsert; e.g. array( at
   * 10..16 replaced by [ gives 16-10-1 = 5.
   */
  public int getCalculatedOffset(PhpConvertArraySyntaxBase intention) {
    return rightStartOffset - leftStartOffset - intention.openStringToInsert().length();
  }
}
