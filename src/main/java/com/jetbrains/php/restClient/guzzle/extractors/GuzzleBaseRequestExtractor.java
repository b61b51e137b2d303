/*
 * Builds an HTTP request from a PHP Guzzle client call by reading literal values out of the PHP
 * syntax tree. extractRequest asks the subclass for the method and URL through
 * extractObligatoryParameters and for the per-call options through getRequestOptions. It reads
 * client options from the first argument of the `new` expression that created the client, then
 * hands all three to RestClientRequestBuilder. URLs come from resolving the call's relative URI
 * against base_uri, taken from the request options first and the client options second. Option
 * arrays are read key by key (auth, headers, query, body, json), and a json array is turned into
 * pretty-printed JSON with Gson.
 */
package com.jetbrains.php.restClient.guzzle.extractors;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.intellij.httpClient.execution.RestClientRequest;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ArrayHashElement;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.ArrayCreationExpressionImpl;
import com.jetbrains.php.lang.psi.elements.impl.VariableImpl;
import com.jetbrains.php.restClient.guzzle.GuzzleRequestObligatoryParameters;
import com.jetbrains.php.restClient.guzzle.GuzzleRequestOptions;
import com.jetbrains.php.restClient.guzzle.GuzzleRequestOptions.AuthOptions;
import com.jetbrains.php.restClient.guzzle.GuzzleRequestOptions.HeadersOptions;
import com.jetbrains.php.restClient.guzzle.RestClientRequestBuilder;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.http.client.utils.URIUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class GuzzleBaseRequestExtractor implements GuzzleRequestExtractor {
  /**
   * matches compares this name case-insensitively with the FQN of whatever the `new` expression's
   * class reference resolves to, so only constructions that resolve to this constructor count as a
   * Guzzle client.
   */
  private static final String GUZZLE_HTTP_CLIENT_CONSTRUCTOR_FQN = "\\GuzzleHttp\\Client.__construct";
  /**
   * Accepted method names for extractHttpMethod; the text is upper-cased only for this lookup.
   */
  private static final Set<String> HTTP_METHODS = ContainerUtil.set("GET", "HEAD", "POST", "PUT", "DELETE", "CONNECT", "PATCH", "OPTIONS", "TRACE");

  @Override
  public @Nullable RestClientRequest extractRequest(final @NotNull MethodReference methodReference) {
    // Without a readable method and URL no request is produced at all.
    final GuzzleRequestObligatoryParameters requestObligatoryParameters = extractObligatoryParameters(methodReference);
    if (requestObligatoryParameters == null) {
      return null;
    }
    // Request options come from the subclass and client options from the client's constructor;
    // either may be null and is passed on as such.
    final var httpHeaderList = RestClientRequestBuilder.build(requestObligatoryParameters,
                                   getRequestOptions(methodReference),
                                   extractRequestOptions(getClientOptionExpression(methodReference.getClassReference())));
    return httpHeaderList;
  }

  /**
   * Subclass hook that picks the call's options argument and parses it, typically through
   * extractRequestOptions.
   */
  abstract @Nullable GuzzleRequestOptions getRequestOptions(@NotNull MethodReference methodReference);

  private static @Nullable PsiElement getClientOptionExpression(@Nullable PhpExpression clientReference) {
    final NewExpression clientInitialisation = findInitialisationExpression(clientReference, GUZZLE_HTTP_CLIENT_CONSTRUCTOR_FQN);
    if (clientInitialisation == null) {
      return null;
    }
    // The first constructor argument is where the client options array is expected.
    return clientInitialisation.getParameter(0);
  }

  protected static @Nullable String extractHttpMethod(final @Nullable PsiElement expression) {
    final String httpMethod = getContent(expression);
    // The check ignores case but the original text is returned, so 'patch' passes and stays
    // 'patch'.
    if (!HTTP_METHODS.contains(StringUtil.toUpperCase(httpMethod))) return null;

    return httpMethod;
  }

  protected static @Nullable URL extractUrl(final @Nullable PsiElement relativeUriExpression,
                                            final @Nullable PhpExpression clientReference,
                                            final @Nullable PsiElement options) {

    // A missing argument becomes an empty URI, while unparsable text gives null and ends
    // extraction.
    final URI relativeUri = extractRelativeUri(relativeUriExpression);
    if (relativeUri == null) return null;

    //if relative uri is in fact absolute
    if (relativeUri.getScheme() != null) {
      // An absolute URI is used as is, and base_uri is not consulted.
      return toUrl(relativeUri);
    }

    // A relative URI alone cannot form a URL, so a missing or unparsable base_uri ends extraction.
    final URI baseUri = toUri(extractBaseUri(options, clientReference));
    if (baseUri == null) return null;

    final URI uri = relativeUri.toString().isEmpty() ? baseUri : URIUtils.resolve(baseUri, relativeUri);
    return toUrl(uri);
  }

  private static @Nullable URI extractRelativeUri(final @Nullable PsiElement relativeUrlExpression) {
    if (relativeUrlExpression == null) {
      // A null expression stands for an omitted URI argument; mapping it to "" makes extractUrl
      // fall back to the base URI alone.
      return toUri("");
    }

    return toUri(getContent(relativeUrlExpression));
  }


  /*
   * base_uri  can be set either in Guzzle Request Options
   * or when creating a client instance via constructor and passing it the array of options.
   * Options in request (if contain base_uri) take precedence.
   */
  private static @Nullable String extractBaseUri(final @Nullable PsiElement requestOptions,
                                                 final @Nullable PhpExpression clientReference) {
    final String baseUri = extractBaseUriFromOptions(requestOptions);
    if (baseUri != null) {
      return baseUri;
    }
    // Client constructor options are reached only when the request options lack a readable
    // base_uri or are not a literal array.
    final var clientOption = getClientOptionExpression(clientReference);
    if (clientOption != null) {
      return extractBaseUriFromOptions(clientOption);
    }

    return null;
  }

  /**
   * After stripping parentheses, a variable is traced to the `new` assigned to it, and an inline
   * `new` is taken directly. Either result is returned only if it constructs the given fqn.
   */
  protected static @Nullable NewExpression findInitialisationExpression(final @Nullable PsiElement element,
                                                                        final @NotNull String fqn) {
    NewExpression newExpression = null;

    final PsiElement reference = PhpPsiUtil.unparenthesize(element);
    if (reference instanceof Variable) {
      newExpression = findVariableInitialisation((Variable)reference);
    }
    else if (reference instanceof NewExpression) {
      newExpression = (NewExpression)reference;
    }
    if (matches(newExpression, fqn)) {
      return newExpression;
    }
    return null;
  }

  /**
   * Returns the first declaration, in collectDeclarations order, that sits on the left of an
   * assignment whose right side is a `new`. Assignments of other values are skipped, so a later
   * `new` can still be found.
   */
  private static @Nullable NewExpression findVariableInitialisation(final @NotNull Variable variable) {
    final Set<? extends PhpNamedElement> declarations = VariableImpl.collectDeclarations(variable, false, variable.getName());
    for (PhpNamedElement declaration : declarations) {
      AssignmentExpression assignmentExpression = ObjectUtils.tryCast(declaration.getParent(),
                                                                      AssignmentExpression.class);

      if (assignmentExpression != null && assignmentExpression.getVariable() == declaration) {
        final NewExpression newExpression =
          ObjectUtils.tryCast(PhpPsiUtil.unparenthesize(assignmentExpression.getValue()), NewExpression.class);
        if (newExpression != null) {
          return newExpression;
        }
      }
    }
    return null;
  }

  private static boolean matches(final @Nullable NewExpression newExpression,
                                 final @NotNull String fqn) {
    if (newExpression == null) {
      return false;
    }

    final ClassReference classReference = newExpression.getClassReference();
    if (classReference == null) {
      return false;
    }
    // An ambiguous class name can resolve to several targets, and a match on any one of them is
    // enough.
    final ResolveResult[] clients = classReference.multiResolve(false);
    for (ResolveResult client : clients) {
      PhpNamedElement namedElement = ObjectUtils.tryCast(client.getElement(), PhpNamedElement.class);
      if (namedElement == null) continue;
      if (StringUtil.equalsIgnoreCase(fqn, namedElement.getFQN())) return true;
    }

    return false;
  }

  /**
   * Only a literal array is inspected. The first entry whose key text is "base_uri" wins, and its
   * value text is returned, or null if that text cannot be read.
   */
  private static @Nullable String extractBaseUriFromOptions(final @Nullable PsiElement options) {
    if (options == null) {
      return null;
    }
    final ArrayCreationExpression arrayCreationExpression =
      ObjectUtils.tryCast(PhpPsiUtil.unparenthesize(options), ArrayCreationExpression.class);
    if (arrayCreationExpression == null) return null;

    for (ArrayHashElement arrayHashElement : arrayCreationExpression.getHashElements()) {
      String key = getContent(arrayHashElement.getKey());

      if ("base_uri".equals(key)) {
        return getContent(arrayHashElement.getValue());
      }
    }

    return null;
  }

  protected static @Nullable GuzzleRequestOptions extractRequestOptions(final @Nullable PsiElement options) {
    if (options == null) {
      return null;
    }

    final ArrayCreationExpression arrayCreationExpression =
      ObjectUtils.tryCast(PhpPsiUtil.unparenthesize(options), ArrayCreationExpression.class);
    //TODO Add support for options supplied as variable which is array
    if (arrayCreationExpression == null) return null;

    // These defaults stand when a key is absent: no auth, empty headers, no query, no body.
    AuthOptions authOptions = null;
    HeadersOptions headers = HeadersOptions.EMPTY;
    List<Pair.NonNull<String, String>> query = Collections.emptyList();
    String body = null;
    String jsonBody = null;

    for (ArrayHashElement arrayHashElement : arrayCreationExpression.getHashElements()) {
      String key = getContent(arrayHashElement.getKey());
      PsiElement valueElement = arrayHashElement.getValue();
      // Entries with an unreadable key or value are skipped, and unknown keys are ignored. A
      // repeated key overwrites the earlier result.
      if (key == null || valueElement == null) continue;

      switch (key) {
        case "auth":
          authOptions = extractAuthOptions(valueElement);
          break;
        case "headers":
          headers = extractHeaders(valueElement);
          break;
        case "query":
          query = extractQuery(valueElement);
          break;
        case "body":
          body = getContent(valueElement);
          break;
        case "json":
          jsonBody = extractJsonBody(valueElement);
      }
    }

    return new GuzzleRequestOptions(authOptions, headers, query, body, jsonBody);
  }

  /**
   * A string literal is taken as already encoded JSON text and an array literal is converted;
   * anything else gives null.
   */
  private static @Nullable String extractJsonBody(@NotNull PsiElement element) {
    final PsiElement unwrapped = PhpPsiUtil.unparenthesize(element);
    if (unwrapped instanceof StringLiteralExpression) {
      return getContent(element);
    }
    if (unwrapped instanceof ArrayCreationExpression) {
      final JsonElement jsonElement = buildJsonElement(unwrapped);
      if (jsonElement != null) {
        // E.g. ['a' => 1] becomes a multi-line, indented {"a": 1}.
        return new GsonBuilder().setPrettyPrinting().create().toJson(jsonElement);
      }
    }
    return null;
  }

  /**
   * Recursively maps array literals to JSON objects keyed by each entry's key text. One unreadable
   * key or value makes the whole result null, so the json body is dropped rather than sent
   * partially.
   */
  private static @Nullable JsonElement buildJsonElement(final @Nullable PsiElement element) {
    if (element == null) return null;

    final PsiElement unwrapped = PhpPsiUtil.unparenthesize(element);
    if (unwrapped instanceof ArrayCreationExpression) {
      final JsonObject root = new JsonObject();
      for (ArrayHashElement arrayHashElement : ((ArrayCreationExpression)unwrapped).getHashElements()) {
        final String key = getContent(arrayHashElement.getKey());
        if (key == null) return null;

        final JsonElement value = buildJsonElement(arrayHashElement.getValue());
        if (value == null) return null;

        root.add(key, value);
      }
      return root;
    }
    return buildPrimitiveJsonElement(unwrapped);
  }

  /**
   * String, true, false, null and numeric literals map to JSON values; anything else, such as a
   * variable, gives null.
   */
  private static @Nullable JsonElement buildPrimitiveJsonElement(@NotNull final PsiElement unwrapped) {
    if (unwrapped instanceof StringLiteralExpression) {
      final String content = PhpCodeInsightUtil.toString((StringLiteralExpression)unwrapped);
      if (content != null) {
        return new JsonPrimitive(content);
      }
    }
    else if (PhpLangUtil.isFalse(unwrapped)) {
      return new JsonPrimitive(false);
    }
    else if (PhpLangUtil.isTrue(unwrapped)) {
      return new JsonPrimitive(true);
    }
    else if (PhpLangUtil.isNull(unwrapped)) {
      return JsonNull.INSTANCE;
    }
    else {
      final Number number = tryParseNumber(unwrapped);
      if (number != null) {
        return new JsonPrimitive(number);
      }
    }
    return null;
  }

  private static @Nullable Number tryParseNumber(@NotNull final PsiElement element) {
    final ASTNode elementNode = element.getNode();
    // Only a number literal whose first token is a decimal integer or a float literal is parsed;
    // other number tokens give null.
    if (elementNode.getElementType() != PhpElementTypes.NUMBER) return null;

    final ASTNode childNode = elementNode.getFirstChildNode();
    if (childNode == null) return null;

    IElementType childNodeType = childNode.getElementType();
    if (PhpTokenTypes.DECIMAL_INTEGER.equals(childNodeType)) {
      return tryParseInteger(childNode);
    }
    if (PhpTokenTypes.FLOAT_LITERAL.equals(childNodeType)) {
      return tryParseFloat(childNode);
    }
    return null;
  }

  private static @Nullable Float tryParseFloat(final ASTNode childNode) {
    try {
      // The value is held as a 32-bit float, so e.g. 3.14159265 becomes 3.1415927.
      return Float.parseFloat(PhpPsiUtil.getLiteralText(childNode.getPsi()));
    }
    catch (NumberFormatException e) {
      return null;
    }
  }

  private static @Nullable Integer tryParseInteger(final ASTNode childNode) {
    try {
      // E.g. 3000000000 exceeds the int range, throws, and makes the enclosing json array null.
      return Integer.parseInt(PhpPsiUtil.getLiteralText(childNode.getPsi()));
    }
    catch (NumberFormatException e) {
      // int value may be incorrect
      return null;
    }
  }

  /**
   * A string literal is split by the builder's query-string parser, and an array literal gives
   * key/value pairs in source order with unreadable entries skipped. Any other form gives an empty
   * list.
   */
  private static @NotNull List<Pair.NonNull<String, String>> extractQuery(final @NotNull PsiElement element) {
    final List<Pair.NonNull<String, String>> query = new ArrayList<Pair.NonNull<String, String>>();
    final PsiElement unwrapped = PhpPsiUtil.unparenthesize(element);
    if (unwrapped instanceof StringLiteralExpression) {
      final String value = PhpCodeInsightUtil.toString((StringLiteralExpression)unwrapped);
      query.addAll(RestClientRequestBuilder.parseQueryString(value));
    }
    else if (unwrapped instanceof ArrayCreationExpression) {
      for (ArrayHashElement arrayHashElement : ((ArrayCreationExpression)unwrapped).getHashElements()) {
        final String key = getContent(arrayHashElement.getKey());
        if (key == null) continue;

        final String value = getContent(arrayHashElement.getValue());
        if (value == null) continue;

        query.add(Pair.createNonNull(key, value));
      }
    }
    return query;
  }

  protected static @NotNull HeadersOptions extractHeaders(final @Nullable PsiElement element) {
    // A missing value gives EMPTY, while a literal null gives an empty map with the flag set to
    // true, so the two cases stay distinguishable.
    if (element == null) return HeadersOptions.EMPTY;

    if (PhpLangUtil.isNull(element)) {
      return new HeadersOptions(MultiMap.empty(), true);
    }
    final ArrayCreationExpression arrayCreationExpression =
      ObjectUtils.tryCast(PhpPsiUtil.unparenthesize(element), ArrayCreationExpression.class);
    if (arrayCreationExpression == null) return HeadersOptions.EMPTY;

    // A linked multimap keeps header names in source order and allows several values per name.
    final MultiMap<String, String> headers = MultiMap.createLinked();

    for (ArrayHashElement arrayHashElement : arrayCreationExpression.getHashElements()) {
      String key = getContent(arrayHashElement.getKey());

      final PsiElement valueElement = PhpPsiUtil.unparenthesize(arrayHashElement.getValue());
      if (key == null || valueElement == null) continue;

      if (valueElement instanceof StringLiteralExpression) {
        final String value = PhpCodeInsightUtil.toString((StringLiteralExpression)valueElement);
        if (value != null) {
          headers.putValue(key, value);
        }
      }
      else if (valueElement instanceof ArrayCreationExpression) {
        // For a list value each element adds one entry under the same name, e.g. 'Accept' => ['a',
        // 'b'] gives two Accept values.
        List<PhpPsiElement> arguments = ContainerUtil
          .map(ArrayCreationExpressionImpl.children((ArrayCreationExpression)valueElement), PhpPsiElement::getFirstPsiChild);

        for (final PhpPsiElement argument : arguments) {
          String value = getContent(argument);
          if (value != null) {
            headers.putValue(key, value);
          }
        }
      }
    }
    return new HeadersOptions(headers, false);
  }

  /**
   * Expects [user, password] or [user, password, scheme], with the two-element form defaulting to
   * Basic. Any other length, an unreadable part, or an unknown scheme yields no auth at all.
   */
  private static @Nullable AuthOptions extractAuthOptions(final @Nullable PsiElement element) {
    final ArrayCreationExpression arrayCreationExpression =
      ObjectUtils.tryCast(PhpPsiUtil.unparenthesize(element), ArrayCreationExpression.class);
    if (arrayCreationExpression == null) return null;

    final List<PhpPsiElement> arguments = ContainerUtil.map(ArrayCreationExpressionImpl.children(arrayCreationExpression),
                                                            PhpPsiElement::getFirstPsiChild);
    final int argumentsNumber = arguments.size();
    if (argumentsNumber != 2 && argumentsNumber != 3) {
      return null;
    }
    final String username = getContent(arguments.get(0));
    if (username == null) return null;
    final String password = getContent(arguments.get(1));
    if (password == null) return null;

    String scheme = "Basic";
    if (argumentsNumber == 3) {
      scheme = extractScheme(arguments.get(2));
    }
    if (scheme == null) return null;

    return new AuthOptions(username, password, scheme);
  }

  /**
   * Strips parentheses and converts the element to its string value through PhpCodeInsightUtil;
   * null when the element is absent or cannot be converted.
   */
  protected static @Nullable String getContent(final @Nullable PsiElement psiElement) {
    final PsiElement element = PhpPsiUtil.unparenthesize(psiElement);
    if (element == null) return null;

    return PhpCodeInsightUtil.toString(element);
  }

  /**
   * Maps Guzzle's lower-case scheme names to their header spelling. The match is case-sensitive,
   * so 'Digest' gives null and auth is dropped.
   */
  private static @Nullable String extractScheme(final @Nullable PsiElement schemeParameter) {
    final String schemeArgument = getContent(schemeParameter);
    if (schemeArgument == null) return null;

    switch (schemeArgument) {
      case "basic":
        return "Basic";
      case "digest":
        return "Digest";
      case "ntlm":
        return "NTLM";
    }
    return null;
  }

  private static @Nullable URI toUri(final @Nullable String uri) {
    if (uri == null) return null;

    try {
      // Text such as 'a b' throws URISyntaxException, which becomes null instead of propagating.
      return new URI(uri);
    }
    catch (URISyntaxException e) {
      return null;
    }
  }

  private static @Nullable URL toUrl(final @Nullable URI uri) {
    if (uri == null) return null;

    try {
      // A URI without a scheme makes toURL throw IllegalArgumentException.
      return uri.toURL();
    }
    //URL, whose protocol is unknown
    catch (MalformedURLException | IllegalArgumentException e) {
      return null;
    }
  }
}
