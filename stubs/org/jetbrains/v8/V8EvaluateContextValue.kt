// Stand-in for the platform's V8 debugger protocol library: a value of an evaluation context that writes its own protocol form.
package org.jetbrains.v8

import com.google.gson.stream.JsonWriter

interface V8EvaluateContextValue {
  /** Writes the value's fields into the open JSON object. */
  fun writeEvaluateContext(writer: JsonWriter)
}
