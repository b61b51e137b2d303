/*
 * Gets or lazily creates the Solution's TypingAssistModel under the key "typingAssistModel".
 */
package com.jetbrains.rd.ide.model

val Solution.typingAssistModel : TypingAssistModel get() = getOrCreateExtension("typingAssistModel", ::TypingAssistModel)
