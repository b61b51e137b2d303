// Stand-in for the platform's JSON protocol library: a command whose response result is read into RESULT.
package org.jetbrains.jsonProtocol

import com.google.gson.JsonObject

abstract class Request<RESULT>(methodName: String) : OutMessage(methodName) {
  abstract fun readResult(result: JsonObject): RESULT
}
