/*
 * Declares a project-level extension point whose handlers receive a list of markup model
 * extensions, along with a lifetime and the contributor they relate to.
 */
package com.jetbrains.rdserver.daemon

import com.intellij.openapi.extensions.ProjectExtensionPointName
import com.jetbrains.rd.ide.model.MarkupModelExtension
import com.jetbrains.rd.util.lifetime.Lifetime

interface BackendProtocolMarkupModelExtensionHandler {
  /**
   * The lifetime bounds whatever the handler sets up while consuming the extensions.
   */
  fun consume(lifetime: Lifetime, extensions: List<MarkupModelExtension>, contributor: BackendMarkupModelContributor)

  companion object {
    val EP_NAME: ProjectExtensionPointName<BackendProtocolMarkupModelExtensionHandler> = ProjectExtensionPointName("")
  }
}
