package com.jetbrains.plugins.remotesdk.target.ssh.target

import kotlin.reflect.KMutableProperty0

/**
 * The target's projectRootOnTarget as a bindable property.
 */
internal class SshTargetConfigurableProjectRootProperty(config: SshTargetEnvironmentConfigurationBase) :
  KMutableProperty0<String> by config::projectRootOnTarget
