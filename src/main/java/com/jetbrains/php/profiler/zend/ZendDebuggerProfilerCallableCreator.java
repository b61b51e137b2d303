/*
 * Turns a file name, function name and line number from Zend debugger data into a profiler
 * callable, with one shared instance and a private constructor.
 */
package com.jetbrains.php.profiler.zend;

import com.jetbrains.php.profiler.ProfilerUtil;
import com.jetbrains.php.profiler.model.ProfilerCallableCreator;
import com.jetbrains.php.profiler.model.impl.CallableImpl;
import com.jetbrains.php.profiler.model.impl.MainFunctionCallable;
import com.jetbrains.php.profiler.model.impl.ProfilerSourcePositionData;

import org.jetbrains.annotations.NotNull;

final public class ZendDebuggerProfilerCallableCreator extends ProfilerCallableCreator {
  @NotNull
  public final static ZendDebuggerProfilerCallableCreator INSTANCE = new ZendDebuggerProfilerCallableCreator();

  private ZendDebuggerProfilerCallableCreator() {
  }

  @NotNull
  @Override
  public CallableImpl createCallable(@NotNull String fileName, @NotNull String functionName, int lineNumber) {
    // The name "(main)" marks top-level script code, so it becomes a callable for the whole file,
    // and the line number is dropped.
    if ("(main)".equals(functionName)){
      return new MainFunctionCallable(fileName);
    }

    // Any other function gets a callable at its file and line, with no class name given.
    return ProfilerUtil.createCallable(functionName, null, ProfilerSourcePositionData.createSourcePosition(fileName, lineNumber));
  }
}
