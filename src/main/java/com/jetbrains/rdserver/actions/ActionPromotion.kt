/*
 * Bundles a nullable chosen action with integer indices and disabled IDs.
 */
package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.AnAction

/**
 * As a data class, equality and copy use all three properties.
 */
data class ActionPromotion(val chosenAction: AnAction?, val indices: List<Int>, val disabledIds: List<String>)
