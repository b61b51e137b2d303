// Stand-in for the platform's JavaScript debugger library: a function value, resolved to learn where it is defined.
package org.jetbrains.debugger.values

import org.jetbrains.concurrency.Promise

interface FunctionValue : ObjectValue {
  fun resolve(): Promise<FunctionValue>
}
