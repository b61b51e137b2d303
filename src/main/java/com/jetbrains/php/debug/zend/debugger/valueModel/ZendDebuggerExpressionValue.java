/*
 * Parses the debugger's serialized variable text into value objects and trees of child
 * expressions. deserialize wraps the bytes in a VariableReader, and build reads one type character
 * and hands off to a builder for that type. The array and object builders loop over entries,
 * create a child expression for each key and call build again for the entry's value, so nesting is
 * handled by recursion over one shared read position. A container whose count is followed directly
 * by ';' gets no children but keeps its count, and isFullyLoaded reports this. Any unrecognised
 * type character, including end of data, yields the shared NULL_VALUE.
 */
package com.jetbrains.php.debug.zend.debugger.valueModel;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.debug.PhpDebugUtil;
import com.jetbrains.php.debug.TypeInfo;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ZendDebuggerExpressionValue implements TypeInfo {

  /**
   * Shared empty array, so scalars built with the four-argument constructor have zero children and
   * count as fully loaded.
   */
  public static final ZendDebuggerExpression[] EMPTY_EXPRESSION_ARRAY = {};

  /**
   * Numeric codes returned by getType; the is* checks and getIcon compare against these values.
   */
  public static final int INT_TYPE = 1;
  public static final int STRING_TYPE = 2;

  public static final int BOOLEAN_TYPE = 3;

  public static final int DOUBLE_TYPE = 4;
  public static final int ARRAY_TYPE = 5;

  public static final int OBJECT_TYPE = 6;
  // Categories of values

  public static final int NULL_TYPE = 0;
  public static final int RESOURCE_TYPE = 7;


  /** Singleton for NULL */
  public static final ZendDebuggerExpressionValue NULL_VALUE = new ZendDebuggerExpressionValue(NULL_TYPE, null, null, "null");

  /**
   * Actual type
   */
  protected int type; //actual type

  /**
   * Type as string
   */
  protected final String myTypeAsString;

  /**
   * Child expressions actually parsed; this can hold fewer entries than myChildrenCount when a
   * container was sent without its entries.
   */
  protected ZendDebuggerExpression[] myChildren;

  /**
   * Entry count as announced by the debugger, kept even when no children were read.
   */
  protected int myChildrenCount;

  /**
   * Actual value
   */
  protected Object myValue;

  /**
   * Value as string
   */
  protected String myValueAsString;

  public ZendDebuggerExpressionValue(int type, String typeAsString, Object value, String valueAsString, ZendDebuggerExpression[] children, int childrenCount) {
    this.type = type;
    this.myValue = value;
    this.myValueAsString = valueAsString;
    this.myChildren = children;
    this.myChildrenCount = childrenCount;
    this.myTypeAsString = typeAsString;
  }

  public ZendDebuggerExpressionValue(int type, String typeAsString, Object value, String valueAsString) {
    this(type, typeAsString, value, valueAsString, EMPTY_EXPRESSION_ARRAY, 0);
  }

  /**
   * Return the type of the variable (e.g. 0 for NULL, ...).
   *
   * @return The type of the variable.
   */
  public int getType() {
    return this.type;
  }

  public String getTypeAsString() {
    return myTypeAsString;
  }

  /**
   * @return The value of this expression, a value usable with an eval.
   */
  public Object getValue() {
    return myValue;
  }

  /**
   * @return The value of this expression in a string format, usable for UI.
   */
  public String getValueAsString() {
    return myValueAsString;
  }

  public boolean isObject() {
    return this.type == OBJECT_TYPE;
  }

  public boolean isArray() {
    return this.type == ARRAY_TYPE;
  }

  @Override
  public boolean isNull() {
    return type == NULL_TYPE;
  }

  @Override
  public boolean isBoolean() {
    return type == BOOLEAN_TYPE;
  }

  /**
   * Only arrays, objects and resources are non-primitive; any code outside the known set also
   * counts as primitive.
   */
  public boolean isPrimitive() {
    switch (type) {
      case NULL_TYPE: {
        return true;
      }
      case INT_TYPE: {
        return true;
      }
      case STRING_TYPE: {
        return true;
      }
      case BOOLEAN_TYPE: {
        return true;
      }
      case DOUBLE_TYPE: {
        return true;
      }
      case ARRAY_TYPE:
      case OBJECT_TYPE:
      case RESOURCE_TYPE: {
        return false;
      }
      default: {
        return true;
      }
    }
  }

  @Override
  public boolean isString() {
    return type == STRING_TYPE;
  }

  @Override
  public boolean isNumber() {
    return type == INT_TYPE || type == DOUBLE_TYPE;
  }

  @Override
  public boolean isFloat() {
    return type == DOUBLE_TYPE;
  }

  /**
   * True for scalars (0 of 0) and for containers sent in full; an array sent lazily with a count
   * of 3 has 0 children against 3, so it returns false.
   */
  public boolean isFullyLoaded() {
    return myChildrenCount == myChildren.length;
  }

  public ZendDebuggerExpression[] getChildren() {
    return myChildren;
  }

  public int getChildrenCount() {
    return myChildrenCount;
  }


  @NotNull
  public static Icon getIcon(@NotNull final ZendDebuggerExpressionValue value) {
    // Arrays and objects get their own icons; every other type, resources and null included, uses
    // the primitive icon.
    switch (value.getType()) {
      case ZendDebuggerExpressionValue.ARRAY_TYPE: {
        return AllIcons.Debugger.Db_array;
      }
      case ZendDebuggerExpressionValue.OBJECT_TYPE: {
        return AllIcons.Debugger.Value;
      }
      default: {
        return AllIcons.Debugger.Db_primitive;
      }
    }
  }

  public static ZendDebuggerExpressionValue deserialize(@NotNull Project project,
                                                        ZendDebuggerExpression expression,
                                                        final String data) {
    // The whole string is encoded as UTF-8 here; quoted strings inside it are decoded later with
    // the project's debug output encoding.
    return deserialize(project, expression, data.getBytes(StandardCharsets.UTF_8));
  }

  public static ZendDebuggerExpressionValue deserialize(@NotNull Project project,
                                                        @Nullable ZendDebuggerExpression expression,
                                                        byte[] data) {
    if (data == null) {
      // missing data is read as null
      data = new byte[]{'N'};
    }
    return build(expression, new VariableReader(project, data));
  }

  public static ZendDebuggerExpressionValue build(@Nullable final ZendDebuggerExpression expression, @NotNull final VariableReader reader) {
    // All builders share the reader's position, so each must consume its whole value before the
    // caller reads the next key or value.
    char type = reader.readType();

    switch (type) {
      case 'a': {
        return buildArrayType(expression, reader);
      }
      case 'O': {
        return buildObjectType(expression, reader);
      }
      case 's': {
        return buildStringType(reader);
      }
      case 'i': {
        return buildIntType(reader);
      }
      case 'b': {
        return buildBooleanType(reader);
      }
      case 'd': {
        return buildDoubleType(reader);
      }
      case 'r': {
        return buildResourceType(reader);
      }
    }
    // Unknown characters, and the ' ' that readType returns at end of data, fall through to the
    // shared null value, e.g. the "N" used for missing data.
    return NULL_VALUE;
  }

  public static ZendDebuggerExpressionValue buildIntType(@NotNull final VariableReader reader) {
    // Numbers are stored as the raw token with no parsing, e.g. "i:42;" gives both value and
    // display "42".
    String value = reader.readToken();
    return new ZendDebuggerExpressionValue(INT_TYPE, "integer", value, value);
  }

  public static ZendDebuggerExpressionValue buildDoubleType(@NotNull final VariableReader reader) {
    // Kept as raw token text like integers, so the digits shown are exactly those the debugger
    // sent.
    String value = reader.readToken();
    return new ZendDebuggerExpressionValue(DOUBLE_TYPE, "double", value, value);
  }

  public static ZendDebuggerExpressionValue buildStringType(@NotNull final VariableReader reader) {
    String value = reader.readString();
    return new ZendDebuggerExpressionValue(STRING_TYPE, "string", value, value);
  }

  public static ZendDebuggerExpressionValue buildBooleanType(@NotNull final VariableReader reader) {
    String value = reader.readToken();
    // Only the token "0" reads as false; "1" or any other token reads as true, while the raw token
    // stays as the value.
    String valueAsString = value.equals("0") ? "false" : "true";
    return new ZendDebuggerExpressionValue(BOOLEAN_TYPE, "bool", value, valueAsString);
  }

  public static ZendDebuggerExpressionValue buildResourceType(@NotNull final VariableReader reader) {
    // Three fields are read in order: the resource number, a count that is read and dropped, and a
    // type token; number 5 and token T give "resource id='5' type='T'".
    int resourceNumber = reader.readInt();
    // refcount, unused
    reader.readInt();

    String value = reader.readToken();

    String valueAsString = "resource id='" + resourceNumber + "' type='" + value + "'";
    return new ZendDebuggerExpressionValue(RESOURCE_TYPE, "resource", value, valueAsString);
  }

  public static ZendDebuggerExpressionValue buildArrayType(@Nullable final ZendDebuggerExpression expression,
                                                           @NotNull final VariableReader reader) {
    int objectLength = reader.readInt();
    int originalLength = objectLength;
    // isLastEnd re-reads the byte right after the count using the mark that readInt left, so it
    // must run directly after readInt. For "a:2;" it sees ';' and reads no entries, while
    // originalLength keeps 2 for display and getChildrenCount.
    if (reader.isLastEnd()) {
      objectLength = 0;  // Variable is not fully filled and must be loaded later (lazy)
    }
    ZendDebuggerExpression[] variableNodes = new ZendDebuggerExpression[objectLength];
    for (int i = 0; i < objectLength; i++) {
      char c = reader.readType();
      boolean isInteger = c == 'i'; // Can be only Integer or String
      String name = isInteger ? Integer.toString(reader.readInt()) : reader.readString();

      // Without a parent expression, each key becomes a top-level variable named "$" plus the key.
      if (expression == null) {
        variableNodes[i] = createDefaultVariable(name);
      }
      else {
        // Integer keys are written bare and string keys in single quotes; keys 3 and k give "[3]"
        // and "['k']" appended to the parent's text.
        String endRepresentation = "[" + (isInteger ? name : StringUtil.SINGLE_QUOTER.apply(name)) + "]";
        variableNodes[i] = expression.createChildExpression(name, name, endRepresentation);
      }
      // The child value is built with the child expression, so the children of nested values are
      // built from the child.
      variableNodes[i].setValue(build(variableNodes[i], reader));
    }

    // Arrays carry an empty value; the display text uses the announced count, not the number of
    // entries read.
    String valueAsString = PhpBundle.message("debug.composite.value.presentation", originalLength);
    return new ZendDebuggerExpressionValue(ARRAY_TYPE, "array", "", valueAsString, variableNodes, originalLength);
  }

  public static ZendDebuggerExpressionValue buildObjectType(@Nullable final ZendDebuggerExpression expression,
                                                            @NotNull final VariableReader reader) {
    // Object name
    String objectName = reader.readString();
    // The class name serves as both type string and value; the display text shows the entry count,
    // as for arrays.
    String objectValueAsString = objectName;

    int objectLength = reader.readInt();
    int originalLength = objectLength;
    if (reader.isLastEnd()) {
      // Same lazy marker as for arrays: a count followed by ';' means no properties were sent.
      objectLength = 0;
    }
    ZendDebuggerExpression[] expressionNodes = new ZendDebuggerExpression[objectLength];
    for (int i = 0; i < objectLength; i++) {
      char c = reader.readType();

      final String name = c == 'i' ? Integer.toString(reader.readInt()) : reader.readString();
      if (expression == null) {
        expressionNodes[i] = createDefaultVariable(name);
      }
      else {
         // Only the text after the last ':' becomes the label and the "->" suffix, so "a:b" gives
         // "->b"; a name without ':' is used whole because lastIndexOf returns -1. The full key
         // stays as the path element.
         String fieldName = name.substring(name.lastIndexOf(':') + 1);
         expressionNodes[i] = expression.createChildExpression(name, fieldName, "->" + fieldName);
      }
      expressionNodes[i].setValue(build(expressionNodes[i], reader));
    }

    String valueAsString = PhpBundle.message("debug.composite.value.presentation", originalLength);
    return new ZendDebuggerExpressionValue(OBJECT_TYPE, objectName, objectValueAsString, valueAsString, expressionNodes, originalLength);
  }

  public static ZendDebuggerExpression createDefaultVariable(String name) {
    // A key "x" gives the expression "$x" with the label "x".
    return new ZendDebuggerExpressionImpl("$" + name, name);
  }

  /**
   * Reads the serialized text by hand on top of ByteArrayInputStream, using its buf, pos, mark and
   * reset; every read advances one shared position.
   */
  public static final class VariableReader extends ByteArrayInputStream {

    private final Project myProject;

    private VariableReader(@NotNull Project project, byte[] result) {
      super(result);
      myProject = project;
    }

    private char readType() {
      // First is the type char.
      // Use the new type instead of the one provided with the expression value, because we may use this method with arrays
      // where we don't have any real type provided.

      char curr;
      // The separators ';', ':', '{' and '}' are skipped, so the first other byte is the type; at
      // end of data ' ' is returned, which build treats as null.
      for (int temp;; curr = (char)temp) {
        temp = super.read();
        if (temp == -1) {
          return ' ';
        }

        curr = (char)temp;
        if (curr != ';' && curr != ':' && curr != '{' && curr != '}') {
          return curr;
        }
      }
    }

    private String readToken() {
      StringBuilder buffer = new StringBuilder(6);
      char curr;

      // Skip the Zend data fetchers delimiters are we read the data we're looking for
      do {
        // Leading ';' and ':' are skipped. Bytes are then collected up to the next ';' or ':',
        // which is consumed but not kept, so ":42;" yields "42".
        curr = (char)super.read();
      }
      while (curr == ';' || curr == ':');

      // Fetch up to the next delimiter
      while (curr != ';' && curr != ':') {
        buffer.append(curr);
        curr = (char)super.read();
      }

      return buffer.toString();
    }

    private String readString() {
      // A quoted String is preceded by the string length.
      int length = this.readInt();
      // The length counts bytes, since exactly that many bytes are copied before decoding; the
      // assert rejects a negative count.
      assert length > -1 : "Length: " + length + ", pos:" + pos + " in " + new String(buf, StandardCharsets.UTF_8);
      // Drop the quote
      while ((char)super.read() != '"') {
      }

      // The body is read by length, so quotes or separators inside it don't end it early; only the
      // one closing quote after it is dropped.
      byte[] bytes = new byte[length];
      //noinspection ResultOfMethodCallIgnored
      read(bytes, 0, length);
      // Drop the closing quote
      //noinspection ResultOfMethodCallIgnored
      super.read();
      return getText(bytes);
    }

    public int readInt() {
      int result = 0;
      char curr;
      boolean minus = false;

      // int can be preceeded by '-'
      do {
        // Any '-' among the bytes skipped before the first digit makes the result negative.
        curr = (char)super.read();
        if (curr == '-') {
          minus = true;
        }
      }
      while (!Character.isDigit(curr)); // Skip the Zend data fetchers delimiter are we read the data we're looking for

      // Fetch all
      do {
        // Digits are accumulated in base ten: "-12:" gives 1, then 12, then -12.
        result *= 10;
        result += Character.getNumericValue(curr);
        // The mark is set after each digit, so it points at the byte right after the number, and
        // isLastEnd depends on that. The byte that ends the loop is consumed.
        this.mark(1);
      }
      while (Character.isDigit(curr = (char)super.read()));

      if (minus) {
        result *= -1;
      }

      return result;
    }

    private boolean isLastEnd() {
      // reset returns to the mark left by the last readInt, so the byte after the count is read
      // again and consumed whatever it is.
      reset();   /*Work for ByteArray*/
      char curr = (char)super.read();
      return curr == ';';
    }

    /**
     * Decoded with the project's debug output encoding, falling back to UTF-8 if that encoding
     * name is not supported.
     */
    private String getText(byte[] buf) {
      try {
        return new String(buf, PhpDebugUtil.getDebugOutputEncoding(myProject));
      }
      catch (UnsupportedEncodingException e) {
        return new String(buf, StandardCharsets.UTF_8);
      }
    }
  }

}
