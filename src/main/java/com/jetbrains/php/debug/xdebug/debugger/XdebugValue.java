/*
 * Wraps one DBGP property received over an Xdebug connection as a node in the debugger's variables
 * tree. It builds the text, type label and icon shown for the node and loads children page by page
 * through property get requests. Values that arrived clipped are fetched in full through property
 * value requests, and edits are sent as property set requests. Every request addresses the
 * property by its full expression, which comes from an override, from the property itself, or is
 * rebuilt from the parent's full name. Every request also carries the stack depth and context id
 * this value was created with, and each child value inherits both.
 */
package com.jetbrains.php.debug.xdebug.debugger;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XExpression;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.frame.ImmediateFullValueEvaluator;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XFullValueEvaluator;
import com.intellij.xdebugger.frame.XValueChildrenList;
import com.intellij.xdebugger.frame.XValueModifier;
import com.intellij.xdebugger.frame.XValueNode;
import com.intellij.xdebugger.frame.XValuePlace;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.debug.PhpDebugUtil;
import com.jetbrains.php.debug.PhpProjectDebugConfiguration;
import com.jetbrains.php.debug.common.PhpDebugProcess;
import com.jetbrains.php.debug.common.PhpEvaluationResultProcessor;
import com.jetbrains.php.debug.common.PhpNavigatableValue;
import com.jetbrains.php.debug.xdebug.XdebugUtil;
import com.jetbrains.php.debug.xdebug.connection.XdebugConnection;
import com.jetbrains.php.debug.xdebug.dbgp.DbgpUtil;
import com.jetbrains.php.debug.xdebug.dbgp.messages.ErrorResponse;
import com.jetbrains.php.debug.xdebug.dbgp.messages.PropertyGetRequest;
import com.jetbrains.php.debug.xdebug.dbgp.messages.PropertyGetResponse;
import com.jetbrains.php.debug.xdebug.dbgp.messages.PropertySetRequest;
import com.jetbrains.php.debug.xdebug.dbgp.messages.PropertyValueRequest;
import com.jetbrains.php.debug.xdebug.dbgp.messages.PropertyValueResponse;
import com.jetbrains.php.debug.xdebug.dbgp.messages.SetResponse;
import com.jetbrains.php.debug.xdebug.dbgp.model.DbgpProperty;
import com.jetbrains.php.debug.xdebug.handlers.DbgpResponseHandler;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.awt.Font;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class XdebugValue extends PhpNavigatableValue {
  private static final Logger LOG = Logger.getInstance(XdebugValue.class);

  private static final String ANONYMOUS_CLASS = "class@anonymous";
  /**
   * Accessor placed between the parent's full name and the short name when a full name is rebuilt
   * for a static field; instance members use ARROW instead.
   */
  public static final String STATIC_SEPARATOR = "::";
  /**
   * Number of loaded children joined into the inline preview of a primitive-typed array; the rest
   * are summarized from the reported child count, so 8 children show five items plus "+3 more".
   */
  public static final int ARRAY_CHILDREN_LIMIT = 5;

  @NotNull
  private final PhpDebugProcess<XdebugConnection> myDebugProcess;
  /**
   * Stack depth and context id pick the frame and variable context in every request this value
   * sends, and are handed unchanged to child values. The set request takes context id before stack
   * depth, unlike the get and value requests.
   */
  private final int myStackDepth;
  private final int myContextId;

  @NotNull
  private final DbgpProperty myProperty;

  /**
   * When non-null, replaces the property's short name in getName.
   */
  @Nullable private final String myNameOverride;
  /**
   * When non-null, getFullName returns it before looking at the property or the parent, whatever
   * forEvaluation is.
   */
  @Nullable private final String myFullNameOverride;

  private static final String ARROW = "->";

  /**
   * Class name of the enclosing property, filled by appendChildren from the parent's own property.
   */
  @Nullable public final String myParentClassName;

  /**
   * Full expression of the parent, used to rebuild this value's full name when the property gives
   * none; null or empty for top-level values, which findTargetElement then treats as variables.
   */
  public final String myParentFullName;
  /**
   * Selects the "parent[key]" form over the "parent->name" form when rebuilding the full name.
   */
  private final boolean myParentIsArray;

  public XdebugValue(@NotNull PhpDebugProcess<XdebugConnection> debugProcess, int stackDepth, int contextId,
                     @NotNull DbgpProperty property,
                     @Nullable String nameOverride, @Nullable String parentClassName, @Nullable String parentFullName, boolean parentIsArray,
                     boolean staticField,
                     @Nullable String fullNameOverride) {
    myDebugProcess = debugProcess;
    myStackDepth = stackDepth;
    myContextId = contextId;
    myProperty = property;
    myNameOverride = nameOverride;
    myParentClassName = parentClassName;
    myParentFullName = parentFullName;
    myParentIsArray = parentIsArray;
    myFullNameOverride = fullNameOverride;
  }

  /**
   * Top-level value with no overrides and no parent, so its full name comes from the property
   * alone or falls back to the bare short name.
   */
  public XdebugValue(@NotNull PhpDebugProcess<XdebugConnection> debugProcess, int stackDepth, int contextId,
                     @NotNull DbgpProperty property) {
    this(debugProcess, stackDepth, contextId, property, null, null, null, false, property.isStaticField(), null);
  }

  /**
   * Returns the display text paired with a flag that is true when the loaded text is shorter than
   * the value size the property declares.
   */
  public Pair<String, Boolean> getValue() {
    return getValue(myDebugProcess.getSession().getProject(), myProperty);
  }

  @NotNull
  private static Pair<String, Boolean> getValue(@NotNull Project project, @NotNull DbgpProperty property) {
    final String encoding = PhpDebugUtil.getDebugOutputEncoding(project);

    // Booleans are decoded through DbgpUtil.toBoolean into "true" or "false" and are never
    // clipped.
    if (property.isBoolean()) {
      final boolean value = DbgpUtil.toBoolean(property.getLoadedValue(encoding).first);
      return Pair.create(value ? "true" : "false", false);
    }
    else if (property.isArray()) {
      String type = getConcreteArrayType(property);
      if (type != null && PhpType.isNotExtendablePrimitiveType(type)) {
        List<String> children = StreamEx.of(property.getLoadedChildren())
                                        .limit(ARRAY_CHILDREN_LIMIT)
                                        .map(dbgpProperty -> {
                          String value = dbgpProperty.getLoadedValue(encoding).getFirst();
                          // String items are shortened by compactString so that the preview stays
                          // on one line.
                          return PhpType.isString(type) ? compactString(value) : value;
                        })
                                        .toList();
        // The tail is taken from the reported child count, not the loaded list, so children the
        // server has not sent yet still count toward "+N more".
        int tail = property.getChildCount() - ARRAY_CHILDREN_LIMIT;
        if (tail > 0) {
          children = ContainerUtil.append(children, String.format("+%d more", tail));
        }
        return Pair.create("[" + StringUtil.join(children, ", ") + "]", false);
      }
    }
    else if (property.isNull()) {
      return Pair.create("null", false);
    }

    boolean needClipping = false;
    final Pair<String, Integer> valueAndSize = property.getLoadedValue(encoding);
    final String value = valueAndSize.first;
    // The second element of the pair is the loaded length; for example, 1024 loaded of a declared
    // 5000 sets clipping, and evaluateFullValue later fetches the rest.
    if (valueAndSize.second < property.getValueSize()) {
      needClipping = true;
    }

    return Pair.create(value, needClipping);
  }

  /**
   * Unquotes the text, keeps its first 15 characters with an ellipsis when cut, and wraps the
   * result in double quotes again.
   */
  @NotNull
  private static String compactString(String first) {
    return "\"" + StringUtil.first(StringUtil.unquoteString(first), 15, true) + "\"";
  }

  /**
   * Icon and type label depend on the kind, tested in the order object, array, resource, number;
   * any other kind gets the primitive icon and no label.
   */
  @Override
  public void computePresentation(@NotNull final XValueNode node, @NotNull XValuePlace place) {
    final Icon icon;
    final StringBuilder type = new StringBuilder();

    if (myProperty.isObject()) {
      icon = AllIcons.Debugger.Value;
      type.append(myProperty.getClassName(PhpDebugUtil.getDebugOutputEncoding(getSession().getProject())));
    }
    else if (myProperty.isArray()) {
      icon = AllIcons.Debugger.Db_array;
      // Arrays without one shared child type are labelled as \array; the label joins the
      // presentable name with the child count in brackets.
      String concreteArrayType = ObjectUtils.notNull(getConcreteArrayType(myProperty), "\\array");
      type.append(String.format("%s[%d]", PhpLangUtil.toPresentableFQN(concreteArrayType), myProperty.getChildCount()));
    }
    else if (myProperty.isResource()) {
      icon = AllIcons.Debugger.Db_primitive;
      type.append(PhpBundle.message("debug.type.resource"));
    }
    else if (myProperty.isNumber()) {
      icon = AllIcons.Debugger.Db_primitive;
      if (myProperty.isFloat()) {
        type.append(PhpBundle.message("debug.type.float"));
      }
      else {
        type.append(PhpBundle.message("debug.type.int"));
      }
    }
    else {
      icon = AllIcons.Debugger.Db_primitive;
    }

    final Pair<String, Boolean> value = getValue();
    // An empty label becomes null, so no type is shown for strings, booleans or null.
    String typePresentation = type.length() > 0 ? type.toString() : null;
    Boolean needClipping = value.second;
    String valuePresentation = value.first;
    // Long texts that arrived whole get an evaluator holding the text already loaded; clipped
    // texts get the remote evaluator set further down instead.
    if (valuePresentation.length() > 1000 && !needClipping) {
      node.setFullValueEvaluator(new ImmediateFullValueEvaluator(valuePresentation));
    }

    updatePresentation(valuePresentation, typePresentation, node, icon);

    // With the toString view enabled, objects are first shown plainly, then repainted when the
    // string evaluation answers.
    if (myProperty.isObject() && PhpProjectDebugConfiguration.getInstance(getSession().getProject()).getState().isEnableToStringObjectView()) {
      setToStringPresentation(node, icon, typePresentation);
    }

    if (needClipping) {
      node.setFullValueEvaluator(new XFullValueEvaluator() {
        @Override
        public void startEvaluation(@NotNull XFullValueEvaluationCallback callback) {
          evaluateFullValue(callback);
        }
      });
    }
  }

  /**
   * Collects the type names of the loaded children into a set; getOnlyItem yields a name only when
   * the set has exactly one element, so mixed types or no loaded children give null. A single name
   * is converted to its FQN.
   */
  @Nullable
  public static String getConcreteArrayType(DbgpProperty property) {
    String concreteType =
      ContainerUtil.getOnlyItem(ContainerUtil.map2Set(property.getLoadedChildren(), DbgpProperty::getType));
    return concreteType != null ? PhpLangUtil.toFQN(concreteType) : null;
  }

  private void updatePresentation(String valuePresentation, String typePresentation, @NotNull final XValueNode node, Icon icon) {
    // The property's hasChildren flag decides whether the node can be expanded.
    node.setPresentation(icon, createPresentation(valuePresentation, typePresentation, myProperty), myProperty.hasChildren());
  }

  /**
   * Evaluates the property's own full name as a string and shows the result wrapped in double
   * quotes, unescaped; the icon and type label passed in are kept.
   */
  private void setToStringPresentation(@NotNull final XValueNode node, final Icon icon, final String typePresentation) {
    PhpDebugProcess.StringEvaluateCallback callback = new PhpDebugProcess.StringEvaluateCallback() {
      @Override
      public void evaluated(@NotNull String result) {
        updatePresentation("\"" + result + "\"", typePresentation, node, icon);
      }

      @Override
      public void errorOccurred() {
      }
    };

    myDebugProcess.evalString(myProperty.getFullName(PhpDebugUtil.getDebugOutputEncoding(getSession().getProject()), true), callback);
  }

  /**
   * Requests the value by getFullName at this frame, passing 0 and the declared value size, then
   * decodes the reply with the project's output encoding; an unsupported encoding is reported
   * through the callback.
   */
  private void evaluateFullValue(@NotNull final XFullValueEvaluator.XFullValueEvaluationCallback callback) {
    final XdebugConnection connection = myDebugProcess.getConnection();
    // Without a connection no request can go out, so the callback gets a generic error at once.
    if (connection == null) {
      callback.errorOccurred(PhpBundle.message("debug.error"));
      return;
    }

    PropertyValueRequest request = new PropertyValueRequest(getFullName(), myStackDepth, myContextId, 0, myProperty.getValueSize());

    connection.send(request, new DbgpResponseHandler<PropertyValueResponse>() {
      public void onSuccessResponse(@NotNull PropertyValueResponse message) {
        String encoding = PhpDebugUtil.getDebugOutputEncoding(myDebugProcess.getSession().getProject());
        try {
          String fullValue = message.getValue(encoding);
          callback.evaluated(fullValue);
        }
        catch (UnsupportedEncodingException e) {
          callback.errorOccurred(e.getMessage());
        }
      }

      public void onErrorResponse(@NotNull ErrorResponse errorResponse) {
        callback.errorOccurred(errorResponse.getErrorMessage());
      }
    });
  }

  /**
   * Goes through getName, so a name override also applies here.
   */
  @Override
  public String getShortName() {
    return getName();
  }

  /**
   * Unclipped values are reported at once from the loaded text; clipped ones are fetched first,
   * and both callback variants end in the same success call.
   */
  @Override
  public void processFullValue(@NotNull final PhpEvaluationResultProcessor evaluationCallback) {
    Pair<String, Boolean> value = getValue();
    Boolean needClipping = value.getSecond();
    if (!needClipping) {
      evaluationCallback.success(value.getFirst(), myProperty, this);
    }
    else {
      evaluateFullValue(new XFullValueEvaluator.XFullValueEvaluationCallback() {
        @Override
        public void evaluated(@NotNull String fullValue, @Nullable Font font) {
          evaluated(fullValue);
        }

        @Override
        public void evaluated(@NotNull String fullValue) {
          evaluationCallback.success(fullValue, myProperty, XdebugValue.this);
        }

        @Override
        public void errorOccurred(@NotNull String errorMessage) {
          evaluationCallback.error(errorMessage);
        }
      });
    }
  }

  /**
   * Uses the name override first, then the property's short name, and only then a localized
   * placeholder, logging the full name for diagnosis.
   */
  public String getName() {
    final String encoding = PhpDebugUtil.getDebugOutputEncoding(getSession().getProject());
    String shortName = myNameOverride != null ? myNameOverride : myProperty.getShortName(encoding);
    if (shortName == null) {
      LOG.warn("Null property name, fullName=" + myProperty.getFullName(encoding, false));
      shortName = PhpBundle.message("unnamed.variable");
    }
    return shortName;
  }

  /**
   * With a zero child count the node is closed at once; otherwise paging starts. Children already
   * loaded count as page 0, so the next request asks for page 1; with none loaded, the first
   * request asks for page 0.
   */
  @Override
  public void computeChildren(@NotNull final XCompositeNode node) {
    if (myProperty.getChildCount() == 0) {
      node.addChildren(XValueChildrenList.EMPTY, true);
      return;
    }

    final List<DbgpProperty> loadedChildren = myProperty.getLoadedChildren();
    appendChildren(node, loadedChildren, loadedChildren.isEmpty() ? 0 : 1, 0);
  }

  /**
   * Adds one batch of children and asks for the next page until the running total reaches the
   * child count. Each response handler calls back into this method with the next page number and
   * the total so far.
   */
  private void appendChildren(XCompositeNode node,
                              List<DbgpProperty> properties,
                              final int page,
                              int reported) {

    final int childCount = myProperty.getChildCount();
    // An empty batch after a server page ends loading; an empty batch with page 0 means nothing
    // was preloaded, so it falls through to the request below.
    if (properties.isEmpty()) {
      if (page > 0) {
        if (reported < childCount) {
          LOG.warn("Not all children reported: " + reported + " out of " + childCount);
        }

        node.addChildren(XValueChildrenList.EMPTY, true);
        return;
      }
    }
    else {
      final XValueChildrenList children = new XValueChildrenList();
        for (DbgpProperty property : properties) {
          // Uninitialized entries are not shown but are still counted in the running total through
          // properties.size().
          if (property.isInitialized()) {
            final String encoding = PhpDebugUtil.getDebugOutputEncoding(getSession().getProject());
            // Each child inherits this frame and gets this property's class name, this value's
            // full name and the array flag as its parent data.
            XdebugValue value =
              new XdebugValue(myDebugProcess, myStackDepth, myContextId, property, null, myProperty.getClassName(encoding), getFullName(),
                              myProperty.isArray(), myProperty.isStaticField(), null);
            children.add(value.getName(), value);
          }
        }

      reported += properties.size();
      if (reported > childCount) {
        LOG.warn("Too much children reported: " + reported + " out of " + childCount);
      }

      // The batch is marked last only when the total equals the child count exactly.
      node.addChildren(children, reported == childCount);
    }

    if (reported < childCount) {
      // Copy of the total, because the anonymous handler can only capture effectively final
      // locals.
      final int reported1 = reported;
      final XdebugConnection connection = myDebugProcess.getConnection();
      if (connection == null) {
        node.addChildren(XValueChildrenList.EMPTY, true);
        return;
      }

      // The children of the returned property become the next batch; an error response puts its
      // message on the node and stops paging.
      connection.send(new PropertyGetRequest(getFullName(), myStackDepth, myContextId, page),
                      new DbgpResponseHandler<PropertyGetResponse>() {
                        public void onSuccessResponse(@NotNull PropertyGetResponse message) {
                          DbgpProperty property = message.getProperty();
                          appendChildren(node, property.getLoadedChildren(), page + 1, reported1);
                        }

                        public void onErrorResponse(@NotNull ErrorResponse errorResponse) {
                          node.setErrorMessage(errorResponse.getErrorMessage());
                        }
                      });
    }
  }

  @NotNull
  public String getFullName() {
    return getFullName(false);
  }

  /**
   * Rebuilds the name when the property gives none: an array parent gives parent[key], with
   * integer keys bare and others single-quoted, e.g. $arr[0] or $arr['id']; otherwise
   * parent->name, parent::name, or just the short name when there is no parent.
   */
  @NotNull
  public String getFullName(boolean forEvaluation) {
    if (myFullNameOverride != null) {
      return myFullNameOverride;
    }

    final String encoding = PhpDebugUtil.getDebugOutputEncoding(getSession().getProject());
    String fullName = myProperty.getFullName(encoding, forEvaluation);
    if (StringUtil.isEmpty(fullName)) {
      final String shortName = myProperty.getShortName(encoding);
      if (myParentIsArray) {
        // A failed assertion is logged, and execution still continues with the null parent name.
        LOG.assertTrue(myParentFullName != null);
        String key = XdebugUtil.isInteger(shortName) ? shortName : StringUtil.SINGLE_QUOTER.apply(shortName);
        fullName = myParentFullName + "[" + key + "]";
      }
      else {
        String accessor = myProperty.isStaticField() ? STATIC_SEPARATOR : ARROW;
        fullName = (StringUtil.isNotEmpty(myParentFullName) ? myParentFullName + accessor : "") + shortName;
      }
    }

    return fullName;
  }

  @NotNull
  public String getEvaluationExpression() {
    return getFullName(true);
  }

  @Override
  public XValueModifier getModifier() {
    // Arrays and objects cannot be edited, so no modifier is offered.
    if (myProperty.isArray() || myProperty.isObject()) {
      return null;
    }
    else {
      // The full name is taken once, when the modifier is created, and reused by the request.
      final String fullName = getFullName();

      return new XValueModifier() {
        @Override
        public void setValue(@NotNull XExpression expression, @NotNull final XModificationCallback callback) {
          String charSet = PhpDebugUtil.getDebugOutputEncoding(myDebugProcess.getSession().getProject());
          XdebugConnection connection = myDebugProcess.getConnection();
          if (connection == null) {
            callback.errorOccurred(PhpBundle.message("debug.error"));
            return;
          }

          // The expression text is sent as typed, together with the project's output encoding.
          final PropertySetRequest propertySetRequest = new PropertySetRequest(fullName, myContextId, myStackDepth, expression.getExpression(), charSet);
          connection.send(propertySetRequest, new DbgpResponseHandler<SetResponse>() {
            public void onSuccessResponse(@NotNull SetResponse message) {
              // A reply without the success flag is reported as a localized cannot-modify error.
              if (message.isSuccess()) {
                callback.valueModified();
              }
              else {
                callback.errorOccurred(PhpBundle.message("debug.error.cannot.modify.value"));
              }
            }

            public void onErrorResponse(@NotNull ErrorResponse errorResponse) {
              callback.errorOccurred(errorResponse.getErrorMessage());
            }
          });
        }

        @Override
        public String getInitialValueEditorText() {
          final String value = getValue().first;
          // Strings are escaped and put in double quotes, so the editor starts with a PHP literal;
          // the text a"b becomes "a\"b".
          if (myProperty.isString()) {
            return StringUtil.wrapWithDoubleQuote(StringUtil.escapeStringCharacters(value));
          }
          else {
            return value;
          }
        }
      };
    }
  }

  @Nullable
  public String getAddress() {
    return myProperty.getAddress();
  }

  @Override
  protected XDebugSession getSession() {
    return myDebugProcess.getSession();
  }

  /**
   * Top-level values and array elements are resolved as variables by full name, except constants.
   * Members of $this, matched case-insensitively, are resolved as fields by name, and anything
   * else resolves to nothing.
   */
  @Override
  @Nullable
  protected PsiElement findTargetElement(@NotNull Project project, @NotNull XSourcePosition position, @NotNull Editor editor) {
    boolean isVariable = StringUtil.isEmpty(myParentFullName) || myParentIsArray;
    if (isVariable) {
      if (!myProperty.isConstant()) {
        return findTargetVariable(project, position, editor, getFullName());
      }
    }
    else if (StringUtil.equalsIgnoreCase(myParentFullName, "$this")) {
      return findTargetField(project, position, editor, getName());
    }

    return null;
  }

  @Override
  public boolean isArray() {
    return myProperty.isArray();
  }

  @Override
  public boolean isObject() {
    return myProperty.isObject();
  }

  @Override
  public int getChildrenCount() {
    return myProperty.getChildCount();
  }

  @Override
  public List<String> getChildren(final int count) {
    final String encoding = PhpDebugUtil.getDebugOutputEncoding(getSession().getProject());
    if (!myProperty.isArray() && !myProperty.isObject()) {
      return new SmartList<>(getPresentableValue(myDebugProcess.getSession().getProject(), myProperty));
    }

    final List<DbgpProperty> children = myProperty.getLoadedChildren();
    final List<String> values = new ArrayList<>();
    for (int i = 0; i < children.size() && i < count; i++) {
      final DbgpProperty child = children.get(i);
      String name = child.getShortName(encoding);
      StringBuilder presentableValue = new StringBuilder();

      if (StringUtil.isNotEmpty(name) && !name.equals(String.valueOf(i))) {
        presentableValue.append(name).append(" => ");
      }

      final String value = getPresentableValue(myDebugProcess.getSession().getProject(), child);
      presentableValue.append(wrapPresentableValue(child, value));

      values.add(presentableValue.toString());
    }
    return values;
  }

  @Nullable
  @Override
  public Map<String, String> getLoadedChildren() {
    if (!myProperty.isArray() && !myProperty.isObject()) {
      return null;
    }
    final Map<String, String> values = new HashMap<>();
    final List<DbgpProperty> children = myProperty.getLoadedChildren();
    final String encoding = PhpDebugUtil.getDebugOutputEncoding(getSession().getProject());
    for (DbgpProperty child : children) {
      values.put(child.getShortName(encoding), getPresentableValue(myDebugProcess.getSession().getProject(), child));
    }
    return values;
  }

  @Override
  @NotNull
  public String getPresentableValue() {
    return getPresentableValue(myDebugProcess.getSession().getProject(), myProperty);
  }

  @NotNull
  public String getPresentableValue(@NotNull Project project, @NotNull DbgpProperty property) {
    if (property.isObject()) {
      final String className = property.getClassName(PhpDebugUtil.getDebugOutputEncoding(project));
      return className;
    }
    else {
      final String value = getValue(project, property).first;
      return value;
    }
  }

  @NotNull
  @Override
  public String getPresentableName() {
    // Removes one leading "$", so "$foo" becomes "foo".
    final String presentableName = StringUtil.trimStart(getShortName(), "$");
    return presentableName;
  }

  @NotNull
  @Override
  protected PhpType calculateType() {
    if (isObject()) {
      final String encoding = PhpDebugUtil.getDebugOutputEncoding(getSession().getProject());
      final String className = myProperty.getClassName(encoding);

      // anonymous class name is kept as is, without FQN conversion
      if (ANONYMOUS_CLASS.equals(className)) {
        return new PhpType().add(className);
      }
      return new PhpType().add(PhpLangUtil.toFQN(className));
    }
    else {
      if (myProperty.isBoolean()) {
        return PhpType.BOOLEAN;
      }
      else if (myProperty.isFloat()) {
        return PhpType.FLOAT;
      }
      else if (myProperty.isInt()) {
        return PhpType.INT;
      }
      else if (myProperty.isArray()) {
        return PhpType.ARRAY;
      }
      else if (myProperty.isString()) {
        return PhpType.STRING;
      }
      else if (myProperty.isNull()) {
        return PhpType.NULL;
      }
      else if (myProperty.isResource()) {
        return PhpType.RESOURCE;
      }
    }
    return PhpType.EMPTY;
  }

}
