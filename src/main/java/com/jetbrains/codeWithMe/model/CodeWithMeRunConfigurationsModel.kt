/*
 * Defines a protocol extension that holds run configuration data for an rd `IProtocol`. It holds
 * three string-keyed maps (configuration types, configuration factory lists and run
 * configurations), a nullable current-configuration property, a call from a string to a list of
 * execution targets, and two optional properties for the active target and whether the target list
 * is empty. The companion registers the serializers for the nested model types, then creates,
 * identifies and binds an instance. The private no-arg constructor builds each reactive member
 * with its key and value serializers. The init block then sets flags on members and lists them all
 * as bindable children by name.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdMap
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.ide.model.IdeRoot
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.jvm.JvmName
import kotlin.jvm.JvmStatic

/**
 * Each constructor parameter is one reactive member; the no-arg constructor passes fresh ones and
 * `deepClone` passes cloned ones, both in this same order.
 */
class CodeWithMeRunConfigurationsModel private constructor(
    private val _configurationTypes: RdMap<String, CodeWithMeConfigurationTypeModel>,
    private val _configurationFactories: RdMap<String, List<CodeWithMeConfigurationFactoryModel>>,
    private val _runConfigurations: RdMap<String, CodeWithMeRunConfigurationModel>,
    private val _clientCurrentConfiguration: RdProperty<String?>,
    private val _getExecutionTargets: RdCall<String, List<ExecutionTargetModel>>,
    private val _activeExecutionTarget: RdOptionalProperty<ExecutionTargetModel>,
    private val _isExecutionTargetListEmpty: RdOptionalProperty<Boolean>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        /**
         * Adds the serializer of each nested model type to the given set; values of these types
         * can only be read or written once they are registered.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(SimpleSettingsEditorModel)
            serializers.register(SettingsEditorGroupModel)
            serializers.register(CodeWithMeRunConfigurationModel)
            serializers.register(CodeWithMeConfigurationFactoryModel)
            serializers.register(CodeWithMeConfigurationTypeModel)
            serializers.register(ExecutionTargetModel)
            serializers.register(NamedEditor)
            serializers.register(CwmRunConfigurationExecuteArgs)
            serializers.register(SettingsEditorModelBase_Unknown)
        }
        
        
        /**
         * Only forwards to `create`, so both entry points give the same identified and bound
         * instance.
         */
        @JvmStatic
        @JvmName("internalCreateModel")
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        fun internalCreateModel(lifetime: Lifetime, protocol: IProtocol): CodeWithMeRunConfigurationsModel  {
            return create(lifetime, protocol)
        }
        
        @JvmStatic
        @Deprecated("Use protocol.codeWithMeRunConfigurationsModel or revise the extension scope instead", ReplaceWith("protocol.codeWithMeRunConfigurationsModel"))
        fun create(lifetime: Lifetime, protocol: IProtocol): CodeWithMeRunConfigurationsModel  {
            // `IdeRoot`'s serializers are added to the protocol's set before the new instance is
            // identified and bound.
            IdeRoot.register(protocol.serializers)
            
            return CodeWithMeRunConfigurationsModel().apply {
                // `identify` runs before `bind`; the id comes from `RdId.Null` mixed with this
                // fixed name, so it depends only on the protocol identity and that string.
                identify(protocol.identity, RdId.Null.mix("CodeWithMeRunConfigurationsModel"))
                bind(lifetime, protocol, "CodeWithMeRunConfigurationsModel")
            }
        }
        
        /**
         * Serializers for the list and nullable value types are built once here and reused by the
         * private constructor.
         */
        private val __CodeWithMeConfigurationFactoryModelListSerializer: ISerializer<List<CodeWithMeConfigurationFactoryModel>> = CodeWithMeConfigurationFactoryModel.list()
        private val __StringNullableSerializer: ISerializer<String?> = FrameworkMarshallers.String.nullable()
        private val __ExecutionTargetModelListSerializer: ISerializer<List<ExecutionTargetModel>> = ExecutionTargetModel.list()
        
        /**
         * The constant that the `serializationHash` override below returns for every instance.
         */
        const val serializationHash = -4171882073218289056L
        
    }
    override val serializersOwner: ISerializersOwner get() = CodeWithMeRunConfigurationsModel
    override val serializationHash: Long get() = CodeWithMeRunConfigurationsModel.serializationHash
    
    //fields
    val configurationTypes: IMutableViewableMap<String, CodeWithMeConfigurationTypeModel> get() = _configurationTypes
    val configurationFactories: IMutableViewableMap<String, List<CodeWithMeConfigurationFactoryModel>> get() = _configurationFactories
    val runConfigurations: IMutableViewableMap<String, CodeWithMeRunConfigurationModel> get() = _runConfigurations
    val clientCurrentConfiguration: IProperty<String?> get() = _clientCurrentConfiguration
    /**
     * Exposed as the `RdCall` itself rather than a read-only interface, so callers use it directly
     * to start or handle calls with a configuration string.
     */
    val getExecutionTargets: RdCall<String, List<ExecutionTargetModel>> get() = _getExecutionTargets
    val activeExecutionTarget: IOptProperty<ExecutionTargetModel> get() = _activeExecutionTarget
    val isExecutionTargetListEmpty: IOptProperty<Boolean> get() = _isExecutionTargetListEmpty
    //initializer
    init {
        // `optimizeNested` is set on the three properties only, and the maps and the call keep
        // their default.
        _clientCurrentConfiguration.optimizeNested = true
        _activeExecutionTarget.optimizeNested = true
        _isExecutionTargetListEmpty.optimizeNested = true
        // Every member except `configurationTypes` and `configurationFactories` is marked async;
        // those two keep the default setting.
        _runConfigurations.async = true
        _clientCurrentConfiguration.async = true
        _getExecutionTargets.async = true
        _activeExecutionTarget.async = true
        _isExecutionTargetListEmpty.async = true
        
        // Each member is added with its name so the base class binds it together with the model.
        bindableChildren.apply {
            add("configurationTypes" to _configurationTypes)
            add("configurationFactories" to _configurationFactories)
            add("runConfigurations" to _runConfigurations)
            add("clientCurrentConfiguration" to _clientCurrentConfiguration)
            add("getExecutionTargets" to _getExecutionTargets)
            add("activeExecutionTarget" to _activeExecutionTarget)
            add("isExecutionTargetListEmpty" to _isExecutionTargetListEmpty)
        }
    }
    
    /**
     * Builds empty members: the maps use the string marshaller for keys, the current configuration
     * starts as null, and both optional properties start with no value.
     */
    private constructor() : this(
        RdMap<String, CodeWithMeConfigurationTypeModel>(FrameworkMarshallers.String, CodeWithMeConfigurationTypeModel),
        RdMap<String, List<CodeWithMeConfigurationFactoryModel>>(FrameworkMarshallers.String, __CodeWithMeConfigurationFactoryModelListSerializer),
        RdMap<String, CodeWithMeRunConfigurationModel>(FrameworkMarshallers.String, CodeWithMeRunConfigurationModel),
        RdProperty<String?>(null, __StringNullableSerializer),
        RdCall<String, List<ExecutionTargetModel>>(FrameworkMarshallers.String, __ExecutionTargetModelListSerializer),
        RdOptionalProperty<ExecutionTargetModel>(ExecutionTargetModel),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool)
        )
    
    //pretty print
    override fun print(printer: PrettyPrinter) {
        // Output looks like "CodeWithMeRunConfigurationsModel (", then one indented "name = value"
        // line per member, then ")".
        printer.println("CodeWithMeRunConfigurationsModel (")
        printer.indent {
            print("configurationTypes = "); _configurationTypes.print(printer); println()
            print("configurationFactories = "); _configurationFactories.print(printer); println()
            print("runConfigurations = "); _runConfigurations.print(printer); println()
            print("clientCurrentConfiguration = "); _clientCurrentConfiguration.print(printer); println()
            print("getExecutionTargets = "); _getExecutionTargets.print(printer); println()
            print("activeExecutionTarget = "); _activeExecutionTarget.print(printer); println()
            print("isExecutionTargetListEmpty = "); _isExecutionTargetListEmpty.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): CodeWithMeRunConfigurationsModel   {
        // Each member is cloned with `deepClonePolymorphic` and passed to the primary constructor,
        // so the init block runs again on the copy and sets its flags and children.
        return CodeWithMeRunConfigurationsModel(
            _configurationTypes.deepClonePolymorphic(),
            _configurationFactories.deepClonePolymorphic(),
            _runConfigurations.deepClonePolymorphic(),
            _clientCurrentConfiguration.deepClonePolymorphic(),
            _getExecutionTargets.deepClonePolymorphic(),
            _activeExecutionTarget.deepClonePolymorphic(),
            _isExecutionTargetListEmpty.deepClonePolymorphic()
        )
    }
}
