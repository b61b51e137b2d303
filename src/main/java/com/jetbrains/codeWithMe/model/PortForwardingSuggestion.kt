/*
 * Describes one port-forwarding suggestion shared over the rd protocol. It pairs a fixed host port
 * and port type with four reactive children: a list of custom backend actions, a nullable client
 * port, an accepted flag and a payload-less signal. The companion marshaller writes the entity id
 * and then each field in a fixed order, and read takes them back in that same order. The public
 * two-argument constructor builds fresh children that start with no client port and accepted set
 * to false. Each child is registered in bindableChildren, so it binds together with this object.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdList
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print

/**
 * #### Generated from [PortForwardingSuggestion]
 */
class PortForwardingSuggestion private constructor(
    val hostPort: Int,
    val portType: RdPortType,
    private val _customActions: com.jetbrains.rd.framework.impl.RdList<CustomPortForwardingBackendAction>,
    private val _clientPort: com.jetbrains.rd.framework.impl.RdProperty<Int?>,
    private val _accepted: com.jetbrains.rd.framework.impl.RdProperty<Boolean>,
    private val _generateHttpScratch: com.jetbrains.rd.framework.impl.RdSignal<Unit>
) : com.jetbrains.rd.framework.base.RdBindableBase() {
    //companion
    
    companion object : com.jetbrains.rd.framework.IMarshaller<PortForwardingSuggestion> {
        override val _type: kotlin.reflect.KClass<PortForwardingSuggestion> = PortForwardingSuggestion::class
        
        @kotlin.Suppress("UNCHECKED_CAST")
        override fun read(ctx: com.jetbrains.rd.framework.SerializationCtx, buffer: com.jetbrains.rd.framework.AbstractBuffer): PortForwardingSuggestion  {
            // The id comes first because write emits rdid first, and withId reattaches it so both
            // peers refer to the same entity.
            val _id = RdId.read(buffer)
            // Each field is read in exactly the order write emits it; reordering on one side only
            // would misread every field after the change.
            val hostPort = buffer.readInt()
            val portType = buffer.readEnum<RdPortType>()
            val _customActions = RdList.read(ctx, buffer, CustomPortForwardingBackendAction)
            // The nullable Int marshaller lets a null client port, the starting value, cross the
            // wire as well as a number.
            val _clientPort = RdProperty.read(ctx, buffer, __IntNullableSerializer)
            val _accepted = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _generateHttpScratch = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            return PortForwardingSuggestion(hostPort, portType, _customActions, _clientPort, _accepted, _generateHttpScratch).withId(_id)
        }
        
        /**
         * Keep this sequence identical to read: id, hostPort, portType, customActions, clientPort,
         * accepted, generateHttpScratch.
         */
        override fun write(ctx: com.jetbrains.rd.framework.SerializationCtx, buffer: com.jetbrains.rd.framework.AbstractBuffer, value: PortForwardingSuggestion)  {
            value.rdid.write(buffer)
            buffer.writeInt(value.hostPort)
            buffer.writeEnum(value.portType)
            RdList.write(ctx, buffer, value._customActions)
            RdProperty.write(ctx, buffer, value._clientPort)
            RdProperty.write(ctx, buffer, value._accepted)
            RdSignal.write(ctx, buffer, value._generateHttpScratch)
        }
        
        //fields
        private val __IntNullableSerializer = FrameworkMarshallers.Int.nullable()
    }
    
    //fields
    val customActions: com.jetbrains.rd.util.reactive.IMutableViewableList<CustomPortForwardingBackendAction> get() = _customActions
    /**
     * The value is null until a client port is set, and it starts as null when built through the
     * two-argument constructor.
     */
    val clientPort: com.jetbrains.rd.util.reactive.IProperty<Int?> get() = _clientPort
    val accepted: com.jetbrains.rd.util.reactive.IProperty<Boolean> get() = _accepted
    /**
     * A Unit signal carries no data, so firing it is the whole message.
     */
    val generateHttpScratch: com.jetbrains.rd.util.reactive.ISignal<Unit> get() = _generateHttpScratch
    //initializer
    init {
        // Only the two scalar properties get this flag; the list and the signal keep their
        // defaults.
        _clientPort.optimizeNested = true
        _accepted.optimizeNested = true
    }
    
    init {
        // Registering each child under its name makes binding this object bind the child as well,
        // so changes to the list, properties and signal flow over the protocol.
        bindableChildren.add("customActions" to _customActions)
        bindableChildren.add("clientPort" to _clientPort)
        bindableChildren.add("accepted" to _accepted)
        bindableChildren.add("generateHttpScratch" to _generateHttpScratch)
    }
    
    //secondary constructor
    constructor(
        hostPort: Int,
        portType: RdPortType
    ) : this(
        hostPort,
        portType,
        com.jetbrains.rd.framework.impl.RdList(CustomPortForwardingBackendAction),
        com.jetbrains.rd.framework.impl.RdProperty(null, __IntNullableSerializer),
        com.jetbrains.rd.framework.impl.RdProperty(false, FrameworkMarshallers.Bool),
        com.jetbrains.rd.framework.impl.RdSignal(FrameworkMarshallers.Void)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("PortForwardingSuggestion (")
        printer.indent {
            print("hostPort = "); hostPort.print(printer); println()
            print("portType = "); portType.print(printer); println()
            print("customActions = "); _customActions.print(printer); println()
            print("clientPort = "); _clientPort.print(printer); println()
            print("accepted = "); _accepted.print(printer); println()
            print("generateHttpScratch = "); _generateHttpScratch.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): PortForwardingSuggestion   {
        // hostPort and portType are plain values; each reactive child is cloned so the copy has
        // its own state, and unlike read, no id is attached here.
        return PortForwardingSuggestion(
            hostPort,
            portType,
            _customActions.deepClonePolymorphic(),
            _clientPort.deepClonePolymorphic(),
            _accepted.deepClonePolymorphic(),
            _generateHttpScratch.deepClonePolymorphic()
        )
    }
}
