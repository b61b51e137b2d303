/*
 * Converts a GetPropertiesResult into debugger variables. Each regular property becomes a property
 * owned by the manager's owner, and internal properties, when present, are appended after them,
 * skipping any that createInternalPropertyValue maps to null. The cache stamp is updated before
 * the combined list is returned.
 */
package org.jetbrains.wip

import com.intellij.util.Function
import com.intellij.util.containers.ContainerUtil
import org.jetbrains.debugger.Variable
import org.jetbrains.wip.protocol.runtime.GetPropertiesResult

internal class WipObjectChildrenManagerPropertiesToVariables(private val childrenManager: WipObjectChildrenManager) : Function<GetPropertiesResult, List<Variable>> {
    override fun `fun`(it: GetPropertiesResult): List<Variable> {
      var properties = it.result().map { childrenManager.valueManager.createProperty(it, childrenManager.owner) }
      val internalProperties = it.internalProperties
      if (internalProperties != null) {
        val variables = internalProperties.mapNotNull { childrenManager.owner.createInternalPropertyValue(it) }
        properties = ContainerUtil.concat(properties, variables)
      }

      childrenManager.updateCacheStamp()
      return properties
    }
}
