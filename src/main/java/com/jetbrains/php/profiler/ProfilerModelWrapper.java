package com.jetbrains.php.profiler;

import com.jetbrains.php.profiler.model.ProfilerModel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The model a profiler view shows, with the callables ordered as the view lists them (by own time, longest first).
 */
public class ProfilerModelWrapper {
  private final ProfilerModel myModel;

  public ProfilerModelWrapper(@NotNull ProfilerModel model) {
    myModel = model;
  }

  @NotNull
  public ProfilerModel getModel() {
    return myModel;
  }

  @NotNull
  public List<ProfilerModel.Callable> getCallablesByOwnTime() {
    // A copy, so sorting leaves the model's own list in its order; every call sorts again.
    List<ProfilerModel.Callable> callables = new ArrayList<>(myModel.getCallables());
    // The sort is stable, so callables with equal own time keep the model's order.
    callables.sort(Comparator.comparingLong(ProfilerModel.Callable::getSummaryOwnTime).reversed());
    return callables;
  }
}
