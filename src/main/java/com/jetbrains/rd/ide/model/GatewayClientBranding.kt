/*
 * Describes the branding a client shows: a name, an icon, a hostname display kind and two optional
 * hostname strings that can change after creation. The three fixed values are plain fields. The
 * hostnames are reactive optional properties registered as bindable children, so they bind along
 * with this object, and public read-only getters expose them. The companion marshaller writes the
 * id and all five values in one fixed order. Its read rebuilds the object through the primary
 * constructor and then reattaches the written id.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * The primary constructor is private, so outside code must use the three-value constructor, which
 * creates empty hostname properties; read and deepClone pass existing properties in instead.
 */
class GatewayClientBranding private constructor(
    val name: String,
    val icon: IconModel,
    val hostnameShowKind: GatewayHostnameDisplayKind,
    private val _hostnameShort: RdOptionalProperty<String>,
    private val _hostnameLong: RdOptionalProperty<String>
) : RdBindableBase() {
    
    val hostnameShort: IOptProperty<String>  get() = _hostnameShort
    
    val hostnameLong: IOptProperty<String>  get() = _hostnameLong
    
    init {
        // This runs for every instance, including those made by read and deepClone, since all of
        // them pass through the primary constructor.
        _hostnameShort.optimizeNested = true
        _hostnameLong.optimizeNested = true
    }
    
    init {
        // The string names are the keys under which the two properties are bound as children of
        // this object.
        bindableChildren.add("hostnameShort" to _hostnameShort)
        bindableChildren.add("hostnameLong" to _hostnameLong)
    }
    
    constructor(name: String, icon: IconModel, hostnameShowKind: GatewayHostnameDisplayKind) : this(
        name,
        icon,
        hostnameShowKind,
        RdOptionalProperty(FrameworkMarshallers.String),
        RdOptionalProperty(FrameworkMarshallers.String)
    )
    
    override fun print(printer: PrettyPrinter) {
        printer.println("GatewayClientBranding (")
        printer.indent {
            print("name = "); name.print(printer); println()
            print("icon = "); icon.print(printer); println()
            print("hostnameShowKind = "); hostnameShowKind.print(printer); println()
            print("hostnameShort = "); _hostnameShort.print(printer); println()
            print("hostnameLong = "); _hostnameLong.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Only the hostname properties are deep-cloned; name, icon and hostnameShowKind are handed to
     * the clone as the same references.
     */
    override fun deepClone(): GatewayClientBranding   {
        return GatewayClientBranding(
            name,
            icon,
            hostnameShowKind,
            _hostnameShort.deepClonePolymorphic(),
            _hostnameLong.deepClonePolymorphic()
        )
    }
    
    companion object : IMarshaller<GatewayClientBranding> {
        override val _type: KClass<GatewayClientBranding> = GatewayClientBranding::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): GatewayClientBranding  {
            // Fields must be consumed in exactly the order write emits them: id, name, polymorphic
            // icon, enum, short hostname, long hostname. Any mismatch misreads every field after
            // it.
            val _id = RdId.read(buffer)
            val name = buffer.readString()
            val icon = ctx.serializers.readPolymorphic(ctx, buffer, IconModel) as IconModel
            val hostnameShowKind = buffer.readEnum<GatewayHostnameDisplayKind>()
            val hostnameShort = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.String)
            val hostnameLong = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.String)
            return GatewayClientBranding(name, icon, hostnameShowKind, hostnameShort, hostnameLong).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: GatewayClientBranding)  {
            value.rdid.write(buffer)
            buffer.writeString(value.name)
            ctx.serializers.writePolymorphic(ctx, buffer, value.icon)
            buffer.writeEnum(value.hostnameShowKind)
            RdOptionalProperty.write(ctx, buffer, value._hostnameShort)
            RdOptionalProperty.write(ctx, buffer, value._hostnameLong)
        }
        
        
    }
}
