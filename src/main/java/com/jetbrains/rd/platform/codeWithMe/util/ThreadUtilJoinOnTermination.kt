package com.jetbrains.rd.platform.codeWithMe.util

internal class ThreadUtilJoinOnTermination(private val thread: Thread) : () -> Unit {
 override fun invoke() {
  if (!thread.isAlive)
   return
  // Interrupt and give the thread a short time to finish before reporting it
  thread.interrupt()
  thread.join(500)
  if (thread.isAlive)
   ThreadUtil.logger.error(thread.name + messageSuffix)
 }

 companion object {
  private const val messageSuffix = ""
 }
}
