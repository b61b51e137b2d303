/*
 * Immutable upgradable-action timestamp value that holds only an OffsetTimestampModel. Its wire
 * form is exactly that of the offset, with no id and no other field. Equality, hash code and
 * printing all depend on the offset alone.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class VcsSelectedLineTimestampModel (
    val offset: OffsetTimestampModel
) : UpgradableActionTimestampModel()  {
    //companion
    
    companion object : IMarshaller<VcsSelectedLineTimestampModel> {
        override val _type: KClass<VcsSelectedLineTimestampModel> = VcsSelectedLineTimestampModel::class
        
        /**
         * Reading just delegates to OffsetTimestampModel, so the buffer holds nothing before or
         * after the offset.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): VcsSelectedLineTimestampModel  {
            val offset = OffsetTimestampModel.read(ctx, buffer)
            return VcsSelectedLineTimestampModel(offset)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: VcsSelectedLineTimestampModel)  {
            OffsetTimestampModel.write(ctx, buffer, value.offset)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing the runtime classes means an instance of any other class is never equal, even
        // with the same offset.
        if (other == null || other::class != this::class) return false
        
        other as VcsSelectedLineTimestampModel
        
        if (offset != other.offset) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Starting from 0, the result equals offset.hashCode(); for example, an offset hashing to
        // 7 gives 0*31+7 = 7.
        __r = __r*31 + offset.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("VcsSelectedLineTimestampModel (")
        printer.indent {
            print("offset = "); offset.print(printer); println()
        }
        printer.print(")")
    }
    /**
     * toString runs print through a single-line printer, so its text follows print's layout on one
     * line.
     */
    override fun toString(): String  {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
