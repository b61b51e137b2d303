// Stand-in for the IDE platform's DocumentationComponent: the quick documentation popup's content (HTML text of an element).
package com.intellij.codeInsight.documentation;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import java.awt.BorderLayout;

public class DocumentationComponent extends JPanel {
  private final JEditorPane myEditorPane = new JEditorPane("text/html", "");
  private String myText;
  private PsiElement myElement;

  public DocumentationComponent() {
    super(new BorderLayout());
    myEditorPane.setEditable(false);
    add(myEditorPane, BorderLayout.CENTER);
  }

  public @Nullable String getText() { return myText; }

  public @Nullable PsiElement getElement() { return myElement; }

  /** Shows the text as the documentation of the element. */
  public void replaceText(String text, @Nullable PsiElement element) {
    myText = text;
    myElement = element;
    myEditorPane.setText(text);
  }
}
