@file:JvmName("WelcomeScreenTopics")

package com.jetbrains.gateway.welcomeScreen

import com.intellij.util.messages.Topic

/**
 * Application topic on which the welcome screen listens for tab selection requests.
 */
val WELCOME_SCREEN_SELECT_TAB_TOPIC: Topic<WelcomeScreenTabSelectionListener> =
  Topic.create("Gateway welcome screen tab selection", WelcomeScreenTabSelectionListener::class.java)
