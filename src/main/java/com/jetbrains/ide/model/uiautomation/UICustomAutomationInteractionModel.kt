/*
 * Defines a protocol extension with no state of its own, used to register serializers for a set of
 * UI control and layout types and to bind under a fixed name. Creation goes through create, which
 * registers the IdeRoot serializers, then identifies and binds a new instance. The companion is
 * both the factory and the serializer owner, and the instance points back to it for its
 * serializers and hash.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.ide.model.IdeRoot
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.string.PrettyPrinter

class UICustomAutomationInteractionModel private constructor(
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        /**
         * Runs when this owner registers with a serializer set. Each line makes one listed type's
         * marshaller known, so values of that type can be written and read polymorphically over
         * the protocol.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(com.jetbrains.ide.model.uiautomation.BeDynamicControlContainer)
            serializers.register(com.jetbrains.ide.model.uiautomation.BeCefBrowserControl)
            serializers.register(com.jetbrains.ide.model.uiautomation.BeConsolePrompt)
            serializers.register(com.jetbrains.ide.model.uiautomation.BeConsole)
            serializers.register(com.jetbrains.ide.model.uiautomation.BeMigLayoutItem)
            serializers.register(com.jetbrains.ide.model.uiautomation.BeMigLayout)
            serializers.register(com.jetbrains.ide.model.uiautomation.BeToolbarSpacer)
            serializers.register(com.jetbrains.ide.model.uiautomation.BeEditorImpl)
            serializers.register(com.jetbrains.ide.model.uiautomation.BeProjectorView)
            serializers.register(com.jetbrains.ide.model.uiautomation.ComponentPropertiesModel)
            serializers.register(com.jetbrains.ide.model.uiautomation.DimensionModel)
            serializers.register(com.jetbrains.ide.model.uiautomation.BeRunDashboardComponentWrapper)
            serializers.register(com.jetbrains.ide.model.uiautomation.BeToolWindowIdTimestampModel)
            serializers.register(com.jetbrains.ide.model.uiautomation.BeTextPanel)
        }
        
        
        /**
         * Internal deprecated alias that only forwards to create. JvmName gives it a separate JVM
         * name from create.
         */
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        @JvmStatic
        @JvmName("internalCreateModel")
        internal fun createModel(lifetime: Lifetime, protocol: IProtocol): UICustomAutomationInteractionModel  {
            // Suppression is needed because create is itself marked deprecated.
            @Suppress("DEPRECATION")
            return create(lifetime, protocol)
        }
        
        @Deprecated("Use protocol.uICustomAutomationInteractionModel or revise the extension scope instead", ReplaceWith("protocol.uICustomAutomationInteractionModel"))
        @JvmStatic
        fun create(lifetime: Lifetime, protocol: IProtocol): UICustomAutomationInteractionModel  {
            // IdeRoot serializers are registered on the protocol before the new instance is
            // identified and bound.
            IdeRoot.register(protocol.serializers)
            
            return UICustomAutomationInteractionModel().apply {
                // The id comes from mixing the fixed name into the null id, so the same string
                // always gives the same id. Identify runs before bind, which needs the id already
                // set.
                identify(protocol.identity, RdId.Null.mix("UICustomAutomationInteractionModel"))
                bind(lifetime, protocol, "UICustomAutomationInteractionModel")
            }
        }
        
        
        /**
         * Reported to the framework through the instance-level serializationHash override below.
         */
        const val serializationHash = -3542954226363156862L
        
    }
    /**
     * Points the framework back to the companion, so registerSerializersCore can be reached from
     * an instance.
     */
    override val serializersOwner: ISerializersOwner get() = UICustomAutomationInteractionModel
    override val serializationHash: Long get() = UICustomAutomationInteractionModel.serializationHash
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // No fields exist, so the output is always just the name and empty parentheses.
        printer.println("UICustomAutomationInteractionModel (")
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): UICustomAutomationInteractionModel   {
        // Nothing needs copying, so the clone is a fresh, unbound instance.
        return UICustomAutomationInteractionModel()
    }
}
