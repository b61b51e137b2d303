/*
 * Declares one shared string constant that names the profiler's popup actions.
 */
package com.jetbrains.php.profiler.actions;

public interface ProfilerActionGroups {
  String POPUP_ACTIONS = "ProfilerPopupActions";
}
