/*
 * Holds one patch, meaning a list of patch steps plus expected and updated markers for documents,
 * editors and clipboard, and carries its own binary marshaller in the companion. read and write
 * walk the fields in the same fixed order. Nullable fields travel behind a presence flag, and
 * lists of open types go through ctx.serializers. equals and hashCode leave out changes and
 * initialCaretStateHint, while print still shows every field.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * Nothing here ties an expected list to its updated partner, so the two may differ in length or
 * content.
 */
data class RdPatch (
    val changes: List<RdPatchStep>,
    val features: List<RdPatchStep>?,
    val initialCaretStateHint: RdCaretStateSnapshot?,
    val disableCaretShiftOnWhitespace: Boolean,
    val expectedDocIds: List<RdDocumentId>,
    val updatedDocIds: List<RdDocumentId>,
    val expectedDocVersions: List<RdDocumentVersion>,
    val updatedDocVersions: List<RdDocumentVersion>,
    val expectedEditorIds: List<TextControlId>,
    val updatedEditorIds: List<TextControlId>,
    val expectedEditorVersions: List<RdEditorVersion>,
    val updatedEditorVersions: List<RdEditorVersion>,
    val expectedClipboardVersion: Int?,
    val updatedClipboardVersion: Int?
) : IPrintable {
    
    /**
     * Because the companion is the IMarshaller, the class name RdPatch itself can be handed
     * wherever a marshaller for this type is needed.
     */
    companion object : IMarshaller<RdPatch> {
        override val _type: KClass<RdPatch> = RdPatch::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdPatch  {
            // readPolymorphic reads a type tag from the stream and uses it to pick the concrete
            // RdPatchStep subtype, so each element may be a different kind of step.
            val changes = buffer.readList { ctx.serializers.readPolymorphic(ctx, buffer, RdPatchStep) } 
            // A false flag means null, and no list data follows it; this mirrors writeNullable in
            // write.
            val features = if (buffer.readBoolean()) buffer.readList { ctx.serializers.readPolymorphic(ctx, buffer, RdPatchStep) }  else null
            val initialCaretStateHint = if (buffer.readBoolean()) RdCaretStateSnapshot.read(ctx, buffer) else null
            val disableCaretShiftOnWhitespace = buffer.readBool() 
            // Document ids are read polymorphically, but the versions and editor ids below use a
            // fixed marshaller and carry no type tag.
            val expectedDocIds = buffer.readList { ctx.serializers.readPolymorphic(ctx, buffer, RdDocumentId) } 
            val updatedDocIds = buffer.readList { ctx.serializers.readPolymorphic(ctx, buffer, RdDocumentId) } 
            val expectedDocVersions = buffer.readList { RdDocumentVersion.read(ctx, buffer) } 
            val updatedDocVersions = buffer.readList { RdDocumentVersion.read(ctx, buffer) } 
            val expectedEditorIds = buffer.readList { TextControlId.read(ctx, buffer) } 
            val updatedEditorIds = buffer.readList { TextControlId.read(ctx, buffer) } 
            val expectedEditorVersions = buffer.readList { RdEditorVersion.read(ctx, buffer) } 
            val updatedEditorVersions = buffer.readList { RdEditorVersion.read(ctx, buffer) } 
            // A null value takes only the flag, while a value of 7 is a true flag followed by the
            // Int 7.
            val expectedClipboardVersion = if (buffer.readBoolean()) buffer.readInt()  else null
            val updatedClipboardVersion = if (buffer.readBoolean()) buffer.readInt()  else null
            // The constructor is positional, so this argument order must match the declaration
            // order of the properties.
            return RdPatch(changes, features, initialCaretStateHint, disableCaretShiftOnWhitespace, expectedDocIds, updatedDocIds, expectedDocVersions, updatedDocVersions, expectedEditorIds, updatedEditorIds, expectedEditorVersions, updatedEditorVersions, expectedClipboardVersion, updatedClipboardVersion)
        }
        
        /**
         * The write order must match read exactly. Adding, dropping or reordering a field on one
         * side only makes every later field decode from the wrong bytes.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdPatch)  {
            buffer.writeList(value.changes) { v -> ctx.serializers.writePolymorphic(ctx, buffer, v) } 
            // The inner lambda's v shadows the outer one: the outer v is the non-null list, and
            // the inner v is each step inside it.
            buffer.writeNullable(value.features) { v -> buffer.writeList(v) { v -> ctx.serializers.writePolymorphic(ctx, buffer, v) }  } 
            buffer.writeNullable(value.initialCaretStateHint) { v -> RdCaretStateSnapshot.write(ctx, buffer, v)  } 
            buffer.writeBool(value.disableCaretShiftOnWhitespace) 
            buffer.writeList(value.expectedDocIds) { v -> ctx.serializers.writePolymorphic(ctx, buffer, v) } 
            buffer.writeList(value.updatedDocIds) { v -> ctx.serializers.writePolymorphic(ctx, buffer, v) } 
            buffer.writeList(value.expectedDocVersions) { v -> RdDocumentVersion.write(ctx, buffer, v)  } 
            buffer.writeList(value.updatedDocVersions) { v -> RdDocumentVersion.write(ctx, buffer, v)  } 
            buffer.writeList(value.expectedEditorIds) { v -> TextControlId.write(ctx, buffer, v)  } 
            buffer.writeList(value.updatedEditorIds) { v -> TextControlId.write(ctx, buffer, v)  } 
            buffer.writeList(value.expectedEditorVersions) { v -> RdEditorVersion.write(ctx, buffer, v)  } 
            buffer.writeList(value.updatedEditorVersions) { v -> RdEditorVersion.write(ctx, buffer, v)  } 
            buffer.writeNullable(value.expectedClipboardVersion) { v -> buffer.writeInt(v)  } 
            buffer.writeNullable(value.updatedClipboardVersion) { v -> buffer.writeInt(v)  } 
        }
        
        
    }
    //equals trait: changes and initialCaretStateHint take no part in equality
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Classes are compared exactly, so an instance is never equal to an object of any other
        // class.
        if (other == null || other::class != this::class) return false
        
        other as RdPatch
        
        // Lists compare element by element. A null features equals only another null, never an
        // empty list.
        if (features != other.features) return false
        if (disableCaretShiftOnWhitespace != other.disableCaretShiftOnWhitespace) return false
        if (expectedDocIds != other.expectedDocIds) return false
        if (updatedDocIds != other.updatedDocIds) return false
        if (expectedDocVersions != other.expectedDocVersions) return false
        if (updatedDocVersions != other.updatedDocVersions) return false
        if (expectedEditorIds != other.expectedEditorIds) return false
        if (updatedEditorIds != other.updatedEditorIds) return false
        if (expectedEditorVersions != other.expectedEditorVersions) return false
        if (updatedEditorVersions != other.updatedEditorVersions) return false
        if (expectedClipboardVersion != other.expectedClipboardVersion) return false
        if (updatedClipboardVersion != other.updatedClipboardVersion) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // hashCode covers exactly the fields that equals checks, so two patches that differ only
        // in changes or hint are equal and also hash alike. Each step multiplies the running value
        // by 31 and adds the next field's hash.
        var __r = 0
        __r = __r*31 + if (features != null) features.hashCode() else 0
        // A Boolean contributes the standard JVM values 1231 for true and 1237 for false.
        __r = __r*31 + disableCaretShiftOnWhitespace.hashCode()
        __r = __r*31 + expectedDocIds.hashCode()
        __r = __r*31 + updatedDocIds.hashCode()
        __r = __r*31 + expectedDocVersions.hashCode()
        __r = __r*31 + updatedDocVersions.hashCode()
        __r = __r*31 + expectedEditorIds.hashCode()
        __r = __r*31 + updatedEditorIds.hashCode()
        __r = __r*31 + expectedEditorVersions.hashCode()
        __r = __r*31 + updatedEditorVersions.hashCode()
        // A null clipboard version adds 0, and an Int hashes to itself, so a version of 5 adds 5.
        __r = __r*31 + if (expectedClipboardVersion != null) expectedClipboardVersion.hashCode() else 0
        __r = __r*31 + if (updatedClipboardVersion != null) updatedClipboardVersion.hashCode() else 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        // Unlike equality, the printed form includes changes and initialCaretStateHint, so two
        // equal patches can print differently.
        printer.println("RdPatch (")
        // Inside indent the printer is the receiver, so the bare print and println calls go to it
        // at the deeper indent.
        printer.indent {
            print("changes = "); changes.print(printer); println()
            // The print extension is called on a nullable receiver here, so a null features value
            // is printed rather than skipped.
            print("features = "); features.print(printer); println()
            print("initialCaretStateHint = "); initialCaretStateHint.print(printer); println()
            print("disableCaretShiftOnWhitespace = "); disableCaretShiftOnWhitespace.print(printer); println()
            print("expectedDocIds = "); expectedDocIds.print(printer); println()
            print("updatedDocIds = "); updatedDocIds.print(printer); println()
            print("expectedDocVersions = "); expectedDocVersions.print(printer); println()
            print("updatedDocVersions = "); updatedDocVersions.print(printer); println()
            print("expectedEditorIds = "); expectedEditorIds.print(printer); println()
            print("updatedEditorIds = "); updatedEditorIds.print(printer); println()
            print("expectedEditorVersions = "); expectedEditorVersions.print(printer); println()
            print("updatedEditorVersions = "); updatedEditorVersions.print(printer); println()
            print("expectedClipboardVersion = "); expectedClipboardVersion.print(printer); println()
            print("updatedClipboardVersion = "); updatedClipboardVersion.print(printer); println()
        }
        // No newline follows the closing parenthesis, so the caller decides what comes after it.
        printer.print(")")
    }
}
