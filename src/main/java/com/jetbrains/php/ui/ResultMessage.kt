/*
 * Pairs a localized message with the message type used to show it.
 */
package com.jetbrains.php.ui

import com.intellij.openapi.ui.MessageType
import org.jetbrains.annotations.Nls

data class ResultMessage(
    val message: @Nls String,
    val type: MessageType
)
