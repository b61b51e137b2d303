/*
 * Carries a request made of a timestamp set, a list of boolean flags and a list of action ids,
 * together with the int id held by RdRequest, and converts it to and from a buffer. The companion
 * read and write must keep the same field order: id first, then the timestamp set, the flags and
 * the ids. Changing one side without the other shifts every later field. equals, hashCode and
 * print all cover the same four values.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdPromoteActionRequest (
    val timestampSetModel: ActionTimestampSetModel,
    val areDelegating: List<Boolean>,
    val actionIds: List<String>,
    id: Int
) : RdRequest (
    id
) {
    //companion
    
    companion object : IMarshaller<RdPromoteActionRequest> {
        override val _type: KClass<RdPromoteActionRequest> = RdPromoteActionRequest::class
        
        /**
         * Fields are read in exactly the order write emits them, so id comes first even though it
         * is the last constructor argument.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdPromoteActionRequest  {
            val id = buffer.readInt()
            val timestampSetModel = ActionTimestampSetModel.read(ctx, buffer)
            // Each list is decoded on its own by readList, with the lambda reading one element at
            // a time, so nothing here ties the length of areDelegating to the length of actionIds.
            val areDelegating = buffer.readList { buffer.readBool() }
            val actionIds = buffer.readList { buffer.readString() }
            return RdPromoteActionRequest(timestampSetModel, areDelegating, actionIds, id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdPromoteActionRequest)  {
            buffer.writeInt(value.id)
            ActionTimestampSetModel.write(ctx, buffer, value.timestampSetModel)
            buffer.writeList(value.areDelegating) { v -> buffer.writeBool(v) }
            buffer.writeList(value.actionIds) { v -> buffer.writeString(v) }
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes rather than using an is check means an instance of a subclass
        // never equals this one, even when all its field values match.
        if (other == null || this::class != other::class) return false
        
        other as RdPromoteActionRequest
        
        if (timestampSetModel != other.timestampSetModel) return false
        if (areDelegating != other.areDelegating) return false
        if (actionIds != other.actionIds) return false
        if (id != other.id) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        // The field hashes are folded with multiplier 31 in declaration order, and Int overflow
        // wraps silently. For example, hashes 1, 2, 3 and id 4 give 1, then 33, then 1026, then
        // 31810.
        __r = __r*31 + timestampSetModel.hashCode()
        __r = __r*31 + areDelegating.hashCode()
        __r = __r*31 + actionIds.hashCode()
        __r = __r*31 + id.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdPromoteActionRequest (")
        printer.indent {
            print("timestampSetModel = "); timestampSetModel.print(printer); println()
            print("areDelegating = "); areDelegating.print(printer); println()
            print("actionIds = "); actionIds.print(printer); println()
            print("id = "); id.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Builds the string through print on a single-line printer, so it lists the same fields as the
     * multi-line form.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
