/*
 * Represents an open strategy whose concrete type is not known locally. It holds the decoded base
 * fields plus the undecoded tail so the object can be serialized again. write emits the id,
 * description, flag and raw bytes in the same order RdSolutionOpenStrategy's readUnknownInstance
 * reads them. read is not meant to be used and throws.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.NotImplementedError
import kotlin.reflect.KClass

class RdSolutionOpenStrategy_Unknown (
  description: RdSolutionDescription,
  restorePackages: Boolean,
  override val unknownId: RdId,
  val unknownBytes: ByteArray
) : RdSolutionOpenStrategy(description, restorePackages), IUnknownInstance {
  //companion
  
  companion object : IMarshaller<RdSolutionOpenStrategy_Unknown> {
    override val _type: KClass<RdSolutionOpenStrategy_Unknown> = RdSolutionOpenStrategy_Unknown::class
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdSolutionOpenStrategy_Unknown  {
      // Instances come from readUnknownInstance, which knows the size needed to split known fields
      // from raw bytes.
      throw NotImplementedError("Unknown instances should not be read via serializer")
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdSolutionOpenStrategy_Unknown)  {
      value.rdid.write(buffer)
      // The description goes through polymorphic serialization, so an unknown description is
      // written back through its own marshaller.
      ctx.serializers.writePolymorphic(ctx, buffer, value.description)
      buffer.writeBool(value.restorePackages)
      // The raw tail goes last, after the known fields, matching where it was sliced off on read.
      buffer.writeByteArrayRaw(value.unknownBytes)
    }
    
    
  }
  //pretty print
  override fun print(printer: PrettyPrinter) {
    printer.println("RdSolutionOpenStrategy_Unknown (")
    printer.indent {
      // Only the decoded fields are printed; the raw bytes are left out.
      print("description = "); description.print(printer); println()
      print("restorePackages = "); restorePackages.print(printer); println()
    }
    printer.print(")")
  }
  //deepClone
  override fun deepClone(): RdSolutionOpenStrategy_Unknown   {
    // The description is deep-cloned polymorphically, but the byte array and id are passed by
    // reference, so the clone shares unknownBytes with the original.
    return RdSolutionOpenStrategy_Unknown(description.deepClonePolymorphic(), restorePackages, unknownId, unknownBytes)
  }
}
