package com.jetbrains.php.lang.formatter.ui;

import com.intellij.DynamicBundle;
import com.intellij.application.options.CodeStyleAbstractPanel;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.editor.highlighter.EditorHighlighterFactory;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.PopupChooserBuilder;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.ui.AnActionButton;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.ui.IdeBorderFactory.PlainSmallWithIndent;
import com.intellij.ui.ListSpeedSearch;
import com.intellij.ui.ListUtil;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBList;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.components.fields.IntegerField;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.lang.formatter.PhpCodeStyleSettings;

import java.awt.Insets;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.ToIntFunction;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

import org.jetbrains.annotations.NotNull;

public class PhpDocCodeStylePanel extends CodeStyleAbstractPanel {
  public static final String UNEXPECTED = "unexpected ";
  private final CodeStyleSettings mySettings;
  private JPanel myMainPanel;
  private JPanel myPreviewPanel;
  private JCheckBox myAlignPhpDocParamsBox;
  private JCheckBox myAlignCommentsBox;
  private JCheckBox myKeepBlankLines;
  private JCheckBox myBlankLinesAroundParamTags;
  private JCheckBox myBlankLineBeforeTags;
  private JCheckBox myWrapLongLinesBox;
  private JCheckBox myUseFQCNCheckBox;
  private JPanel myGeneratedPhpDocPanel;
  private JCheckBox myForceNullPositionCheckBox;
  private JRadioButton myNullInTheFrontRadioButton;
  private JRadioButton myNullAtTheEndRadioButton;
  private JPanel myPhpDocElementsOrderPanel;
  private JBCheckBox mySortPHPDocBlocksJBCheckBox;
  private JPanel myPhpDocOrderPanel;
  private PhpDocMemberOrderList myPhpDocMemberOrderList;
  private static final int PHPDOC_PARAM_MIN_SPACES = 1;
  private static final int PHPDOC_PARAM_MAX_SPACES = 8;
  private JPanel myPhpDocParamSpacesPanel;
  private IntegerField myPhpDocParamSpacesBetweenTagAndTypeField;
  private IntegerField myPhpDocParamSpacesBetweenTypeAndNameField;
  private IntegerField myPhpDocParamSpacesBetweenNameAndDescriptionField;

  protected PhpDocCodeStylePanel(CodeStyleSettings settings) {
    super(settings);
    mySettings = settings;

    $$$setupUI$$$();

    installPreviewPanel(myPreviewPanel);

    ItemListener listener = e -> somethingChanged();
    myAlignPhpDocParamsBox.addItemListener(listener);
    myAlignCommentsBox.addItemListener(listener);
    myBlankLineBeforeTags.addItemListener(listener);
    myKeepBlankLines.addItemListener(listener);
    myBlankLinesAroundParamTags.addItemListener(listener);
    myWrapLongLinesBox.addItemListener(listener);

    myGeneratedPhpDocPanel.setBorder(IdeBorderFactory.createTitledBorder(PhpBundle.message("phpdoc.code.style.generated.doc.blocks")));
    myPhpDocOrderPanel.setBorder(IdeBorderFactory.createTitledBorder(PhpBundle.message("phpdoc.code.style.sort.doc.blocks")));
    myPhpDocParamSpacesPanel.setBorder(IdeBorderFactory.createTitledBorder(PhpBundle.message("phpdoc.code.style.param.spaces.panel")));
    
    myForceNullPositionCheckBox.addActionListener(event -> {
      myNullInTheFrontRadioButton.setEnabled(myForceNullPositionCheckBox.isSelected());
      myNullAtTheEndRadioButton.setEnabled(myForceNullPositionCheckBox.isSelected());
    });

    final ButtonGroup nullPositionGroup = new ButtonGroup();

    nullPositionGroup.add(myNullInTheFrontRadioButton);
    nullPositionGroup.add(myNullAtTheEndRadioButton);

    mySortPHPDocBlocksJBCheckBox.addItemListener(e -> myPhpDocMemberOrderList.setEnabled(mySortPHPDocBlocksJBCheckBox.isSelected()));
  }

  @Override
  protected int getRightMargin() {
    return 60;
  }

