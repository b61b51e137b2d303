package com.jetbrains.rd.platform.codeWithMe.toolbar

/** The notice shown when a toolbar was closed; its action shows that toolbar again. */
class ClosedToolbarNotification {
  /** The toolbars that can be closed and brought back. */
  enum class ToolbarType { NAVIGATION_BAR, MAIN_TOOLBAR, NEW_MAIN_TOOLBAR }
}
