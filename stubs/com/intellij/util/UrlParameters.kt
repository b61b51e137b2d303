// Stand-in for the IDE platform's URI parameter helpers: "a=1&b=2" of the fragment or query as a map.
@file:JvmName("UrlParametersKt")

package com.intellij.util

import java.net.URI
import java.net.URLDecoder
import java.nio.charset.StandardCharsets

private fun parse(raw: String?): Map<String, String> {
  if (raw.isNullOrEmpty()) return emptyMap()
  return raw.split('&').filter { it.isNotEmpty() }.associate { part ->
    val eq = part.indexOf('=')
    val key = if (eq < 0) part else part.substring(0, eq)
    val value = if (eq < 0) "" else part.substring(eq + 1)
    URLDecoder.decode(key, StandardCharsets.UTF_8) to URLDecoder.decode(value, StandardCharsets.UTF_8)
  }
}

fun getFragmentParameters(uri: URI): Map<String, String> = parse(uri.rawFragment)

fun getQueryParameters(uri: URI): Map<String, String> = parse(uri.rawQuery)
