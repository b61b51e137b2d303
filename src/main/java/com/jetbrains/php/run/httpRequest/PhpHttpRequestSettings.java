/*
 * Holds the settings of an HTTP request (method, body format, query string and body), persisted
 * through IntelliJ XML binding as attributes of an HttpRequestSettings element. Each getter
 * carries the attribute name its property is stored under. equals and hashCode both cover all four
 * fields, so two objects holding the same values compare and hash alike.
 */
package com.jetbrains.php.run.httpRequest;

import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Tag;

import org.jetbrains.annotations.NotNull;

/**
 * The tag name becomes the XML element name, and the attribute names on the getters must stay
 * stable or saved settings will not load back.
 */
@Tag("HttpRequestSettings")
public class PhpHttpRequestSettings {

  public enum RequestMethod {
    GET,
    POST
  }

  public enum RequestBodyFormat {
    KEY_VALUE,
    TEXT
  }

  /**
   * A fresh object describes a GET request with a TEXT body and an empty query string and body.
   */
  private RequestMethod myRequestMethod = RequestMethod.GET;
  private RequestBodyFormat myRequestBodyFormat = RequestBodyFormat.TEXT;
  private String myQueryString = "";
  private String myRequestBody = "";

  @Attribute("request_method")
  @NotNull
  public RequestMethod getRequestMethod() {
    return myRequestMethod;
  }

  public void setRequestMethod(@NotNull RequestMethod requestMethod) {
    myRequestMethod = requestMethod;
  }

  @Attribute("request_body_format")
  @NotNull
  public RequestBodyFormat getRequestBodyFormat() {
    return myRequestBodyFormat;
  }

  public void setRequestBodyFormat(RequestBodyFormat requestBodyFormat) {
    myRequestBodyFormat = requestBodyFormat;
  }

  @Attribute("query_string")
  @NotNull
  public String getQueryString() {
    return myQueryString;
  }

  public void setQueryString(String queryString) {
    myQueryString = queryString;
  }

  @Attribute("request_body")
  @NotNull
  public String getRequestBody() {
    return myRequestBody;
  }

  public void setRequestBody(String requestBody) {
    myRequestBody = requestBody;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    PhpHttpRequestSettings that = (PhpHttpRequestSettings)o;

    // Strings compare by value; the enum fields compare by reference, which is enough because each
    // enum constant is a single instance.
    if (myQueryString != null ? !myQueryString.equals(that.myQueryString) : that.myQueryString != null) return false;
    if (myRequestBody != null ? !myRequestBody.equals(that.myRequestBody) : that.myRequestBody != null) return false;
    if (myRequestMethod != that.myRequestMethod) return false;
    if (myRequestBodyFormat != that.myRequestBodyFormat) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Mixes the same four fields as equals with the 31-multiplier scheme, so equal objects always
    // produce equal hashes.
    int result = myRequestMethod != null ? myRequestMethod.hashCode() : 0;
    result = 31 * result + (myRequestBodyFormat != null ? myRequestBodyFormat.hashCode() : 0);
    result = 31 * result + (myQueryString != null ? myQueryString.hashCode() : 0);
    result = 31 * result + (myRequestBody != null ? myRequestBody.hashCode() : 0);
    return result;
  }
}
