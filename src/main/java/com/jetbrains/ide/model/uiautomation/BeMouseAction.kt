/*
 * Defines two mouse actions with a marshaller that sends each one as its ordinal int, so both
 * sides must keep the constants in the same order.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.UniversalMarshaller

enum class BeMouseAction {
    CLICK,
    DOUBLE_CLICK;
    companion object {
        val marshaller: UniversalMarshaller<BeMouseAction> = UniversalMarshaller<BeMouseAction>(
            BeMouseAction::class,
            reader = { _, buffer ->{
  val _id = buffer.readInt()
  // Rejects ids outside 0..lastIndex (here 0..1), so 2 or -1 throws instead of indexing past the
  // array.
  if (_id < 0 || _id > BeMouseAction.values().lastIndex) {
    throw IllegalArgumentException("'$_id' not in range of ${BeMouseAction::class.simpleName} values: [0..${BeMouseAction.values().lastIndex}]")
  }
  BeMouseAction.values()[_id]
}()},
            writer = { _, buffer, value ->
buffer.writeInt(value.ordinal)},
            

        )
    }
}
