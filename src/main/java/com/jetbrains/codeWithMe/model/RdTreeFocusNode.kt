/*
 * A subtype of RdUserFocusNode with no fields of its own. Its marshaller writes no bytes, and read
 * just builds a new instance. As a result, any two instances compare equal, hash to 0 and print
 * the same text.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdTreeFocusNode : RdUserFocusNode() {
  //companion
  
  companion object : IMarshaller<RdTreeFocusNode> { 
    override val _type: KClass<RdTreeFocusNode> = RdTreeFocusNode::class
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdTreeFocusNode  {
      return RdTreeFocusNode(
      )
    }
    
    /**
     * Writes no bytes, which matches read consuming nothing from the buffer.
     */
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdTreeFocusNode)  {
    }
    
    
  }
  //equals trait
  override fun equals(other: Any?): Boolean  {
    if (this === other) return true
    if (other == null || other::class != this::class) return false
    
    other as RdTreeFocusNode
    
    return true
  }
  //hash code trait
  override fun hashCode(): Int  {
    // A constant 0 keeps hashCode consistent with equals, which treats every instance of this
    // exact class as equal.
    var __r = 0
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("RdTreeFocusNode (")
    printer.print(")")
  }
  override fun toString(): String  {
    // toString reuses print through a single-line printer, so both produce the same text apart
    // from line breaks.
    val printer = PrettyPrinter().singleLine()
    print(printer)
    return printer.toString()
  }
}
