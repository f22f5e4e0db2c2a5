/*
 * Builds a modal dialog for editing the SMTP email settings kept in a Config node tree under
 * Email/SMTP. The constructor makes a new Config the application's config and fills the fields
 * from it. It lays out two titled panels with one shared SpringLayout and adds listeners that
 * enable OK and Test only when their inputs are non-empty. OK and Test both copy every field back
 * into the Config, encrypting the password through TripleDES. OK then saves and closes, while Test
 * saves and runs an external mail program for the typed recipient. Cancel and escape replace the
 * application's config with another new Config.
 */
package appGUI;

import app.App;
import app.Config;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import util.DigitKeyAdapter;
import util.DosCmd;
import util.TripleDES;

/**
 * A dialog whose only state is the Config below; the Swing components are constructor locals,
 * reached later only through the anonymous listener classes that capture them.
 */
@SuppressWarnings("serial")
public class EmailConfig extends JSmartDialog {

  /**
   * This Config is the one passed to App.get().setConfig, so the dialog reads and writes the
   * application's current config until Cancel swaps in a different instance.
   */
  private Config cfg_ = new Config();

  public EmailConfig() {
    // Registered before any field is read, so the values shown and later saved belong to the
    // config installed in App.
    App.get().setConfig(cfg_);

    setIconImage(Toolkit.getDefaultToolkit().createImage(Frame.class.getResource("images/Email16.png")));
    setResizable(false);
    // Modal, so the code that shows the dialog blocks until OK, Cancel or escape disposes it.
    setModal(true);
    setTitle("Email Configuration");
    setLayout(new BorderLayout());
    ((JComponent)getContentPane()).setBorder(BorderFactory.createEmptyBorder(4,4,4,4));

    JPanel     panelSmtp             = new JPanel();
    panelSmtp.setBorder(BorderFactory.createTitledBorder("SMTP Settings"));
    JLabel     labServer             = new JLabel("Server");
    JLabel     labPort               = new JLabel("Port");
    JLabel     labSSL                = new JLabel("SSL");
    JCheckBox  cbSSL                 = new JCheckBox("");
    cbSSL.setSelected(cfg_.getNodeBooleanContent(true, "Email", "SMTP", "SSL"));
    String     value               = cfg_.getNodeTextContent("Email", "SMTP", "Server");
    // A text node may be absent; null becomes an empty string, so the field starts blank and fails
    // the OK check below.
    JTextField tfServer            = new JTextField(value == null ? "" : value);
    value                            = cfg_.getNodeTextContent("Email", "SMTP", "Port");
    JTextField tfPort              = new JTextField(value == null ? "" : value);
    tfPort.addKeyListener(new DigitKeyAdapter());

    JPanel     panelCredentials      = new JPanel();
    panelCredentials.setBorder(BorderFactory.createTitledBorder("Credentials"));
    JPanel     panelButtons          = new JPanel();
    panelButtons.setLayout(new FlowLayout(FlowLayout.LEFT));

    JLabel     labFrom               = new JLabel("Sender Email:");
    JLabel     labUser               = new JLabel("User Name:");
    JLabel     labPassword           = new JLabel("Password:");
    JLabel     labTo                 = new JLabel("To:");
    value                            = cfg_.getNodeTextContent("Email", "SMTP", "From");
    JTextField tfFrom              = new JTextField(value == null ? "" : value);
    value                            = cfg_.getNodeTextContent("Email", "SMTP", "User");
    JTextField tfUser              = new JTextField(value == null ? "" : value);
    value                            = cfg_.getNodeTextContent("Email", "SMTP", "Password");
    // The stored password is encrypted and is decrypted only when a value exists; with no stored
    // value the field starts empty and OK stays disabled.
    JPasswordField tfPassword      = new JPasswordField(value == null ? "" : new TripleDES().decryptText(value));
    // The recipient is used only by Test; it is never written to the config and always starts
    // empty.
    JTextField     tfTo            = new JTextField();
    // Keeps the default height but fixes the preferred width at 150 pixels, giving the field room
    // in the FlowLayout button row.
    tfTo.setPreferredSize(new Dimension(150, tfTo.getPreferredSize().height));
    JButton    btnOK                 = new JButton("OK");
    JButton    btnCancel             = new JButton("Cancel");
    JButton    btnTest               = new JButton("Test");

    // Enter presses OK, but only while OK is enabled.
    getRootPane().setDefaultButton(btnOK);

    add(panelSmtp,         BorderLayout.NORTH);
    add(panelCredentials,  BorderLayout.CENTER);
    add(panelButtons,      BorderLayout.SOUTH);

    panelSmtp.add(labServer);
    panelSmtp.add(labPort);
    panelSmtp.add(labSSL);
    panelSmtp.add(tfServer);
    panelSmtp.add(tfPort);
    panelSmtp.add(cbSSL);
    panelCredentials.add(labFrom);
    panelCredentials.add(labUser);
    panelCredentials.add(labPassword);
    panelCredentials.add(tfFrom);
    panelCredentials.add(tfUser);
    panelCredentials.add(tfPassword);
    panelButtons.add(btnOK);
    panelButtons.add(btnCancel);
    panelButtons.add(btnTest);
    panelButtons.add(labTo);
    panelButtons.add(tfTo);

    // The height allows an 8-pixel top inset, three rows and a 16-pixel gap after each row; with
    // 20-pixel fields this is 8+20+16+20+16+20+16 = 116.
    panelSmtp.setPreferredSize(new Dimension(400, 8 + tfServer.getPreferredSize().height + 16 +
                                                  tfPort.getPreferredSize().height + 16 +
                                                  cbSSL.getPreferredSize().height + 16));
    // The same scheme for three credential rows: with 20-pixel fields, 8 + 60 + 32 = 100.
    panelCredentials.setPreferredSize(new Dimension(400, 8 + (tfUser.getPreferredSize().height * 3) + 32));

    // One SpringLayout serves both panels; it keeps constraints per component, and each component
    // is anchored only to its own panel or to that panel's labels, so the two sets stay separate.
    SpringLayout lo = new SpringLayout();
    panelSmtp.setLayout(lo);
    panelCredentials.setLayout(lo);

    // Labels form a column 8 pixels from the left edge, each 16 pixels below the previous label.
    // Fields start at x = 150, stretch to 8 pixels from the right edge and are vertically centred
    // on their label.
    lo.putConstraint(SpringLayout.WEST,              labServer,   8, SpringLayout.WEST,          panelSmtp);
    lo.putConstraint(SpringLayout.NORTH,             labServer,   8, SpringLayout.NORTH,         panelSmtp);
    lo.putConstraint(SpringLayout.WEST,              labPort,     8, SpringLayout.WEST,          panelSmtp);
    lo.putConstraint(SpringLayout.NORTH,             labPort,    16, SpringLayout.SOUTH,         labServer);
    lo.putConstraint(SpringLayout.WEST,              labSSL,      8, SpringLayout.WEST,          panelSmtp);
    lo.putConstraint(SpringLayout.NORTH,             labSSL,     16, SpringLayout.SOUTH,         labPort);
    // The checkbox has no east constraint, so it keeps its preferred width instead of stretching
    // like the text fields.
    lo.putConstraint(SpringLayout.WEST,              cbSSL,     150, SpringLayout.WEST,          panelSmtp);
    lo.putConstraint(SpringLayout.VERTICAL_CENTER,   cbSSL,       0, SpringLayout.VERTICAL_CENTER, labSSL);
    lo.putConstraint(SpringLayout.WEST,              tfServer,  150, SpringLayout.WEST,          panelSmtp);
    lo.putConstraint(SpringLayout.EAST,              tfServer,   -8, SpringLayout.EAST,          panelSmtp);
    lo.putConstraint(SpringLayout.VERTICAL_CENTER,   tfServer,    0, SpringLayout.VERTICAL_CENTER, labServer);
    lo.putConstraint(SpringLayout.WEST,              tfPort,    150, SpringLayout.WEST,          panelSmtp);
    lo.putConstraint(SpringLayout.EAST,              tfPort,     -8, SpringLayout.EAST,          panelSmtp);
    lo.putConstraint(SpringLayout.VERTICAL_CENTER,   tfPort,      0, SpringLayout.VERTICAL_CENTER, labPort);

    // Credential rows reuse the SMTP panel's label column and field column.
    lo.putConstraint(SpringLayout.WEST,              labFrom,     8, SpringLayout.WEST,          panelCredentials);
    lo.putConstraint(SpringLayout.NORTH,             labFrom,     8, SpringLayout.NORTH,         panelCredentials);
    lo.putConstraint(SpringLayout.WEST,              labUser,     8, SpringLayout.WEST,          panelCredentials);
    lo.putConstraint(SpringLayout.NORTH,             labUser,    16, SpringLayout.SOUTH,         labFrom);
    lo.putConstraint(SpringLayout.WEST,              labPassword, 8, SpringLayout.WEST,          panelCredentials);
    lo.putConstraint(SpringLayout.NORTH,             labPassword,16, SpringLayout.SOUTH,         labUser);
    lo.putConstraint(SpringLayout.WEST,              tfFrom,    150, SpringLayout.WEST,          panelCredentials);
    lo.putConstraint(SpringLayout.EAST,              tfFrom,     -8, SpringLayout.EAST,          panelCredentials);
    lo.putConstraint(SpringLayout.VERTICAL_CENTER,   tfFrom,      0, SpringLayout.VERTICAL_CENTER, labFrom);
    lo.putConstraint(SpringLayout.WEST,              tfUser,    150, SpringLayout.WEST,          panelCredentials);
    lo.putConstraint(SpringLayout.EAST,              tfUser,     -8, SpringLayout.EAST,          panelCredentials);
    lo.putConstraint(SpringLayout.VERTICAL_CENTER,   tfUser,      0, SpringLayout.VERTICAL_CENTER, labUser);
    lo.putConstraint(SpringLayout.WEST,              tfPassword,150, SpringLayout.WEST,          panelCredentials);
    lo.putConstraint(SpringLayout.EAST,              tfPassword, -8, SpringLayout.EAST,          panelCredentials);
    lo.putConstraint(SpringLayout.VERTICAL_CENTER,   tfPassword,  0, SpringLayout.VERTICAL_CENTER, labPassword);

    // On every insert or removal, each of the five required fields re-runs the same check. OK is
    // enabled only when server, port, sender, user and password are all non-empty. The SSL
    // checkbox is not part of the check.
    tfServer.getDocument().addDocumentListener(new DocumentListener() {

      @Override
      public void insertUpdate(DocumentEvent e) { changedUpdate(e); }

      @Override
      public void removeUpdate(DocumentEvent e) { changedUpdate(e); }

      @Override
      public void changedUpdate(DocumentEvent e) {
        // getPassword returns a char array; it is wrapped in a String here only to test its
        // length.
        boolean fValid = tfServer.getText().length() != 0 &&
                         tfPort.getText().length() != 0 &&
                         tfFrom.getText().length() != 0 &&
                         tfUser.getText().length() != 0 &&
                         new String(tfPassword.getPassword()).length() != 0;
        btnOK.setEnabled(fValid);
      }
      
    });
    // Port edits trigger the same five-field check as the server listener.
    tfPort.getDocument().addDocumentListener(new DocumentListener() {

      @Override
      public void insertUpdate(DocumentEvent e) { changedUpdate(e); }

      @Override
      public void removeUpdate(DocumentEvent e) { changedUpdate(e); }

      @Override
      public void changedUpdate(DocumentEvent e) {
        boolean fValid = tfServer.getText().length() != 0 &&
                         tfPort.getText().length() != 0 &&
                         tfFrom.getText().length() != 0 &&
                         tfUser.getText().length() != 0 &&
                         new String(tfPassword.getPassword()).length() != 0;
        btnOK.setEnabled(fValid);
      }
      
    });
    // Sender edits trigger the same five-field check.
    tfFrom.getDocument().addDocumentListener(new DocumentListener() {

      @Override
      public void insertUpdate(DocumentEvent e) { changedUpdate(e); }

      @Override
      public void removeUpdate(DocumentEvent e) { changedUpdate(e); }

      @Override
      public void changedUpdate(DocumentEvent e) {
        boolean fValid = tfServer.getText().length() != 0 &&
                         tfPort.getText().length() != 0 &&
                         tfFrom.getText().length() != 0 &&
                         tfUser.getText().length() != 0 &&
                         new String(tfPassword.getPassword()).length() != 0;
        btnOK.setEnabled(fValid);
      }
      
    });
    // User name edits trigger the same five-field check.
    tfUser.getDocument().addDocumentListener(new DocumentListener() {

      @Override
      public void insertUpdate(DocumentEvent e) { changedUpdate(e); }

      @Override
      public void removeUpdate(DocumentEvent e) { changedUpdate(e); }

      @Override
      public void changedUpdate(DocumentEvent e) {
        boolean fValid = tfServer.getText().length() != 0 &&
                         tfPort.getText().length() != 0 &&
                         tfFrom.getText().length() != 0 &&
                         tfUser.getText().length() != 0 &&
                         new String(tfPassword.getPassword()).length() != 0;
        btnOK.setEnabled(fValid);
      }
      
    });
    // Password edits trigger the same five-field check.
    tfPassword.getDocument().addDocumentListener(new DocumentListener() {

      @Override
      public void insertUpdate(DocumentEvent e) { changedUpdate(e); }

      @Override
      public void removeUpdate(DocumentEvent e) { changedUpdate(e); }

      @Override
      public void changedUpdate(DocumentEvent e) {
        boolean fValid = tfServer.getText().length() != 0 &&
                         tfPort.getText().length() != 0 &&
                         tfFrom.getText().length() != 0 &&
                         tfUser.getText().length() != 0 &&
                         new String(tfPassword.getPassword()).length() != 0;
        btnOK.setEnabled(fValid);
      }
      
    });
    // Test depends only on the To field being non-empty and ignores the OK check.
    tfTo.getDocument().addDocumentListener(new DocumentListener() {

      @Override
      public void insertUpdate(DocumentEvent e) { changedUpdate(e); }

      @Override
      public void removeUpdate(DocumentEvent e) { changedUpdate(e); }

      @Override
      public void changedUpdate(DocumentEvent e) { btnTest.setEnabled(tfTo.getText().length() != 0); }
      
    });

    // Cancel leaves the edits in cfg_ unsaved and hands App a new Config.
    btnCancel.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) { actionCancel(e); }
      
    });
    // Writes every field back to the same node paths it was read from, including unchanged ones,
    // then actionOK saves and closes.
    btnOK.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        cfg_.setNodeTextContent(   tfServer.getText(),   "Email", "SMTP", "Server");
        cfg_.setNodeTextContent(   tfPort.getText(),     "Email", "SMTP", "Port");
        cfg_.setNodeBooleanContent(cbSSL.isSelected(),   "Email", "SMTP", "SSL");
        cfg_.setNodeTextContent(   tfFrom.getText(),     "Email", "SMTP", "From");
        cfg_.setNodeTextContent(   tfUser.getText(),     "Email", "SMTP", "User");
        // Encrypting here matches the decryption the constructor applies when the dialog next
        // opens.
        cfg_.setNodeTextContent(   new TripleDES().encryptText(new String(tfPassword.getPassword())), "Email", "SMTP", "Password");
        actionOK(e);
      }
      
    });
    // Test writes and saves the current fields before sending, so the settings under test stay on
    // disk even if the dialog is then cancelled.
    btnTest.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        cfg_.setNodeTextContent(   tfServer.getText(),   "Email", "SMTP", "Server");
        cfg_.setNodeTextContent(   tfPort.getText(),     "Email", "SMTP", "Port");
        cfg_.setNodeBooleanContent(cbSSL.isSelected(),   "Email", "SMTP", "SSL");
        cfg_.setNodeTextContent(   tfFrom.getText(),     "Email", "SMTP", "From");
        cfg_.setNodeTextContent(   tfUser.getText(),     "Email", "SMTP", "User");
        cfg_.setNodeTextContent(   new TripleDES().encryptText(new String(tfPassword.getPassword())), "Email", "SMTP", "Password");
        cfg_.saveConfig();
        DosCmd cmd = new DosCmd();
        // The command is the program name, the To text, then a quoted subject and body. Exit code
        // 0 counts as success; any other code shows the command's standard error text.
        int ret = cmd.runCommand("EmailTest.exe " + tfTo.getText() + " \"DiskFerret Test Email\" \"Body of DiskFerret test email\"");
        if (ret != 0) {
          // Message boxes are parented to the main frame's container rather than to this dialog.
          JOptionPane.showMessageDialog(Frame.get().getContainer(), cmd.getStderr(), "Email Test Failed", JOptionPane.WARNING_MESSAGE);
        } else {
          JOptionPane.showMessageDialog(Frame.get().getContainer(), "Email Successfully Sent", "Email Test Success", JOptionPane.INFORMATION_MESSAGE);
        }
      }
      
    });

    // Sums the three panels' preferred heights; with 116, 100 and a 35-pixel button row, y = 251
    // and the window height becomes 307.
    int y = panelSmtp.getPreferredSize().height +
            panelCredentials.getPreferredSize().height +
            panelButtons.getPreferredSize().height;
    // At least as wide as the buttons' row, so that the "To:" field is not wrapped out of sight
    setSize(Math.max(400, panelButtons.getPreferredSize().width + 24), y + 56);

    // The listeners fire only on later edits, so the initial OK state is set here; a complete
    // stored config opens with OK already enabled.
    boolean fValid = tfServer.getText().length() != 0 &&
                     tfPort.getText().length() != 0 &&
                     tfFrom.getText().length() != 0 &&
                     tfUser.getText().length() != 0 &&
                     new String(tfPassword.getPassword()).length() != 0;
    btnOK.setEnabled(fValid);
    // Test starts disabled because To is always empty at this point.
    btnTest.setEnabled(false);
  }

  /**
   * By now cfg_ holds the copied fields; saving it persists them before the dialog closes.
   */
  void actionOK(ActionEvent e) {
    cfg_.saveConfig();
    dispose();
  }
  
  /**
   * Escape follows the cancel path, so it discards edits exactly as Cancel does.
   */
  public void escape(ActionEvent e) {
    actionCancel(e);
  }
  
  void actionCancel(ActionEvent e) {
    // Installs a new Config in App, so the edits in cfg_ drop out of the application; nothing is
    // saved here, and anything Test already saved stays saved.
    App.get().setConfig(new Config());
    dispose();
  }

}
