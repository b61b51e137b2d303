/*
 * Defines a protocol extension that exposes an optional Boolean flag and two asynchronous remote
 * calls: one returns a list of SSH key identities, and the other takes a sign request and returns
 * a polymorphic result. The companion registers the value marshallers, then creates, identifies
 * and binds the model on a protocol. The two init blocks configure the children and register them
 * by name for binding. deepClone rebuilds the model through the primary constructor.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.ide.model.IdeRoot
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.PrettyPrinter

class SshAgentProxyModel private constructor(
    private val _enabled: RdOptionalProperty<Boolean>,
    private val _requestIdentities: RdCall<Unit, List<SshKeyIdentity>>,
    private val _signRequest: RdCall<SignRequestArg, SignRequestResult>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        /**
         * Registers the marshaller of every value type the calls carry, including the unknown
         * result type beside the two concrete result kinds, so the protocol can read these values
         * once calls flow.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(SignRequestArg)
            serializers.register(SuccessSignRequestResult)
            serializers.register(FailureSignRequestResult)
            serializers.register(SshKeyIdentity)
            serializers.register(SignRequestResult_Unknown)
        }
        
        
        @JvmStatic
        @JvmName("internalCreateModel")
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        fun internalCreateModel(lifetime: Lifetime, protocol: IProtocol): SshAgentProxyModel  {
            return create(lifetime, protocol)
        }
        
        @JvmStatic
        @Deprecated("Use protocol.sshAgentProxyModel or revise the extension scope instead", ReplaceWith("protocol.sshAgentProxyModel"))
        fun create(lifetime: Lifetime, protocol: IProtocol): SshAgentProxyModel  {
            // Runs before identify and bind so that the IdeRoot serializers are in the protocol's
            // set by the time the model is bound.
            IdeRoot.register(protocol.serializers)
            
            return SshAgentProxyModel().apply {
                // The id is derived from the null id mixed with the model name, so the same name
                // always yields the same id; identify has to come before bind.
                identify(protocol.identity, RdId.Null.mix("SshAgentProxyModel"))
                bind(lifetime, protocol, "SshAgentProxyModel")
            }
        }
        
        /**
         * Built once in the companion and reused as the result marshaller of the requestIdentities
         * call.
         */
        private val __SshKeyIdentityListSerializer = list(SshKeyIdentity)
        
        /**
         * Returned by the instance serializationHash override below, so every instance reports
         * this same value.
         */
        const val serializationHash = 3971067387346999044L
        
    }
    override val serializersOwner: ISerializersOwner get() = SshAgentProxyModel
    override val serializationHash: Long get() = SshAgentProxyModel.serializationHash
    
    //fields
    val enabled: IOptProperty<Boolean> get() = _enabled
    val requestIdentities: RdCall<Unit, List<SshKeyIdentity>> get() = _requestIdentities
    val signRequest: RdCall<SignRequestArg, SignRequestResult> get() = _signRequest
    //initializer
    init {
        // The first init block runs during construction, so these flags are already set before
        // create calls bind.
        _enabled.optimizeNested = true
        _requestIdentities.async = true
        _signRequest.async = true
    }
    
    init {
        // Each child is added with the name it is bound under when bind later runs on the model.
        bindableChildren.add("enabled" to _enabled)
        bindableChildren.add("requestIdentities" to _requestIdentities)
        bindableChildren.add("signRequest" to _signRequest)
    }
    
    //secondary constructor
    private constructor(
    ) : this(
        RdOptionalProperty(FrameworkMarshallers.Bool),
        RdCall(FrameworkMarshallers.Void, __SshKeyIdentityListSerializer),
        RdCall(SignRequestArg, AbstractPolymorphic(SignRequestResult))
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Prints each child on its own indented line between the opening and closing parentheses.
        printer.println("SshAgentProxyModel (")
        printer.indent {
            print("enabled = "); _enabled.print(printer); println()
            print("requestIdentities = "); _requestIdentities.print(printer); println()
            print("signRequest = "); _signRequest.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): SshAgentProxyModel   {
        // The clone goes through the primary constructor, so both init blocks run again and
        // re-apply the flags and the child registration on the cloned children.
        return SshAgentProxyModel(
            _enabled.deepClonePolymorphic(),
            _requestIdentities.deepClonePolymorphic(),
            _signRequest.deepClonePolymorphic()
        )
    }
}
