/*
 * Holds one Composer package requirement as a mutable name and version pair.
 */
package com.jetbrains.php

import com.intellij.openapi.util.NlsSafe

data class ComposerDependency(
  var name: @NlsSafe String,
  var version: @NlsSafe String
)
