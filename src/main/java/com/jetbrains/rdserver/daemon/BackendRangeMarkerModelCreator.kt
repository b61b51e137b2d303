/*
 * Declares a project-level extension point that turns range markers into highlighter models:
 * accept is the filter for a marker, and createModel builds that marker's model for a given
 * document version.
 */
package com.jetbrains.rdserver.daemon

import com.intellij.openapi.editor.ex.RangeMarkerEx
import com.intellij.openapi.extensions.ProjectExtensionPointName
import com.jetbrains.rd.ide.model.HighlighterModel
import com.jetbrains.rd.ide.model.RdDocumentVersion

interface BackendRangeMarkerModelCreator {
  fun accept(rangeMarker: RangeMarkerEx): Boolean
  /**
   * The result is nullable, so an implementation can produce no model for a marker.
   */
  fun createModel(
    rangeMarker: RangeMarkerEx,
    documentVersion: RdDocumentVersion,
    markupModelContributor: BackendMarkupModelContributor,
  ): HighlighterModel?

  companion object {
    val EP_NAME: ProjectExtensionPointName<BackendRangeMarkerModelCreator> = ProjectExtensionPointName("")
  }
}