  @Override
  protected EditorHighlighter createHighlighter(EditorColorsScheme scheme) {
    return EditorHighlighterFactory.getInstance().createEditorHighlighter(new LightVirtualFile("a.php"), scheme, null);
  }

  @Override
  protected @NotNull FileType getFileType() {
    return PhpFileType.INSTANCE;
  }

  @Override
  protected String getPreviewText() {
    return "<?php\n\n/**\n * This is a sample function to illustrate additional PHP formatter\n" +
           " * options.\n * @param $one The first parameter\n * @param int $two The second parameter\n" +
           " * @param string $three The third parameter with a longer comment to illustrate wrapping.\n * @return void\n" +
           " * @author J.S.\n *\n *\n * @license GPL\n */\nfunction foo($one, $two = 0, $three = \"String\")\n{\n}\n\n?>";
  }

  @Override
  public void apply(final CodeStyleSettings settings) {
    PhpCodeStyleSettings phpCodeStyleSettings = settings.getCustomSettings(PhpCodeStyleSettings.class);
    phpCodeStyleSettings.ALIGN_PHPDOC_PARAM_NAMES = myAlignPhpDocParamsBox.isSelected();
    phpCodeStyleSettings.ALIGN_PHPDOC_COMMENTS = myAlignCommentsBox.isSelected();
    phpCodeStyleSettings.PHPDOC_BLANK_LINE_BEFORE_TAGS = myBlankLineBeforeTags.isSelected();
    phpCodeStyleSettings.PHPDOC_KEEP_BLANK_LINES = myKeepBlankLines.isSelected();
    phpCodeStyleSettings.PHPDOC_BLANK_LINES_AROUND_PARAMETERS = myBlankLinesAroundParamTags.isSelected();
    phpCodeStyleSettings.PHPDOC_WRAP_LONG_LINES = myWrapLongLinesBox.isSelected();
    phpCodeStyleSettings.PHPDOC_USE_FQCN = myUseFQCNCheckBox.isSelected();
    phpCodeStyleSettings.NULL_TYPE_POSITION = !myForceNullPositionCheckBox.isSelected() ? PhpCodeStyleSettings.PhpDocNullPosition.DONT_FORCE
                                                                                        : myNullAtTheEndRadioButton.isSelected() ?
                                                                                          PhpCodeStyleSettings.PhpDocNullPosition.IN_THE_END
                                                                                                                                 :
                                                                                          PhpCodeStyleSettings.PhpDocNullPosition.IN_THE_BEGINNING;
    myPhpDocMemberOrderList.apply(phpCodeStyleSettings);  
    phpCodeStyleSettings.SORT_PHPDOC_ELEMENTS = mySortPHPDocBlocksJBCheckBox.isSelected();
    phpCodeStyleSettings.PHPDOC_PARAM_SPACES_BETWEEN_TAG_AND_TYPE = myPhpDocParamSpacesBetweenTagAndTypeField.getValue();
    phpCodeStyleSettings.PHPDOC_PARAM_SPACES_BETWEEN_TYPE_AND_NAME = myPhpDocParamSpacesBetweenTypeAndNameField.getValue();
    phpCodeStyleSettings.PHPDOC_PARAM_SPACES_BETWEEN_NAME_AND_DESCRIPTION = myPhpDocParamSpacesBetweenNameAndDescriptionField.getValue();
  }

