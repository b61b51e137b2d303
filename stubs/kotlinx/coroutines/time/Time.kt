// Stand-in for kotlinx.coroutines' java.time helpers.
package kotlinx.coroutines.time

import java.time.Duration

/**
 * A positive Duration under a millisecond truncates to no wait here; kotlinx.coroutines rounds it
 * up to 1 ms.
 */
suspend fun delay(duration: Duration) = kotlinx.coroutines.delay(duration.toMillis())
