/*
 * Bundles the state of one remote user's caret, the owning user, an optional lead user, three
 * flags and an integer delta, and moves it over an rd connection. The companion marshaller calls
 * RdUserModel's own read and write for both user fields, so on the wire the user's bytes are
 * followed inline by the caret fields. The only optional part, lead, is sent behind a presence
 * flag so read knows whether a second user follows. Equality covers all six fields, and hashCode
 * counts a missing lead as 0.
 */
package com.jetbrains.codeWithMe.model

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

data class RemoteCaretData (
    val user: RdUserModel,
    val showCaretAtStart: Boolean,
    val lead: RdUserModel?,
    val isSetManually: Boolean,
    val caretPosVirtualDelta: Int,
    val caretLogPosLeansForward: Boolean
) : IPrintable {
    
    companion object : IMarshaller<RemoteCaretData> {
        override val _type: KClass<RemoteCaretData> = RemoteCaretData::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RemoteCaretData  {
            // user comes first with no prefix, relying on RdUserModel.read consuming exactly the
            // int and two strings that its write produced.
            val user = RdUserModel.read(ctx, buffer)
            val showCaretAtStart = buffer.readBool()
            // A true flag means a full RdUserModel follows; false means the next bytes already
            // belong to isSetManually, so this branch must stay in step with writeNullable in
            // write.
            val lead = if (buffer.readBoolean()) RdUserModel.read(ctx, buffer) else null
            val isSetManually = buffer.readBool()
            // Read as a plain int with no range check, so any value write sent, negative included,
            // comes back unchanged.
            val caretPosVirtualDelta = buffer.readInt()
            val caretLogPosLeansForward = buffer.readBool()
            return RemoteCaretData(user, showCaretAtStart, lead, isSetManually, caretPosVirtualDelta, caretLogPosLeansForward)
        }
        
        /**
         * The order here is the contract with read: user, showCaretAtStart, lead, isSetManually,
         * caretPosVirtualDelta, caretLogPosLeansForward; changing it on one side only misreads
         * every later field.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RemoteCaretData)  {
            RdUserModel.write(ctx, buffer, value.user)
            buffer.writeBool(value.showCaretAtStart)
            buffer.writeNullable(value.lead) { RdUserModel.write(ctx, buffer, it) }
            buffer.writeBool(value.isSetManually)
            buffer.writeInt(value.caretPosVirtualDelta)
            buffer.writeBool(value.caretLogPosLeansForward)
        }
        
        
    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RemoteCaretData
        
        if (user != other.user) return false
        if (showCaretAtStart != other.showCaretAtStart) return false
        // lead is nullable; two carets that both lack a lead compare equal on this field.
        if (lead != other.lead) return false
        if (isSetManually != other.isSetManually) return false
        if (caretPosVirtualDelta != other.caretPosVirtualDelta) return false
        if (caretLogPosLeansForward != other.caretLogPosLeansForward) return false
        
        return true
    }
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + user.hashCode()
        __r = __r*31 + showCaretAtStart.hashCode()
        // A null lead contributes 0 at this step, and the next line still multiplies the running
        // value by 31, so later fields keep the same weight whether lead is present or not.
        __r = __r*31 + (lead?.hashCode() ?: 0)
        __r = __r*31 + isSetManually.hashCode()
        __r = __r*31 + caretPosVirtualDelta.hashCode()
        __r = __r*31 + caretLogPosLeansForward.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter) {
        printer.println("RemoteCaretData (")
        printer.indent {
            print("user = "); user.print(printer); println()
            print("showCaretAtStart = "); showCaretAtStart.print(printer); println()
            print("lead = "); lead.print(printer); println()
            print("isSetManually = "); isSetManually.print(printer); println()
            print("caretPosVirtualDelta = "); caretPosVirtualDelta.print(printer); println()
            print("caretLogPosLeansForward = "); caretLogPosLeansForward.print(printer); println()
        }
        printer.print(")")
    }
}
