/*
 * Holds an offset and a timestamp with an optional, reactive list of CrumbModel values that binds
 * along with the session. The marshaller writes the id, offset, timestamp and then the property,
 * and read takes them back in that order. The companion builds the list serializer once, and both
 * the secondary constructor and read use it. deepClone copies the two integers and clones the
 * property.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class CrumbSession private constructor(
    val offset: Int,
    val timestamp: Int,
    private val _crumbs: RdOptionalProperty<List<CrumbModel>>
) : RdBindableBase() {
    //Properties
    val crumbs: IOptProperty<List<CrumbModel>> get() = _crumbs
    
    //Primary constructor
    init {
        // Registering the property as a bindable child means it binds when the session does, which
        // lets changes to the list reach the other side.
        bindableChildren.add("crumbs" to _crumbs)
    }
    
    //Secondary constructor
    constructor(
        offset: Int,
        timestamp: Int
    ) : this(
        offset,
        timestamp,
        RdOptionalProperty<List<CrumbModel>>(__CrumbModelListSerializer)
    )
    
    //Marshaller
    companion object : IMarshaller<CrumbSession> {
        // Built from CrumbModel's marshaller, so each element is written and read through
        // CrumbModel.write and CrumbModel.read; the constructor and read share this one instance.
        private val __CrumbModelListSerializer = CrumbModel.list()
        
        override val _type: KClass<CrumbSession> = CrumbSession::class
        
        // The order here mirrors write, and the property is read with the same list serializer so
        // its value type matches what was sent.
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CrumbSession {
            val _id = RdId.read(buffer)
            val offset = buffer.readInt()
            val timestamp = buffer.readInt()
            @Suppress("RemoveExplicitTypeArguments_Readability")
            val _crumbs = RdOptionalProperty.read<List<CrumbModel>>(ctx, buffer, __CrumbModelListSerializer)
            // withId restores the id read first, so the rebuilt session keeps the sender's
            // identity.
            return CrumbSession(offset, timestamp, _crumbs).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CrumbSession) {
            value.rdid.write(buffer)
            buffer.writeInt(value.offset)
            buffer.writeInt(value.timestamp)
            RdOptionalProperty.write(ctx, buffer, value._crumbs)
        }
        
        
    }
    //Pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("CrumbSession (")
        printer.indent {
            print("offset = "); offset.print(printer); println()
            print("timestamp = "); timestamp.print(printer); println()
            print("crumbs = "); _crumbs.print(printer); println()
        }
        printer.print(")")
    }
    //Deep clone
    override fun deepClone(): CrumbSession   {
        // The copy gets a cloned property and keeps the same offset and timestamp; withId is not
        // called, so it does not take this session's id.
        return CrumbSession(
            offset,
            timestamp,
            _crumbs.deepClonePolymorphic()
        )
    }
}