  @Override
  public boolean isModified(CodeStyleSettings settings) {
    PhpCodeStyleSettings phpCodeStyleSettings = settings.getCustomSettings(PhpCodeStyleSettings.class);
    
    return phpCodeStyleSettings.ALIGN_PHPDOC_PARAM_NAMES != myAlignPhpDocParamsBox.isSelected() ||
           myPhpDocMemberOrderList.isModified(phpCodeStyleSettings) ||
           phpCodeStyleSettings.SORT_PHPDOC_ELEMENTS != mySortPHPDocBlocksJBCheckBox.isSelected() ||
           phpCodeStyleSettings.ALIGN_PHPDOC_COMMENTS != myAlignCommentsBox.isSelected() ||
           phpCodeStyleSettings.PHPDOC_BLANK_LINE_BEFORE_TAGS != myBlankLineBeforeTags.isSelected() ||
           phpCodeStyleSettings.PHPDOC_KEEP_BLANK_LINES != myKeepBlankLines.isSelected() ||
           phpCodeStyleSettings.PHPDOC_BLANK_LINES_AROUND_PARAMETERS != myBlankLinesAroundParamTags.isSelected() ||
           phpCodeStyleSettings.PHPDOC_WRAP_LONG_LINES != myWrapLongLinesBox.isSelected() ||
           phpCodeStyleSettings.PHPDOC_USE_FQCN != myUseFQCNCheckBox.isSelected() ||
           phpCodeStyleSettings.NULL_TYPE_POSITION != (!myForceNullPositionCheckBox.isSelected() ? PhpCodeStyleSettings.PhpDocNullPosition.DONT_FORCE
                                                                                                 : myNullAtTheEndRadioButton.isSelected() ? PhpCodeStyleSettings.PhpDocNullPosition.IN_THE_END
                                                                                                                                          : PhpCodeStyleSettings.PhpDocNullPosition.IN_THE_BEGINNING) ||
           phpCodeStyleSettings.PHPDOC_PARAM_SPACES_BETWEEN_TAG_AND_TYPE != myPhpDocParamSpacesBetweenTagAndTypeField.getValue() ||
           phpCodeStyleSettings.PHPDOC_PARAM_SPACES_BETWEEN_TYPE_AND_NAME != myPhpDocParamSpacesBetweenTypeAndNameField.getValue() ||
           phpCodeStyleSettings.PHPDOC_PARAM_SPACES_BETWEEN_NAME_AND_DESCRIPTION != myPhpDocParamSpacesBetweenNameAndDescriptionField.getValue();
  }

  @Override
  public JComponent getPanel() {
    return myMainPanel;
  }

  @Override
  protected void resetImpl(CodeStyleSettings settings) {
    PhpCodeStyleSettings phpCodeStyleSettings = settings.getCustomSettings(PhpCodeStyleSettings.class);
    
    myAlignPhpDocParamsBox.setSelected(phpCodeStyleSettings.ALIGN_PHPDOC_PARAM_NAMES);
    myAlignCommentsBox.setSelected(phpCodeStyleSettings.ALIGN_PHPDOC_COMMENTS);
    myBlankLineBeforeTags.setSelected(phpCodeStyleSettings.PHPDOC_BLANK_LINE_BEFORE_TAGS);
    myKeepBlankLines.setSelected(phpCodeStyleSettings.PHPDOC_KEEP_BLANK_LINES);
    myBlankLinesAroundParamTags.setSelected(phpCodeStyleSettings.PHPDOC_BLANK_LINES_AROUND_PARAMETERS);
    myWrapLongLinesBox.setSelected(phpCodeStyleSettings.PHPDOC_WRAP_LONG_LINES);
    myUseFQCNCheckBox.setSelected(phpCodeStyleSettings.PHPDOC_USE_FQCN);

    myForceNullPositionCheckBox.setSelected(phpCodeStyleSettings.NULL_TYPE_POSITION != PhpCodeStyleSettings.PhpDocNullPosition.DONT_FORCE);
    if (phpCodeStyleSettings.NULL_TYPE_POSITION == PhpCodeStyleSettings.PhpDocNullPosition.IN_THE_BEGINNING) {
      myNullInTheFrontRadioButton.setSelected(true);
    }
    else {
      myNullAtTheEndRadioButton.setSelected(true);
    }
    myNullInTheFrontRadioButton.setEnabled(phpCodeStyleSettings.NULL_TYPE_POSITION != PhpCodeStyleSettings.PhpDocNullPosition.DONT_FORCE);
    myNullAtTheEndRadioButton.setEnabled(phpCodeStyleSettings.NULL_TYPE_POSITION != PhpCodeStyleSettings.PhpDocNullPosition.DONT_FORCE);
    
    myPhpDocMemberOrderList.reset(phpCodeStyleSettings);
    mySortPHPDocBlocksJBCheckBox.setSelected(phpCodeStyleSettings.SORT_PHPDOC_ELEMENTS);
    myPhpDocMemberOrderList.setEnabled(phpCodeStyleSettings.SORT_PHPDOC_ELEMENTS);
    
    myPhpDocParamSpacesBetweenTagAndTypeField.setValue(phpCodeStyleSettings.PHPDOC_PARAM_SPACES_BETWEEN_TAG_AND_TYPE);
    myPhpDocParamSpacesBetweenTypeAndNameField.setValue(phpCodeStyleSettings.PHPDOC_PARAM_SPACES_BETWEEN_TYPE_AND_NAME);
    myPhpDocParamSpacesBetweenNameAndDescriptionField.setValue(phpCodeStyleSettings.PHPDOC_PARAM_SPACES_BETWEEN_NAME_AND_DESCRIPTION);
  }

