/*
 * Defines three notification severities and a marshaller that writes each one as its ordinal int
 * and reads it back by indexing into values().
 */
package com.jetbrains.ide.model.notifications

import com.jetbrains.rd.framework.UniversalMarshaller

enum class RdNotificationEntryType {
  ERROR,
  WARN,
  INFO;
  
  companion object {
    // Serialized as the ordinal; out-of-range ordinals are rejected on read
    val marshaller = UniversalMarshaller(RdNotificationEntryType::class, { _, it ->
      val value = it.readInt()
      when {
        // Only 0, 1 and 2 pass this check, so reading 3 throws an IllegalArgumentException that
        // names the range [0..2].
        0 <= value && value < values().size -> values()[value]
        else -> throw kotlin.IllegalArgumentException("'$value' not in range of ${RdNotificationEntryType::class.simpleName} values: [0..${values().lastIndex}]")
      }
    }) { _, buffer, value -> buffer.writeInt(value.ordinal) }
  }
}
