/*
 * Holds a flag whose concrete type is not recognised, so that its payload is kept and can be sent
 * on. TestModeFlag's readUnknownInstance builds it from the name and the leftover raw bytes. This
 * companion's write emits the name followed by those bytes, which reproduces the layout that was
 * read.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * It is unknown instance of [TestModeFlag] abstract declaration.
 * 
 * Unknown and abstract declaration has same structure: [name] field.
 * 
 * This class can be used in polymorphic way as original abstract declaration.
 */
class TestModeFlag_Unknown (
    name: kotlin.String,
    override val unknownId: RdId,
    val unknownBytes: kotlin.ByteArray
) : TestModeFlag (name), IUnknownInstance {
    companion object : IMarshaller<TestModeFlag_Unknown> {
        override val _type: KClass<TestModeFlag_Unknown> = TestModeFlag_Unknown::class
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: TestModeFlag_Unknown)  {
            buffer.writeString(value.name)
            // Uses the raw writer, the counterpart of readByteArrayRaw, which filled this array to
            // a length computed from the size the caller supplied.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): TestModeFlag_Unknown   {
            // Instances are built only through TestModeFlag's readUnknownInstance, which needs the
            // id and the size, so this read always throws.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
    }
    
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as TestModeFlag_Unknown
        
        // Only the name is compared; unknownId and unknownBytes are not. Two instances with the
        // same name but different payloads are therefore equal, and hashCode below follows the
        // same rule.
        if (name != other.name) return false
        
        return true
    }
    
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + name.hashCode()
        return __r
    }
    
    override fun print(printer: PrettyPrinter)  {
        printer.println("TestModeFlag_Unknown (")
        printer.indent {
            print("name = "); name.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
    
}
