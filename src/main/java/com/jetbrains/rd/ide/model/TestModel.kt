/*
 * Defines a protocol extension holding two remote calls and two synchronized lists, and registers
 * the serializers those members need. create registers the IdeRoot serializers, builds an instance
 * through the private no-argument constructor, then identifies it and binds it to the protocol, in
 * that order. The init blocks add every child to bindableChildren, so binding the model reaches
 * each child by name. The public properties expose the private backing fields, and print and
 * deepClone visit the same four children in the same order.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdList
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IMutableViewableList
import com.jetbrains.rd.util.string.PrettyPrinter

public class TestModel private constructor(
    private val _syncImpulse: RdCall<Unit, Unit>,
    private val _refreshVFS: RdCall<String, Unit>,
    private val _enabledInspections: RdList<String>,
    private val _testModeFlags: RdList<TestModeFlag>
) : RdExtBase() {
    //companion
    
    public companion object : ISerializersOwner {
        
        /**
         * Registers the concrete types named here; the flag list uses a polymorphic marshaller, so
         * its element types must be known to the serializers before values are read.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(com.jetbrains.rd.ide.model.DefaultNameDataConstant)
            serializers.register(com.jetbrains.rd.ide.model.TestModeBooleanFlag)
            serializers.register(com.jetbrains.rd.ide.model.TestModeStringFlag)
            serializers.register(com.jetbrains.rd.ide.model.TestModeFlag_Unknown)
        }
        
        /**
         * Only forwards to create and is exposed to Java under the name internalCreateModel.
         */
        @JvmStatic
        @JvmName("internalCreateModel")
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        internal fun createModel(lifetime: Lifetime, protocol: IProtocol): TestModel  {
            @Suppress("DEPRECATION")
            return create(lifetime, protocol)
        }
        
        @JvmStatic
        @Deprecated("Use protocol.testModel or revise the extension scope instead", ReplaceWith("protocol.testModel"))
        public fun create(lifetime: Lifetime, protocol: IProtocol): TestModel  {
            // Serializers are registered before the instance exists, so incoming values can be
            // resolved once the model is bound.
            IdeRoot.register(protocol.serializers)
            
            return TestModel().apply {
                // identify runs before bind so the model and its children already carry ids when
                // they are bound under the name TestModel.
                identify(protocol.identity, RdId.Null.mix("TestModel"))
                bind(lifetime, protocol, "TestModel")
            }
        }
        
        
        const val serializationHash = 4826835534518136006L
        
    }
    /**
     * Both overrides return the companion's values, so every instance shares one serializer owner
     * and one hash.
     */
    override val serializersOwner: ISerializersOwner get() = TestModel
    override val serializationHash: Long get() = TestModel.serializationHash
    
    //fields
    public val syncImpulse: RdCall<Unit, Unit> get() = _syncImpulse
    public val refreshVFS: RdCall<String, Unit> get() = _refreshVFS
    /**
     * The lists are exposed as mutable viewable lists, which hides the RdList type of the backing
     * fields.
     */
    public val enabledInspections: IMutableViewableList<String> get() = _enabledInspections
    public val testModeFlags: IMutableViewableList<TestModeFlag> get() = _testModeFlags
    //initializer
    init {
        _enabledInspections.optimizeNested = true
        _testModeFlags.optimizeNested = true
    }
    
    init {
        // Each name given here is the key its child is bound under, and the order follows the
        // constructor's parameter order.
        bindableChildren.add("syncImpulse" to _syncImpulse)
        bindableChildren.add("refreshVFS" to _refreshVFS)
        bindableChildren.add("enabledInspections" to _enabledInspections)
        bindableChildren.add("testModeFlags" to _testModeFlags)
    }
    
    //secondary constructor
    private constructor(
    ) : this(
        RdCall<Unit, Unit>(FrameworkMarshallers.Void, FrameworkMarshallers.Void),
        RdCall<String, Unit>(FrameworkMarshallers.String, FrameworkMarshallers.Void),
        RdList<String>(FrameworkMarshallers.String),
        RdList<TestModeFlag>(AbstractPolymorphic(TestModeFlag.Companion))
    )
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("TestModel (")
        printer.indent {
            // Each line writes a label, lets the child print itself through the same printer, then
            // ends the line.
            print("syncImpulse = "); _syncImpulse.print(printer); println()
            print("refreshVFS = "); _refreshVFS.print(printer); println()
            print("enabledInspections = "); _enabledInspections.print(printer); println()
            print("testModeFlags = "); _testModeFlags.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): TestModel   {
        // Each child is cloned separately and passed to the primary constructor, so the init
        // blocks run again and register the clones as the new instance's children.
        return TestModel(
            _syncImpulse.deepClonePolymorphic(),
            _refreshVFS.deepClonePolymorphic(),
            _enabledInspections.deepClonePolymorphic(),
            _testModeFlags.deepClonePolymorphic()
        )
    }
}
