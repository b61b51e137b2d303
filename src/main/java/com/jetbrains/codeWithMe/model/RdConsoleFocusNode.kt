/*
 * Describes a console focus node that carries one flag telling whether the command editor is
 * focused, with value-based equals, hashCode and text form, and a marshaller that writes just that
 * flag.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdConsoleFocusNode(
    val isCommandEditor : Boolean
) : RdUserFocusNode()
 {
companion object : IMarshaller<RdConsoleFocusNode> {
    override val _type: KClass<RdConsoleFocusNode> = RdConsoleFocusNode::class

    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdConsoleFocusNode {
        // Only the flag is serialized, with no id, so read builds a fresh node from one Boolean.
        val isCommandEditor = buffer.readBool()
        return RdConsoleFocusNode(isCommandEditor)
    }

    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdConsoleFocusNode)  {
        buffer.writeBool(value.isCommandEditor)
    }
}
//equals trait
override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // Requires the exact same runtime class, so a subclass instance with the same flag is still
    // unequal.
    if (other == null || other::class != this::class) return false

    other as RdConsoleFocusNode

    if (isCommandEditor != other.isCommandEditor) return false

    return true
}
//hash code trait
override fun hashCode(): Int {
    var __r = 0
    // With Boolean's standard hash, true yields 0*31+1231 = 1231 and false yields 1237.
    __r = __r*31 + isCommandEditor.hashCode()
    return __r
}
//pretty print
override fun print(printer: PrettyPrinter) {
    printer.println("RdConsoleFocusNode (")
    printer.indent {
        print("isCommandEditor = "); isCommandEditor.print(printer); println()
    }
    printer.print(")")
}

override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
