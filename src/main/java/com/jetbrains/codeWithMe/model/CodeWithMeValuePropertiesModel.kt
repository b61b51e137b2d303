/*
 * Holds a value's presentation together with an optional icon, an optional integer marker and a
 * flag for whether the value can be marked, and converts it to and from an rd buffer. The
 * companion marshaller reads and writes all six fields in one fixed order. The three inherited
 * fields come first, then the three declared here. Equality, hashing and pretty printing cover the
 * same six fields.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ide.model.ValuePresentationPart
import com.jetbrains.rd.ide.model.ValuePropertiesModelBase
import com.jetbrains.rd.util.string.print
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * type, value and hasChildren go straight to ValuePropertiesModelBase, while icon, valueMarker and
 * canMarkValue are stored as properties here.
 */
class CodeWithMeValuePropertiesModel (
    val icon: IconModel?,
    val valueMarker: Int?,
    val canMarkValue: Boolean,
    type: String?,
    value: List<ValuePresentationPart>,
    hasChildren: Boolean
) : ValuePropertiesModelBase(type, value, hasChildren)
 {
    
    companion object : IMarshaller<CodeWithMeValuePropertiesModel> {
        override val _type: KClass<CodeWithMeValuePropertiesModel> = CodeWithMeValuePropertiesModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CodeWithMeValuePropertiesModel  {
            // Each nullable field is preceded by a Boolean presence flag: false means null and
            // nothing more is read for it, and true means the value follows.
            val type = if (buffer.readBoolean()) buffer.readString() else null
            val value = buffer.readList { ValuePresentationPart.read(ctx, buffer) }
            val hasChildren = buffer.readBool()
            // The icon is read polymorphically through ctx.serializers, so the concrete IconModel
            // subtype comes from the buffer contents rather than being fixed here.
            val icon = if (buffer.readBoolean()) ctx.serializers.readPolymorphic(ctx, buffer, IconModel) else null
            val valueMarker = if (buffer.readBoolean()) buffer.readInt() else null
            val canMarkValue = buffer.readBool()
            return CodeWithMeValuePropertiesModel(icon, valueMarker, canMarkValue, type, value, hasChildren)
        }
        
        /**
         * Fields must be written in exactly the order read consumes them; reordering one side
         * alone makes read misinterpret every field after the change.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CodeWithMeValuePropertiesModel)  {
            buffer.writeNullable(value.type) {buffer.writeString(it)}
            buffer.writeList(value.value) { v -> ValuePresentationPart.write(ctx, buffer, v) }
            buffer.writeBool(value.hasChildren)
            buffer.writeNullable(value.icon) {ctx.serializers.writePolymorphic(ctx, buffer, it)}
            // For a non-null marker this writer object built from buffer is used in place of a
            // lambda, and read expects the presence flag followed by an Int.
            buffer.writeNullable(value.valueMarker, CodeWithMeValuePropertiesModelWriteValueMarker(buffer))
            buffer.writeBool(value.canMarkValue)
        }
        
        
    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing exact runtime classes means a subclass instance never equals an instance of
        // this class, even with identical fields.
        if (other == null || other::class != this::class) return false
        
        other as CodeWithMeValuePropertiesModel
        
        if (icon != other.icon) return false
        if (valueMarker != other.valueMarker) return false
        if (canMarkValue != other.canMarkValue) return false
        if (type != other.type) return false
        if (value != other.value) return false
        if (hasChildren != other.hasChildren) return false
        
        return true
    }
    override fun hashCode(): Int  {
        var __r = 0
        // Fields are combined with a multiply-by-31 scheme, and a null icon or marker contributes
        // 0; the hashed fields match those compared in equals.
        __r = __r*31 + if (icon != null) icon.hashCode() else 0
        __r = __r*31 + if (valueMarker != null) valueMarker.hashCode() else 0
        __r = __r*31 + canMarkValue.hashCode()
        __r = __r*31 + if (type != null) type.hashCode() else 0
        __r = __r*31 + value.hashCode()
        __r = __r*31 + hasChildren.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("CodeWithMeValuePropertiesModel (")
        printer.indent {
            print("icon = "); icon.print(printer); println()
            print("valueMarker = "); valueMarker.print(printer); println()
            print("canMarkValue = "); canMarkValue.print(printer); println()
            print("type = "); type.print(printer); println()
            print("value = "); value.print(printer); println()
            print("hasChildren = "); hasChildren.print(printer); println()
        }
        printer.print(")")
    }
}
