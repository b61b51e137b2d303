/*
 * Declares the string constants that name the four profiler view popups: execution statistics,
 * call tree, callees tree and callers tree.
 */
package com.jetbrains.php.profiler.actions;

public interface ProfilerActionPlaces {
  String EXECUTION_STATISTICS_VIEW_POPUP = "ExecutionStatisticsViewPopup";
  String CALL_TREE_VIEW_POPUP = "CallTreeViewPopup";
  String CALLEES_TREE_VIEW_POPUP = "CalleesTreeViewPopup";
  String CALLERS_TREE_VIEW_POPUP = "CallersTreeViewPopup";
}
