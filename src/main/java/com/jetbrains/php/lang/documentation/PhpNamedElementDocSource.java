package com.jetbrains.php.lang.documentation;

import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.HtmlChunk;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.xml.util.XmlStringUtil;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.impl.tags.PhpDocTagImpl;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocLinkTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.impl.FunctionImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.Collection;
import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Class is responsible for parsing documentation and all details for php elements.
 */
public class PhpNamedElementDocSource extends PhpDefaultDocSource {
  protected PhpNamedElement myElement;

  public PhpNamedElementDocSource(PhpNamedElement element) {
    super(element);
    myElement = element;
    myDocComment = myElement.getDocComment();
  }

  @NotNull
  @Override
  public @NlsSafe String getTitle() {
    String title = XmlStringUtil.escapeString(myElement.getText(), false);
    return title == null ? "" : title;
  }

  @Override
  public @NotNull String getDescription() {
    final String[] description = {""};
    myElement.processDocs(comment -> {
      String superDesc = PhpDocUtil.getDescription(comment);
      if (!superDesc.isEmpty()) {
        // The first non-empty description is taken whole, and each later one replaces every
        // "@inheritDoc" in the text so far, ignoring case. The walk continues only while the
        // newest text still contains "@inheritDoc"; e.g. own "Extra. @inheritDoc" then parent
        // "Base." gives "Extra. Base." and stops.
        description[0] = description[0].isEmpty() ? superDesc
                                                  : StringUtil.replaceIgnoreCase(description[0], "@inheritDoc", superDesc);
        return StringUtil.containsIgnoreCase(superDesc, "@inheritDoc");
      }
      // Comments with empty descriptions are skipped without ending the walk.
      return true;
    });

    StringBuilder descBuilder = new StringBuilder();
    // Values of @var and then @xglobal tags from the own comment, one per line, are put before the
    // description.
    appendTagDescriptions("@var", descBuilder);
    appendTagDescriptions("@xglobal", descBuilder);
    descBuilder.append(description[0]);

    return descBuilder.toString();
  }

  private void appendTagDescriptions(String tagName, StringBuilder descBuilder) {
    if (myDocComment == null) {
      return;
    }
    final PhpDocTag[] tags = myDocComment.getTagElementsByName(tagName);
    for (PhpDocTag tag : tags) {
      String tagDesc = PhpDocUtil.getTagValue(tag);
      descBuilder.append(tagDesc).append('\n');
    }
  }

  @Override
  public String getReturnType() {
    return getReturnType(myElement);
  }

  protected static String getReturnType(PhpNamedElement element) {
    StringBuilder buffer = new StringBuilder();
    PhpType type = element instanceof FunctionImpl ? ((FunctionImpl)element).getType(false) : element.getType();
    Project project = element.getProject();
    appendType(buffer, type, element.getNamespaceName(), project);
    return buffer.toString();
  }

  public static void appendType(StringBuilder buffer, PhpType type, @Nullable String ns, Project project) {
    if (!type.isEmpty()) {
      // Outside dumb mode the type is resolved with global(project); while indexes are being built
      // it is used as it is.
      type = DumbService.getInstance(project).isDumb() ? type : type.global(project);
      appendTypes(buffer, ns, type.getTypesSorted(), "|");
    }
  }

  private static void appendTypes(StringBuilder buffer, @Nullable String ns, Collection<@NlsSafe String> types, String delimiter) {
    for (String s : types) {
      // An entry containing '&' is split and rendered recursively with '&' as the delimiter, and
      // the loop ends there.
      if (s.contains("&")) {
        appendTypes(buffer, ns, StringUtil.split(s, "&"), "&");
        return;
      }
      if (StringUtil.startsWithChar(s, '?')) continue;
      // Class-like names become links; primitive, resource, number and plural primitive names are
      // written as plain text through PhpType.toString.
      if (!PhpType.isPrimitiveType(s) &&
          !PhpType.isResourceOrNumberType(s) &&
          !PhpType.isPluralPrimitiveType(s)) {
        appendLink(buffer, s, ns);
        buffer.append(delimiter);
      }
      else {
        buffer.append(PhpType.toString(s));
        buffer.append(delimiter);
      }
    }
    int bufferLength = buffer.length();
    // Drops the delimiter left after the last entry; e.g. "\Foo" and "int" give a link for Foo
    // followed by "|int".
    if (bufferLength > 0 && buffer.charAt(bufferLength - 1) == delimiter.charAt(0)) {
      buffer.setLength(bufferLength - 1);
    }
  }

  @Override
  public String getReturnDescription() {
    return null;
  }

  @Override
  public String getSince() {
    if (myDocComment == null) {
      return null;
    }
    PhpDocTag[] sinceTags = myDocComment.getTagElementsByName("@since");
    if (sinceTags.length == 0) {
      return null;
    }
    return PhpDocUtil.getTagValue(sinceTags[0]);
  }

