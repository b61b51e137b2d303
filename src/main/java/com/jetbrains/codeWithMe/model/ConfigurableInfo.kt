/*
 * Defines a value record for one configurable entry (identity, parent link, display text, an
 * optional child list, a weight and three flags) and a companion marshaller that moves it through
 * an rd buffer. The companion's read and write handle the nine fields in one fixed order. A change
 * to one must be mirrored in the other, or every later field is misread. Equality and hashing
 * cover all nine fields, and print drives both the pretty form and toString.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * Every field is immutable, and children defaults to null, which means no list and stays distinct
 * from an empty list both on the wire and in equals.
 */
class ConfigurableInfo (
    val id: String,
    val parentId: String?,
    val displayName: String,
    val description: String?,
    val children: List<ConfigurableChild>? = null,
    val weight: Int,
    val isTopComponentProvider: Boolean,
    val isNoMargin: Boolean,
    val isProjectLevel: Boolean
) : ConfigurableInfoBase () {

    companion object : IMarshaller<ConfigurableInfo> {
        override val _type: KClass<ConfigurableInfo> = ConfigurableInfo::class

        /**
         * Constructor arguments are evaluated left to right, so the reads run in exactly the order
         * write emits the fields.
         */
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ConfigurableInfo = ConfigurableInfo(
            buffer.readString(),
            buffer.readNullable { buffer.readString() },
            buffer.readString(),
            buffer.readNullable { buffer.readString() },
            buffer.readNullable { buffer.readList { ConfigurableChild.read(ctx, buffer) } },
            buffer.readInt(),
            buffer.readBool(),
            buffer.readBool(),
            buffer.readBool()
        )

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ConfigurableInfo)  {
            buffer.writeString(value.id)
            buffer.writeNullable<String>(value.parentId)  { buffer.writeString(it) }
            buffer.writeString(value.displayName)
            buffer.writeNullable<String>(value.description)  { buffer.writeString(it)}
            // The child list sits inside the nullable wrapper, and each element is passed to
            // ConfigurableChild.write with the same ctx, matching the per-element read.
            buffer.writeNullable<List<ConfigurableChild>>(value.children) {buffer.writeList(it) { v -> ConfigurableChild.write(ctx, buffer, v)}}
            buffer.writeInt(value.weight)
            buffer.writeBool(value.isTopComponentProvider)
            buffer.writeBool(value.isNoMargin)
            buffer.writeBool(value.isProjectLevel)
        }
    }

    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Null and objects of any other runtime class are unequal.
        if (other?.javaClass != javaClass) return false

        other as ConfigurableInfo

        if (id != other.id) return false
        if (parentId != other.parentId) return false
        if (displayName != other.displayName) return false
        if (description != other.description) return false
        // Uses List equality, so children must match element by element through
        // ConfigurableChild.equals, and null matches only null.
        if (children != other.children) return false
        if (weight != other.weight) return false
        if (isTopComponentProvider != other.isTopComponentProvider) return false
        if (isNoMargin != other.isNoMargin) return false
        if (isProjectLevel != other.isProjectLevel) return false

        return true
    }

    override fun hashCode(): Int  {
        // Folds each field into the accumulator by multiplying by 31 and adding the field's hash,
        // with null fields adding 0. For example, if id hashes to 5 and parentId is null, the
        // first two steps give 5 and then 155.
        var __r = 0
        __r = __r*31 + id.hashCode()
        __r = __r*31 + if (parentId != null) parentId.hashCode() else 0
        __r = __r*31 + displayName.hashCode()
        __r = __r*31 + if (description != null) description.hashCode() else 0
        __r = __r*31 + if (children != null) children.hashCode() else 0
        __r = __r*31 + weight.hashCode()
        __r = __r*31 + isTopComponentProvider.hashCode()
        __r = __r*31 + isNoMargin.hashCode()
        __r = __r*31 + isProjectLevel.hashCode()
        return __r
    }

    override fun print(printer: PrettyPrinter)  {
        printer.println("ConfigurableInfo (")
        printer.indent {
            print("id = "); id.print(printer); println()
            print("parentId = "); parentId.print(printer); println()
            print("displayName = "); displayName.print(printer); println()
            print("description = "); description.print(printer); println()
            print("children = "); children.print(printer); println()
            print("weight = "); weight.print(printer); println()
            print("isTopComponentProvider = "); isTopComponentProvider.print(printer); println()
            print("isNoMargin = "); isNoMargin.print(printer); println()
            print("isProjectLevel = "); isProjectLevel.print(printer); println()
        }
        printer.print(")")
    }

    /**
     * singleLine puts print's output on one line, so toString reuses the same field layout as the
     * pretty form.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
