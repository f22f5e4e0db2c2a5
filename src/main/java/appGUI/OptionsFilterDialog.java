/*
 * Modal dialog that collects one folder or file exclusion pattern, typed in or picked with a file
 * chooser. OK writes the text as a new Wildcard element under Options/Exclude/<kind> in the app
 * config, remembers the entry's parent directory for the next chooser, and closes. The caller
 * reads getFolderOrFileSpec after the dialog closes, and it is null if the dialog was cancelled.
 * OK stays disabled while the text field is empty.
 */
package appGUI;

import app.App;
import app.Config;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class OptionsFilterDialog extends JSmartDialog {
  JButton btnOK = new JButton("OK");

  JButton btnCancel = new JButton("Cancel");

  /**
   * Used in the title, the config path and the chooser mode; "Folder" lets the chooser select
   * directories.
   */
  String sFolderOrFile;

  /**
   * Stays null unless OK was pressed.
   */
  String sSpec = null;

  JTextField textField = new JTextField();

  /**
   * Static, so every dialog's chooser starts where the last accepted entry's folder was.
   */
  private static File lastFile_;

  public OptionsFilterDialog(String FolderOrFile) {

    sFolderOrFile = FolderOrFile;

    this.setIconImage(null);

    this.setResizable(false);

    this.setModal(true);

    this.setTitle(FolderOrFile + " Specification");

    this.getRootPane().setDefaultButton(btnOK);

    SpringLayout springLayout = new SpringLayout();
    getContentPane().setLayout(springLayout);

    // Enabled later by typing or by a chooser selection.
    btnOK.setEnabled(false);

    final JLabel label = new JLabel(FolderOrFile + " specification:");
    final JButton btnBrowse = new JButton("Browse...");

    textField.setPreferredSize(new Dimension(200, textField.getPreferredSize().height));

    getContentPane().add(label);
    getContentPane().add(label);
    getContentPane().add(textField);
    getContentPane().add(btnBrowse);
    getContentPane().add(btnOK);
    getContentPane().add(btnCancel);

    springLayout.putConstraint(SpringLayout.WEST, label, 8, SpringLayout.WEST, this);
    springLayout.putConstraint(SpringLayout.NORTH, textField, 8, SpringLayout.NORTH, this);
    springLayout.putConstraint(SpringLayout.VERTICAL_CENTER, label, 0, SpringLayout.VERTICAL_CENTER, textField);
    springLayout.putConstraint(SpringLayout.WEST, textField, 8, SpringLayout.EAST, label);
    springLayout.putConstraint(SpringLayout.VERTICAL_CENTER, btnBrowse, 0, SpringLayout.VERTICAL_CENTER, textField);
    springLayout.putConstraint(SpringLayout.WEST, btnBrowse, 8, SpringLayout.EAST, textField);

    springLayout.putConstraint(SpringLayout.WEST, btnOK, 8, SpringLayout.WEST, this);
    springLayout.putConstraint(SpringLayout.NORTH, btnOK, 0, SpringLayout.SOUTH, textField);
    springLayout.putConstraint(SpringLayout.WEST, btnCancel, 8, SpringLayout.EAST, btnOK);
    springLayout.putConstraint(SpringLayout.NORTH, btnCancel, 0, SpringLayout.SOUTH, textField);

    // Width and height are built from the components' preferred sizes plus 8 px gaps, with 32 px
    // extra height.
    int x = this.getPreferredSize().width + 8 + label.getPreferredSize().width + 8
        + textField.getPreferredSize().width + 8 + btnBrowse.getPreferredSize().width + 8;
    int y = this.getPreferredSize().height + 8 + textField.getPreferredSize().height + 8
        + btnOK.getPreferredSize().height + 32;
    this.setSize(x, y);

    btnOK.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        btnOK_actionPerformed(e);
      }
    });

    btnCancel.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        btnCancel_actionPerformed(e);
      }
    });

    btnBrowse.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        btnBrowse_actionPerformed(e);
      }
    });

    textField.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        // Re-evaluated on every key release, so clearing the field disables OK again.
        if (textField.getText().length() > 0) {
          btnOK.setEnabled(true);
        } else {
          btnOK.setEnabled(false);
        }
      }
    });

  }

  void btnOK_actionPerformed(ActionEvent e) {
    sSpec = textField.getText();

    Config cfg = App.get().getConfig();
    // The placeholder node is created only to reach its parent under Options/Exclude/<kind>, then
    // removed at once.
    Node node = cfg.setNodeTextContent("", "Options", "Exclude", sFolderOrFile, "Bogus");
    Node nodeFolderOrFile = node.getParentNode();
    nodeFolderOrFile.removeChild(node);

    Element elem = cfg.getConfigDoc().createElement("Wildcard");
    // Each OK appends a further Wildcard element; existing ones, including identical text, are
    // kept.
    node = nodeFolderOrFile.appendChild(elem);
    node.setTextContent(textField.getText());

    // For a bare name getParentFile is null, and the next JFileChooser then opens in its default
    // directory.
    lastFile_ = new File(textField.getText()).getParentFile();

    dispose();
  }

  /**
   * Escape counts as Cancel, so sSpec stays null.
   */
  public void escape(ActionEvent e) {
    btnCancel_actionPerformed(e);
  }

  void btnCancel_actionPerformed(ActionEvent e) {
    dispose();
  }

  void btnBrowse_actionPerformed(ActionEvent e) {
    JFileChooser fc = new JFileChooser(lastFile_);
    // For "Folder" directories become selectable; any other kind keeps the chooser's default of
    // files only.
    if (sFolderOrFile.compareTo("Folder") == 0) {
      fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
    }

    int retVal = fc.showDialog(Frame.get().getContainer(), "Exclude " + sFolderOrFile);
    if (retVal == JFileChooser.APPROVE_OPTION) {
      File file = fc.getSelectedFile();
      textField.setText(file.getPath());
      // Set here because filling the field in code fires no key event to enable OK.
      btnOK.setEnabled(true);
    }
  }

  public String getFolderOrFileSpec() {
    return sSpec;
  }

}
