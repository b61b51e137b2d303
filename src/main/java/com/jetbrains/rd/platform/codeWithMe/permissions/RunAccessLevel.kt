package com.jetbrains.rd.platform.codeWithMe.permissions

import com.jetbrains.rd.actions.AccessLevelMarker

enum class RunAccessLevel : AccessLevelMarker {
  /**
   * READ is declared first, so READ < RUN by ordinal and compareTo.
   */
  READ, RUN
}
