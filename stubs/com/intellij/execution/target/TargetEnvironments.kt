// Stand-in for the IDE platform's lookups from a configuration to its registered type.
@file:JvmName("TargetEnvironmentConfigurations")

package com.intellij.execution.target

/** The registered target type of the configuration. */
@Suppress("UNCHECKED_CAST")
fun <C : TargetEnvironmentConfiguration> C.getTargetType(): TargetEnvironmentType<C> =
  TargetEnvironmentType.EXTENSION_NAME.extensionList.firstOrNull { it.id == typeId } as TargetEnvironmentType<C>?
  ?: throw IllegalStateException("No target type is registered for '$typeId'")

/** The registered language runtime type of the configuration. */
@Suppress("UNCHECKED_CAST")
fun <C : LanguageRuntimeConfiguration> C.getRuntimeType(): LanguageRuntimeType<C> =
  LanguageRuntimeType.EXTENSION_NAME.extensionList.firstOrNull { it.id == typeId } as LanguageRuntimeType<C>?
  ?: throw IllegalStateException("No language runtime type is registered for '$typeId'")
