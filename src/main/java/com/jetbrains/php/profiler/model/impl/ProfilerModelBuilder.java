/*
 * Base for builders that read profiler output into a ProfilerModel. A subclass implements build,
 * assigns myModel and resolves each callable through getOrCreate. Callables are de-duplicated by a
 * caller-supplied id in a map shared across the whole build.
 */
package com.jetbrains.php.profiler.model.impl;

import com.jetbrains.php.profiler.model.ProfilerCallableCreator;
import com.jetbrains.php.profiler.model.ProfilerModel;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public abstract class ProfilerModelBuilder {
  protected ProfilerModel myModel;
  protected final @NotNull Map<String, CallableImpl> myIdCallableMap;
  protected final @NotNull ProfilerCallableCreator myCallableCreator;

  public ProfilerModelBuilder(final @NotNull ProfilerCallableCreator callableCreator) {
    myIdCallableMap = new HashMap<>();
    myCallableCreator = callableCreator;
  }

  /**
   * The model must be assigned before the first call, because a new callable is added to its
   * callable list. A repeated id returns the first callable and ignores the file, function and
   * line it is given.
   */
  protected CallableImpl getOrCreate(
    @NotNull String fileName,
    @NotNull String functionName,
    int lineNumber,
    @NotNull String id
  ) {
    CallableImpl callable = myIdCallableMap.get(id);

    if (callable != null) {
      return callable;
    }


    callable = myCallableCreator.createCallable(fileName, functionName, lineNumber);

    // Registering in both places together keeps the map and the model's list holding each id's
    // callable exactly once.
    myIdCallableMap.put(id, callable);
    myModel.getCallables().add(callable);

    return callable;
  }

  protected final CallableImpl getCallable(final @NotNull String id) {
    return myIdCallableMap.get(id);
  }

  /**
   * Reads the profiler's data into the model and returns it.
   */
  public abstract ProfilerModel build();

  public @NotNull ProfilerModel getModel() {
    return myModel;
  }
}
