/*
 * Holds one startup measurement: three Long timings and a flag marking a cold start, all fixed at
 * construction. The companion marshaller writes the RdId, the three Longs in declared order and
 * then the Boolean, and read consumes them in that same order. print lists each field on its own
 * line, and deepClone copies the plain values into a new instance.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdStartupResult (
  val fullStartupTime: Long,
  val fullProjectsLoadingStartupTime: Long,
  val fullCacheStartupTime: Long,
  val isCold: Boolean
) : RdBindableBase() {
  //companion
  
  companion object : IMarshaller<RdStartupResult> {
    override val _type: KClass<RdStartupResult> = RdStartupResult::class
    
    
    @Suppress("UNCHECKED_CAST")
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdStartupResult  {
      val _id = RdId.read(buffer)
      // The three readLong calls map to fields only by position; if their order differs from
      // write, timings would be silently swapped with no error.
      val fullStartupTime = buffer.readLong()
      val fullProjectsLoadingStartupTime = buffer.readLong()
      val fullCacheStartupTime = buffer.readLong()
      val isCold = buffer.readBool()
      // withId restores the identity written by rdid.write below.
      return RdStartupResult(fullStartupTime, fullProjectsLoadingStartupTime, fullCacheStartupTime, isCold).withId(_id)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdStartupResult)  {
      value.rdid.write(buffer)
      buffer.writeLong(value.fullStartupTime)
      buffer.writeLong(value.fullProjectsLoadingStartupTime)
      buffer.writeLong(value.fullCacheStartupTime)
      // The Boolean goes last, after the three Longs, matching the read side.
      buffer.writeBool(value.isCold)
    }
    
    
  }
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("RdStartupResult (")
    printer.indent {
      print("fullStartupTime = "); fullStartupTime.print(printer); println()
      print("fullProjectsLoadingStartupTime = "); fullProjectsLoadingStartupTime.print(printer); println()
      print("fullCacheStartupTime = "); fullCacheStartupTime.print(printer); println()
      print("isCold = "); isCold.print(printer); println()
    }
    printer.print(")")
  }
  //deepClone
  @Suppress("UNCHECKED_CAST")
  override fun deepClone(): RdStartupResult   {
    // All four values are primitives, so copying them is a full deep copy; the new instance gets
    // no rdid.
    return RdStartupResult(
      fullStartupTime,
      fullProjectsLoadingStartupTime,
      fullCacheStartupTime,
      isCold
    )
  }
}
