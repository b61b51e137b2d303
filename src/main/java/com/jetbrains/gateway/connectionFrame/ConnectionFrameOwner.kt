package com.jetbrains.gateway.connectionFrame

import com.intellij.openapi.wm.impl.welcomeScreen.WelcomeFrame
import java.awt.Window

/** The window that connection frames belong to: the welcome frame while it is shown. */
internal val window: Window? get() = WelcomeFrame.getInstance()
