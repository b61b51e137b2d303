/*
 * Adds file path completion inside Phing build file attribute values whose DOM converter is
 * PhingPathConverter or PhingDomPropertyValueConverter. After checking that the caret sits in an
 * attribute value token of a Phing file, it builds a PhingDomFileReferenceSet over the value and
 * finds the file reference containing the caret. For each variant of that reference it adds a
 * lookup item. The item's lookup string is the typed text, from the matcher's prefix up to that
 * path segment, followed by the variant's name, while the list shows the name alone. Values that
 * start with "${" get no path completion.
 */
package com.jetbrains.php.phing.dom;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.codeInsight.lookup.LookupElementRenderer;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Iconable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlToken;
import com.intellij.util.xml.DomManager;
import com.intellij.util.xml.GenericAttributeValue;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class PhingPathCompletionHandler extends CompletionContributor {
  private static final Logger LOG = Logger.getInstance(PhingPathCompletionHandler.class);

  @Override
  public void fillCompletionVariants(@NotNull final CompletionParameters parameters,
                                     @NotNull final CompletionResultSet result) {
    PsiFile file = parameters.getOriginalFile();

    // Completion in files other than Phing XML files is left to other contributors.
    if (!(file instanceof XmlFile) || !PhingDomFileDescription.isPhingFile((XmlFile)file)) {
      return;
    }

    final PsiElement position = parameters.getPosition();
    final PsiElement parent = position.getParent();

    // The caret must be in the text token of an attribute value, not in a name or a tag.
    if (!(position instanceof XmlToken) || !(parent instanceof XmlAttributeValue)) {
      return;
    }

    final XmlAttribute attribute = PsiTreeUtil.getParentOfType(parent, XmlAttribute.class);
    if (attribute == null) {
      return;
    }

    final Project project = parent.getProject();
    final GenericAttributeValue attributeValue = DomManager.getDomManager(project).getDomElement(attribute);
    if (attributeValue == null) {
      return;
    }

    // Only attributes holding paths, or property values that may hold paths, get this completion.
    if (!(attributeValue.getConverter() instanceof PhingPathConverter) &&
        !(attributeValue.getConverter() instanceof PhingDomPropertyValueConverter)) {
      return;
    }

    final PhingDomFileReferenceSet referenceSet = new PhingDomFileReferenceSet(attributeValue);
    // caret offset relative to the attribute value element
    final int offset = parameters.getOffset() - attributeValue.getXmlAttributeValue().getTextRange().getStartOffset();
    // raw attribute value text before the caret
    final int prefixOffset = parameters.getOffset() - position.getTextOffset();
    // The rest of the value after the caret is left out of the prefix.
    final String prefix = attributeValue.getRawText().substring(0, prefixOffset);

    // A value beginning with a property expression is not completed as a path.
    if (prefix.startsWith("${")) {
      return;
    }

    // This is the text the platform matches items against, which may span several path segments.
    String prefixToCheck = result.getPrefixMatcher().getPrefix();

    for (FileReference reference : referenceSet.getAllReferences()) {
      // Only the path segment under the caret supplies variants.
      if (reference.getRangeInElement().contains(offset)) {
        final int prefixIndex = prefix.indexOf(prefixToCheck);
        // The -1 turns the reference's start, counted from the value element, into an index in
        // prefix, which is counted from the token one character later. The case is skipped when
        // the matcher prefix is absent or begins after that point.
        if (prefixIndex == -1 ||
            prefixIndex > reference.getRangeInElement().getStartOffset() - 1) {
          LOG.warn(
            "Prefix to check is larger than attribute's: in attribute value ''" +
            prefix + "'', but prefix to check is ''" + prefixToCheck + "''.");

          continue;
        }

        // This is the already-typed part of the path before the current segment, for example
        // "dir/sub/" when completing "dir/sub/fi".
        final String prefixForName =
          prefix.substring(
            prefixIndex,
            reference.getRangeInElement().getStartOffset() - 1);

        for (Object o : reference.getVariants()) {
          final String itemText;
          final Icon icon;

          // File system items show their own name and visibility icon.
          if (o instanceof PsiFileSystemItem) {
            itemText = PsiUtilCore.getName((PsiElement)o);
            icon = ((PsiElement)o).getIcon(Iconable.ICON_FLAG_VISIBILITY);
          }
          else if (o instanceof LookupElementBuilder) {
            // Builders that wrap a PSI element take the name and icon from it; other builders use
            // their lookup string and show no icon.
            if (((LookupElementBuilder)o).getObject() instanceof PsiElement) {
              icon = ((PsiElement)((LookupElementBuilder)o).getObject()).getIcon(Iconable.ICON_FLAG_VISIBILITY);
              itemText = PsiUtilCore.getName((PsiElement)((LookupElementBuilder)o).getObject());
            }
            else {
              itemText = ((LookupElementBuilder)o).getLookupString();
              icon = null;
            }
          }
          else {
            // Variants of any other type are logged and dropped instead of being shown.
            LOG.error("Unexpected completion variant: " + o);
            continue;
          }

          // The lookup string includes the typed directory part so it matches the whole matcher
          // prefix, while the renderer shows only the item's own name and icon.
          result.addElement(LookupElementBuilder.create(o, prefixForName + itemText).withRenderer(new LookupElementRenderer<LookupElement>() {
            @Override
            public void renderElement(LookupElement element, LookupElementPresentation presentation) {
              presentation.setItemText(itemText);
              if (icon != null) {
                presentation.setIcon(icon);
              }
            }
          }));
        }
      }
    }
  }
}
