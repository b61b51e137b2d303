/*
 * Produces the IDE's documentation for PHP elements: quick-navigate hints, external URLs,
 * resolution of doc links, the element to document at the caret, and full HTML documentation. Most
 * paths go through getDocSourceFor, which wraps the element in a PhpDocSource subclass chosen by
 * its type. The hint and the full page both render that source's title and return type.
 * generateDoc hands valid PHP elements to getText, which builds a definition block and then a
 * table of sections, dropping those with empty content. URL lookup prefers @link tags from the
 * element's doc comment and falls back to a php.net manual search by name.
 */
package com.jetbrains.php.lang.documentation;

import com.intellij.lang.documentation.DocumentationProvider;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.IndexNotReadyException;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.HtmlBuilder;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpPresentationUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocProperty;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocLinkTag;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassAlias;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.Variable;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpDocumentationProvider implements DocumentationProvider {
  private static final Logger LOG = Logger.getInstance(PhpDocumentationProvider.class);

  @Nullable
  @Nls
  public String getQuickNavigateInfo(final PsiElement element, final PsiElement originalElement) {
    // A null source means this kind of element has no documentation, so no hint is shown.
    final PhpDocSource source = getDocSourceFor(element, originalElement);

    if (source == null) {
      return null;
    }

    final HtmlBuilder infoBuf = new HtmlBuilder();
    // The title and return type are appended raw, not escaped, so any markup they carry is kept.
    infoBuf.appendRaw(source.getTitle());

    final String returnType = source.getReturnType();
    // An empty return type counts as missing, so no bare " : " separator is left behind.
    if (returnType != null && !returnType.isEmpty()) {
      infoBuf.append(" : ").appendRaw(returnType);
    }

    return infoBuf.toString();
  }

  public List<String> getUrlFor(final PsiElement element, final @Nullable PsiElement originalElement) {
    ArrayList<String> urls = new ArrayList<>();
    addDocUrls(element, urls);
    // The manual search is used only when no @link URL was found. For example, a function named
    // strlen with no link tags gives a single URL with pattern=strlen. The name is inserted as it
    // is.
    if (urls.isEmpty()) {
      String name = null;
      if (element instanceof PhpNamedElement) {
        name = ((PhpNamedElement)element).getName();
      }
      else if (element instanceof PhpReference) {
        name = ((PhpReference)element).getName();
      }
      if (name != null) {
        urls.add("https://www.php.net/manual-lookup.php?pattern=" + name + "&amp;lang=en");
      }
    }
    return urls;
  }

  public static void addDocUrls(PsiElement element, ArrayList<? super String> urls) {
    // doIfCast yields null for elements that are not PhpNamedElement, so only named elements can
    // contribute link URLs.
    PhpDocComment comment = ObjectUtils.doIfCast(element, PhpNamedElement.class, (namedElement) -> namedElement.getDocComment());
    if (comment != null) {
      PhpDocLinkTag[] tags = comment.getLinkTags();
      // A null tag array is tolerated, and tags without a URL are skipped. The remaining URLs keep
      // the tags' order.
      if (tags != null) {
        for (PhpDocLinkTag linkTag : tags) {
          String url = linkTag.getURL();
          if (url != null) {
            urls.add(url);
          }
        }
      }
    }
  }

  @Nullable
  public PsiElement getDocumentationElementForLink(final PsiManager psiManager, final String link, final PsiElement context) {
    // The resolver may return several results. findAny takes one of them, and null is returned
    // when there are none.
    return PhpDocLinkResolver.resolve(link, context).stream()
      .map(PhpDocLinkResolver.Result::getElement)
      .findAny()
      .orElse(null);
  }

  @Nullable
  public PsiElement getCustomDocumentationElement(@NotNull final Editor editor, @NotNull final PsiFile file,
                                                  @Nullable final PsiElement contextElement, int targetOffset) {
    // Searches from the context element for an enclosing PhpReference, with Statement as the stop
    // condition.
    final PhpReference ref = PhpPsiUtil.getParentByCondition(contextElement, false, PhpReference.INSTANCEOF, Statement.INSTANCEOF);
    if (ref != null) {
      final PsiElement resolve = ref.resolve();
      if (resolve != null) {
        return resolve;
      }
    }

    // An unresolved reference, or no reference at all, returns null so the platform's default
    // element lookup is used.
    return null;
  }

  @Nullable
  @NlsSafe
  private static String getText(@NotNull final PsiElement element, @NotNull final PsiElement originalElement) {
    final StringBuilder buffer = new StringBuilder();
    // The reference found around the original element supplies the fallback type and the signature
    // used further down.
    final PhpReference ref = PhpPsiUtil.getParentByCondition(originalElement, false, PhpReference.INSTANCEOF, Statement.INSTANCEOF);

    try {
      final PhpDocSource source = getDocSourceFor(element, originalElement);
      if (source == null) return null;

      buffer.
        append("<div class='definition'><pre>").
        append("<b>").
        append(source.getTitle()).
        append("</b>");

      final String returnType = source.getReturnType();
      if (returnType != null && !returnType.isEmpty()) {
        buffer.append(" ").append(returnType);
      }
      else if (ref != null) {
        // When the source gives no return type, the inferred global type of the reference at the
        // caret is shown in italics instead.
        buffer.append(" <i>").append(ref.getGlobalType()).append("</i>");
      }

      buffer.append("</pre></div>");

      final String description = source.getDescription();

      if (StringUtil.isNotEmpty(description)) {
        buffer.append("<div class='content'>").append(description).append("</div>");
      }

      buffer.append("<table class='sections'>");

      // The Signature row appears only in internal mode outside unit tests. It uses the
      // reference's signature, else the element's type, else "?".
      if (ApplicationManager.getApplication().isInternal() && !ApplicationManager.getApplication().isUnitTestMode()) {
        addSection(buffer, "Signature:", ref != null ? ref.getSignature()
                                                     : element instanceof PhpTypedElement
                                                       ? ((PhpTypedElement)element).getType().toString()
                                                       : "?");
      }

      if (source.isDeprecated()) {
        String content = source.getDeprecationInfo();
        // Deprecation without explanatory text still produces a row, holding only the label.
        if (StringUtil.isEmpty(content)) {
          addSection(buffer, "<u><b>Deprecated</b></u>");
        }
        else {
          addSection(buffer, "<u><b>Deprecated</b></u>:", content);
        }
      }

      if(source.isInternal()){
        String content = source.getInternalInfo();
        if(StringUtil.isEmpty(content)){
          addSection(buffer, "<u><b>Internal</b></u>");
        } else{
          addSection(buffer, "<u><b>Internal</b></u>:", content);
        }
      }

      // Rows appear in the order the code appends them: Deprecated, Internal, custom sections,
      // then the fixed sections below.
      for(final PhpDocSection section: source.getCustomSections()){
        addSection(buffer, section.getName() + ":", section.getContent());
      }

      addSection(buffer, "Parameters:", source.getParameters());
      addSection(buffer, "Returns:", source.getReturnDescription());
      addSection(buffer, "Throws:", source.getThrows());
      addSection(buffer, "Declared&nbsp;in:", source.getDeclaredIn());

      String namespace = source.getNamespace();
      // The root namespace "\" is left out, so global elements show no Namespace row.
      if (namespace!=null && namespace.length() > 0 && !namespace.equals("\\")) {
        addSection(buffer, "Namespace:", namespace);
      }

      String pkg = source.getPackage();
      // A subpackage is shown only together with a package. For example, package Core with
      // subpackage Util renders as "Core/Util".
      if (pkg != null){
        String subpkg = source.getSubpackage();
        addSection(buffer, "Package:", source.getPackage() + (subpkg == null ? "" : "/" + subpkg));
      }

      addSection(buffer, "Version:", source.getVersion());
      addSection(buffer, "Uses:", source.getUses());
      addSection(buffer, "Since:", source.getSince());
      addSection(buffer, "Links:", source.getLinks());
      addSection(buffer, "See also:", source.getSeeItems());

      if (element instanceof NavigationItem) {
        final PsiFile psiFile = element.getContainingFile();
        if (psiFile != null) {
          final String sourceLoc = PhpPresentationUtil.getPresentablePathForFile(psiFile.getVirtualFile(), element.getProject());

          // A presentable path of ".../" adds no Source row.
          if (!".../".equals(sourceLoc)) {
            addSection(buffer, "Source:", "<span path=\"\">" + sourceLoc + "</span>");
          }
        }
      }

      buffer.append("</table>");
    }
    catch (IndexNotReadyException | ProcessCanceledException e) {
      throw e;
    }
    catch (Throwable e) {
      LOG.error(element.getText(), e);
    }

    // Null is returned only when nothing at all was appended, for example after a failure before
    // the first append.
    return buffer.length() > 0 ? buffer.toString() : null;
  }

  @Nullable
  public static PhpDocSource getDocSourceFor(@NotNull final PsiElement element, @NotNull final PsiElement originalElement) {
    // The checks run top to bottom and the first match wins, so an element of several listed types
    // gets the earliest matching branch.
    if (element instanceof PhpFile) {
      return new PhpFileDocSource((PhpFile)element);
    }
    else if (element instanceof PhpNamespace) {
      return new PhpNamespaceDocSource((PhpNamespace)element);
    }
    else if (element instanceof Parameter) {
      return new PhpParameterDocSource((Parameter)element);
    }
    else if (element instanceof PhpDocProperty) {
      return new PhpPropertyDocSource((PhpDocProperty)element);
    }
    else if (element instanceof PhpDocMethod) {
      return new PhpDocMethodSource((PhpDocMethod)element);
    }
    else if (element instanceof PhpClassMember) {
      return new PhpClassMemberDocSource((PhpClassMember)element);
    }
    else if (element instanceof Function) {
      return new PhpFunctionDocSource((Function)element);
    }
    else if (element instanceof PhpClassAlias) {
      return new PhpClassAliasDocSource((PhpClassAlias)element);
    }
    else if (element instanceof PhpClass) {
      return new PhpClassDocSource((PhpClass)element);
    }
    else if (element instanceof ClassReference) {
      return new PhpClassRefDocSource((ClassReference)element);
    }
    else if (element instanceof PhpNamedElement) {
      // A variable found at the original element selects the variable-specific source. Otherwise
      // the generic named-element source is used.
      final Variable var = PhpVarDocSource.getVariable(originalElement);

      if (var != null)
        return new PhpVarDocSource((PhpNamedElement)element, var);
      else
        return new PhpNamedElementDocSource((PhpNamedElement)element);
    }
    else if (element instanceof PhpPsiElement) {
      return new PhpDefaultDocSource((PhpPsiElement)element);
    }

    return null;
  }

  /**
   * Null or empty content adds no row, which is how absent sections drop out of the table.
   */
  private static void addSection(@NotNull StringBuilder buffer, @NotNull String name, @Nullable String content) {
    if(StringUtil.isNotEmpty(content)){
      buffer.append("<tr><td valign='top' class='section'><p>");
      buffer.append(name);
      buffer.append("</td><td valign='top'>");
      buffer.append(content);
      buffer.append("</td>");
    }
  }

  /**
   * Adds a row with the label only and an empty value cell, used for Deprecated and Internal when
   * they have no text.
   */
  private static void addSection(@NotNull StringBuilder buffer, @NotNull String name) {
    buffer.append("<tr><td valign='top' class='section'><p>");
    buffer.append(name);
    buffer.append("</td><td valign='top'>");
    buffer.append("</td>");
  }

  @Override
  public @Nullable @Nls String generateDoc(@NotNull PsiElement element, @Nullable PsiElement originalElement) {
    if (element instanceof PhpPsiElement && element.isValid()) {
      // Without an original element the element itself is used, so the reference lookup in getText
      // starts from the target.
      return getText(element, originalElement == null ? element : originalElement);
    }
    return null;
  }
}
