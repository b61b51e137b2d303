/*
 * Serializable pairing of a code string with its list of releases.
 */
package com.jetbrains.gateway.ssh

import kotlinx.serialization.Serializable

@Serializable
data class ProductData(val releases: List<ProductBuild>, val code: String)
