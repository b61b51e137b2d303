/*
 * Turns a V8 break or exception event into a suspend context and hands it to the VM's suspend
 * context manager. When the VM has JB debugger support, processBreak requests only the top frame
 * and the total frame count, then passes them to processBreakWithFrameInfo, which also stores the
 * returned object descriptors. Otherwise it requests the top frame alone and builds the context
 * inline. For exceptions, createException registers the event's referenced handles and builds the
 * exception data.
 */
package org.jetbrains.v8

import org.jetbrains.debugger.ExceptionData
import org.jetbrains.debugger.StepAction
import org.jetbrains.rpc.LOG
import org.jetbrains.v8.protocol.BreakEventBody
import org.jetbrains.v8.protocol.FrameDescriptor
import org.jetbrains.v8.protocol.FrameMessage
import org.jetbrains.v8.protocol.GetFrames
import org.jetbrains.v8.protocol.Handle
import org.jetbrains.v8.protocol.IncomingMessage
import org.jetbrains.v8.protocol.ObjectDescriptor
import org.jetbrains.v8.protocol.PROTOCOL_READER
import org.jetbrains.v8.value.V8ExceptionData
import org.jetbrains.v8.value.V8ValueManager

internal fun processBreak(event: IncomingMessage, vm: V8Vm) {
  if (vm.hasJbDebuggerSupport) {
    val breakData = PROTOCOL_READER.readBreakEvent(event.body()!!)
    // request only the top frame, the rest is loaded lazily
    vm.commandProcessor.send(GetFrames(0, 1)).onSuccess {
      processBreakWithFrameInfo(breakData, event, event.event()!!, it.frames().first(), breakData.breakpoints(), it.objects, vm, it.totalCount)
    }.onError {
      // Any failure other than a closed connection is logged and reported, and the VM is sent a
      // continue command, because no suspend context was created for this stop.
      if ("Connection closed" != it.message) {
        LOG.error(it)
        vm.debugListener.errorOccurred(JSDebuggerV8BackendBundle.message("notification.error.cannot.stop.on.breakpoint", it))
        vm.commandProcessor.send(ContinueMessage(StepAction.CONTINUE, 0))
      }
    }
  }
  else {
    vm.commandProcessor.send(FrameMessage()).onSuccess { topFrame ->
      val breakData = PROTOCOL_READER.readBreakEvent(event.body()!!)

      var context: V8SuspendContext? = null
      // The script id comes from the event's script, then from the top frame's function, and is -1
      // when neither is known.
      val scriptId = breakData.script?.id ?: topFrame.func()?.scriptId() ?: -1
      when (event.event()) {
        "break" -> {
          // Breakpoints are matched by script id, the top frame's position and the ids listed in
          // the event.
          val breakpoints = vm.breakpointManager.findRelatedBreakpoints(scriptId, topFrame.line(), topFrame.column(), breakData.breakpoints())
          context = V8SuspendContext(scriptId, vm, breakpoints)
          vm.suspendContextManager.setContextAndNotify(context, topFrame)
        }

        "exception" -> {
          context = V8SuspendContext(scriptId, vm)
          // Exception data is attached before notifying, so the context is complete when listeners
          // receive it.
          context.exceptionData = createException(event, breakData, context.valueManager)
          vm.suspendContextManager.setContextAndNotify(context, topFrame)
        }
        else -> throw IllegalStateException()
      }
    }
  }
}

/**
 * A frameCount of -1 is the default when the total frame count was not supplied.
 */
internal fun processBreakWithFrameInfo(breakData: BreakEventBody?,
                 event: IncomingMessage?,
                 eventName: String,
                 frame: FrameDescriptor,
                 hitBreakpoints: IntArray?,
                 objects: List<ObjectDescriptor>?,
                 vm: V8Vm,
                 frameCount: Int = -1) {
  var context: V8SuspendContext? = null
  val scriptId = frame.scriptId
  when (eventName) {
    "paused", "break" -> {
      val breakpoints = vm.breakpointManager.findRelatedBreakpoints(scriptId, frame.line, frame.column, hitBreakpoints)
      context = V8SuspendContext(scriptId, vm, breakpoints, frameCount)
    }

    "exception" -> {
      context = V8SuspendContext(scriptId, vm, frameCount = frameCount)
      // Only the exception branch reads event and breakData, so both must be non-null for it.
      context.exceptionData = createException(event!!, breakData!!, context.valueManager)
    }

    else -> throw IllegalStateException()
  }

  // Descriptors that arrived with the frame response go into the new context's value manager
  // before notification.
  context.valueManager.store(objects)
  vm.suspendContextManager.loadScriptIfNeedSetContextAndNotify(context, frame)
}

private fun createException(response: IncomingMessage, body: BreakEventBody, valueLoader: V8ValueManager): ExceptionData {
  val exception = body.exception()!!
  // Every ref is added to the value manager before the exception handle itself, and each entry is
  // cast to Handle.
  if (!response.refs().isNullOrEmpty()) {
    for (handle in response.refs()!!) {
      valueLoader.addHandleFromRefs(handle as Handle)
    }
  }
  return V8ExceptionData(
    value = valueLoader.addHandleFromRefs(exception as Handle),
    isUncaught = body.uncaught(),
    sourceText = body.sourceLineText(),
    text = exception.text()
  )
}
