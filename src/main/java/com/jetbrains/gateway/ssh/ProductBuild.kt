/*
 * One serializable release record; date, printableReleaseType and remoteDevType may be absent from
 * the input and then stay null.
 */
package com.jetbrains.gateway.ssh

import kotlinx.serialization.Serializable

@Serializable
data class ProductBuild(
    val build: String,
    val version: String,
    val type: String,
    val date: String? = null,
    val printableReleaseType: String? = null,
    val remoteDevType: String? = null,
    val downloads: Map<String, Download>
)
