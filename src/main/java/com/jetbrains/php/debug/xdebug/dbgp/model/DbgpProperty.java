/*
 * Models one debugger variable from a DBGP response as an immutable tree, built from a property
 * XML element (recursing into its nested property elements) or synthesized from an exception
 * break. Names, class name and value are each kept as raw text plus the encoding the server sent.
 * They are decoded only when a getter is given a charset, so base64 text comes back as a string in
 * the caller's charset. The type checks compare the type attribute against DBGP type names.
 */
package com.jetbrains.php.debug.xdebug.dbgp.model;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.util.text.StringUtilRt;
import com.jetbrains.php.debug.TypeInfo;
import com.jetbrains.php.debug.xdebug.dbgp.DbgpUtil;
import com.jetbrains.php.debug.xdebug.dbgp.messages.DbgpExceptionBreak;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbgpProperty implements TypeInfo {

  private static final String STRING_TYPE = "string";
  private static final String OBJECT_TYPE = "object";
  private static final String ARRAY_TYPE = "array";
  private static final String BOOL_TYPE = "bool";
  private static final String INT_TYPE = "int";
  public static final String RESOURCE_TYPE = "resource";
  public static final String NULL_TYPE = "null";
  public static final String UNINITIALIZED_TYPE = "uninitialized";

  private static final Logger LOG = Logger.getInstance(DbgpProperty.class);
  private static final String ATTR_ENCODING = "encoding";

  private final Value myShortName;
  private final Value myFullName;
  private final String myType;
  private final Value myClassName;
  private final boolean myIsConstant;
  private final boolean myHasChildren;
  private final String myDefaultEncoding;
  private final Value myRawValue;
  private final int myValueSize;
  private final int myChildCount;
  private final String myAddress;
  private final List<DbgpProperty> myLoadedChildren;
  private final boolean myIsStaticField;

  public DbgpProperty(@NotNull Element element) throws IOException {
    myLoadedChildren = new ArrayList<>();
    myShortName = getExtendedProperty(element, "name");
    myFullName = getExtendedProperty(element, "fullname");
    myType = element.getAttributeValue("type");
    myClassName = getExtendedProperty(element, "classname");
    myIsConstant = DbgpUtil.toBoolean(element.getAttributeValue("constant"));
    final String facet = element.getAttributeValue("facet");
    // The facet is a space-separated list, and the flag is set only when one token is exactly
    // "static": "public static" gives true, "staticvar" gives false.
    myIsStaticField = facet != null && StringUtil.split(facet, " ").contains("static");
    myHasChildren = DbgpUtil.toBoolean(element.getAttributeValue("children"));
    myDefaultEncoding = element.getAttributeValue(ATTR_ENCODING);
    // numchildren and size both fall back to 0 when the attribute is missing or not an integer.
    // The count comes from the server and can differ from the number of children actually nested
    // in this element.
    myChildCount = StringUtilRt.parseInt(element.getAttributeValue("numchildren"), 0);
    myAddress = element.getAttributeValue("address");
    myValueSize = StringUtilRt.parseInt(element.getAttributeValue("size"), 0);
    String value = element.getText();
    String encoding = myDefaultEncoding;
    // The value can arrive as the element's own text or, when that is empty, inside a nested value
    // element whose encoding takes precedence over the property's.
    if (StringUtil.isEmpty(value)) {
      Element child = element.getChild("value", DbgpUtil.DBGP_NAMESPACE);
      if (child != null) {
        value = child.getValue();
        encoding = child.getAttributeValue(ATTR_ENCODING);
      }
    }
    // If the nested value element carries no encoding, the property-level encoding is used
    // instead.
    myRawValue = new Value(value, encoding == null ? myDefaultEncoding : encoding);
    List elements = element.getChildren("property", DbgpUtil.DBGP_NAMESPACE);
    for (Object o : elements) {
      DbgpProperty child = new DbgpProperty((Element)o);
      // Children named CLASSNAME are skipped. Their name is decoded as UTF-8 here, independent of
      // the charset later callers pass.
      if (!"CLASSNAME".equals(child.getShortName("UTF-8"))) {
        myLoadedChildren.add(child);
      }
    }
  }

  @Nullable
  private static Value getExtendedProperty(@NotNull Element element, @NotNull String propertyName) {
    final String value = element.getAttributeValue(propertyName);
    if (StringUtil.isEmpty(value)) {
      final Element child = element.getChild(propertyName, DbgpUtil.DBGP_NAMESPACE);
      if (child != null) {
        final String encoding = child.getAttributeValue("encoding");
        return new Value(child.getValue(), encoding);
      }
    }
    return new Value(value);
  }

  /**
   * Builds an object node named Exception whose class name is the exception's name. It gets a
   * message child, preceded by an int code child only when the code is non-empty.
   */
  public DbgpProperty(@NotNull DbgpExceptionBreak exception) {
    myLoadedChildren = new ArrayList<>();
    myShortName = new Value("Exception");
    myFullName = myShortName;
    myType = OBJECT_TYPE;
    myClassName = new Value(exception.getExceptionName());
    myIsConstant = false;
    myIsStaticField = false;
    myHasChildren = true;
    myDefaultEncoding = null;
    myRawValue = new Value("");
    myValueSize = 0;
    myAddress = null;
    final boolean hasCode = StringUtil.isNotEmpty(exception.getCode());
    // The child count is kept equal to the number of children added below: 2 with a code, 1
    // without.
    myChildCount = hasCode ? 2 : 1;
    if (hasCode) {
      myLoadedChildren.add(new DbgpProperty("code", exception.getCode(), INT_TYPE));
    }
    myLoadedChildren.add(new DbgpProperty("message", exception.getMessage(), STRING_TYPE));
  }

  /**
   * Builds a leaf with no children, class name or address. The reported size is the string length
   * for string type and 0 for every other type.
   */
  protected DbgpProperty(@NotNull String name, @NotNull String value, @NotNull String type) {
    myLoadedChildren = new ArrayList<>();
    myShortName = new Value(name);
    myFullName = myShortName;
    myType = type;
    myClassName = null;
    myIsConstant = false;
    myIsStaticField = false;
    myHasChildren = false;
    myDefaultEncoding = "";
    myRawValue = new Value(value);
    myValueSize = STRING_TYPE.equals(type) ? value.length() : 0;
    myChildCount = 0;
    myAddress = null;
  }

  public String getShortName(@NotNull String sourceEncoding) {
    return myShortName.getValue(sourceEncoding);
  }

  @NotNull
  public String getFullName(@NotNull String sourceEncoding, boolean eval) {
    final String fullName = myFullName.getValue(sourceEncoding);
    if (eval) {
      final int l = fullName.indexOf('*');
      final int r = fullName.lastIndexOf('*');
      if (l >= 0 && r > l) {
        return fullName.substring(0, l) + fullName.substring(r + 1);
      }
    }
    return fullName;
  }

  public String getClassName(@NotNull String sourceEncoding) {
    return myClassName.getValue(sourceEncoding);
  }

  public boolean isInitialized() {
    return !UNINITIALIZED_TYPE.equals(myType);
  }

  @Override
  public boolean isNull() {
    return NULL_TYPE.equals(myType);
  }

  @Override
  public boolean isString() {
    return STRING_TYPE.equals(myType);
  }

  public boolean isArray() {
    return ARRAY_TYPE.equals(myType);
  }

  public boolean isObject() {
    return OBJECT_TYPE.equals(myType);
  }

  public boolean isConstant() {
    return myIsConstant;
  }

  public boolean isStaticField() {
    return myIsStaticField;
  }

  @Override
  public boolean isBoolean() {
    return BOOL_TYPE.equals(myType);
  }

  @Override
  public boolean isNumber() {
    // float and double both count as numbers, alongside int.
    return INT_TYPE.equals(myType) || "float".equals(myType) || "double".equals(myType);
  }

  public boolean isInt() {
    return INT_TYPE.equals(myType);
  }

  @Override
  public boolean isFloat() {
    return "float".equals(myType) || "double".equals(myType);
  }

  public boolean isResource() {
    return RESOURCE_TYPE.equals(myType);
  }

  public boolean hasChildren() {
    return myHasChildren;
  }

  public String getEncoding() {
    return myDefaultEncoding;
  }

  @NotNull
  public Pair<String, Integer> getLoadedValue(@NotNull String targetEncoding) {
    final String value = myRawValue.myValue;
    if ("base64".equals(myRawValue.myEncoding)) {
      try {
        byte[] bytes = Base64.getDecoder().decode(value);
        return Pair.create(new String(bytes, targetEncoding), bytes.length);
      }
      catch (UnsupportedEncodingException e) {
        LOG.error(e);
        return Pair.empty();
      }
    }
    return Pair.create(value, value.length());
  }

  public int getValueSize() {
    return myValueSize;
  }

  public int getChildCount() {
    return myChildCount;
  }

  /**
   * Returns the backing list itself, so changes made by callers are seen by this property.
   */
  public List<DbgpProperty> getLoadedChildren() {
    return myLoadedChildren;
  }

  /**
   * Pairs text with the encoding the server reported. Null text is stored as an empty string, so
   * getValue never returns null.
   */
  private static class Value {

    @NotNull
    private final String myValue;
    @Nullable
    private final String myEncoding;

    Value(@Nullable String value) {
      myValue = StringUtil.notNullize(value);
      myEncoding = null;
    }

    Value(@Nullable String value, @Nullable String encoding) {
      myValue = StringUtil.notNullize(value);
      myEncoding = encoding;
    }

    @NotNull
    public String getValue(@NotNull String sourceEncoding) {
      // Only "base64" triggers decoding; any other encoding name returns the stored text
      // untouched. An unsupported sourceEncoding logs an error and returns an empty string.
      if (myEncoding != null && "base64".equals(myEncoding)) {
        byte[] bytes = Base64.getDecoder().decode(myValue);
        try {
          return new String(bytes, sourceEncoding);
        }
        catch (UnsupportedEncodingException e) {
          LOG.error(e);
        }
        return "";
      }

      return myValue;
    }
  }

  public String getType() {
    return myType;
  }

  public String getAddress() {
    return myAddress;
  }
}
