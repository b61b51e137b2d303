/*
 * Defines an rd extension that shares the current run configurations and templates with the peer
 * and carries requests to run them. Two optional properties hold the lists. Two signals carry
 * either a template to create and run or an existing configuration to run. The companion registers
 * the marshaller of every type these members send, and the serialization hash is reported to the
 * framework for this model. Each member is added as a bindable child under a fixed name so the
 * framework binds it together with the extension.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter

/**
 * Exposes existing run configurations and templates and allows to run them.
 *
 * @property runConfigurations is the list of existing run configurations.
 * @property templates is the list of run configuration templates.
 * @property createAndRun allows to create and execute a run configuration from a specified template.
 * @property run allows to execute a specified run configuration.
 * @see RunConfiguration
 * @see RunConfigurationExecutorDescriptor
 */
class RunConfigurationModel private constructor(
    private val _runConfigurations: RdOptionalProperty<List<RunConfiguration>>,
    private val _templates: RdOptionalProperty<List<RunConfigurationTemplate>>,
    private val _createAndRun: RdSignal<RunConfigurationTemplate>,
    private val _run: RdSignal<RunConfiguration>
) : RdExtBase() {
    
    companion object : ISerializersOwner {
        
        /**
         * Registers all five payload marshallers. The template key is registered through its
         * marshaller property rather than through a companion object.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(RunConfiguration)
            serializers.register(RunConfigurationExecutorDescriptor)
            serializers.register(RunConfigurationTemplateKey.marshaller)
            serializers.register(RunConfigurationTemplateEntry)
            serializers.register(RunConfigurationTemplate)
        }
        
        
        
        
        /**
         * The serializationHash override returns this constant, so the framework can compare it
         * with the peer's model.
         */
        const val serializationHash = -8180805384007385732L
        
        /**
         * These list serializers are built once and shared by every instance made through the
         * internal constructor.
         */
        private val __RunConfigurationListSerializer = RunConfiguration.list()
        private val __RunConfigurationTemplateListSerializer = RunConfigurationTemplate.list()
    }
    override val serializersOwner: ISerializersOwner get() = RunConfigurationModel
    override val serializationHash: Long get() = RunConfigurationModel.serializationHash
    
    val runConfigurations: IOptProperty<List<RunConfiguration>> get() = _runConfigurations
    val templates: IOptProperty<List<RunConfigurationTemplate>> get() = _templates
    val createAndRun: ISignal<RunConfigurationTemplate> get() = _createAndRun
    val run: ISignal<RunConfiguration> get() = _run
    init {
        _runConfigurations.optimizeNested = true
        _templates.optimizeNested = true
    }
    
    init {
        // A child is bound with the extension only if it is added here, and the string is the name
        // it is registered under.
        bindableChildren.add("runConfigurations" to _runConfigurations)
        bindableChildren.add("templates" to _templates)
        bindableChildren.add("createAndRun" to _createAndRun)
        bindableChildren.add("run" to _run)
    }
    
    /**
     * The no-argument constructor is used by the extension factory. It builds fresh properties and
     * signals from the shared list serializers and the payload marshallers.
     */
    internal constructor(
    ) : this(
        RdOptionalProperty(RunConfigurationModel.__RunConfigurationListSerializer),
        RdOptionalProperty(RunConfigurationModel.__RunConfigurationTemplateListSerializer),
        RdSignal(RunConfigurationTemplate),
        RdSignal(RunConfiguration)
    )
    
    override fun print(printer: PrettyPrinter) {
        printer.println("RunConfigurationModel (")
        printer.indent {
            print("runConfigurations = "); _runConfigurations.print(printer); println()
            print("templates = "); _templates.print(printer); println()
            print("createAndRun = "); _createAndRun.print(printer); println()
            print("run = "); _run.print(printer); println()
        }
        printer.print(")")
    }
    /**
     * Copies each member with deepClonePolymorphic, so the result does not share its properties or
     * signals with this instance.
     */
    override fun deepClone(): RunConfigurationModel   {
        return RunConfigurationModel(
            _runConfigurations.deepClonePolymorphic(),
            _templates.deepClonePolymorphic(),
            _createAndRun.deepClonePolymorphic(),
            _run.deepClonePolymorphic()
        )
    }
}
