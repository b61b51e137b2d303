/*
 * Runs an SSH process under the IDE's process-handler lifecycle. A background waiter blocks on the
 * process exit and, once start notification has supplied a callback, reports the exit code as
 * termination. Destroying first tries to kill the process tree and otherwise closes the process
 * input and destroys it. Detaching closes the input, cancels the waiter and reports detachment on
 * a pooled thread. Background work runs on the application pool when an application exists, else
 * on a private executor.
 */
package com.jetbrains.gateway.terminal

import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.ssh.process.SshProcess
import com.intellij.util.ConcurrencyUtil
import com.intellij.util.Consumer
import java.io.IOException
import java.io.OutputStream
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.BlockingQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class SshConsoleProcessHandler(var process: SshProcess<*>) : ProcessHandler() {
  private val myWaitFor: ProcessWaitFor

  override fun destroyProcessImpl() {
    // Closes the input and destroys the process only when killProcessTree returns false.
    if (!process.killProcessTree()) {
      baseDestroyProcessImpl()
    }
  }

  init {
    // The waiter's thread starts here, before startNotify; the cast requires the SshProcess to
    // also be a java Process.
    myWaitFor = ProcessWaitFor(process as Process)
  }

  override fun startNotify() {
    // The callback is handed over only when the start event fires, and the listener removes itself
    // in finally so this happens once.
    addProcessListener(object : ProcessAdapter() {
      override fun startNotified(event: ProcessEvent) {
        try {
          myWaitFor.setTerminationCallback(object : Consumer<Int> {
            override fun consume(exitCode: Int) {
              try {
                // Waits again so termination is reported after the process has ended; an interrupt
                // is ignored and the given exit code is still reported.
                process.waitFor()
              } catch (ignore: InterruptedException) {
              } finally {
                onOSProcessTerminated(exitCode)
              }
            }
          })
        } finally {
          removeProcessListener(this)
        }
      }
    })
    super.startNotify()
  }

  protected fun onOSProcessTerminated(exitCode: Int) {
    notifyProcessTerminated(exitCode)
  }

  private fun baseDestroyProcessImpl() {
    try {
      closeStreams()
    } finally {
      doDestroyProcess()
    }
  }

  private fun doDestroyProcess() {
    process.destroy()
  }

  override fun detachProcessImpl() {
    val runnable: Runnable = object : Runnable {
      override fun run() {
        closeStreams()
        myWaitFor.detach()
        notifyProcessDetached()
      }
    }
    executeOnPooledThread(runnable)
  }

  private fun closeStreams() {
    try {
      process.outputStream.close()
    } catch (e: IOException) {
      LOG.error(e)
    }
  }

  override fun detachIsDefault(): Boolean {
    return false
  }

  override fun getProcessInput(): OutputStream? {
    return process.outputStream
  }

  private class ProcessWaitFor(process: Process) {
    /**
     * Capacity one: the waiter blocks on take until a callback is offered, so termination cannot
     * be reported before start notification; a second offer is dropped.
     */
    private val myTerminationCallback: BlockingQueue<Consumer<Int>> = ArrayBlockingQueue(1)
    private val myWaitForThreadFuture: Future<*>
    fun detach() {
      myWaitForThreadFuture.cancel(true)
    }

    fun setTerminationCallback(r: Consumer<Int>) {
      myTerminationCallback.offer(r)
    }

    init {
      myWaitForThreadFuture = executeOnPooledThread(Runnable {
        var exitCode = 0
        try {
          // An interrupt is logged and the wait retried, so the loop ends only when waitFor
          // returns or throws something else.
          while (true) {
            try {
              exitCode = process.waitFor()
              break
            } catch (e: InterruptedException) {
              LOG.debug(e)
            }
          }
        } finally {
          try {
            // In finally, so the callback runs even if waitFor threw, with exit code 0 in that
            // case; an interrupt while waiting for the callback skips it.
            myTerminationCallback.take().consume(Integer.valueOf(exitCode))
          } catch (e: InterruptedException) {
            LOG.info(e)
          }
        }
      })
    }
  }

  private object ExecutorServiceHolder {
    val ourThreadExecutorsService: ExecutorService = createServiceImpl()
    private fun createServiceImpl(): ThreadPoolExecutor {
      // One core thread and no thread limit; the SynchronousQueue hands each task straight to a
      // thread, creating one when none is idle, and extra idle threads end after 60 seconds.
      return ThreadPoolExecutor(
        1, Int.MAX_VALUE, 60L, TimeUnit.SECONDS,
        SynchronousQueue(),
        ConcurrencyUtil.newNamedThreadFactory("SshConsoleProcessHandler pooled thread")
      )
    }
  }

  companion object {
    private val LOG = Logger.getInstance(SshConsoleProcessHandler::class.java)

    private fun executeOnPooledThread(task: Runnable): Future<*> {
      val application = ApplicationManager.getApplication()
      // Falls back to the private executor when there is no application or its pool returns no
      // future.
      if (application != null) {
        val future = application.executeOnPooledThread(task)
        if (future != null) {
          return future
        }
      }
      return ExecutorServiceHolder.ourThreadExecutorsService.submit(task)
    }
  }
}
