/*
 * Describes a temporary solution by name, temporary directory and an optional tag, as a kind of
 * RdSolutionDescription. The companion marshaller writes the RdId, then the two strings, then the
 * tag through a nullable wrapper, and read reverses this in the same order. print shows all three
 * fields, and deepClone builds a new instance from the same values.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdTemporarySolution (
  val solutionName: String,
  val solutionTempDirectory: String,
  val tag: String?
) : RdSolutionDescription() {
  //companion
  
  companion object : IMarshaller<RdTemporarySolution> {
    override val _type: KClass<RdTemporarySolution> = RdTemporarySolution::class
    
    
    @Suppress("UNCHECKED_CAST")
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdTemporarySolution  {
      val _id = RdId.read(buffer)
      val solutionName = buffer.readString()
      val solutionTempDirectory = buffer.readString()
      // readNullable first reads a presence marker and runs the inner readString only when a value
      // was written, so a null tag comes back as null.
      val tag = buffer.readNullable{ buffer.readString()}
      // withId restores the identity read at the start of the record.
      return RdTemporarySolution(solutionName, solutionTempDirectory, tag).withId(_id)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdTemporarySolution)  {
      value.rdid.write(buffer)
      buffer.writeString(value.solutionName)
      buffer.writeString(value.solutionTempDirectory)
      // The tag must stay last and nullable-wrapped, because read expects the marker here; writing
      // a bare string would misalign the decode.
      buffer.writeNullable(value.tag){ buffer.writeString(it)}
    }
    
    
  }
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("RdTemporarySolution (")
    printer.indent {
      print("solutionName = "); solutionName.print(printer); println()
      print("solutionTempDirectory = "); solutionTempDirectory.print(printer); println()
      print("tag = "); tag.print(printer); println()
    }
    printer.print(")")
  }
  //deepClone
  @Suppress("UNCHECKED_CAST")
  override fun deepClone(): RdTemporarySolution   {
    // The strings are immutable, so sharing them is a deep copy; the clone gets no rdid.
    return RdTemporarySolution(
      solutionName,
      solutionTempDirectory,
      tag
    )
  }
}
