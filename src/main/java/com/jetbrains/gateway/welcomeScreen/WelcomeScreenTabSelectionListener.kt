package com.jetbrains.gateway.welcomeScreen

/**
 * Asks the welcome screen to show the recent connections tab of a connector.
 */
interface WelcomeScreenTabSelectionListener {
  /**
   * Requests arrive through WELCOME_SCREEN_SELECT_TAB_TOPIC; the id selects the tab to show.
   */
  fun selectRecentConnectionsTab(recentConnectionId: String)
}
