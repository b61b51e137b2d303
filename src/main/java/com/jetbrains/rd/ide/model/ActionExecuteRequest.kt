/*
 * Carries a request to run the action named by actionId against a list of data constants, plus
 * three reactive properties (available, handshake, result) that can change after the request is
 * created. The data list and actionId are fixed at construction. The public constructor creates
 * the properties empty, and they are registered as bindable children so they bind together with
 * their parent. The companion writes the RdId first and then every field in declaration order, and
 * read must consume them in that same order.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class ActionExecuteRequest private constructor(
    val dataContext: List<RdDataConstant>,
    val actionId: String,
    private val _available: RdProperty<Boolean?>,
    private val _handshake: RdProperty<ActionExecuteSyncHandshake?>,
    private val _result: RdProperty<Boolean?>
) : RdBindableBase() {
    //companion

    companion object : IMarshaller<ActionExecuteRequest> {
        override val _type: KClass<com.jetbrains.rd.ide.model.ActionExecuteRequest> = ActionExecuteRequest::class

        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ActionExecuteRequest  {
            // The identity is read before any field and reattached with withId at the end, so the
            // rebuilt request keeps the id it was written with.
            val id = RdId.read(buffer)
            // Each element goes through the polymorphic serializers, so the list can hold any
            // concrete RdDataConstant subtype.
            val dataContext = buffer.readList { ctx.serializers.readPolymorphic(ctx, buffer, RdDataConstant) as com.jetbrains.rd.ide.model.RdDataConstant }
            val actionId = buffer.readString()
            val available = RdProperty.read(ctx, buffer, __BoolNullableSerializer)
            val handshake = RdProperty.read(ctx, buffer, __ActionExecuteSyncHandshakeNullableSerializer)
            val result = RdProperty.read(ctx, buffer, __BoolNullableSerializer)
            return ActionExecuteRequest(dataContext, actionId, available, handshake, result).withId(id)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ActionExecuteRequest)  {
            value.rdid.write(buffer)
            buffer.writeList(value.dataContext) { v -> ctx.serializers.writePolymorphic(ctx, buffer, v) }
            buffer.writeString(value.actionId)
            RdProperty.write(ctx, buffer, value._available)
            RdProperty.write(ctx, buffer, value._handshake)
            RdProperty.write(ctx, buffer, value._result)
        }

        /**
         * Nullable wrappers let each property hold null, which the public constructor uses as the
         * starting value for all three.
         */
        private val __BoolNullableSerializer = FrameworkMarshallers.Bool.nullable()
        private val __ActionExecuteSyncHandshakeNullableSerializer = ActionExecuteSyncHandshake.nullable()
    }

    //constructor
    constructor(
        dataContext: List<RdDataConstant>,
        actionId: String
    ) : this(
        dataContext,
        actionId,
        RdProperty<Boolean?>(null, __BoolNullableSerializer),
        RdProperty<ActionExecuteSyncHandshake?>(null, __ActionExecuteSyncHandshakeNullableSerializer),
        RdProperty<Boolean?>(null, __BoolNullableSerializer)
    )
    //initializer
    init {
        // Set only on the two Boolean properties; the handshake property keeps its default.
        _available.optimizeNested = true
        _result.optimizeNested = true
    }

    init {
        // Registers each property under a name as a child of this bindable, so binding the request
        // also binds all three properties.
        bindableChildren.add("available" to _available)
        bindableChildren.add("handshake" to _handshake)
        bindableChildren.add("result" to _result)
    }

    //fields
    val available: IProperty<Boolean?> get() = _available
    val handshake: IProperty<ActionExecuteSyncHandshake?> get() = _handshake
    val result: IProperty<Boolean?> get() = _result
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ActionExecuteRequest (")
        printer.indent {
            print("dataContext = "); dataContext.print(printer); println()
            print("actionId = "); actionId.print(printer); println()
            print("available = "); _available.print(printer); println()
            print("handshake = "); _handshake.print(printer); println()
            print("result = "); _result.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): ActionExecuteRequest   {
        // The clone shares the same dataContext list and actionId and gets deep copies of the
        // three properties; it is built without withId, so it does not carry this request's id.
        return ActionExecuteRequest(
            dataContext,
            actionId,
            _available.deepClonePolymorphic(),
            _handshake.deepClonePolymorphic(),
            _result.deepClonePolymorphic()
        )
    }
}
