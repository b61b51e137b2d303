/*
 * Holds one type-hierarchy tree node as an immutable record and turns it into bytes and back
 * through its companion marshaller. `write` and `read` handle the fields in one fixed order, and
 * every nullable field carries a boolean presence flag in front of its value. The three string
 * fields go through the context's interning under one shared scope name. `print` gives a readable,
 * indented dump of every field for diagnostics.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readInterned
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeInterned
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print

import kotlin.reflect.KClass

/**
 * Equality, hashing and copying come from the data class, so two items with the same field values
 * are equal whatever their origin.
 */
data class RdTypeHierarchyTreeItem (
    val id: Int,
    val parentId: Int?,
    val fileId: Int,
    val moduleName: String?,
    val isModuleDisambigNeeded: Boolean,
    val containerInfo: String,
    val typeName: String,
    val icon: IconModel?,
    val isValid: Boolean,
    val isBase: Boolean
) : IPrintable {

    /**
     * Writes each field on its own indented line after a header, then closes with a parenthesis
     * and no trailing newline.
     */
    override fun print(printer: PrettyPrinter) {
        printer.println("RdTypeHierarchyTreeItem (")
        printer.indent {
            print("id = "); id.print(printer); println()
            print("parentId = "); parentId.print(printer); println()
            print("fileId = "); fileId.print(printer); println()
            print("moduleName = "); moduleName.print(printer); println()
            print("isModuleDisambigNeeded = "); isModuleDisambigNeeded.print(printer); println()
            print("containerInfo = "); containerInfo.print(printer); println()
            print("typeName = "); typeName.print(printer); println()
            print("icon = "); icon.print(printer); println()
            print("isValid = "); isValid.print(printer); println()
            print("isBase = "); isBase.print(printer); println()
        }
        printer.print(")")
    }

    /**
     * Because the companion is the marshaller, the class name itself can be passed wherever an
     * `IMarshaller<RdTypeHierarchyTreeItem>` is needed.
     */
    companion object : IMarshaller<RdTypeHierarchyTreeItem> {
        override val _type: KClass<RdTypeHierarchyTreeItem> = RdTypeHierarchyTreeItem::class

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdTypeHierarchyTreeItem {
            val id = buffer.readInt()
            // A false flag means null, and no int follows in the buffer; a true flag is followed
            // by the int.
            val parentId = if (!buffer.readBoolean()) null else buffer.readInt()
            val fileId = buffer.readInt()
            // The scope name must match the one used in `write`, or the interned string cannot be
            // resolved.
            val moduleName = if (!buffer.readBoolean()) null else ctx.readInterned(buffer, "TypeHierarchyInternScope") { _, _ -> buffer.readString() }
            val isModuleDisambigNeeded = buffer.readBool()
            val containerInfo = ctx.readInterned(buffer, "TypeHierarchyInternScope") { _, _ -> buffer.readString() }
            val typeName = ctx.readInterned(buffer, "TypeHierarchyInternScope") { _, _ -> buffer.readString() }
            // `IconModel` is read polymorphically, so the buffer carries its concrete subtype and
            // not only the base type.
            val icon = if (!buffer.readBoolean()) null else ctx.serializers.readPolymorphic<IconModel>(ctx, buffer, IconModel)
            val isValid = buffer.readBool()
            val isBase = buffer.readBool()
            return RdTypeHierarchyTreeItem(id, parentId, fileId, moduleName, isModuleDisambigNeeded, containerInfo, typeName, icon, isValid, isBase)
        }

        /**
         * Must emit fields in exactly the order `read` consumes them; swapping any two lines
         * shifts every later field and corrupts decoding.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdTypeHierarchyTreeItem)  {
            buffer.writeInt(value.id)
            // The written form must match the flag-then-int layout that `read` expects for
            // `parentId`.
            buffer.writeNullable(value.parentId, RdTypeHierarchyTreeItemWriteParentId(buffer))
            buffer.writeInt(value.fileId)
            // For a null `moduleName` the interning step is skipped entirely, so nothing is
            // registered in the scope.
            buffer.writeNullable(value.moduleName) { ctx.writeInterned(buffer, it, "TypeHierarchyInternScope") { _, _, internedValue -> buffer.writeString(internedValue) } }
            buffer.writeBool(value.isModuleDisambigNeeded)
            ctx.writeInterned(buffer, value.containerInfo, "TypeHierarchyInternScope") { _, _, internedValue -> buffer.writeString(internedValue) }
            ctx.writeInterned(buffer, value.typeName, "TypeHierarchyInternScope") { _, _, internedValue -> buffer.writeString(internedValue) }
            buffer.writeNullable(value.icon) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            buffer.writeBool(value.isValid)
            buffer.writeBool(value.isBase)
        }
    }
}
