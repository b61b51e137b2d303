/*
 * RdTabsFocusNode is a user focus node that carries only a tab name, and its companion marshaller
 * writes and reads that single string. Equality and hashing depend only on the exact runtime class
 * and tabName, so two nodes naming the same tab compare equal. toString renders the pretty-print
 * form on one line.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdTabsFocusNode (
  val tabName: String
) : RdUserFocusNode() {
  //companion
  
  companion object : IMarshaller<RdTabsFocusNode> {
    override val _type: KClass<RdTabsFocusNode> = RdTabsFocusNode::class
    
    @Suppress("UNCHECKED_CAST")
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdTabsFocusNode  {
      // No id or type tag is read here, so the buffer must hold exactly what write produced: the
      // tabName string.
      val tabName = buffer.readString()
      return RdTabsFocusNode(tabName)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdTabsFocusNode)  {
      buffer.writeString(value.tabName)
    }
    
    
  }
  //equals trait
  override fun equals(other: Any?): Boolean  {
    if (this === other) return true
    // The exact class comparison means a subclass instance with the same tabName is never equal to
    // this one.
    if (other == null || other::class != this::class) return false
    
    other as RdTabsFocusNode
    
    if (tabName != other.tabName) return false
    
    return true
  }
  //hash code trait
  override fun hashCode(): Int  {
    var __r = 0
    __r = __r*31 + tabName.hashCode()
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("RdTabsFocusNode (")
    printer.indent {
      print("tabName = "); tabName.print(printer); println()
    }
    printer.print(")")
  }
  
  override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