  @Override
  public String getUses() {
    return getSeeItemsInternal("@uses");
  }

  @Override
  public String getLinks() {
    if (myDocComment == null) {
      return null;
    }

    PhpDocLinkTag[] linkTags = myDocComment.getLinkTags();
    if (linkTags == null) {
      return null;
    }

    // Only non-inline @link tags become entries. A tag without a URL shows its text after the tag
    // name. A tag with a URL becomes a link whose text is the tag value, or the URL if the value
    // is empty. Empty chunks are dropped and entries are joined with <br>.
    return StreamEx.of(linkTags)
      .remove(PhpDocTagImpl::isInline)
      .map(linkTag -> {
        final String url = linkTag.getURL();
        if (url == null) {
          // no URL in the tag: show its text without the tag name
          return HtmlChunk.text(getTextWithoutTag(linkTag));
        }
        else {
          String value = linkTag.getTagValue();
          if (StringUtil.isEmpty(value)) {
            value = url;
          }
          return HtmlChunk.link(url, value);
        }
      })
      .remove(HtmlChunk::isEmpty)
      .collect(HtmlChunk.toFragment(HtmlChunk.br())).toString();
  }

  @NlsSafe
  private static String getTextWithoutTag(@NotNull PhpDocLinkTag linkTag) {
    // The first child is taken as the tag name, so its length is cut from the tag's text before
    // trimming.
    return linkTag.getText().substring(linkTag.getFirstChild().getTextLength()).trim();
  }

  @Override
  public String getSeeItems() {
    return getSeeItemsInternal("@see");
  }

  /**
   * Returns an empty string, not null, when the comment exists but has no such non-inline tags.
   */
  private String getSeeItemsInternal(String name) {
    if (myDocComment == null) {
      return null;
    }
    StringBuilder buf = new StringBuilder();
    List<PhpDocTag> seeTags = ContainerUtil.filter(myDocComment.getTagElementsByName(name), seeTag -> !PhpDocTagImpl.isInline(seeTag));
    for (PhpDocTag seeTag : seeTags) {
      List<PsiElement> types =
        PhpPsiUtil.getChildren(seeTag, element -> PhpPsiUtil.isOfType(element, PhpDocElementTypes.phpDocRef));
      // Tags with references list them as links separated by ", ", followed by the tag value
      // without a trailing '}'. Otherwise a URL inside the tag value becomes an anchor whose text
      // is the rest of the value, or the URL when nothing follows it.
      if (!types.isEmpty()) {
        for (PsiElement child : types) {
          appendLink(buf, child.getText(), null);
          buf.append(", ");
        }
        buf.delete(buf.length() - 2, buf.length());
        buf.append(" ").append(StringUtil.trimEnd(seeTag.getTagValue(), '}'));
      }
      else {
        PsiElement value = PhpPsiUtil.getChildOfType(seeTag, PhpDocElementTypes.phpDocTagValue);
        if (value != null) {
          PsiElement url = PhpPsiUtil.getChildOfType(value, PhpDocTokenTypes.DOC_URL);
          if (url != null) {
            String urlText = url.getText();
            buf.append("<a href='").append(urlText).append("'>");
            String valueText = value.getText().substring(urlText.length()).trim();
            if (valueText.isEmpty()) {
              valueText = url.getText();
            }
            buf.append(valueText).append("</a>");
          }
        }
      }
      buf.append("<br>");
    }
    if (!seeTags.isEmpty()) {
      // Each entry ends with "<br>", and the last one, four characters, is removed here.
      buf.delete(buf.length() - 4, buf.length());
    }

    return buf.toString();
  }

  public static void appendLink(final StringBuilder buf, @NlsSafe String link, @Nullable String ns) {
    if (link == null || link.trim().length() == 0) return;
    link = link.trim();
    buf.append("<a href='").append(getLinkUrl(link)).append("'>");

    // The displayed name drops the namespace prefix when ns matches, otherwise the first
    // character, and it is used only for links starting with a backslash. For example, "\App\Foo"
    // shows "Foo" with ns "\App\" and "App\Foo" with ns null.
    String name = ns != null && link.startsWith(ns) ? link.substring(ns.length()) : link.substring(1);
    buf.append(StringUtil.startsWithChar(link, '\\') ? name : link);
    buf.append("</a>");
  }

  private static String getLinkUrl(String link) {
    String linkPrefix = "";
    if (!link.startsWith("http://")) {
      linkPrefix = "psi_element://";
    }
    return linkPrefix + link.trim();
  }

  @Override
  public String getVersion() {
    if (myDocComment == null) {
      return null;
    }
    PhpDocTag[] verTags = myDocComment.getTagElementsByName("@version");
    if (verTags.length == 0) {
      return null;
    }
    return PhpDocUtil.getTagValue(verTags[0]);
  }

  @Override
  public String getNamespace() {
    return myElement.getNamespaceName();
  }
}