  @Override
  protected @NotNull @NlsContexts.TabTitle String getTabTitle() {
    return PhpBundle.message("phpdoc.code.style.title");
  }

  public static class PhpDocMemberOrderList extends JBList<String>{
    public static final Map<@NlsSafe String, Pair<ToIntFunction<PhpCodeStyleSettings>, BiConsumer<Integer, PhpCodeStyleSettings>>> PROPERTIES = new HashMap<>();

    static {
      init();
    }

    private final DefaultListModel<@NlsSafe String> myModel = new DefaultListModel<>();

    public PhpDocMemberOrderList() {
      setModel(myModel);
      setVisibleRowCount(PROPERTIES.size());
    }

    public void reset(final PhpCodeStyleSettings settings) {
      myModel.removeAllElements();
      for (@NlsSafe final String string : getPropertyNames(settings)) {
        if (PROPERTIES.get(string).first.applyAsInt(settings) != settings.UNKNOWN_TAG_WEIGHT) {
          myModel.addElement(string);
        }
      }
      setSelectedIndex(0);
    }

    private static void init() {
      PROPERTIES.put("@return", Pair.create(set -> set.RETURN_WEIGHT,
                                                 (Integer weight, PhpCodeStyleSettings set) -> set.RETURN_WEIGHT = weight));
      PROPERTIES.put("@param", Pair.create(set -> set.PARAM_WEIGHT,
                                                 (Integer weight, PhpCodeStyleSettings set) -> set.PARAM_WEIGHT = weight));
      PROPERTIES.put("@throws", Pair.create(set -> set.THROWS_WEIGHT,
                                                    (Integer weight, PhpCodeStyleSettings set) -> set.THROWS_WEIGHT = weight));
      PROPERTIES.put("@link", Pair.create(set -> set.LINK_WEIGHT,
                                                    (Integer weight, PhpCodeStyleSettings set) -> set.LINK_WEIGHT = weight));
      PROPERTIES.put("@internal", Pair.create(set -> set.INTERNAL_WEIGHT,
                                                    (Integer weight, PhpCodeStyleSettings set) -> set.INTERNAL_WEIGHT = weight));
      PROPERTIES.put("@uses", Pair.create(set -> set.USES_WEIGHT,
                                                    (Integer weight, PhpCodeStyleSettings set) -> set.USES_WEIGHT = weight));
      PROPERTIES.put("@author", Pair.create(set -> set.AUTHOR_WEIGHT,
                                                    (Integer weight, PhpCodeStyleSettings set) -> set.AUTHOR_WEIGHT = weight));
      PROPERTIES.put("@version", Pair.create(set -> set.VERSION_WEIGHT,
                                                    (Integer weight, PhpCodeStyleSettings set) -> set.VERSION_WEIGHT = weight));
      PROPERTIES.put("@api", Pair.create(set -> set.API_WEIGHT,
                                                    (Integer weight, PhpCodeStyleSettings set) -> set.API_WEIGHT = weight));
      PROPERTIES.put("@category", Pair.create(set -> set.CATEGORY_WEIGHT,
                                                    (Integer weight, PhpCodeStyleSettings set) -> set.CATEGORY_WEIGHT = weight));
      PROPERTIES.put("@copyright", Pair.create(set -> set.COPYRIGHT_WEIGHT,
                                                    (Integer weight, PhpCodeStyleSettings set) -> set.COPYRIGHT_WEIGHT = weight));
      PROPERTIES.put("@deprecated", Pair.create(set -> set.DEPRECATED_WEIGHT,
                                                    (Integer weight, PhpCodeStyleSettings set) -> set.DEPRECATED_WEIGHT = weight));
      PROPERTIES.put("@example", Pair.create(set -> set.EXAMPLE_WEIGHT,
                                                    (Integer weight, PhpCodeStyleSettings set) -> set.EXAMPLE_WEIGHT = weight));
      PROPERTIES.put("@filesource", Pair.create(set -> set.FILESOURCE_WEIGHT,
                                                    (Integer weight, PhpCodeStyleSettings set) -> set.FILESOURCE_WEIGHT = weight));
      PROPERTIES.put("@global", Pair.create(set -> set.GLOBAL_WEIGHT,
                                                    (Integer weight, PhpCodeStyleSettings set) -> set.GLOBAL_WEIGHT = weight));
      PROPERTIES.put("@ignore", Pair.create(set -> set.IGNORE_WEIGHT,
                                                    (Integer weight, PhpCodeStyleSettings set) -> set.IGNORE_WEIGHT = weight));
      PROPERTIES.put("@license", Pair.create(set -> set.LICENSE_WEIGHT,
                                                    (Integer weight, PhpCodeStyleSettings set) -> set.LICENSE_WEIGHT = weight));
      PROPERTIES.put("@method", Pair.create(set -> set.METHOD_WEIGHT,
                                                    (Integer weight, PhpCodeStyleSettings set) -> set.METHOD_WEIGHT = weight));
      PROPERTIES.put("@package", Pair.create(set -> set.PACKAGE_WEIGHT,
                                                    (Integer weight, PhpCodeStyleSettings set) -> set.PACKAGE_WEIGHT = weight));
      PROPERTIES.put("@property", Pair.create(set -> set.PROPERTY_WEIGHT,
                                                    (Integer weight, PhpCodeStyleSettings set) -> set.PROPERTY_WEIGHT = weight));
      PROPERTIES.put("@property-read", Pair.create(set -> set.PROPERTY_READ_WEIGHT,
                                                    (Integer weight, PhpCodeStyleSettings set) -> set.PROPERTY_READ_WEIGHT = weight));
      PROPERTIES.put("@property-write", Pair.create(set -> set.PROPERTY_WRITE_WEIGHT,
                                                    (Integer weight, PhpCodeStyleSettings set) -> set.PROPERTY_WRITE_WEIGHT = weight));
      PROPERTIES.put("@see", Pair.create(set -> set.SEE_WEIGHT,
                                                    (Integer weight, PhpCodeStyleSettings set) -> set.SEE_WEIGHT = weight));
      PROPERTIES.put("@since", Pair.create(set -> set.SINCE_WEIGHT,
                                                    (Integer weight, PhpCodeStyleSettings set) -> set.SINCE_WEIGHT = weight));
      PROPERTIES.put("@subpackage", Pair.create(set -> set.SUBPACKAGE_WEIGHT,
                                                    (Integer weight, PhpCodeStyleSettings set) -> set.SUBPACKAGE_WEIGHT = weight));
      PROPERTIES.put("@todo", Pair.create(set -> set.TODO_WEIGHT,
                                                    (Integer weight, PhpCodeStyleSettings set) -> set.TODO_WEIGHT = weight));
      PROPERTIES.put("@var", Pair.create(set -> set.VAR_WEIGHT,
                                                    (Integer weight, PhpCodeStyleSettings set) -> set.VAR_WEIGHT = weight));
    }

