/*
 * Describes a run of external-system tasks as a value sent over the rd protocol: its task id,
 * execution name, task names and optional configuration icon. The companion marshaller writes the
 * fields in one fixed order, and read consumes them in that same order, so both methods must
 * change together. The task id goes through its own marshaller, while the icon goes through the
 * context's polymorphic serializers, so the icon's concrete subtype is resolved when it is read.
 * Equality, hashing and printing cover all four fields.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.ide.model.ExternalSystemTaskIdModel
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class ExternalSystemInfo(
    val taskId: ExternalSystemTaskIdModel,
    val executionName: String,
    val taskNames: List<String>,
    val configurationIcon: IconModel?
) : IPrintable {
    
    //companion
    
    companion object : IMarshaller<ExternalSystemInfo> {
        override val _type: 
            @JvmSuppressWildcards 
            KClass<ExternalSystemInfo>
            = ExternalSystemInfo::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ExternalSystemInfo  {
            // Unlike the icon, the task id is read through its own marshaller rather than through
            // the polymorphic serializers.
            val taskId = ExternalSystemTaskIdModel.read(ctx, buffer)
            val executionName = buffer.readString()
            // An empty taskNames list is written and read back as a list, never null, since the
            // field is non-nullable.
            val taskNames = buffer.readList { buffer.readString() }
            // The nullable wrapper handles a missing icon; only a present icon is read through
            // readPolymorphic, with IconModel as the expected base type.
            val configurationIcon = buffer.readNullable { ctx.serializers.readPolymorphic<IconModel>(ctx, buffer, IconModel) }
            return ExternalSystemInfo(taskId, executionName, taskNames, configurationIcon)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ExternalSystemInfo)  {
            ExternalSystemTaskIdModel.write(ctx, buffer, value.taskId)
            buffer.writeString(value.executionName)
            buffer.writeList(value.taskNames) { v -> buffer.writeString(v) }
            buffer.writeNullable(value.configurationIcon) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as ExternalSystemInfo
        
        if (taskId != other.taskId) return false
        if (executionName != other.executionName) return false
        if (taskNames != other.taskNames) return false
        if (configurationIcon != other.configurationIcon) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + taskId.hashCode()
        __r = __r*31 + executionName.hashCode()
        __r = __r*31 + taskNames.hashCode()
        // A null icon adds 0 after the last multiply, so the hash becomes the fold of the first
        // three fields times 31.
        __r = __r*31 + if (configurationIcon != null) configurationIcon.hashCode() else 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ExternalSystemInfo (")
        printer.indent {
            print("taskId = "); taskId.print(printer); println()
            print("executionName = "); executionName.print(printer); println()
            print("taskNames = "); taskNames.print(printer); println()
            print("configurationIcon = "); configurationIcon.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String = "ExternalSystemInfo(taskId=$taskId, executionName=$executionName, taskNames=$taskNames, configurationIcon=$configurationIcon)"
}
