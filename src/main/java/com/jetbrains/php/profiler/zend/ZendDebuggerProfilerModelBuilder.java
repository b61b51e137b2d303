/*
 * Builds a profiler model from Zend debugger profiling data in two passes. The first pass
 * registers a callable for each function that was called at least once, keyed by its numeric id as
 * a string. The second pass replays the call trace, pairing each end event with its start event on
 * a stack. It then records each call's own time and total time into the model. The second pass
 * looks callables up by id, so it relies on the first pass having registered them.
 */
package com.jetbrains.php.profiler.zend;

import com.jetbrains.php.debug.zend.connection.ZendDebuggerConnection;
import com.jetbrains.php.debug.zend.messages.GetCallTraceResponse;
import com.jetbrains.php.debug.zend.messages.GetScriptProfilerInfoResponse;
import com.jetbrains.php.profiler.model.ProfilerModel;
import com.jetbrains.php.profiler.model.impl.CallableImpl;
import com.jetbrains.php.profiler.model.impl.ProfilerModelBuilder;

import java.util.Deque;
import java.util.LinkedList;

import org.jetbrains.annotations.NotNull;

public class ZendDebuggerProfilerModelBuilder extends ProfilerModelBuilder {
  @NotNull
  private final ZendDebuggerConnection.ProfilerData myProfilerData;

  public ZendDebuggerProfilerModelBuilder(@NotNull ZendDebuggerConnection.ProfilerData profilerData) {
    super(ZendDebuggerProfilerCallableCreator.INSTANCE);
    myProfilerData = profilerData;
    // The model is created here, so build() fills it in place and returns that same object.
    myModel = new ZendProfilerModel();
  }

  @Override
  public ProfilerModel build() {
    final ProfilerModel profilerModel = myModel;

    final Deque<GetCallTraceResponse.CallTraceEvent> callTraceEventStack = new LinkedList<>();
    // Each frame holds the summed total time of the finished child calls of the open call, split
    // into a seconds part and a sub-second part.
    final Deque<Integer> callTimeSStack = new LinkedList<>();
    final Deque<Integer> callTimeMStack = new LinkedList<>();

    for (GetScriptProfilerInfoResponse response : myProfilerData.getScriptProfilerInfoResponses()) {
      final String scriptPath = response.getPath();
      for (GetScriptProfilerInfoResponse.FunctionInfo functionInfo : response.getFunctionInfos()) {
        // Functions with zero calls are skipped; a trace event naming one of them would find no
        // callable.
        if (functionInfo.getCalls() != 0) {
          getOrCreate(scriptPath, functionInfo.getName(), functionInfo.getLine(), String.valueOf(functionInfo.getId()));
        }
      }
    }

    final GetCallTraceResponse.CallTraceEvent[] callTraceEvents = myProfilerData.getCallTraceResponses().getCallTraceEvents();

    // The bottom frames collect time for top-level calls, which have no open caller.
    callTimeMStack.push(0);
    callTimeSStack.push(0);

    for (GetCallTraceResponse.CallTraceEvent callTraceEvent : callTraceEvents) {
      CallableImpl currCallable;
      CallableImpl prevCallable;

      // type 1 marks the start of a call
      if (callTraceEvent.getType() == 1) {
        callTraceEventStack.push(callTraceEvent);
        callTimeSStack.push(0);
        callTimeMStack.push(0);
      }
      else {
        // get start event for this call
        final GetCallTraceResponse.CallTraceEvent traceEventStart = callTraceEventStack.pop();

        // end timestamps of current event
        final int currTimestampS = callTraceEvent.getTimestampS();
        final int currTimestampM = callTraceEvent.getTimestampM();

        // total time of call
        int totalTimeS = currTimestampS - traceEventStart.getTimestampS();
        int totalTimeM = currTimestampM - traceEventStart.getTimestampM();
        final int currFunctionId = callTraceEvent.getFunctionId();

        // A start and end event must carry the same function id, so the trace must be properly
        // nested.
        assert traceEventStart.getFunctionId() == currFunctionId;

        // current function
        currCallable = getCallable(String.valueOf(currFunctionId));
        assert currCallable != null;

        // own time of call
        // total time includes the time of nested calls, so we need to subtract it. That's why we track call time stacks
        final int ownTimeM = totalTimeM - callTimeMStack.pop();
        final int ownTimeS = totalTimeS - callTimeSStack.pop();
        // Times combine as S*1000000 + M. For example, A starts at (0,0), child B takes (0,300),
        // and A ends at (1,200). A's own time is then 1*1000000 + (200-300) = 999900, so a
        // negative sub-second part is fine.
        final long ownTime = ownTimeS * 1000000L + ownTimeM;

        // own time
        profilerModel.addCallee(currCallable, ownTime);

        // current function caller
        final GetCallTraceResponse.CallTraceEvent callStackPeek = callTraceEventStack.peek();
        // With no open start event left, the call is top-level and its caller is null.
        prevCallable = callStackPeek != null ? getCallable(String.valueOf(callStackPeek.getFunctionId())) : null;

        final long currTime = totalTimeS * 1000000L + totalTimeM;
        profilerModel.addCall(prevCallable, currCallable, currTime);

        // update stacks
        callTimeMStack.push(callTimeMStack.pop() + totalTimeM);
        callTimeSStack.push(callTimeSStack.pop() + totalTimeS);
      }
    }

    return profilerModel;
  }
}
