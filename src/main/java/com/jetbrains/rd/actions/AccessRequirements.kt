package com.jetbrains.rd.actions

/** What a guest needs to be allowed to run an action: the listed access levels, or full access. */
sealed class AccessRequirements {
  class Listed(val levels: List<AccessLevelMarker>) : AccessRequirements()

  object Full : AccessRequirements()

  companion object {
    /**
     * Requires no level at all, unlike Full.
     */
    val EMPTY: AccessRequirements = Listed(emptyList())
  }
}
