/*
 * Declares the string identifier of the profiler's jump-to-source action.
 */
package com.jetbrains.php.profiler.actions;

public interface ProfilerActions {
  String JUMP_TO_SOURCE = "ProfilerJumpToSource";
}
