// Stand-in for the IDE platform's ContributedConfigurationBase: a configuration of a contributed type, named by the user.
package com.intellij.execution.target

import com.intellij.openapi.extensions.ExtensionPointName

abstract class ContributedConfigurationBase(val typeId: String,
                                            internal val extensionPoint: ExtensionPointName<out ContributedTypeBase<*>>) {
  var displayName: String = ""

  /** The registered type whose id this configuration carries, or null when none is registered. */
  fun findType(): ContributedTypeBase<*>? = extensionPoint.extensionList.firstOrNull { it.id == typeId }
}
