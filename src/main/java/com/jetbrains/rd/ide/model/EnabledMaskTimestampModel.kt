/*
 * Carries a list of per-item enabled flags as a timestamp model and converts it to and from a
 * buffer through its companion marshaller. On the wire it is an Int count followed by one Bool per
 * element, so read must consume exactly what write produces. Equality and hashing depend only on
 * the list contents.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class EnabledMaskTimestampModel (
  val areEnabled: List<Boolean>
) : FragileTimestampModel()
{
  companion object : IMarshaller<EnabledMaskTimestampModel> {
    override val _type: KClass<EnabledMaskTimestampModel> = EnabledMaskTimestampModel::class
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): EnabledMaskTimestampModel  {
      val areEnabled = let {
        val _size = buffer.readInt()
        // A negative count is rejected with an exception before any list is allocated.
        if (_size < 0) throw NullPointerException("Length of array is negative: ${_size}")
        
        val _list = ArrayList<Boolean>(_size)
        // The range 1.._size runs _size times and is empty for zero, so a count of 3 reads three
        // Bools in order.
        for (_i in 1.._size) {
          _list.add(buffer.readBool())
        }
        
        _list
      }
      return EnabledMaskTimestampModel(areEnabled)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: EnabledMaskTimestampModel)  {
      buffer.writeInt(value.areEnabled.size)
      for (_element in value.areEnabled) {buffer.writeBool(_element)}
    }
    
  }
  //equals trait
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || this::class != other::class) return false
    
    other as EnabledMaskTimestampModel
    
    if (areEnabled != other.areEnabled) return false
    
    return true
  }
  //hash code trait
  override fun hashCode(): Int  {
    var __r = 0
    // Starting from 0, the result equals the list's own hash code.
    __r = __r*31 + areEnabled.hashCode()
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("EnabledMaskTimestampModel (")
    printer.indent {
      print("areEnabled = "); areEnabled.print(printer); println()
    }
    printer.print(")")
  }
  
  override fun toString(): String = PrettyPrinter().singleLine().also { print(it) }.toString()
}
