/*
 * Defines three tool-window states and a marshaller that sends each state as its ordinal and
 * rejects any incoming integer outside the enum's index range.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.UniversalMarshaller

public enum class BeToolWindowState {
  ActiveAndFocused,
  Active,
  Hidden;
  public companion object {
    public val marshaller: UniversalMarshaller<BeToolWindowState> = UniversalMarshaller(BeToolWindowState::class, { _: SerializationCtx, stream: AbstractBuffer ->
      val ordinal = stream.readInt()
      val values = BeToolWindowState.values()
      // An out-of-range ordinal, such as 3 or -1, throws IllegalArgumentException instead of
      // indexing past the array.
      require(ordinal in 0..values.lastIndex) {
        "'$ordinal' not in range of ${BeToolWindowState::class.simpleName} values: [0..${values.lastIndex}]"
      }
      values[ordinal]
    }, { _: SerializationCtx, stream: AbstractBuffer, v: BeToolWindowState ->
      stream.writeInt(v.ordinal)
    }, null)
  }
}
