/*
 * Base for outgoing debugger commands that carry a request id, an optional timeout with callback,
 * an optional data payload, and that expect a reply of type R. Subclasses pass the command name to
 * the constructor and add flag parameters. setRequestId must be called before serialize or
 * toString, since the id is written as held and defaults to -1. Static factories build common
 * feature_set requests, and the named command strings and flag letters live here for subclasses to
 * share.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages;

import com.intellij.openapi.util.Pair;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.debug.connection.Request;
import com.jetbrains.php.debug.xdebug.dbgp.DbgpUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("unused")
public abstract class DbgpRequest<R extends DbgpResponse> extends DbgpOutputMessage implements Request<R> {
  private static final String DATA_FORMAT = " -- {0}";
  private static final String ID_PARAMETER = "i";
  public static final String RUN_REQUEST = "run";
  public static final String DETACH_REQUEST = "detach";
  public static final String STEP_INTO_REQUEST = "step_into";
  public static final String STEP_OUT_REQUEST = "step_out";
  public static final String STEP_OVER_REQUEST = "step_over";
  public static final String STOP_REQUEST = "stop";
  public static final String STATUS_REQUEST = "status";
  public static final String EVAL_REQUEST = "eval";
  public static final String GET_STACK_REQUEST = "stack_get";
  public static final String CONTEXT_NAMES_REQUEST = "context_names";
  public static final String PROPERTY_VALUE_REQUEST = "property_value";
  public static final String BREAKPOINT_REMOVE_REQUEST = "breakpoint_remove";
  protected static final String BREAK_REQUEST = "break";
  public static final String BREAKPOINT_SET_REQUEST = "breakpoint_set";
  public static final String BREAKPOINT_GET_REQUEST = "breakpoint_get";
  public static final String FEATURE_SET_REQUEST = "feature_set";
  public static final String PROPERTY_SET_REQUEST = "property_set";
  public static final String CONTEXT_GET_REQUEST = "context_get";
  public static final String FEATURE_GET_REQUEST = "feature_get";
  public static final String STDOUT_REQUEST = "stdout";
  public static final String PROPERTY_GET_REQUEST = "property_get";
  public static final String STDERR_REQUEST = "stderr";
  public static final String CLOUD_INIT_REQUEST = "cloudinit";
  public static final String CLOUD_STOP_REQUEST = "cloudstop";
  /**
   * Fixed groups of command names for callers to test membership against; nothing in this class
   * reads them.
   */
  public static final Set<String> STATUS_RESPONSE_SET = ContainerUtil.set(
    RUN_REQUEST,
    DETACH_REQUEST,
    STEP_INTO_REQUEST,
    STEP_OUT_REQUEST,
    STEP_OVER_REQUEST,
    STOP_REQUEST,
    STATUS_REQUEST
  );
  public static final Set<String> SET_RESPONSE_SET = ContainerUtil.set(
    PROPERTY_SET_REQUEST,
    FEATURE_SET_REQUEST,
    STDERR_REQUEST,
    STDOUT_REQUEST
  );
  protected static final String PARAMETER_NAME = "n";
  protected static final String PARAMETER_REDIRECT_TO = "c";
  protected static final String PARAMETER_VALUE = "v";
  protected static final String PARAMETER_DEPTH = "d";
  /**
   * Shares the letter c with PARAMETER_REDIRECT_TO, just as PARAMETER_BREAKPOINT_ID shares d with
   * PARAMETER_DEPTH; the command name decides what a flag means.
   */
  protected static final String PARAMETER_CONTEXT_ID = "c";
  protected static final String PARAMETER_PAGE = "p";
  protected static final String PARAMETER_BREAKPOINT_ID = "d";
  protected static final String PARAMETER_LENGTH = "l";
  protected static final String PARAMETER_M = "m";
  /**
   * These -1 sentinels mark that no depth, context or page is given, distinct from
   * CURRENT_STACK_DEPTH 0, the current frame.
   */
  public static final int NO_STACK_DEPTH = -1;
  public static final int NO_CONTEXT_ID = -1;
  public static final int NO_PAGE = -1;
  public static final int CURRENT_STACK_DEPTH = 0;
  /**
   * Stays -1 with no callback until setTimeout is called.
   */
  private int myTimeout = -1;
  private Runnable myOnTimeout;
  /**
   * Stays -1 until setRequestId, so an unset id goes out as -i -1.
   */
  private int myRequestId = -1;
  /**
   * Stays null when setData is never called, and then no data section is written.
   */
  private String myData;

  @Override
  public int getRequestId() {
    return myRequestId;
  }

  @Override
  public void setRequestId(int requestId) {
    myRequestId = requestId;
  }

  @Override
  public int getTimeout() {
    return myTimeout;
  }

  @Override
  public Runnable getOnTimeout() {
    return myOnTimeout;
  }

  @Override
  public void setTimeout(int timeoutMillis, @NotNull Runnable onTimeout) {
    myTimeout = timeoutMillis;
    myOnTimeout = onTimeout;
  }

  /**
   * Instantiates request with a specified name.
   *
   * @param name request name.
   */
  protected DbgpRequest(@NotNull final String name) {
    super(name);
  }

  /**
   * Specifies request data to be sent as a part of the request.
   *
   * @param data               data to be sent as a part of the request.
   * @param encoding           request data encoding.
   * @return this.
   */
  public DbgpRequest<R> setData(@NotNull final String data, @NotNull String encoding) {
    // Stores the encoded form rather than the raw text, and serialize and toString emit it as is,
    // without the quoting writeOption applies.
    try {
      myData = DbgpUtil.encode(data, encoding);
    }
    catch (final UnsupportedEncodingException ignored) {
    }
    return this;
  }

  @Override
  public final void serialize(final Writer out) throws IOException {
    // Writes the command name, then -i with the id ahead of all other flags, then each flag
    // through writeOption so values holding a space or NUL are escaped and quoted, then " -- " and
    // the data. A feature_set max_depth 3 request with id 5 gives feature_set -i 5 -n max_depth -v
    // 3.
    out.write(myName);
    writeOption(out, ID_PARAMETER, String.valueOf(getRequestId()));
    for (final Pair<String, String> parameter : myParameters) {
      writeOption(out, parameter.getFirst(), parameter.getSecond());
    }
    if (myData != null) {
      out.write(MessageFormat.format(DATA_FORMAT, myData));
    }
  }

  @NotNull
  public static FeatureSetRequest setMaxDepth(final int maxDepth) {
    return new FeatureSetRequest("max_depth", maxDepth);
  }

  /**
   * Creates request to property_get/property_set/stack_get to add extended properties to the response.
   * @return request
   */
  @NotNull
  public static FeatureSetRequest setExtendedProperties() {
    // The value 1 switches the feature on.
    return new FeatureSetRequest("extended_properties", 1);
  }

  @NotNull
  public static FeatureSetRequest setResolvedBreakpoints() {
    return new FeatureSetRequest("resolved_breakpoints", 1);
  }

  @NotNull
  public static FeatureSetRequest setNotifications() {
    return new FeatureSetRequest("notify_ok", 1);
  }

  @NotNull
  public static FeatureSetRequest setDefaultMaxDepth() {
    // Builds feature_set -n max_depth -v 3 through setMaxDepth.
    return setMaxDepth(3);
  }

  @NotNull
  public static FeatureSetRequest setShowHidden(boolean showHidden) {
    // The boolean constructor sends 1 for true and 0 for false.
    return new FeatureSetRequest("show_hidden", showHidden);
  }

  @NotNull
  public static FeatureSetRequest setMultipleSessions(boolean multipleSessions) {
    return new FeatureSetRequest("multiple_sessions", multipleSessions);
  }

  @NotNull
  public static FeatureSetRequest setMaxChildren(int maxChildren) {
    /*
     *  max_children
     *      Use to set or get the maximum amount of array children and object's properties are returned when doing a property_value.
     */
    return new FeatureSetRequest("max_children", maxChildren);
  }

  @Override
  public String toString() {
    // Same order as serialize, but values are appended raw, without quoting or escaping, so the
    // text differs from the wire form when a value holds a space or NUL.
    final StringBuilder out = new StringBuilder();
    out.append(myName);
    out.append(" -").append(ID_PARAMETER).append(" ").append(getRequestId());
    for (final Pair<String, String> parameter : myParameters) {
      out.append(" -").append(parameter.getFirst()).append(" ").append(parameter.getSecond());
    }
    if (myData != null) {
      out.append(MessageFormat.format(DATA_FORMAT, myData));
    }
    return out.toString();
  }
}
