/*
 * Supplies quick documentation for package entries in the packages sections of composer.json, both
 * at the caret and for completion lookup items. hasDocumentationFor decides whether an element is
 * a package-name key known to the package cache, and getUrls maps it to the package's Packagist
 * page. fetchExternalDocumentation returns a placeholder at once and fills it in later. A pooled
 * thread fetches the package and builds HTML, then updateQuickDoc swaps that HTML into the open
 * documentation popup on the UI thread. For lookup items, generateElement builds a throwaway
 * composer.json so that a package name gets a real key element.
 */
package com.jetbrains.php.composer.json;

import com.intellij.codeInsight.documentation.DocumentationComponent;
import com.intellij.codeInsight.documentation.QuickDocUtil;
import com.intellij.icons.AllIcons;
import com.intellij.json.JsonLanguage;
import com.intellij.json.JsonUtil;
import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonPsiUtil;
import com.intellij.json.psi.JsonValue;
import com.intellij.lang.documentation.DocumentationProvider;
import com.intellij.lang.documentation.ExternalDocumentationProvider;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.php.composer.addDependency.ComposerPackage;
import com.jetbrains.php.composer.addDependency.ComposerPackagesUtil;
import com.jetbrains.php.composer.json.cache.ComposerPackagesCache;

import java.io.IOException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ComposerJsonDocumentationProvider implements DocumentationProvider, ExternalDocumentationProvider {

  @NlsSafe public static final String NBSP = "&nbsp;";
  /**
   * Marker returned as the first documentation text; updateQuickDoc later replaces it in the
   * popup, so it must match exactly what fetchExternalDocumentation returns.
   */
  @NlsSafe public static final String PLACE_HOLDER = "<place>";

  @Override
  public @Nullable List<String> getUrlFor(final PsiElement element, final PsiElement originalElement) {
    // Tries the resolved element first and falls back to the element under the caret; null means
    // neither has a URL.
    List<String> urls = null;
    if (element != null) {
      urls = getUrls(element);
    }
    if (urls == null && originalElement != null) {
      urls = getUrls(originalElement);
    }
    return urls;
  }

  public @Nullable List<String> getUrls(final PsiElement element) {
    // The lookup is non-strict, so an element that is itself a property counts; the property name
    // is the package name put into the page URL.
    final JsonProperty parent = PsiTreeUtil.getParentOfType(element, JsonProperty.class, false);
    if (hasDocumentationFor(element) && parent != null) {
      return Collections.singletonList("https://packagist.org/packages/" + parent.getName());
    }
    return null;
  }

  @Override
  public @Nullable @Nls String fetchExternalDocumentation(final Project project, final PsiElement element, final List<String> docUrls, boolean onHover) {
    // The fetch runs off the calling thread, and this method returns only the placeholder; the
    // real HTML arrives later through updateQuickDoc.
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      try {
        // Recovers the package name by stripping the URL prefix that getUrls added, so only the
        // first URL is used and it must come from getUrls.
        ComposerPackage composerPackage = ComposerPackagesUtil.getPackagistPackage(StringUtil.trimStart(docUrls.get(0), "https://packagist.org/packages/"));
        StringBuilder builder = new StringBuilder();
        builder.append("<div class='definition'><pre>");
        // The name and description are XML-escaped because they are inserted into HTML as text.
        builder.append(StringUtil.escapeXmlEntities(StringUtil.notNullize(composerPackage.getName())));
        builder.append(NBSP);
        builder.append("<span class='grayed'>");
        appendImage(builder, "/plugins/downloads.svg");
        // Counts are shortened by format, so 1234 downloads show as 1.2K.
        builder.append(NBSP).append(format(composerPackage.getDownloads()));
        builder.append(NBSP);
        appendImage(builder, "/plugins/rating.svg");
        builder.append(NBSP).append(format(composerPackage.getStars()));
        builder.append("</span>");
        builder.append("</pre></div>");
        String description = composerPackage.getDescription();
        // The description, homepage and sources blocks are each added only when their value is not
        // blank, so missing fields leave no empty sections.
        if (!StringUtil.isEmptyOrSpaces(description)) {
          builder.append("<div class='content'>");
          builder.append(StringUtil.escapeXmlEntities(description));
          builder.append("</div>");
        }
        String homePage = composerPackage.getHomePage();
        if (!StringUtil.isEmptyOrSpaces(homePage)) {
          builder.append("<div class='content'>");
          appendLink(builder, homePage, "Homepage");
          builder.append("</div>");
        }
        String source = composerPackage.getSources();
        if (!StringUtil.isEmptyOrSpaces(source)) {
          builder.append("<div class='content'>");
          appendLink(builder, source, "Sources");
          builder.append("</div>");
        }
        String info = builder.toString();
        updateQuickDoc(element, info);
      }
      catch (IOException ignored) {
      }
    });
    return PLACE_HOLDER;
  }

  /**
   * Runs on the UI thread and does nothing if the project is disposed or no documentation popup is
   * open. The given text replaces every occurrence of PLACE_HOLDER in whatever the active popup
   * shows.
   */
  private static void updateQuickDoc(final @NotNull PsiElement element, final @NotNull @NlsSafe String placeHolderText) {
    UIUtil.invokeLaterIfNeeded(() -> {
      final Project project = element.getProject();
      if (project.isDisposed()) {
        return;
      }
      final DocumentationComponent component = QuickDocUtil.getActiveDocComponent(project);
      if (component != null) {
        final String docText = component.getText();
        if (docText != null) {
          component.replaceText(docText.replace(PLACE_HOLDER, placeHolderText), element);
        }
      }
    });
  }

  /**
   * Values below one million are shown in thousands and larger ones in millions, with at most one
   * decimal: 1234 gives 1.2K and 2500000 gives 2.5M.
   */
  private static String format(final long value) {
    return value < 1000000
           ? new DecimalFormat("###.#K").format(value / 1000d)
           : new DecimalFormat("###.#M").format(value / 1000000d);
  }

  private static void appendImage(final @NotNull StringBuilder builder, final @NotNull String path) {
    builder.append("<img src=\"").append(getIconUrl(path)).append("\"/>");
  }

  private static void appendLink(final @NotNull StringBuilder builder,
                                 final @NotNull String link,
                                 final @NotNull String linkText) {
    final String trimmedLink = link.trim();
    if (StringUtil.startsWithIgnoreCase(trimmedLink, "http://") || StringUtil.startsWithIgnoreCase(trimmedLink, "https://")) {
      builder.append("<a href=\"").append(StringUtil.escapeXmlEntities(trimmedLink)).append("\">")
        .append(StringUtil.escapeXmlEntities(linkText)).append("</a>");
    }
    else {
      builder.append(StringUtil.escapeXmlEntities(linkText)).append(": ").append(StringUtil.escapeXmlEntities(link));
    }
  }

  private static @Nullable String getIconUrl(String icon) {
    String imgURL = null;
    // ClassLoader.getResource takes names without a leading slash, so the slash is trimmed; a
    // missing resource or a failed URL conversion yields null.
    final URL resource = AllIcons.class.getClassLoader().getResource(StringUtil.trimStart(icon, "/"));
    try {
      imgURL = resource != null ? resource.toURI().toURL().toExternalForm() : null;
    }
    catch (Exception ignored) {
    }
    return imgURL;
  }

  @Override
  public @Nullable PsiElement getDocumentationElementForLookupItem(final PsiManager psiManager, final Object object, final PsiElement element) {
    // Only completion items that are ComposerPackage objects get a documentation element; other
    // items, or a null manager, yield null.
    if (object instanceof ComposerPackage) {
      final Project project = psiManager != null ? psiManager.getProject() : null;
      if (project != null) {
        return generateElement(project, ((ComposerPackage)object).getName());
      }
    }
    return null;
  }

  private static @Nullable PsiElement generateElement(final @NotNull Project project, final @NotNull String entry) {
    // Builds a minimal document with a require object holding the package name mapped to "*", so
    // the name becomes a real property key that documentation lookup can work on.
    @NonNls String jsonText = "{\"require\": {" + StringUtil.wrapWithDoubleQuote(entry) + ":\"*\"}}";
    PsiFile psiFile = PsiFileFactory.getInstance(project).createFileFromText("composer.json", JsonLanguage.INSTANCE, jsonText);
    final JsonObject topLevelObject = JsonUtil.getTopLevelObject((JsonFile)psiFile);
    if (topLevelObject == null) {
      return null;
    }
    final JsonProperty require = topLevelObject.findProperty("require");
    if (require == null) {
      return null;
    }
    if (require.getValue() != null) {
      // The cast relies on the value of require being the object written in jsonText above.
      JsonProperty entryProperty = ((JsonObject)require.getValue()).findProperty(entry);
      // Returns the key element rather than the property, which matches the key position that
      // hasDocumentationFor requires.
      return entryProperty != null ? entryProperty.getNameElement() : null;
    }
    return null;
  }

  @Override
  public boolean hasDocumentationFor(final PsiElement element, final PsiElement originalElement) {
    // The element under the caret is checked before the resolved element.
    return hasDocumentationFor(originalElement) || hasDocumentationFor(element);
  }

  private static boolean hasDocumentationFor(final @Nullable PsiElement originalElement) {
    if (originalElement == null) {
      return false;
    }
    // parent is a strict lookup, while value may be the element itself. value must be a property
    // key, so a caret on a version string or another value gets no documentation.
    final JsonProperty parent = PsiTreeUtil.getParentOfType(originalElement, JsonProperty.class);
    final JsonValue value = PsiTreeUtil.getParentOfType(originalElement, JsonValue.class, false);
    // All checks must hold: the file is composer.json, the element is in a packages section, and
    // the enclosing property's name is among the cached package names.
    return PhpComposerJsonUtils.insideComposerJson(originalElement) &&
           PhpComposerJsonUtils.insidePackagesSection(originalElement) &&
           parent != null &&
           ComposerPackagesCache.getPackageNames().contains(parent.getName()) &&
           value != null && JsonPsiUtil.isPropertyKey(value);
  }

  @Override
  public boolean canPromptToConfigureDocumentation(final PsiElement element) {
    // Nothing can be configured here, which is why promptToConfigureDocumentation does nothing.
    return false;
  }

  @Override
  public void promptToConfigureDocumentation(final PsiElement element) {
  }
}