    private static Collection<@NlsSafe String> getPropertyNames(PhpCodeStyleSettings settings) {
      final List<String> result = new ArrayList<>(PROPERTIES.keySet());
      result.sort(new Comparator<String>() {
        @Override
        public int compare(String o1, String o2) {
          return getWeight(o1) - getWeight(o2);
        }

        private int getWeight(String o) {
          var propertyManager = PROPERTIES.get(o);
          if (propertyManager != null) {
            return propertyManager.first.applyAsInt(settings);
          }
          else {
            throw new IllegalArgumentException(UNEXPECTED + o);
          }
        }
      });
      return result;
    }

    public void apply(final PhpCodeStyleSettings settings) {
      PROPERTIES.keySet().forEach(s -> {
        if(!myModel.contains(s)){
          PROPERTIES.get(s).second.accept(settings.UNKNOWN_TAG_WEIGHT, settings);  
        }
        else {
          var propertyManager = PROPERTIES.get(s);
          if (propertyManager != null) {
            propertyManager.second.accept(myModel.indexOf(s), settings);
          }
          else {
            throw new IllegalArgumentException(UNEXPECTED + s);
          }
        }
      });
    }

    public boolean isModified(final PhpCodeStyleSettings settings) {
      final Collection<String> properties = ContainerUtil.filter(
        getPropertyNames(settings),
        s -> PROPERTIES.get(s).first.applyAsInt(settings) != settings.UNKNOWN_TAG_WEIGHT);
      
      if (myModel.size() != properties.size()) {
        return true;
      }
      if(myModel.size() != 0){
        int i = 0;
        for (String property : properties) {
          if (i >= myModel.size() || !property.equals(myModel.getElementAt(i))) return true;
          i++;
        }
      }

      return false;
    }

