// Stand-in for the platform's inspector protocol library: the Page.navigate command.
package org.jetbrains.wip.protocol.page

import com.google.gson.JsonObject
import org.jetbrains.jsonProtocol.Request

class Navigate(url: String) : Request<Unit>("Page.navigate") {
  init {
    writer.name("url").value(url)
  }

  override fun readResult(result: JsonObject) = Unit
}
