/*
 * Protocol extension holding three async signals: testEvent carries polymorphic TestsModel events,
 * navigate carries TestNavigation and select carries TestSelectionModel. The companion registers
 * the marshallers for the event, navigation and selection types plus the two unknown-type
 * fallbacks. create registers the IdeRoot serializers, derives an id from the extension name, then
 * binds. The init blocks run before any binding: they mark every signal async and list it as a
 * named bindable child.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.ide.model.IdeRoot
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IAsyncSignal
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.Deprecated
import kotlin.ReplaceWith
import kotlin.jvm.JvmName
import kotlin.jvm.JvmStatic

/**
 * The constructor is private; the no-argument secondary constructor supplies fresh signals.
 * testEvent is built with AbstractPolymorphic(TestsModel), so subtypes travel by their registered
 * id, and unregistered ids go through TestsModel.readUnknownInstance.
 */
class TestsRunContentModel private constructor(
    private val _testEvent: RdSignal<TestsModel>,
    private val _navigate: RdSignal<TestNavigation>,
    private val _select: RdSignal<TestSelectionModel>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        /**
         * Registers each concrete event, selection and navigation marshaller, together with
         * TestsModel_Unknown and NodeEvent_Unknown, with the serializers passed in.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(SuiteTreeStarted)
            serializers.register(SuiteTreeNodeAdded)
            serializers.register(SuiteTreeEnded)
            serializers.register(BuildTreeEnded)
            serializers.register(ReporterAttached)
            serializers.register(RootPresentation)
            serializers.register(Started)
            serializers.register(SuiteStarted)
            serializers.register(TestStarted)
            serializers.register(TestFinished)
            serializers.register(TestFailure)
            serializers.register(TestIgnore)
            serializers.register(SuiteFinished)
            serializers.register(Finished)
            serializers.register(TestOutput)
            serializers.register(Uncapture)
            serializers.register(TestSelectionModel)
            serializers.register(TestNavigation)
            serializers.register(TestsModel_Unknown)
            serializers.register(NodeEvent_Unknown)
        }
        
        
        @JvmStatic
        @JvmName("internalCreateModel")
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        fun internalCreateModel(lifetime: Lifetime, protocol: IProtocol): TestsRunContentModel  {
            // Kept only as a redirect; it behaves exactly like create.
            return create(lifetime, protocol)
        }
        
        @JvmStatic
        @Deprecated("Use protocol.testsRunContentModel or revise the extension scope instead", ReplaceWith("protocol.testsRunContentModel"))
        fun create(lifetime: Lifetime, protocol: IProtocol): TestsRunContentModel  {
            // The IdeRoot serializers are registered on the same protocol before the model is
            // identified and bound.
            IdeRoot.register(protocol.serializers)
            
            return TestsRunContentModel().apply {
                // Identification has to happen before bind. The id mixes the fixed name into
                // RdId.Null, so it depends only on the protocol identity and that name.
                identify(protocol.identity, RdId.Null.mix("TestsRunContentModel"))
                bind(lifetime, protocol, "TestsRunContentModel")
            }
        }
        
        
        const val serializationHash = -7586183401489012595L
        
    }
    /**
     * Both overrides point back at the companion, so the extension reports that companion's
     * serializers and its hash constant.
     */
    override val serializersOwner: ISerializersOwner get() = TestsRunContentModel
    override val serializationHash: Long get() = TestsRunContentModel.serializationHash
    
    //fields
    val testEvent: IAsyncSignal<TestsModel> get() = _testEvent
    val navigate: IAsyncSignal<TestNavigation> get() = _navigate
    val select: IAsyncSignal<TestSelectionModel> get() = _select
    //initializer
    init {
        // Marks each signal async, matching the IAsyncSignal type that the public properties
        // expose.
        _testEvent.async = true
        _navigate.async = true
        _select.async = true
    }
    
    init {
        // These names become the child keys when the extension is bound, so renaming one changes
        // how that signal is bound.
        bindableChildren.add("testEvent" to _testEvent)
        bindableChildren.add("navigate" to _navigate)
        bindableChildren.add("select" to _select)
    }
    
    //secondary constructor
    private constructor(
    ) : this(
        RdSignal<TestsModel>(AbstractPolymorphic(TestsModel)),
        RdSignal<TestNavigation>(TestNavigation),
        RdSignal<TestSelectionModel>(TestSelectionModel)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Prints each signal by name inside an indented block; the closing parenthesis is written
        // without a newline.
        printer.println("TestsRunContentModel (")
        printer.indent {
            print("testEvent = "); _testEvent.print(printer); println()
            print("navigate = "); _navigate.print(printer); println()
            print("select = "); _select.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): TestsRunContentModel  {
        // Each signal is cloned with deepClonePolymorphic and passed to the primary constructor,
        // so the new model is neither identified nor bound here.
        return TestsRunContentModel(
            _testEvent.deepClonePolymorphic(),
            _navigate.deepClonePolymorphic(),
            _select.deepClonePolymorphic()
        )
    }
}
