/*
 * Holds the shared command name, option keys and value strings for 'breakpoint_set' requests;
 * concrete subclasses add the parameters for their breakpoint kind.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages;

/**
 * Base 'breakpoint_set' request; the breakpoint type is passed with the -t parameter
 * (line, call, return, exception, conditional, watch).
 */
public abstract class BreakpointSetRequest extends DbgpRequest<BreakpointSetResponse> {
  /**
   * Single-letter option keys sent with the command, each paired with a value through
   * addParameter.
   */
  public static final String PARAMETER_TYPE = "t";
  public static final String PARAMETER_FILE_URL = "f";
  public static final String PARAMETER_STATE = "s";
  public static final String PARAMETER_LINE_NUMBER = "n";
  public static final String PARAMETER_CONDITION = "n";
  public static final String PARAMETER_EXCEPTION = "x";
  public static final String PARAMETER_FUNCTION = "m";

  /**
   * Values for the -t option; a subclass picks the one matching its breakpoint kind.
   */
  protected static final String TYPE_LINE = "line";
  protected static final String TYPE_CALL = "call";
  protected static final String TYPE_RETURN = "return";
  protected static final String TYPE_EXCEPTION = "exception";
  protected static final String TYPE_CONDITIONAL = "conditional";
  protected static final String TYPE_WATCH = "watch";

  /**
   * Values for the -s option, matching the serialized forms in DbgpBreakpointState.
   */
  protected static final String STATE_ENABLED = "enabled";
  protected static final String STATE_DISABLED = "disabled";

  public BreakpointSetRequest() {
    super("breakpoint_set");
  }
}
