/*
 * Builds a feature_set command from a feature name and value, sent as -n name -v value whatever
 * the value's type; the constants spell the same feature names that the DbgpRequest factories pass
 * as literals.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("SpellCheckingInspection")
public class FeatureSetRequest extends DbgpRequest<SetResponse> {
  public static final String FEATURE_SHOW_HIDDEN = "show_hidden";
  public static final String FEATURE_MAX_DEPTH = "max_depth";
  public static final String FEATURE_MAX_CHILDREN = "max_children";
  public static final String FEATURE_EXTENDED_PROPERTIES = "extended_properties";
  public static final String FEATURE_RESOLVED_BREAKPOINTS = "resolved_breakpoints";
  public static final String FEATURE_NOTIFICATIONS = "notify_ok";
  public static final String FEATURE_MULTIPLE_SESSIONS = "multiple_sessions";

  public FeatureSetRequest(@NotNull String featureName, @NotNull final String featureValue) {
    super(FEATURE_SET_REQUEST);
    addParameter(PARAMETER_NAME, featureName);
    addParameter(PARAMETER_VALUE, featureValue);
  }

  /**
   * An int value is sent as its decimal text, so max_children 100 gives -n max_children -v 100.
   */
  public FeatureSetRequest(@NotNull String featureName, final int featureValue) {
    super(FEATURE_SET_REQUEST);
    addParameter(PARAMETER_NAME, featureName);
    addParameter(PARAMETER_VALUE, featureValue);
  }

  /**
   * true is sent as 1 and false as 0, so setShowHidden(false) yields -n show_hidden -v 0.
   */
  public FeatureSetRequest(@NotNull String featureName, final boolean featureValue) {
    super(FEATURE_SET_REQUEST);
    addParameter(PARAMETER_NAME, featureName);
    addParameter(PARAMETER_VALUE, featureValue);
  }
}
