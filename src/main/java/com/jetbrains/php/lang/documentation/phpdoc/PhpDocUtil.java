/*
 * Static helpers that read PhpDoc comment trees. They rebuild a comment's description and tag
 * values as HTML-ready text, pull parameter names and type words out of @param tags, and render
 * element signatures and attribute lists as linked text. They also order and print PhpType unions
 * per PHP code style settings, gather tags across overridden methods, and rewrite fully qualified
 * doc types as imported short names. Description text comes from appendDescription, which walks
 * sibling PSI elements until it reaches a rejected element; inline {@...} pieces go through
 * processInlineTag and appendInlineTag, and getDescription then runs markdown2Html on the result.
 * The only shared state is the tag-name set, filled once in a static block.
 */
package com.jetbrains.php.lang.documentation.phpdoc;

import com.intellij.application.options.CodeStyle;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.HtmlChunk;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.PhpClassMemberDocSource;
import com.jetbrains.php.lang.documentation.PhpFunctionDocSource;
import com.jetbrains.php.lang.documentation.PhpNamedElementDocSource;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.documentation.phpdoc.psi.impl.PhpDocCommentImpl;
import com.jetbrains.php.lang.documentation.phpdoc.psi.impl.tags.PhpDocTagImpl;
import com.jetbrains.php.lang.documentation.phpdoc.psi.stubs.PhpDocCommentStub;
import com.jetbrains.php.lang.documentation.phpdoc.psi.stubs.PhpDocTagStub;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocParamTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.formatter.PhpCodeStyleSettings;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.ExtendsList;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.ImplementsList;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpAttributesList;
import com.jetbrains.php.lang.psi.elements.PhpAttributesOwner;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.impl.PhpReferenceImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpDocUtil {
  /**
   * Tag name strings that the helpers below compare exactly against the text of PSI tag name
   * tokens.
   */
  @NlsSafe public static final String API_TAG = "@api";
  @NlsSafe public static final String AUTHOR_TAG = "@author";
  @NlsSafe public static final String CATEGORY_TAG = "@category";
  @NlsSafe public static final String COPYRIGHT_TAG = "@copyright";
  @NlsSafe public static final String DEPRECATED_TAG = "@deprecated";
  @NlsSafe public static final String EXAMPLE_TAG = "@example";
  @NlsSafe public static final String FILESOURCE_TAG = "@filesource";
  @NlsSafe public static final String GLOBAL_TAG = "@global";
  @NlsSafe public static final String IGNORE_TAG = "@ignore";
  @NlsSafe public static final String INTERNAL_TAG = "@internal";
  @NlsSafe public static final String LICENSE_TAG = "@license";
  @NlsSafe public static final String LINK_TAG = "@link";
  @NlsSafe public static final String METHOD_TAG = "@method";
  @NlsSafe public static final String PACKAGE_TAG = "@package";
  @NlsSafe public static final String PARAM_TAG = "@param";
  @NlsSafe public static final String PROPERTY_TAG = "@property";
  @NlsSafe public static final String PROPERTY_READ_TAG = "@property-read";
  @NlsSafe public static final String PROPERTY_WRITE_TAG = "@property-write";
  @NlsSafe public static final String RETURN_TAG = "@return";
  @NlsSafe public static final String SEE_TAG = "@see";
  @NlsSafe public static final String SINCE_TAG = "@since";
  @NlsSafe public static final String REMOVED_TAG = "@removed";
  @NlsSafe public static final String SUBPACKAGE_TAG = "@subpackage";
  @NlsSafe public static final String THROWS_TAG = "@throws";
  @NlsSafe public static final String TODO_TAG = "@todo";
  @NlsSafe public static final String USES_TAG = "@uses";
  @NlsSafe public static final String USED_BY_TAG = "used-by";
  @NlsSafe public static final String VAR_TAG = "@var";
  @NlsSafe public static final String VERSION_TAG = "@version";
  @NlsSafe public static final String INHERITDOC_TAG = "@inheritDoc";
  @NlsSafe public static final String MIXIN_TAG = "@mixin";
  @NlsSafe public static final String NOINSPECTION = "@noinspection";
  @NlsSafe public static final String TYPE_TAG = "@type";

  /**
   * Names that isSimpleTag accepts on the name alone, through the lookup set built from this
   * array.
   */
  public static final String[] ALL_TAGS = new String[]{API_TAG, AUTHOR_TAG, CATEGORY_TAG, COPYRIGHT_TAG, DEPRECATED_TAG, EXAMPLE_TAG, FILESOURCE_TAG, GLOBAL_TAG,
    IGNORE_TAG, INTERNAL_TAG, LICENSE_TAG, LINK_TAG, METHOD_TAG, PACKAGE_TAG, PARAM_TAG, PROPERTY_TAG, PROPERTY_READ_TAG, PROPERTY_WRITE_TAG,
    RETURN_TAG, SEE_TAG, SINCE_TAG, SUBPACKAGE_TAG, THROWS_TAG, TODO_TAG, USES_TAG, USED_BY_TAG, VAR_TAG, VERSION_TAG, INHERITDOC_TAG, MIXIN_TAG};

  /**
   * Case-sensitive lookup copy of ALL_TAGS, filled once by the static block below and only read
   * afterwards.
   */
  private static final Set<String> ALL_TAGS_MAP = new HashSet<>();

  static {
    Collections.addAll(ALL_TAGS_MAP, ALL_TAGS);
  }

  /**
   * Utility holder that is never instantiated; every member is static.
   */
  @SuppressWarnings({"UnusedDeclaration"})
  private PhpDocUtil() {
  }

  /**
   * Joins the tag's own value node with the text of the siblings that follow, stopping at the
   * first element appendDescription rejects, such as the comment end, a special tag or a tag not
   * preceded by '{'. Inline tags met on the way are rendered as links, and the result is trimmed.
   */
  public static String getTagValue(PhpDocTag tagElement) {
    final StringBuilder valueBuf = new StringBuilder();
    final PsiElement lastChild = tagElement.getLastChild();
    // Only a trailing phpDocTagValue child contributes here; the tag name token and the other
    // children are not copied.
    if (lastChild != null && PhpPsiUtil.isOfType(lastChild, PhpDocElementTypes.phpDocTagValue)) {
      appendDescription(valueBuf, lastChild);
    }

    PsiElement nextElement = tagElement.getNextSibling();

    // After each accepted element, the walk steps past an inline tag's closing brace, so a '}' is
    // never copied as text.
    while (nextElement != null && appendDescription(valueBuf, nextElement)) {
      nextElement = getNextSiblingIgnoringInlineDocTagRBrace(nextElement);
    }

    return valueBuf.toString().trim();
  }

  /**
   * For an inline tag the next sibling is its closing '}', so the sibling after it is returned;
   * any other element gets its plain next sibling. A null element gives null.
   */
  private static PsiElement getNextSiblingIgnoringInlineDocTagRBrace(@Nullable final PsiElement element) {
    if (element == null) return null;
    final PsiElement nextSibling = element.getNextSibling();
    if (!(element instanceof PhpDocTag)) return nextSibling;
    return PhpDocTagImpl.isInline((PhpDocTag)element) ? nextSibling.getNextSibling() : nextSibling;
  }

  /**
   * Collects text from the comment's first child up to the first element appendDescription
   * rejects, normally the first block tag or the closing delimiter. The trimmed text is converted
   * from Markdown to HTML, and a null comment gives an empty string.
   */
  @NotNull
  public static String getDescription(@Nullable final PhpDocComment docComment) {
    if (docComment == null) return "";
    final StringBuilder descBuf = new StringBuilder();

    PsiElement child = docComment.getFirstChild();

    while (child != null && appendDescription(descBuf, child)) {
      child = getNextSiblingIgnoringInlineDocTagRBrace(child);
    }

    return PhpDocMarkdownUtil.markdown2Html(descBuf.toString().trim());
  }

  /**
   * Appends one sibling's share of the text to buf and reports whether the caller's walk should go
   * on. It returns false for a node-less element, the comment end, a special tag, and a tag whose
   * previous sibling has a node other than '{'. An inline tag replaces the already appended '{'
   * with its rendered form, and a value node is copied piece by piece. Any other element is
   * copied, except leading asterisks and the comment start.
   */
  private static boolean appendDescription(final StringBuilder buf, final PsiElement element) {
    final ASTNode childNode = element.getNode();
    if (childNode == null) return false;
    final IElementType currType = childNode.getElementType();

    if (currType == PhpDocTokenTypes.DOC_COMMENT_END || currType == PhpDocElementTypes.phpDocSpecialTag) {
      return false;
    }
    if (element instanceof PhpDocTag) {
      final PsiElement prevChild = element.getPrevSibling();
      if (prevChild != null) {
        final ASTNode prevNode = prevChild.getNode();
        if (prevNode != null) {
          if (prevNode.getElementType() == PhpDocTokenTypes.DOC_LBRACE) {
            // The '{' sibling was appended as plain text by the previous call, so buf ends with
            // that brace; it is dropped before the rendered tag goes in.
            buf.deleteCharAt(buf.length() - 1); // remove {
            buf.append(processInlineTag((PhpDocTag)element));
            return true;
          }
          // A tag whose previous sibling is anything but '{' is a block tag, and it ends the walk.
          return false;
        }
      }
    }
    else if (currType == PhpDocElementTypes.phpDocTagValue) {
      PsiElement valueChild = element.getFirstChild();
      while (valueChild != null) {
        final PsiElement next = valueChild.getNextSibling();
        // Inside a value node, a '{' followed by an inline tag is replaced by the rendered tag,
        // and the scan resumes after that tag's closing brace; the '{' itself is not appended
        // here.
        if (PhpPsiUtil.isOfType(valueChild, PhpDocTokenTypes.DOC_LBRACE) && next instanceof PhpDocTag && PhpDocTagImpl.isInline((PhpDocTag)next)) {
          buf.append(processInlineTag((PhpDocTag)next));
          valueChild = getNextSiblingIgnoringInlineDocTagRBrace(next); // skip }
        }
        else {
          // Leading asterisks of continuation lines are dropped; every other value child is copied
          // verbatim.
          if (!PhpPsiUtil.isOfType(valueChild, PhpDocTokenTypes.DOC_LEADING_ASTERISK)) buf.append(valueChild.getNode().getChars());
          valueChild = valueChild.getNextSibling();
        }
      }
      return true;
    }

    if (currType != PhpDocTokenTypes.DOC_LEADING_ASTERISK && currType != PhpDocTokenTypes.DOC_COMMENT_START) {
      String elementText = element.getText();
      // Whitespace that spans lines is cut after its last newline, so the indentation before the
      // next line's asterisk is not kept; for example "\n   " becomes "\n".
      if (childNode.getPsi() instanceof PsiWhiteSpace && childNode.textContains('\n')) {
        final int lastEolPos = elementText.lastIndexOf('\n');
        if (lastEolPos >= 0) {
          elementText = elementText.substring(0, lastEolPos + 1); // trim tail
        }
      }
      buf.append(elementText);
    }
    return true;
  }

  /**
   * Builds the inline tag's text from its name token, each phpDocRef child followed by a space,
   * and the raw text of its value children. Without a node or a name token, the tag's whole text
   * is returned wrapped as an error. Names other than link, see and inheritDoc yield an empty
   * string, because appendInlineTag adds nothing for them.
   */
  private static String processInlineTag(final PhpDocTag tagElement) {
    ASTNode node = tagElement.getNode();
    StringBuilder outBuf = new StringBuilder();
    if (node != null) {
      String tagName = null;
      StringBuilder textBuf = new StringBuilder();
      for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
        if (child.getElementType() == PhpDocTokenTypes.DOC_TAG_NAME) {
          tagName = child.getText();
        }
        else if (child.getElementType() == PhpDocElementTypes.phpDocRef) {
          textBuf.append(child.getText());
          textBuf.append(" ");
        }
        else if (child.getElementType() == PhpDocElementTypes.phpDocTagValue) {
          for (ASTNode valueChild = child.getFirstChildNode(); valueChild != null; valueChild = valueChild.getTreeNext()) {
            textBuf.append(valueChild.getText());
          }
        }
      }

      if (tagName != null) {
        appendInlineTag(outBuf, tagName, textBuf.toString());
        return outBuf.toString();
      }
    }
    return markAsError(tagElement.getText());
  }

  private static void appendInlineTag(@NotNull StringBuilder outBuf,
                                      @NotNull String tagName,
                                      @NotNull @NlsSafe String tagValue) {
    if (LINK_TAG.equals(tagName) || SEE_TAG.equals(tagName)) {
      String[] chunks = tagValue.split(" ");
      if (chunks.length > 0) {
        String linkValue = chunks[0].trim();
        // The label is the value with every occurrence of the first word removed, then trimmed.
        String linkDesc = tagValue.replace(linkValue, "").trim();
        String target;
        if (!(linkValue.startsWith("http://") || linkValue.startsWith("https://"))) {
          target = "psi_element://" + linkValue;
        } else {
          target = linkValue;
        }
        outBuf.append(HtmlChunk.link(target, linkDesc.isEmpty() ? linkValue : linkDesc));
      }

    }
    else if ("@inheritDoc".equalsIgnoreCase(tagName)) {
      outBuf.append(tagName);
    }
  }

  /**
   * Wraps raw text in a red underline; used when an inline tag cannot be rendered.
   */
  private static String markAsError(String text) {
    return "<u color='red'>" + text + "</u>";
  }

  /**
   * Builds a one-line signature by walking the element's direct children until the first group
   * statement, '{' or ':', so bodies and return types are left out. The name identifier becomes a
   * link, and extends and implements lists become comma-separated linked class names. Parameters
   * go through PhpFunctionDocSource, attribute lists through appendAttributeListDoc, and all other
   * text through prepareText. The result is trimmed.
   */
  public static String extractDefinition(PhpNamedElement psiElement) {
    StringBuilder buf = new StringBuilder();
    PsiElement child = psiElement.getFirstChild();
    // When the element carries attributes, its doc comment child is left out in the final branch
    // below instead of being copied into the signature.
    boolean hasAttribute = psiElement instanceof PhpAttributesOwner && !((PhpAttributesOwner)psiElement).getAttributes().isEmpty();
    for (; child != null; child = child.getNextSibling()) {
      ASTNode node = child.getNode();
      if (node != null && (PhpElementTypes.ANY_GROUP_STATEMENT.contains(node.getElementType()) ||
                           node.getElementType() == PhpTokenTypes.chLBRACE ||
                           node.getElementType() == PhpTokenTypes.opCOLON))
        break;
      if (PhpPsiUtil.isOfType(child, PhpTokenTypes.IDENTIFIER)) {
        if (psiElement instanceof PhpClassMember) {
          PhpClassMemberDocSource.appendLink(buf, (PhpClassMember)psiElement);
        }
        else {
          PhpNamedElementDocSource.appendLink(buf, psiElement.getFQN(), psiElement.getNamespaceName());
        }
      }
      else if (child instanceof ExtendsList || child instanceof ImplementsList) {
        List<ClassReference> elements = child instanceof ExtendsList
                                        ? ((ExtendsList)child).getReferenceElements()
                                        : ((ImplementsList)child).getReferenceElements();
        if (!elements.isEmpty()) {
          buf.append(child instanceof ExtendsList ? "extends " : "implements ");
          for (ClassReference element : elements) {
            PhpNamedElementDocSource.appendLink(buf, element.getFQN(), element.getNamespaceName());
            buf.append(", ");
          }
          // Drops the ", " after the last class name; the list is known to be non-empty here.
          buf.setLength(buf.length() - 2);
        }
      }
      else if (child instanceof ParameterList) {
        PsiElement[] parameters = ((ParameterList)child).getParameters();
        // For a PhpDoc @method, every child of the parameter list is copied in order, commas and
        // whitespace included, with parameters rendered as signatures and other text escaped. For
        // real functions, only the parameters are emitted, joined by ", ".
        if (psiElement instanceof PhpDocMethod) {
          for (PsiElement parameterListChild = child.getFirstChild(); parameterListChild != null; parameterListChild = parameterListChild.getNextSibling()) {
            if (parameterListChild instanceof Parameter) {
              PhpFunctionDocSource.appendParameterSignature((Parameter)parameterListChild, buf, true);
            }
            else {
              buf.append(prepareText(parameterListChild.getText()));
            }
          }
        }
        else {
          if (parameters.length > 0) {
            for (PsiElement parameter : parameters) {
              if (parameter instanceof Parameter) {
                PhpFunctionDocSource.appendParameterSignature((Parameter)parameter, buf, false);
                buf.append(", ");
              }
            }
            buf.setLength(buf.length() - 2);
          }
        }
      }
      else if (child instanceof PhpAttributesList) {
        appendAttributeListDoc(buf, (PhpAttributesList)child);
      }
      else if (!(hasAttribute && child instanceof PhpDocComment)) {
        buf.append(prepareText(child.getText()));
      }
    }
    return buf.toString().trim();
  }

  /**
   * Renders "#[", then each remaining attribute as a linked FQN with its argument texts in
   * parentheses, joined by ", ", then "] ". Attributes under the internal namespace are filtered
   * out first, and if none remain nothing is appended. Attributes without an FQN are skipped.
   */
  public static void appendAttributeListDoc(StringBuilder buf, PhpAttributesList child) {
    Collection<@NotNull PhpAttribute> attributes = ContainerUtil.filter(child.getAttributes(), attribute -> !isInternalAtribute(attribute));
    if (!attributes.isEmpty()) {
      buf.append("#[");
      for (PhpAttribute attribute : attributes) {
        String fqn = attribute.getFQN();
        if (fqn == null) continue;
        PhpNamedElementDocSource.appendLink(buf, fqn, PhpLangUtil.getParentNamespaceFQN(fqn));
        PsiElement[] parameters = attribute.getParameters();
        if (parameters.length > 0) {
          buf.append("(");
          buf.append(StringUtil.join(parameters, PsiElement::getText, ", "));
          buf.append(")");
        }
        buf.append(", ");
      }
      buf.setLength(buf.length() - 2);
      buf.append("] ");
    }
  }

  public static boolean isInternalAtribute(@NotNull PhpAttribute attribute) {
    return isInternalAttributeFQN(attribute.getFQN());
  }

  /**
   * True only for FQNs under \JetBrains\PhpStorm\Internal\, compared case-sensitively; a null FQN
   * is treated as empty and gives false.
   */
  public static boolean isInternalAttributeFQN(@Nullable String fqn) {
    return StringUtil.startsWith(StringUtil.notNullize(fqn), "\\JetBrains\\PhpStorm\\Internal\\");
  }

  public static String prepareText(String text) {
    // Code tags become pre blocks, script tags are escaped, blank lines become <br>, and a "<" not
    // starting a tag name or closing tag is escaped. For example, "a < b" becomes "a &lt; b".
    String result = text.replace("<code>", "<pre>").replace("</code>", "</pre>").replace("<script", "&lt;script")
      .replace("</script>", "&lt;/script&gt;").replaceAll("\n\\s*\n", "<br>")
      .replaceAll("<([^a-zA-Z/]|$)", "&lt;$1");
    return result;
  }

  @Nullable
  public static String getParamName(@NotNull PhpDocTag docTag, @NotNull Function function) {
    PsiElement tagName = docTag.getFirstChild();
    // The tag name must equal "@param" exactly, so other casings are rejected.
    if (tagName == null || !PARAM_TAG.equals(tagName.getText())) return null;
    PsiElement nextElement;
    for (nextElement = tagName; nextElement != null; nextElement = nextElement.getNextSibling()) {
      String paramName = getParamName(nextElement);
      if (paramName != null) return paramName;
    }
    // broken phpdoc without $
    nextElement = docTag.getNextPsiSibling();
    if (nextElement instanceof PsiWhiteSpace) {
      nextElement = nextElement.getNextSibling();
    }
    if (nextElement != null) {
      final String candidateName = nextElement.getText();
      for (final Parameter parameter : function.getParameters()) {
        if (candidateName.equals(parameter.getName())) {
          return candidateName;
        }
      }
    }
    return null;
  }

  /**
   * Strips one of the prefixes '$', '&$' or '...$', then cuts a ",..." tail that starts after the
   * first character. For example, "$args,..." gives "args" and "&$x" gives "x"; text with none of
   * these prefixes gives null.
   */
  @Nullable
  private static String getParamName(PsiElement element) {
    String text = element.getText();
    if (StringUtil.startsWithChar(text, '$')) {
      text = text.substring(1);
    }
    else if (text.startsWith("&$")) {
      text = text.substring(2);
    }
    else if (text.startsWith("...$")) {
      text = text.substring(4);
    }
    else return null;
    int unlimitedPos = text.indexOf(",...");
    if (unlimitedPos > 0)
      text = text.substring(0, unlimitedPos);
    return text;
  }

  public static String @NotNull [] getRawParamTypeStrings(@NotNull PhpDocTag docTag, @NotNull Function function) {
    PsiElement tagName = docTag.getFirstChild();
    List<String> typeStrings = new ArrayList<>();

    if (tagName != null && PARAM_TAG.equals(tagName.getText())) {
      String paramName = getParamName(docTag, function);

      PsiElement nextElement = tagName.getNextSibling();
      if (nextElement instanceof PsiWhiteSpace) nextElement = nextElement.getNextSibling();
      if (nextElement != null) {
        String text = nextElement.getText();
        if (!StringUtil.startsWithChar(text, '$') &&
            !text.startsWith("&$") &&
            (paramName == null || !paramName.equals(text))) {
          typeStrings.add(text);

          nextElement = nextElement.getNextSibling();
          boolean typeExpected = false;
          while (nextElement != null) {
            final IElementType currType = nextElement.getNode().getElementType();

            if (currType == PhpDocTokenTypes.DOC_PIPE) {
              typeExpected = true;
            }
            else if (!(nextElement instanceof PsiWhiteSpace)) {
              if (!typeExpected)
                break;
              typeStrings.add(nextElement.getText());
              typeExpected = false;
            }
            nextElement = nextElement.getNextSibling();
          }
        }
      }
    }
    if (typeStrings.isEmpty())
      typeStrings.add("mixed");

    return ArrayUtilRt.toStringArray(typeStrings);
  }

  /**
   * Prefers the tag's own global type when it is a PhpDocParamTag whose text contains '$' and that
   * type is non-empty. Otherwise it resolves each raw type word in the function's namespace
   * through getTypeString and unions the results.
   */
  public static PhpType getParamType(@NotNull PhpDocTag docTag, @NotNull Function function) {
    // fully qualified
    if (docTag instanceof PhpDocParamTag && docTag.textContains('$')) {
      PhpType docType = docTag.getGlobalType();
      if (!docType.isEmpty()) {
        return docType;
      }
    }

    // we lookup shortcuts in the namespace of the function
    final String[] typeStrings = getRawParamTypeStrings(docTag, function);
    PhpType paramType = new PhpType();
    for (String typeString : typeStrings) {
      paramType.add(getTypeString(typeString, function));
    }
    return paramType;
  }

  /**
   * Leaves $this, self and static as written. Primitive, plural primitive, resource and number
   * types get a leading backslash if missing, so "int" becomes "\int". Any other name is split at
   * its last backslash: the prefix is resolved by findNamespaceName in the scope of element, and
   * the short name is appended. A bare "Foo" has slash -1, so the prefix passed is empty.
   */
  public static String getTypeString(@NotNull String text, @NotNull PhpPsiElement element) {
    String typeString = text;
    if ("$this".equals(text)) {
      return text;
    }
    if ("self".equals(text)) {
      return text;
    }
    if ("static".equals(text)) {
      return text;
    }

    if (!PhpType.isPrimitiveType(typeString) && !PhpType.isPluralPrimitiveType(typeString) && !PhpType.isResourceOrNumberType(typeString)) {
      int slash = typeString.lastIndexOf('\\');
      typeString = PhpReferenceImpl.findNamespaceName(typeString.substring(0, slash + 1), element) + typeString.substring(slash + 1);
    }
    else {
      return StringUtil.startsWithChar(typeString, '\\') ? typeString : "\\" + typeString;
    }
    return typeString;
  }

  @NotNull
  public static String getParamTagValue(PhpDocTag paramTag, Function function) {
    PsiElement childElement = paramTag.getFirstChild();
    if (!(childElement != null && PARAM_TAG.equals(childElement.getText()))) return "";

    final String afterString;
    final String prefixedString;
    afterString = getParamName(paramTag, function);
    prefixedString = afterString != null? "$" + afterString : null;

    final String afterString1;
    if (afterString == null) {
      final String[] typeStrings = getRawParamTypeStrings(paramTag, function);
      afterString1 = typeStrings[typeStrings.length - 1];
    }
    else {
      afterString1 = afterString;
    }
    StringBuilder result = new StringBuilder();
    boolean isCollecting = false;
    while (childElement != null) {
      String elementText = childElement.getText();
      if (isCollecting) {
        result.append(elementText);
      }
      if (elementText.equals(afterString1) || elementText.equals(prefixedString)) {
        isCollecting = true;
      }
      childElement = childElement.getNextSibling();
    }
    String trimmed = result.toString().trim();
    return trimmed;
  }

  /**
   * Checks if PHPDoc comment line starts with a standalone tag keyword like `@internal`, `@api` etc,
   * as opposed to lines starting with `{@link ...}` or other inline tags.
   */
  public static boolean isSimpleTag(PsiElement element) {
    if (!(element instanceof PhpDocTag)) {
      return false;
    }
    // Only one whitespace element before the tag is skipped, so the tag counts only when it
    // follows a line's leading asterisk.
    PsiElement prev = element.getPrevSibling();
    if (prev instanceof PsiWhiteSpace) {
      prev = prev.getPrevSibling();
    }
    final IElementType prevType = PsiUtilCore.getElementType(prev);
    if (prevType == PhpDocTokenTypes.DOC_LEADING_ASTERISK || prevType == PhpDocTokenTypes.DOC_COMMENT_LEADING_ASTERISK) {
      PsiElement child = element.getFirstChild();
      if (child instanceof PsiWhiteSpace) {
        child = child.getNextSibling();
      }
      if (PhpPsiUtil.isOfType(child, PhpDocTokenTypes.DOC_TAG_NAME)) {
        // A known name qualifies at once. An unknown name still qualifies when nothing follows it,
        // or when it is followed by a type, variable or reference, or by a value that is empty or
        // starts with an identifier or plain text.
        if (ALL_TAGS_MAP.contains(child.getText())) {
          return true;
        }
        child = PhpPsiUtil.getNextSiblingIgnoreWhitespace(child, true);
        if (child == null) {
          return true;
        }
        IElementType childType = child.getNode().getElementType();
        if (childType == PhpDocElementTypes.phpDocType || childType == PhpDocElementTypes.phpDocVariable || childType == PhpDocElementTypes.phpDocRef) {
          return true;
        }
        else if (childType == PhpDocElementTypes.phpDocTagValue) {
          child = child.getFirstChild();
          if (child == null || PhpPsiUtil.isOfType(child, PhpDocTokenTypes.DOC_IDENTIFIER) || PhpPsiUtil.isOfType(child, PhpDocTokenTypes.DOC_TEXT)) {
            return true;
          }
        }
      }

    }
    return false;
  }

  /**
   * Climbs the ancestors, stopping at the enclosing PhpDoc comment or the file, and returns true
   * at the first phpDocAttributeList node; the element itself is not tested.
   */
  public static boolean isInsidePhpDocAttributeList(@NotNull PsiElement element) {
    for (PsiElement parent = element.getParent(); parent != null && !(parent instanceof PsiFile) && !(parent instanceof PhpDocComment); parent = parent.getParent()) {
      if (PhpPsiUtil.isOfType(parent, PhpDocElementTypes.phpDocAttributeList)) {
        return true;
      }
    }
    return false;
  }

  public static boolean isDocVarType(@Nullable String tagName) {
    return VAR_TAG.equals(tagName) || GLOBAL_TAG.equals(tagName) || TYPE_TAG.equals(tagName);
  }

  @NotNull
  public static String getTypePresentation(@NotNull Project project, @NotNull PhpType phpType, @Nullable final PhpPsiElement scope) {
    return getTypePresentation(project, phpType, scope, null);
  }

  /**
   * Globalizes the type in the project, then prints it with the scope file's PHP code style
   * settings. Null placement follows those settings, and the remaining order follows sortBy's
   * declared class references or case-insensitive order. With a null scope no settings are read,
   * and names stay fully qualified.
   */
  @NotNull
  public static String getTypePresentation(@NotNull Project project, @NotNull PhpType phpType,
                                           @Nullable final PhpPsiElement scope, @Nullable PhpTypeDeclaration sortBy) {
    PhpCodeStyleSettings codeStyleSettings = scope == null ?
                                             null : CodeStyle.getCustomSettings(scope.getContainingFile(), PhpCodeStyleSettings.class);
    final Comparator<String> comparator = docTypesComparator(sortBy, codeStyleSettings);
    return toQualifiedPresentation(phpType.global(project), scope, codeStyleSettings, comparator);
  }

  /**
   * Places the null-position rule, when settings are given, ahead of the base order, so null
   * placement decides first. Ties fall back to sortBy's order or to case-insensitive comparison.
   */
  public static Comparator<String> docTypesComparator(@Nullable PhpTypeDeclaration sortBy,
                                                      @Nullable PhpCodeStyleSettings codeStyleSettings) {
    final Comparator<String> nullOrder = codeStyleSettings == null ? null : nullOrderSettingsComparator(codeStyleSettings);
    final Comparator<String> originalOrder = sortBy == null ? String.CASE_INSENSITIVE_ORDER : typeDeclarationComparator(sortBy);
    return nullOrder == null ? originalOrder : nullOrder.thenComparing(originalOrder);
  }

  /**
   * With DONT_FORCE every pair compares equal, which leaves the decision to the chained
   * comparator. Otherwise "\null", in any case, sorts first for IN_THE_BEGINNING and last for any
   * other position. For example, "\null" against "\int" gives -1 when nulls go first.
   */
  private static Comparator<String> nullOrderSettingsComparator(@NotNull final PhpCodeStyleSettings settings) {
    if (settings.NULL_TYPE_POSITION == PhpCodeStyleSettings.PhpDocNullPosition.DONT_FORCE) {
      return (o1, o2) -> 0;
    }
    return (o1, o2) -> { // return non-zero only if one of compared items is null
      if ("\\null".equalsIgnoreCase(o1)) {
        return settings.NULL_TYPE_POSITION == PhpCodeStyleSettings.PhpDocNullPosition.IN_THE_BEGINNING ? -1 : 1;
      }
      if ("\\null".equalsIgnoreCase(o2)) {
        return settings.NULL_TYPE_POSITION == PhpCodeStyleSettings.PhpDocNullPosition.IN_THE_BEGINNING ? 1 : -1;
      }
      return 0;
    };
  }

  /**
   * Orders types by where they appear in the declaration: each class reference maps to the first
   * type its globalized declared type yields, and strings compare by their index in that list.
   * Types not in the list sort after listed ones, and equal indexes, including two unlisted types,
   * fall back to case-insensitive order. With references [\B, \A], \B precedes \A and \C comes
   * last.
   */
  private static Comparator<String> typeDeclarationComparator(@NotNull PhpTypeDeclaration element) {
    List<String> references = ContainerUtil.map(element.getClassReferences(), c -> {
      return c.getDeclaredType().global(c.getProject()).getTypes().iterator().next();
    });
    return (o1, o2) -> {
      int index1 = references.indexOf(o1);
      int index2 = references.indexOf(o2);
      if (index1 == index2) {
        return String.CASE_INSENSITIVE_ORDER.compare(o1, o2);
      }
      else if (index1 < 0) {
        return 1;
      }
      else if (index2 < 0) {
        return -1;
      }
      return Integer.compare(index1, index2);
    };
  }

  /**
   * Takes the declared return type, or the inferred one when none is declared, and globalizes it.
   * If the local type was non-empty but nothing known is left after filterUnknown, mixed is
   * returned; an empty local type comes back in its global form.
   */
  @NotNull
  public static PhpType getReturnType(@NotNull Function function) {
    final PhpType type = getDeclaredOrInferredType(function);

    final PhpType globalInferredType = type.global(function.getProject());

    final PhpType copyType = globalInferredType.filterUnknown().isEmpty() && !type.isEmpty() ? PhpType.MIXED : globalInferredType;
    return copyType;
  }

  /**
   * Uses the globalized declared or inferred type. When the default value is a constant whose type
   * does not intersect that type, the result is widened to the union of both.
   */
  public static PhpType getParameterType(@NotNull Parameter parameter) {
    final PhpType declaredOrInferredType = getDeclaredOrInferredType(parameter).global(parameter.getProject());

    final ConstantReference defaultValue = ObjectUtils.tryCast(parameter.getDefaultValue(), ConstantReference.class);
    if (defaultValue != null && !PhpType.intersects(defaultValue.getType(), declaredOrInferredType)) {
      return PhpType.or(declaredOrInferredType, defaultValue.getType());
    }

    return declaredOrInferredType;
  }

  /**
   * A non-empty declared type always wins over inference.
   */
  private static PhpType getDeclaredOrInferredType(@NotNull PhpTypedElement e) {
    final PhpType declaredType = e.getDeclaredType();
    if (!declaredType.isEmpty()) {
      return declaredType;
    }

    return e.getInferredType();
  }

  /**
   * Collects doc tags from function and its supers.
   */
  @NotNull
  public static List<PhpDocTag> collectTagsConsideringInheritance(@NotNull Function function, @NotNull String tagName) {
    List<PhpDocTag> tags = new SmartList<>();

    // Own tags are added first. Super methods are visited only when the function's own comment
    // allows it, and each visit's result from processFunction is returned to processSuperMethods
    // as its continue signal.
    if (processFunction(function, tagName, tags)) {
      if (function instanceof Method) {
        PhpClassHierarchyUtils.processSuperMethods((Method)function,
                                                   (classMember, subClass, baseClass) -> processFunction(classMember, tagName, tags));
      }
    }

    return tags;
  }

  /**
   * @return true if phpstorm can continue process super methods
   */
  private static boolean processFunction(@NotNull Function function, @NotNull String name, @NotNull List<PhpDocTag> tags) {
    // A PhpDoc @method, or a function without a doc comment, adds no tags and lets the lookup
    // continue; only a comment without an inheritDoc tag stops it.
    if (!(function instanceof PhpDocMethod)) {
      PhpDocComment comment = function.getDocComment();
      if (comment != null) {
        tags.addAll(Arrays.asList(comment.getTagElementsByName(name)));

        // can continue lookup in inherited members
        if (!comment.hasInheritDocTag()) {
          return false;
        }
      }
    }

    return true;
  }

  /**
   * Tokens other than whitespace and tags that hasOnlyTagWithName allows: the comment start, line
   * asterisks and the comment end.
   */
  public static final TokenSet ALLOWED_PHP_DOC_TOKENS = TokenSet.create(PhpDocTokenTypes.DOC_COMMENT_START, PhpDocTokenTypes.DOC_LEADING_ASTERISK, PhpDocTokenTypes.DOC_COMMENT_END);

  public static boolean hasOnlyNoInspectionTag(@NotNull PhpDocComment comment) {
    return hasOnlyTagWithName(comment, "@noinspection");
  }

  public static boolean hasOnlyTagWithName(@NotNull PhpDocComment comment, String tagName) {
    List<PhpDocTag> tags = PhpPsiUtil.getChildren(comment, PhpDocTag.INSTANCEOF);
    if (tags.size() != 1) return false;
    PhpDocTag tag = ContainerUtil.getFirstItem(tags);
    if (tag != null && tagName.equalsIgnoreCase(tag.getName())) {

      for (PsiElement child = comment.getFirstChild(); child != null; child = child.getNextSibling()) {
        if (!(child instanceof PsiWhiteSpace) &&
            !(child instanceof PhpDocTag) &&
            !PhpPsiUtil.isOfType(child, ALLOWED_PHP_DOC_TOKENS)) return false;
      }

      return true;
    }

    return false;
  }

  /**
   * Joins the types with '|', skipping entries that start with '?', after re-sorting them through
   * comparator when one is given. The TreeSet keeps only one of any entries the comparator treats
   * as equal. Each entry is normalized by PhpType.toString, and with a scope and PHPDOC_USE_FQCN
   * off, fully qualified names are shortened relative to scope.
   */
  @NotNull
  private static String toQualifiedPresentation(@NotNull PhpType phpType,
                                                @Nullable PhpPsiElement scope,
                                                PhpCodeStyleSettings codeStyleSettings,
                                                @Nullable Comparator<String> comparator) {
    Set<String> types = phpType.getTypesSorted();
    if (comparator != null) {
      Set<String> sortedTypes = new TreeSet<>(comparator);
      sortedTypes.addAll(types);
      types = sortedTypes;
    }
    StringBuilder typeBuilder = new StringBuilder();
    // Tracks whether an entry has been written yet, so '|' goes only between entries.
    boolean flag = false;
    for (String type : types) {
      if (!type.startsWith("?")) {
        if (!flag) {
          flag = true;
        }
        else {
          typeBuilder.append("|");
        }

        String normalizedType = PhpType.toString(type);
        if (scope != null && !codeStyleSettings.PHPDOC_USE_FQCN && PhpLangUtil.isFqn(normalizedType)) {
          typeBuilder.append(PhpCodeInsightUtil.createQualifiedName(scope, normalizedType, true, true));
        }
        else {
          typeBuilder.append(normalizedType);
        }
      }
    }
    String result = typeBuilder.toString();
    return result;
  }

  /**
   * The processor returns false at the first match, which aborts the scan, so a false result from
   * processing means a tag with that name exists.
   */
  public static boolean hasDocTagWithName(@NotNull final PhpDocComment docComment, @NotNull final String tagName) {
    return !processTagElementsByName(docComment, tagName, tag -> false);
  }

  /**
   * Processes a phpdoc comment (looking through green stubs if they are present) for tags whose name match one of {@code tagNames}.
   *
   * @param processor processor to handle elements (typically all elements are provided and ignoring one will require custom handling)
   *
   * @return false if processing was successfully aborted after returning false from processor
   */
  public static boolean processTagElementsByNames(@NotNull PhpDocComment comment, @NotNull Processor<? super PhpDocTag> processor,
                                                  String... tagNames) {
    // Uses the green stub when one is present, reading tag names from it without walking the PSI
    // tree; otherwise it scans the comment's direct tag children. Both paths apply the same name
    // test and stop at the first false from the processor.
    PhpDocCommentStub stub = comment instanceof PhpDocCommentImpl ? ((PhpDocCommentImpl)comment).getGreenStub() : null;
    if (stub != null) {
      for (StubElement<?> kid : stub.getChildrenStubs()) {
        if (kid instanceof PhpDocTagStub) {
          PhpDocTagStub tagStub = (PhpDocTagStub)kid;
          String tagStubName = tagStub.getName();
          // A null entry in tagNames matches every tag; non-null names are compared exactly.
          if (ContainerUtil.exists(tagNames, (name) -> name == null || name.equals(tagStubName))) {
            if (!processor.process(tagStub.getPsi())) {
              return false;
            }
          }
        }
      }
    }
    else {
      for (PsiElement child = comment.getFirstChild(); child != null; child = child.getNextSibling()) {
        if (child instanceof PhpDocTag) {
          String name = ((PhpDocTag)child).getName();
          if (ContainerUtil.exists(tagNames, (tagName) -> tagName == null || tagName.equals(name))) {
            if (!processor.process((PhpDocTag)child)) {
              return false;
            }
          }
        }
      }
    }
    return true;
  }

  /**
   * @param tagName null can be passed to process all tags
   */
  public static boolean processTagElementsByName(@NotNull PhpDocComment comment,
                                                 @Nullable String tagName,
                                                 @NotNull Processor<? super PhpDocTag> processor) {
    return processTagElementsByNames(comment, processor, tagName);
  }

  /**
   * Returns the ranges, relative to the comment, of its first and last children; because they are
   * collected in a set, a comment with a single child yields one range.
   */
  @NotNull
  public static Collection<TextRange> getRangesToHighlight(@NotNull PhpDocComment comment) {
    return ContainerUtil.set(comment.getFirstChild().getTextRangeInParent(), comment.getLastChild().getTextRangeInParent());
  }

  /**
   * Finds the scope that use statements belong to, and does nothing without one or when code style
   * asks for fully qualified names in PhpDoc. Every PhpDocType in element, element itself
   * included, is passed to importIfNeeded. When that returns true, the doc type is replaced by a
   * new one that holds only the short name.
   */
  public static void replaceFqnsWithImports(@NotNull PsiElement element) {
    PhpPsiElement scope = PhpCodeInsightUtil.findScopeForUseOperator(element);
    if (scope == null) {
      return;
    }

    final PhpCodeStyleSettings codeStyleSettings = CodeStyle.getCustomSettings(scope.getContainingFile(), PhpCodeStyleSettings.class);
    if (codeStyleSettings.PHPDOC_USE_FQCN) {
      return;
    }

    for (PhpDocType docType : PsiTreeUtil.findChildrenOfAnyType(element, false, PhpDocType.class)) {
      final String fqn = docType.getFQN();
      if (PhpCodeEditUtil.importIfNeeded(docType, fqn, scope)) {
        docType.replace(PhpPsiElementFactory.createPhpDocType(element.getProject(), PhpLangUtil.toShortName(fqn)));
      }
    }
  }
}
