/*
 * Lists the size choices a control can take, with a marshaller that writes each choice as its
 * ordinal int and reads it back by indexing into values().
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.UniversalMarshaller

public enum class BeControlSizeType {
  TINY,
  
  SMALL,
  
  MEDIUM,
  LARGE,
  HUGE,
  EXTRA_HUGE,
  
  REFACTORING_WIDTH,
  FIT_TO_CONTENT;
  
  public companion object {
    public val marshaller: UniversalMarshaller<BeControlSizeType> = UniversalMarshaller(BeControlSizeType::class, { _, stream ->
      val index = stream.readInt()
      val variants = BeControlSizeType.values()
      val lastIndex = variants.lastIndex
      // An index outside 0..lastIndex, such as 8 with these eight entries, is rejected. Reordering
      // or inserting entries changes which value each int means.
      if (index < 0 || index > lastIndex) {
        throw IllegalArgumentException("'$index' not in range of ${BeControlSizeType::class.simpleName} values: [0..${lastIndex}]")
      }
      variants[index]
    }, { _, stream, v ->
      stream.writeInt(v.ordinal)
    })
  }
}
