/*
 * Carries the outcome of an auto-popup check across the rd protocol: whether to show it, typing
 * timing, a forced-soft choice, the completion mode and optional document and editor versions. The
 * companion's `write` emits the fields in declaration order, and `read` must consume them in that
 * same order. Each nullable field is wrapped in a paired `writeNullable`/`readNullable` call,
 * whose lambda handles only the non-null value. The two version fields go through
 * `ctx.serializers` polymorphically, so their concrete subtype is resolved from the serialization
 * context rather than fixed here.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * `documentVersion` and `editorVersion` default to null, so callers may build a result without
 * them. Both are still always written as nullable slots.
 */
data class AutoPopupResult (
    val shouldBeShown: Boolean,
    val typingTimeStamp: Int?,
    val typeTime: Long?,
    val forceSoft: Boolean?,
    val mode: CompletionMode,
    val documentVersion: AbstractDocumentVersion? = null,
    val editorVersion: RdAbstractEditorVersion? = null
) : IPrintable {
    //companion
    
    companion object : IMarshaller<AutoPopupResult> {
        override val _type: KClass<AutoPopupResult> = AutoPopupResult::class
        
        /**
         * Field order here mirrors `write` one to one. The enum sits fifth, after the three
         * nullable primitives. Reordering either method shifts every later field onto the wrong
         * bytes.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): AutoPopupResult {
            val shouldBeShown = buffer.readBool()
            val typingTimeStamp = buffer.readNullable { buffer.readInt() }
            val typeTime = buffer.readNullable { buffer.readLong() }
            val forceSoft = buffer.readNullable { buffer.readBool() }
            val mode = buffer.readEnum<CompletionMode>()
            // The base type passed here tells the polymorphic reader what is expected, and the
            // context's serializer registry picks the concrete subtype.
            val documentVersion = buffer.readNullable { ctx.serializers.readPolymorphic(ctx, buffer, AbstractDocumentVersion) }
            val editorVersion = buffer.readNullable { ctx.serializers.readPolymorphic(ctx, buffer, RdAbstractEditorVersion) }
            return AutoPopupResult(shouldBeShown, typingTimeStamp, typeTime, forceSoft, mode, documentVersion, editorVersion)
        }
        
        /**
         * Every nullable call here must pair with a `readNullable` at the same position in `read`.
         * A plain write on one side and a nullable read on the other would desynchronise the
         * buffer.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: AutoPopupResult)  {
            buffer.writeBool(value.shouldBeShown)
            buffer.writeNullable(value.typingTimeStamp) { buffer.writeInt(it) }
            buffer.writeNullable(value.typeTime) { buffer.writeLong(it) }
            buffer.writeNullable(value.forceSoft) { buffer.writeBool(it) }
            buffer.writeEnum(value.mode)
            // Uses the serializer registered in `ctx.serializers` for the value's runtime type,
            // not a fixed marshaller.
            buffer.writeNullable(value.documentVersion) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            buffer.writeNullable(value.editorVersion) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this::class != other::class) return false
        
        other as AutoPopupResult
        
        if (shouldBeShown != other.shouldBeShown) return false
        if (typingTimeStamp != other.typingTimeStamp) return false
        if (typeTime != other.typeTime) return false
        if (forceSoft != other.forceSoft) return false
        if (mode != other.mode) return false
        if (documentVersion != other.documentVersion) return false
        if (editorVersion != other.editorVersion) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        // A null field adds 0 to the running hash, the same as a value whose own hash is 0. For
        // example, `typingTimeStamp` = null and `typingTimeStamp` = 0 both contribute 0, because
        // an Int hashes to itself. Such objects collide in hash, but `equals` still tells them
        // apart.
        var __r = 0
        __r = __r*31 + shouldBeShown.hashCode()
        __r = __r*31 + if (typingTimeStamp != null) typingTimeStamp.hashCode() else 0
        __r = __r*31 + if (typeTime != null) typeTime.hashCode() else 0
        __r = __r*31 + if (forceSoft != null) forceSoft.hashCode() else 0
        __r = __r*31 + mode.hashCode()
        __r = __r*31 + if (documentVersion != null) documentVersion.hashCode() else 0
        __r = __r*31 + if (editorVersion != null) editorVersion.hashCode() else 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("AutoPopupResult (")
        // Prints one field per indented line, in declaration order, including null fields.
        printer.indent {
            print("shouldBeShown = "); shouldBeShown.print(printer); println()
            print("typingTimeStamp = "); typingTimeStamp.print(printer); println()
            print("typeTime = "); typeTime.print(printer); println()
            print("forceSoft = "); forceSoft.print(printer); println()
            print("mode = "); mode.print(printer); println()
            print("documentVersion = "); documentVersion.print(printer); println()
            print("editorVersion = "); editorVersion.print(printer); println()
        }
        printer.print(")")
    }
}
