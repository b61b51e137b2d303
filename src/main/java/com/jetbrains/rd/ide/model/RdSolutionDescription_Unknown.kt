/*
 * Represents a solution description whose type id is not known locally. It keeps that id and the
 * undecoded payload so the object can be written back unchanged. Instances are built by
 * RdSolutionDescription's readUnknownInstance, not by this marshaller.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.NotImplementedError
import kotlin.reflect.KClass

class RdSolutionDescription_Unknown (
  override val unknownId: RdId,
  val unknownBytes: ByteArray
) : RdSolutionDescription(), IUnknownInstance {
  //companion
  
  companion object : IMarshaller<RdSolutionDescription_Unknown> {
    override val _type: KClass<RdSolutionDescription_Unknown> = RdSolutionDescription_Unknown::class
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdSolutionDescription_Unknown  {
      // Reading goes through the abstract declaration instead, because only it knows the payload
      // size needed to slice the bytes.
      throw NotImplementedError("Unknown instances should not be read via serializer")
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdSolutionDescription_Unknown)  {
      // Writes the id and then the stored bytes, the same layout readUnknownInstance consumed.
      value.rdid.write(buffer)
      buffer.writeByteArrayRaw(value.unknownBytes)
    }
    
    
  }
  //pretty print
  override fun print(printer: PrettyPrinter) {
    // The opaque payload is not decoded, so the printed form lists no fields.
    printer.println("RdSolutionDescription_Unknown (")
    printer.print(")")
  }
  //deepClone
  override fun deepClone(): RdSolutionDescription_Unknown   {
    // The clone shares the same byte array reference as the original.
    return RdSolutionDescription_Unknown(unknownId, unknownBytes)
  }
}
