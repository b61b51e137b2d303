/*
 * Carries a build descriptor as an immutable value and moves it over the rd protocol: an id,
 * title, working directory, start time and three optional tool-window flags. The companion
 * marshaller defines the wire format. read consumes fields in exactly the order write emits them,
 * so the two must change together. Each nullable flag travels as a presence boolean followed by
 * the value, which is present only when the flag is true. The equals, hashCode and print overrides
 * cover all seven fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class BuildDescriptorModel (
    val id: Long,
    val title: String,
    val workingDir: String,
    val startTime: Long,
    val isActivateToolWindowWhenAdded: Boolean?,
    val isActivateToolWindowWhenFailed: Boolean?,
    val isAutoFocusContent: Boolean?
) : IPrintable {
    //companion
    
    companion object : IMarshaller<BuildDescriptorModel> {
        override val _type: KClass<BuildDescriptorModel> = BuildDescriptorModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BuildDescriptorModel  {
            val id = buffer.readLong()
            val title = buffer.readString()
            val workingDir = buffer.readString()
            val startTime = buffer.readLong()
            // A false presence flag yields null without reading a value, and a true one reads the
            // boolean that follows. Reordering or dropping any of these reads would misalign every
            // later field in the buffer.
            val isActivateToolWindowWhenAdded = if (buffer.readBoolean()) buffer.readBool() else null
            val isActivateToolWindowWhenFailed = if (buffer.readBoolean()) buffer.readBool() else null
            val isAutoFocusContent = if (buffer.readBoolean()) buffer.readBool() else null
            return BuildDescriptorModel(id, title, workingDir, startTime, isActivateToolWindowWhenAdded, isActivateToolWindowWhenFailed, isAutoFocusContent)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BuildDescriptorModel)  {
            buffer.writeLong(value.id)
            buffer.writeString(value.title)
            buffer.writeString(value.workingDir)
            buffer.writeLong(value.startTime)
            // Each writeNullable call must emit the presence flag that read checks first, with the
            // lambda writing the value only for a non-null flag.
            buffer.writeNullable(value.isActivateToolWindowWhenAdded) { buffer.writeBool(it) }
            buffer.writeNullable(value.isActivateToolWindowWhenFailed) { buffer.writeBool(it) }
            buffer.writeNullable(value.isAutoFocusContent) { buffer.writeBool(it) }
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Compares the exact runtime class, then every field in declaration order, returning false
        // at the first mismatch.
        if (other == null || this::class != other::class) return false
        
        other as BuildDescriptorModel
        
        if (id != other.id) return false
        if (title != other.title) return false
        if (workingDir != other.workingDir) return false
        if (startTime != other.startTime) return false
        if (isActivateToolWindowWhenAdded != other.isActivateToolWindowWhenAdded) return false
        if (isActivateToolWindowWhenFailed != other.isActivateToolWindowWhenFailed) return false
        if (isAutoFocusContent != other.isAutoFocusContent) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Folds fields in declaration order as r = r*31 + hash, and Int overflow wraps silently. A
        // null flag contributes 0. For example, with id = 5 the first step gives 5, and the next
        // gives 155 plus the title's hash.
        var __r = 0
        __r = __r*31 + id.hashCode()
        __r = __r*31 + title.hashCode()
        __r = __r*31 + workingDir.hashCode()
        __r = __r*31 + startTime.hashCode()
        __r = __r*31 + if (isActivateToolWindowWhenAdded != null) isActivateToolWindowWhenAdded.hashCode() else 0
        __r = __r*31 + if (isActivateToolWindowWhenFailed != null) isActivateToolWindowWhenFailed.hashCode() else 0
        __r = __r*31 + if (isAutoFocusContent != null) isAutoFocusContent.hashCode() else 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Prints a multi-line block with each field on its own indented line. The closing
        // parenthesis has no trailing newline.
        printer.println("BuildDescriptorModel (")
        printer.indent {
            print("id = "); id.print(printer); println()
            print("title = "); title.print(printer); println()
            print("workingDir = "); workingDir.print(printer); println()
            print("startTime = "); startTime.print(printer); println()
            print("isActivateToolWindowWhenAdded = "); isActivateToolWindowWhenAdded.print(printer); println()
            print("isActivateToolWindowWhenFailed = "); isActivateToolWindowWhenFailed.print(printer); println()
            print("isAutoFocusContent = "); isAutoFocusContent.print(printer); println()
        }
        printer.print(")")
    }
}
