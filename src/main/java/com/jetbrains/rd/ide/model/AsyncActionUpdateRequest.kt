/*
 * Holds one request to update an action asynchronously and moves it through an rd protocol buffer.
 * The companion marshaller writes the seven fields in declaration order and reads them back in
 * that same order. It hands the nested timestamp set to ActionTimestampSetModel's own read and
 * write. No field tags go on the wire, so read and write must change together or every later field
 * is misread. equals, hashCode and print each cover all seven fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class AsyncActionUpdateRequest (
    val place: String,
    val timestampSetModel: ActionTimestampSetModel,
    val actionId: String,
    val updateImmediately: Boolean,
    val isContextMenuAction: Boolean,
    val isActionToolbar: Boolean,
    val factoryId: Int?
) : IPrintable {
    companion object : IMarshaller<AsyncActionUpdateRequest> {
        override val _type: KClass<AsyncActionUpdateRequest> = AsyncActionUpdateRequest::class
        
        /**
         * Consumes values strictly in the order write produced them, so the buffer position after
         * each call is where the next field starts.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): AsyncActionUpdateRequest  {
            val place = buffer.readString()
            val timestampSetModel = ActionTimestampSetModel.read(ctx, buffer)
            val actionId = buffer.readString()
            val updateImmediately = buffer.readBool()
            val isContextMenuAction = buffer.readBool()
            val isActionToolbar = buffer.readBool()
            // The nullable helper puts a presence marker ahead of the int, so a null factoryId
            // comes back as null rather than as a number.
            val factoryId = buffer.readNullable { buffer.readInt() }
            return AsyncActionUpdateRequest(place, timestampSetModel, actionId, updateImmediately, isContextMenuAction, isActionToolbar, factoryId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: AsyncActionUpdateRequest)  {
            buffer.writeString(value.place)
            ActionTimestampSetModel.write(ctx, buffer, value.timestampSetModel)
            buffer.writeString(value.actionId)
            buffer.writeBool(value.updateImmediately)
            buffer.writeBool(value.isContextMenuAction)
            buffer.writeBool(value.isActionToolbar)
            buffer.writeNullable(value.factoryId) { buffer.writeInt(it) }
        }
        
    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Compares runtime classes instead of using an is check, so equality holds only between
        // instances of exactly this class.
        if (other == null || other::class != this::class) return false
        
        other as AsyncActionUpdateRequest
        
        if (place != other.place) return false
        if (timestampSetModel != other.timestampSetModel) return false
        if (actionId != other.actionId) return false
        if (updateImmediately != other.updateImmediately) return false
        if (isContextMenuAction != other.isContextMenuAction) return false
        if (isActionToolbar != other.isActionToolbar) return false
        if (factoryId != other.factoryId) return false
        
        return true
    }
    /**
     * Folds the fields left to right as r*31+h starting from 0. For example, a first step with
     * place hash 5 gives 5, and the next field with hash 2 gives 157. Int overflow simply wraps,
     * and a null factoryId adds 0.
     */
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + place.hashCode()
        __r = __r*31 + timestampSetModel.hashCode()
        __r = __r*31 + actionId.hashCode()
        __r = __r*31 + updateImmediately.hashCode()
        __r = __r*31 + isContextMenuAction.hashCode()
        __r = __r*31 + isActionToolbar.hashCode()
        __r = __r*31 + if (factoryId != null) factoryId.hashCode() else 0
        return __r
    }
    /**
     * Emits the class name, then one indented "name = value" line per field in declaration order,
     * then a closing parenthesis.
     */
    override fun print(printer: PrettyPrinter)  {
        printer.println("AsyncActionUpdateRequest (")
        printer.indent {
            print("place = "); place.print(printer); println()
            print("timestampSetModel = "); timestampSetModel.print(printer); println()
            print("actionId = "); actionId.print(printer); println()
            print("updateImmediately = "); updateImmediately.print(printer); println()
            print("isContextMenuAction = "); isContextMenuAction.print(printer); println()
            print("isActionToolbar = "); isActionToolbar.print(printer); println()
            print("factoryId = "); factoryId.print(printer); println()
        }
        printer.print(")")
    }
}
