/*
 * Exposes a debug-mode flag and two Int-argument request calls as one bindable protocol object,
 * tied to a markup model by its string key. The companion marshaller writes the object as its id,
 * then its key, then each member in a fixed order, and reads it back in that same order. The init
 * blocks register the members as named bindable children, so they are bound together with this
 * object. Instances come either from the key-only constructor with fresh members or from the wire
 * through the companion read.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class MarkupDiagnostics private constructor(
    private val _isDebugMode: RdOptionalProperty<Boolean>,
    private val _dumpAllHighlighters: RdCall<Int, HighlighterList>,
    private val _dumpMarkupInfo: RdCall<Int, MarkupDumpInfo>,
    key: String
) : MarkupModelExtension(key)
{
    //companion
    
    companion object : IMarshaller<MarkupDiagnostics> {
        override val _type: KClass<MarkupDiagnostics> = MarkupDiagnostics::class
        
        /**
         * Fields must be consumed in exactly the order write emits them: id, key, flag property,
         * highlighter call, dump call. Swapping any two would misparse everything after them in
         * the buffer.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): MarkupDiagnostics  {
            val _id = RdId.read(buffer)
            val key = buffer.readString()
            val _isDebugMode = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _dumpAllHighlighters = RdCall.read(ctx, buffer, FrameworkMarshallers.Int, HighlighterList)
            val _dumpMarkupInfo = RdCall.read(ctx, buffer, FrameworkMarshallers.Int, MarkupDumpInfo)
            // withId puts the id read from the buffer back on the new object, so it keeps the
            // identity it had when it was written.
            return MarkupDiagnostics(_isDebugMode, _dumpAllHighlighters, _dumpMarkupInfo, key).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: MarkupDiagnostics)  {
            value.rdid.write(buffer)
            buffer.writeString(value.key)
            RdOptionalProperty.write(ctx, buffer, value._isDebugMode)
            RdCall.write(ctx, buffer, value._dumpAllHighlighters)
            RdCall.write(ctx, buffer, value._dumpMarkupInfo)
        }
        
        
    }
    //fields
    val isDebugMode: IOptProperty<Boolean> get() = _isDebugMode
    val dumpAllHighlighters: RdCall<Int, HighlighterList> get() = _dumpAllHighlighters
    val dumpMarkupInfo: RdCall<Int, MarkupDumpInfo> get() = _dumpMarkupInfo
    //initializer
    init {
        // The flag is set on the property before the object is bound or used.
        _isDebugMode.optimizeNested = true
    }
    
    init {
        // Each pair registers a member under its name, so binding this object also binds that
        // member; a member left out of this list would stay unbound.
        bindableChildren.add("isDebugMode" to _isDebugMode)
        bindableChildren.add("dumpAllHighlighters" to _dumpAllHighlighters)
        bindableChildren.add("dumpMarkupInfo" to _dumpMarkupInfo)
    }
    
    //secondary constructor
    constructor(
        key: String
    ) : this(
        RdOptionalProperty(FrameworkMarshallers.Bool),
        RdCall(FrameworkMarshallers.Int, HighlighterList),
        RdCall(FrameworkMarshallers.Int, MarkupDumpInfo),
        key
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("MarkupDiagnostics (")
        printer.indent {
            print("isDebugMode = "); _isDebugMode.print(printer); println()
            print("dumpAllHighlighters = "); _dumpAllHighlighters.print(printer); println()
            print("dumpMarkupInfo = "); _dumpMarkupInfo.print(printer); println()
            print("key = "); key.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): MarkupDiagnostics   {
        // Each member is cloned polymorphically and the key is reused, but no id is copied here,
        // so the clone does not carry this object's rdid.
        return MarkupDiagnostics(
            _isDebugMode.deepClonePolymorphic(),
            _dumpAllHighlighters.deepClonePolymorphic(),
            _dumpMarkupInfo.deepClonePolymorphic(),
            key
        )
    }
}
