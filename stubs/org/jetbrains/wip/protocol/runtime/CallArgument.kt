// Stand-in for the platform's inspector protocol library: a Runtime.CallArgument (an object by id, or a value).
package org.jetbrains.wip.protocol.runtime

import com.google.gson.JsonElement

class CallArgument(val objectId: String?, val value: JsonElement?, val unserializableValue: String?)
