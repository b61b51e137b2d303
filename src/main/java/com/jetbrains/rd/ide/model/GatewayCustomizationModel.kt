/*
 * Defines a protocol extension that carries gateway customization between the two sides: the
 * client branding, an optional control-center UI tree, optional exit-dialog information and three
 * exit signals. create registers serializers, builds an empty model, gives it an id derived from a
 * fixed name and binds it to the protocol under that same name. The companion's
 * registerSerializersCore registers marshallers for the hostname display kind, the branding and
 * the exit info. Each reactive member is held privately and exposed through a read-only interface,
 * and the two exit action signals are marked async.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.IRdDynamic
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IAsyncSignal
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.jvm.JvmName
import kotlin.jvm.JvmStatic

class GatewayCustomizationModel private constructor(
    private val _clientBranding: RdOptionalProperty<GatewayClientBranding>,
    private val _gatewayControlCenterUI: RdOptionalProperty<BeControl>,
    private val _exitCustomizationInfo: RdProperty<GatewayExitCustomizationInfo?>,
    private val _exitCall: RdSignal<Unit>,
    private val _exitPrimaryAction: RdSignal<Unit>,
    private val _exitSecondaryAction: RdSignal<Unit>
) : RdExtBase() {
    
    companion object : ISerializersOwner {
        
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(GatewayHostnameDisplayKind.marshaller)
            serializers.register(GatewayClientBranding)
            serializers.register(GatewayExitCustomizationInfo)
        }
        
        
        
        
        /**
         * This constant is also returned by the serializationHash override below, so the instance
         * and the companion report the same value.
         */
        const val serializationHash = -5148305536159496966L
        @JvmStatic
        @JvmName("internalCreateModel")
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        @Suppress("UNUSED_PARAMETER")
        fun internalCreateModel(lifetime: Lifetime, protocol: IProtocol): GatewayCustomizationModel {
            return create(lifetime, protocol)
        }
        
        @JvmStatic
        @Deprecated("Use protocol.gatewayCustomizationModel or revise the extension scope instead", ReplaceWith("protocol.gatewayCustomizationModel"))
        fun create(lifetime: Lifetime, protocol: IProtocol): GatewayCustomizationModel  {
            // IdeRoot.register runs on the protocol's serializers before the model is constructed
            // or bound.
            IdeRoot.register(protocol.serializers)
            
            return GatewayCustomizationModel()
            .apply {
                // The id comes from RdId.Null mixed with the constant type name, not from any
                // instance state. identify runs before bind, so the model already carries its id
                // when it is bound under the same name.
                identify(protocol.identity, RdId.Null.mix("GatewayCustomizationModel"))
                bind(lifetime, protocol as IRdDynamic, "GatewayCustomizationModel")
            }
        }
        
        
        
        /**
         * Lets exitCustomizationInfo hold null, which is also its starting value in the
         * no-argument constructor.
         */
        private val __GatewayExitCustomizationInfoNullableSerializer = GatewayExitCustomizationInfo.nullable()
        
    }
    override val serializersOwner: ISerializersOwner get() = GatewayCustomizationModel
    override val serializationHash: Long get() = GatewayCustomizationModel.serializationHash
    
    val clientBranding: IOptProperty<GatewayClientBranding>  get() = _clientBranding
    
    val gatewayControlCenterUI: IOptProperty<BeControl>  get() = _gatewayControlCenterUI
    
    val exitCustomizationInfo: IProperty<GatewayExitCustomizationInfo?>  get() = _exitCustomizationInfo
    
    /**
     * exitCall is a plain signal; only the two action signals below are set async, in the first
     * init block.
     */
    val exitCall: ISignal<Unit>  get() = _exitCall
    
    val exitPrimaryAction: IAsyncSignal<Unit>  get() = _exitPrimaryAction
    
    val exitSecondaryAction: IAsyncSignal<Unit>  get() = _exitSecondaryAction
    
    init {
        _exitPrimaryAction.async = true
        _exitSecondaryAction.async = true
    }
    
    init {
        bindableChildren.add("clientBranding" to _clientBranding)
        bindableChildren.add("gatewayControlCenterUI" to _gatewayControlCenterUI)
        bindableChildren.add("exitCustomizationInfo" to _exitCustomizationInfo)
        bindableChildren.add("exitCall" to _exitCall)
        bindableChildren.add("exitPrimaryAction" to _exitPrimaryAction)
        bindableChildren.add("exitSecondaryAction" to _exitSecondaryAction)
    }
    
    /**
     * Creates every member empty: both optional properties start with no value, the exit info
     * starts at null, and the three signals carry Void. BeControl goes through
     * AbstractPolymorphic, so its values are read and written polymorphically.
     */
    private constructor(
    ) : this(
        RdOptionalProperty(GatewayClientBranding),
        RdOptionalProperty(AbstractPolymorphic(BeControl)),
        RdProperty(null, __GatewayExitCustomizationInfoNullableSerializer),
        RdSignal(FrameworkMarshallers.Void),
        RdSignal(FrameworkMarshallers.Void),
        RdSignal(FrameworkMarshallers.Void)
    )
    
    override fun print(printer: PrettyPrinter) {
        printer.println("GatewayCustomizationModel (")
        printer.indent {
            print("clientBranding = "); _clientBranding.print(printer); println()
            print("gatewayControlCenterUI = "); _gatewayControlCenterUI.print(printer); println()
            print("exitCustomizationInfo = "); _exitCustomizationInfo.print(printer); println()
            print("exitCall = "); _exitCall.print(printer); println()
            print("exitPrimaryAction = "); _exitPrimaryAction.print(printer); println()
            print("exitSecondaryAction = "); _exitSecondaryAction.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Unlike GatewayClientBranding.deepClone, this deep-clones every member, including the three
     * signals.
     */
    override fun deepClone(): GatewayCustomizationModel   {
        return GatewayCustomizationModel(
            _clientBranding.deepClonePolymorphic(),
            _gatewayControlCenterUI.deepClonePolymorphic(),
            _exitCustomizationInfo.deepClonePolymorphic(),
            _exitCall.deepClonePolymorphic(),
            _exitPrimaryAction.deepClonePolymorphic(),
            _exitSecondaryAction.deepClonePolymorphic()
        )
    }
}