    void addDocTag(AnActionButton anActionButton, PhpCodeStyleSettings settings) {
      final List<String> unknownDocTags = ContainerUtil.filter(getPropertyNames(settings),
                                                               s -> PROPERTIES.get(s).first.applyAsInt(settings) == settings.UNKNOWN_TAG_WEIGHT);
      ContainerUtil.sort(unknownDocTags);
      final PopupChooserBuilder<String> choose =
        (PopupChooserBuilder<String>)JBPopupFactory.getInstance().createPopupChooserBuilder(unknownDocTags);
      ObjectUtils.doIfCast(choose.getChooserComponent(), JBList.class, list -> new ListSpeedSearch(list));
      final JBPopup popup = choose.setItemChosenCallback(myModel::addElement).createPopup();
      popup.show(anActionButton.getPreferredPopupPoint());
    }

  }

  private void createUIComponents() {
    myPhpDocMemberOrderList = new PhpDocMemberOrderList();
    new ListSpeedSearch(myPhpDocMemberOrderList);
    final PhpCodeStyleSettings phpCodeStyleSettings = mySettings.getCustomSettings(PhpCodeStyleSettings.class);
    myPhpDocElementsOrderPanel = ToolbarDecorator.createDecorator(myPhpDocMemberOrderList)
                .setAddAction(button -> myPhpDocMemberOrderList.addDocTag(button, phpCodeStyleSettings))
                .setRemoveAction(button -> ListUtil.removeSelectedItems(myPhpDocMemberOrderList)).createPanel();


    myPhpDocParamSpacesBetweenTagAndTypeField = new IntegerField(null, PHPDOC_PARAM_MIN_SPACES, PHPDOC_PARAM_MAX_SPACES);
    myPhpDocParamSpacesBetweenTagAndTypeField.setValue(phpCodeStyleSettings.PHPDOC_PARAM_SPACES_BETWEEN_TAG_AND_TYPE);

    myPhpDocParamSpacesBetweenTypeAndNameField = new IntegerField(null, PHPDOC_PARAM_MIN_SPACES, PHPDOC_PARAM_MAX_SPACES);
    myPhpDocParamSpacesBetweenTypeAndNameField.setValue(phpCodeStyleSettings.PHPDOC_PARAM_SPACES_BETWEEN_TYPE_AND_NAME);

    myPhpDocParamSpacesBetweenNameAndDescriptionField = new IntegerField(null, PHPDOC_PARAM_MIN_SPACES, PHPDOC_PARAM_MAX_SPACES);
    myPhpDocParamSpacesBetweenNameAndDescriptionField.setValue(phpCodeStyleSettings.PHPDOC_PARAM_SPACES_BETWEEN_NAME_AND_DESCRIPTION);
  }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        myMainPanel = new JPanel();
        myMainPanel.setLayout(new GridLayoutManager(3, 2, new Insets(0, 0, 0, 0), -1, -1));
        myPreviewPanel = new JPanel();
        myPreviewPanel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1));
        myMainPanel.add(myPreviewPanel, new GridConstraints(0, 1, 3, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final Spacer spacer1 = new Spacer();
        myPreviewPanel.add(spacer1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        final Spacer spacer2 = new Spacer();
        myPreviewPanel.add(spacer2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final JScrollPane scrollPane1 = new JBScrollPane();
        myMainPanel.add(scrollPane1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(9, 1, new Insets(10, 10, 10, 10), -1, -1));
        scrollPane1.setViewportView(panel1);
        myKeepBlankLines = new JCheckBox();
        loadButtonText(myKeepBlankLines, DynamicBundle.getBundle("messages/PhpBundle",  PhpDocCodeStylePanel.class).getString("checkbox.keep.blank.lines"));
        panel1.add(myKeepBlankLines, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        myBlankLineBeforeTags = new JCheckBox();
        loadButtonText(myBlankLineBeforeTags, DynamicBundle.getBundle("messages/PhpBundle",  PhpDocCodeStylePanel.class).getString("checkbox.blank.line.before.the.first.tag"));
        panel1.add(myBlankLineBeforeTags, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        myBlankLinesAroundParamTags = new JCheckBox();
        loadButtonText(myBlankLinesAroundParamTags, DynamicBundle.getBundle("messages/PhpBundle",  PhpDocCodeStylePanel.class).getString("checkbox.blank.lines.around.parameters"));
        panel1.add(myBlankLinesAroundParamTags, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        myWrapLongLinesBox = new JCheckBox();
        loadButtonText(myWrapLongLinesBox, DynamicBundle.getBundle("messages/PhpBundle",  PhpDocCodeStylePanel.class).getString("checkbox.wrap.long.lines"));
        panel1.add(myWrapLongLinesBox, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        myAlignPhpDocParamsBox = new JCheckBox();
        loadButtonText(myAlignPhpDocParamsBox, DynamicBundle.getBundle("messages/PhpBundle",  PhpDocCodeStylePanel.class).getString("checkbox.align.parameter.property.names"));
        panel1.add(myAlignPhpDocParamsBox, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        myAlignCommentsBox = new JCheckBox();
        loadButtonText(myAlignCommentsBox, DynamicBundle.getBundle("messages/PhpBundle",  PhpDocCodeStylePanel.class).getString("checkbox.align.tag.comments"));
        panel1.add(myAlignCommentsBox, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        myPhpDocParamSpacesPanel = new JPanel();
        myPhpDocParamSpacesPanel.setLayout(new GridLayoutManager(3, 2, new Insets(0, 0, 0, 0), -1, -1));
        panel1.add(myPhpDocParamSpacesPanel, new GridConstraints(6, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final JLabel label1 = new JLabel();
        loadLabelText(label1, DynamicBundle.getBundle("messages/PhpBundle",  PhpDocCodeStylePanel.class).getString("phpdoc.code.style.param.spaces.between.tag.and.type"));
        myPhpDocParamSpacesPanel.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        myPhpDocParamSpacesPanel.add(myPhpDocParamSpacesBetweenTagAndTypeField, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JLabel label2 = new JLabel();
        loadLabelText(label2, DynamicBundle.getBundle("messages/PhpBundle",  PhpDocCodeStylePanel.class).getString("phpdoc.code.style.param.spaces.between.type.and.name"));
        myPhpDocParamSpacesPanel.add(label2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label3 = new JLabel();
        loadLabelText(label3, DynamicBundle.getBundle("messages/PhpBundle",  PhpDocCodeStylePanel.class).getString("phpdoc.code.style.param.spaces.between.name.and.description"));
        myPhpDocParamSpacesPanel.add(label3, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        myPhpDocParamSpacesPanel.add(myPhpDocParamSpacesBetweenNameAndDescriptionField, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        myPhpDocParamSpacesPanel.add(myPhpDocParamSpacesBetweenTypeAndNameField, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        myGeneratedPhpDocPanel = new JPanel();
        myGeneratedPhpDocPanel.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), -1, -1));
        panel1.add(myGeneratedPhpDocPanel, new GridConstraints(7, 0, 1, 1, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        myGeneratedPhpDocPanel.setBorder(PlainSmallWithIndent.createTitledBorder(null, DynamicBundle.getBundle("messages/PhpBundle",  PhpDocCodeStylePanel.class).getString("phpdoc.code.style.generated.doc.blocks"), 0, 0, null, null));
        myUseFQCNCheckBox = new JCheckBox();
        loadButtonText(myUseFQCNCheckBox, DynamicBundle.getBundle("messages/PhpBundle",  PhpDocCodeStylePanel.class).getString("checkbox.use.fully.qualified.class.names"));
        myGeneratedPhpDocPanel.add(myUseFQCNCheckBox, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        myForceNullPositionCheckBox = new JCheckBox();
        loadButtonText(myForceNullPositionCheckBox, DynamicBundle.getBundle("messages/PhpBundle",  PhpDocCodeStylePanel.class).getString("phpdoc.code.style.force.null.position"));
        myGeneratedPhpDocPanel.add(myForceNullPositionCheckBox, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1));
        myGeneratedPhpDocPanel.add(panel2, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 1));
        myNullAtTheEndRadioButton = new JRadioButton();
        loadButtonText(myNullAtTheEndRadioButton, DynamicBundle.getBundle("messages/PhpBundle",  PhpDocCodeStylePanel.class).getString("phpdoc.code.style.in.end.position"));
        panel2.add(myNullAtTheEndRadioButton, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        myNullInTheFrontRadioButton = new JRadioButton();
        myNullInTheFrontRadioButton.setSelected(false);
        loadButtonText(myNullInTheFrontRadioButton, DynamicBundle.getBundle("messages/PhpBundle",  PhpDocCodeStylePanel.class).getString("phpdoc.code.style.in.beginning.position"));
        panel2.add(myNullInTheFrontRadioButton, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer3 = new Spacer();
        panel2.add(spacer3, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        myPhpDocOrderPanel = new JPanel();
        myPhpDocOrderPanel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1));
        panel1.add(myPhpDocOrderPanel, new GridConstraints(8, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        myPhpDocOrderPanel.add(myPhpDocElementsOrderPanel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 1));
        mySortPHPDocBlocksJBCheckBox = new JBCheckBox();
        loadButtonText(mySortPHPDocBlocksJBCheckBox, DynamicBundle.getBundle("messages/PhpBundle",  PhpDocCodeStylePanel.class).getString("checkbox.sort.phpdoc.tags"));
        myPhpDocOrderPanel.add(mySortPHPDocBlocksJBCheckBox, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_NORTHWEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    }

    /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return myMainPanel;
  }

  /**
     * Loads label text and mnemonics from a string.
     *
     * @param aButton the label to load mnemonics into
     * @param s       text with '&' before the mnemonic character
     * @noinspection ALL
     */
    private void loadLabelText(JLabel aButton, String s) {
    StringBuffer strBuff = new StringBuffer();
    boolean foundMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;

    for (int counter = 0; counter < s.length(); counter++) {
      if (s.charAt(counter) == '&') {
        counter++;
        if (counter == s.length()) {
          break;
        }
        if (!foundMnemonic && s.charAt(counter) != '&') {
          foundMnemonic = true;
          mnemonic = s.charAt(counter);
          mnemonicIndex = strBuff.length();
        }
      }
      strBuff.append(s.charAt(counter));
    }
    aButton.setText(strBuff.toString());
    if (foundMnemonic) {
      aButton.setDisplayedMnemonic(mnemonic);
      aButton.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }

  /**
   * Loads button text and mnemonics from a string.
   * @param aButton the button to load mnemonics into
   * @param s text with '&' before the mnemonic character
   * @noinspection ALL
   */
  private void loadButtonText( AbstractButton aButton, String s) {
    StringBuffer strBuff = new StringBuffer();
    boolean foundMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;

    for (int counter = 0; counter < s.length(); counter++) {
        if (s.charAt(counter) == '&') {
            counter++;
            if (counter == s.length()) {
                break;
            }
            if (!foundMnemonic && s.charAt(counter) != '&') {
                foundMnemonic = true;
                mnemonic = s.charAt(counter);
                mnemonicIndex = strBuff.length();
            }
        }
        strBuff.append(s.charAt(counter));
    }
    aButton.setText(strBuff.toString());
    if (foundMnemonic) {
        aButton.setMnemonic(mnemonic);
        aButton.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }
}
