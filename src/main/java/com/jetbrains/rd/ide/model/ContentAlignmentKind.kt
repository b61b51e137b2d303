/*
 * Maps the two alignment values to and from their ordinal, written as a single Int, so reader and
 * writer must agree on the declaration order of the constants.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.UniversalMarshaller

enum class ContentAlignmentKind {
  None,
  TopLeft;
  companion object {
    val marshaller: UniversalMarshaller<ContentAlignmentKind> = UniversalMarshaller(ContentAlignmentKind::class, { ctx: SerializationCtx, stream: AbstractBuffer ->
      val v = stream.readInt()
      // Any Int outside 0..lastIndex (with two constants, anything but 0 or 1) fails with
      // IllegalArgumentException instead of an out-of-bounds array access.
      if (!(v in (0..ContentAlignmentKind.values().lastIndex))) throw IllegalArgumentException("'${v}' not in range of ${ContentAlignmentKind::class.simpleName} values: [0..${ContentAlignmentKind.values().lastIndex}]")
      ContentAlignmentKind.values()[v]
    }, { ctx: SerializationCtx, buffer: AbstractBuffer, value: ContentAlignmentKind -> buffer.writeInt(value.ordinal)})  }

}
