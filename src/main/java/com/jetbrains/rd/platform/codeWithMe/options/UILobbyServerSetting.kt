/*
 * Holds one lobby server entry for UI use; its text form prefers the visible name over the URL.
 */
package com.jetbrains.rd.platform.codeWithMe.options

import org.jetbrains.annotations.Nls
import java.net.URI

data class UILobbyServerSetting(var url: URI?, val showIndDropdown: Boolean, val comment: String?, @Nls val visibleName: String?) {
  override fun toString(): String {
    // If visibleName and url are both null, this returns the string "null".
    return visibleName ?: url.toString()
  }
}
