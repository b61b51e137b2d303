// Stand-in for the platform's inspector protocol library: a value the VM knows by a remote object id.
package org.jetbrains.wip

interface SerializableValue {
  /** The remote object id; null for primitive values. */
  val refId: String?
}
