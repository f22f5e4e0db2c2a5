/*
 * Modal dialog that shows the state of a Windows service and lets the user install, start, stop or
 * uninstall it under a chosen account. The constructor reads the saved account from the UI/Service
 * config node, queries the state once through GetServiceState, and shows only the buttons that fit
 * that state. Install checks the credentials with LogonUser, reads the install folder from the
 * registry, creates the service through runSc and then calls startService, which polls
 * GetServiceState until the pending state ends. Labels and buttons are never refreshed while the
 * dialog is open, and a successful install, start or uninstall closes it. The static getters let
 * other code read the stored account without opening the dialog.
 */
package appGUI;

import app.App;
import app.Config;

import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.w3c.dom.Node;

import util.DosCmd;
import util.NativeEnvironment;
import util.TripleDES;

import pellalix.Advapi32;
import pellalix.W32API;

public class ServiceManager extends JSmartDialog {
    /**
     * State codes compared with GetServiceState's result. The codes 1 to 4 are the digit that sc
     * query prints: 1 stopped, 2 start pending, 3 stop pending and 4 running. The code -1 is what
     * GetServiceState returns when sc output has no STATE line.
     */
    private int NOTINSTALLED = -1;
    private int INSTALLED  = 1;
    private int RUNNING    = 4;
    private int START_PENDING = 2;
    private int STOP_PENDING  = 3;

    /**
     * The text is wrapped in html so the JLabel word-wraps it within the bounds the layout gives
     * it.
     */
    private String sNotInstalled =
        "<html>The DiskFerret service is not installed. Provide the account information below and click the \"Install and Start\" button.</html>";
    private String sInstalled =
        "<html>The DiskFerret service is installed, but is not running.</html>";
    private String sRunning =
        "<html>The DiskFerret service is installed and running.</html>";
    private String sInstructions =
        "<html>The DiskFerret service executes in the security context of a user account. "
        + "It must have the appropriate security context to access local drives "
        + "and network shares in order to perform its work. "
        + "If you are a domain user and intend to scan network shares enter your domain login. "
        + "(Your domain account must also be a local system administrator to scan local drives.) "
        + "If you only want to scan local drives enter your local administrator login informaton. "
        + "(i.e., enter the machine name in the domain field)</html>";

    public ServiceManager() {
        Config cfg = App.get().getConfig();
        // This is the same write-then-lookup sequence that getDomain, getUser and getPwd use, so
        // the dialog and those getters read the same UI/Service node.
        cfg.setNodeTextContent("DiskFerret", "UI", "Service", "Name");
        Node serviceNode = cfg.getNodeByName(cfg.getRootNode(), "UI", "Service");
        
        setIconImage(Toolkit.getDefaultToolkit().createImage(Frame.class.getResource("images/Schedule16.png")));
        setResizable(false);
        // Modal, so the code that shows the dialog blocks until an action or Close disposes it.
        setModal(true);
        setTitle("DiskFerret Service Manager");
        setLayout(new BorderLayout());
        ((JComponent)getContentPane()).setBorder(
            BorderFactory.createEmptyBorder(4, 4, 4, 4));

        // One SpringLayout instance serves both panelStatus and panelContent. Constraints are kept
        // per component, so the status label and the form fields coexist in it.
        SpringLayout lo = new SpringLayout();
        JPanel panelStatus = new JPanel();
            panelStatus.setBorder(BorderFactory.createTitledBorder("Service Status"));
            panelStatus.setLayout(lo);
        JPanel panelContent = new JPanel();
            panelContent.setLayout(lo);
        JPanel panelButtons = new JPanel();
            panelButtons.setLayout(new FlowLayout(FlowLayout.LEFT));

        JLabel labStatus = new JLabel();
            labStatus.setVerticalAlignment(JLabel.TOP);
            labStatus.setForeground(Color.blue);
        JLabel labDomain = new JLabel("Domain:");
        JLabel labUser = new JLabel("User Name:");
        JLabel labPassword = new JLabel("Password:");
        // Domain and user fall back to the USERDOMAIN and USERNAME environment values when no
        // stored value exists.
        final JTextField tfDomain = new JTextField(cfg.getNodeTextContent(NativeEnvironment.getEnvVal("USERDOMAIN"), serviceNode, "Domain"));
        final JTextField tfUser = new JTextField(cfg.getNodeTextContent(NativeEnvironment.getEnvVal("USERNAME"), serviceNode, "User"));
        // The config holds only the encrypted password text, which is decrypted with TripleDES
        // here before it is shown.
        final JPasswordField tfPwd = new JPasswordField(new TripleDES().decryptText(cfg.getNodeTextContent("", serviceNode, "Pwd")));
        JLabel labInstructions = new JLabel();
            labInstructions.setVerticalAlignment(JLabel.TOP);
            labInstructions.setText(sInstructions);

        JButton btnInstall = new JButton("Install and Start");
        JButton btnUninstall = new JButton("Uninstall");
        JButton btnStart = new JButton("Start");
        JButton btnStop = new JButton("Stop");
        JButton btnClose = new JButton("Close");

        // Enter triggers Close rather than Install, so pressing Enter in a field never starts an
        // install.
        getRootPane().setDefaultButton(btnClose);
        add(panelStatus, BorderLayout.NORTH);
        add(panelContent, BorderLayout.CENTER);
        add(panelButtons, BorderLayout.SOUTH);

        panelStatus.add(labStatus);

        panelContent.add(labDomain);   panelContent.add(labUser); panelContent.add(labPassword);
        panelContent.add(tfDomain);    panelContent.add(tfUser);  panelContent.add(tfPwd);
        panelContent.add(labInstructions);

        panelButtons.add(btnInstall);
        panelButtons.add(btnUninstall);
        panelButtons.add(btnStart);
        panelButtons.add(btnStop);
        panelButtons.add(btnClose);

        // Size and place the components on the form.

        panelStatus.setPreferredSize(new Dimension(500, 
            labStatus.getPreferredSize().height + 10 + 20 + 10 +
            panelStatus.getPreferredSize().height));

        // The status label is pinned to all four edges, so its height comes from the preferred
        // size set just above. That height is the label's height plus 40 plus the panel's
        // preferred height at that moment.
        lo.putConstraint(SpringLayout.WEST,  labStatus, 0, SpringLayout.WEST,  panelStatus);
        lo.putConstraint(SpringLayout.EAST,  labStatus, 0, SpringLayout.EAST,  panelStatus);
        lo.putConstraint(SpringLayout.NORTH, labStatus, 0, SpringLayout.NORTH, panelStatus);
        lo.putConstraint(SpringLayout.SOUTH, labStatus, 0, SpringLayout.SOUTH, panelStatus);

        // The three labels sit 8 px from the left and stack with 16 px gaps, and the fields below
        // align to them.
        lo.putConstraint(SpringLayout.WEST,  labDomain,      8, SpringLayout.WEST, panelContent);
        lo.putConstraint(SpringLayout.WEST,  labUser,        8, SpringLayout.WEST, panelContent);
        lo.putConstraint(SpringLayout.WEST,  labPassword,    8, SpringLayout.WEST, panelContent);
        lo.putConstraint(SpringLayout.NORTH, labDomain,     16, SpringLayout.NORTH, panelContent);
        lo.putConstraint(SpringLayout.NORTH, labUser,       16, SpringLayout.SOUTH, labDomain);
        lo.putConstraint(SpringLayout.NORTH, labPassword,   16, SpringLayout.SOUTH, labUser);

        // The domain field starts 30 px right of its label and is fixed at 300 px wide. The user
        // and password fields copy both of its edges, so all three share one column.
        lo.putConstraint(SpringLayout.WEST,  tfDomain,      30, SpringLayout.EAST, labDomain);
        lo.putConstraint(SpringLayout.EAST,  tfDomain,      300, SpringLayout.WEST, tfDomain);
        lo.putConstraint(SpringLayout.WEST,  tfUser,        0, SpringLayout.WEST, tfDomain);
        lo.putConstraint(SpringLayout.EAST,  tfUser,        0, SpringLayout.EAST, tfDomain);
        lo.putConstraint(SpringLayout.WEST,  tfPwd,        0, SpringLayout.WEST, tfDomain);
        lo.putConstraint(SpringLayout.EAST,  tfPwd,        0, SpringLayout.EAST, tfDomain);

        // Each field is centred vertically on its label instead of getting its own NORTH
        // constraint.
        lo.putConstraint(SpringLayout.VERTICAL_CENTER,  tfDomain,      0, SpringLayout.VERTICAL_CENTER, labDomain);
        lo.putConstraint(SpringLayout.VERTICAL_CENTER,  tfUser,        0, SpringLayout.VERTICAL_CENTER, labUser);
        lo.putConstraint(SpringLayout.VERTICAL_CENTER,  tfPwd,         0, SpringLayout.VERTICAL_CENTER, labPassword);

        lo.putConstraint(SpringLayout.WEST,  labInstructions,      8, SpringLayout.WEST, panelContent);
        lo.putConstraint(SpringLayout.EAST,  labInstructions,      -8, SpringLayout.EAST, panelContent);
        // The instructions get a fixed band of 144 px (160 minus the 16 px gap) below the password
        // row.
        lo.putConstraint(SpringLayout.NORTH, labInstructions,   16, SpringLayout.SOUTH, labPassword);
        lo.putConstraint(SpringLayout.SOUTH, labInstructions,  160, SpringLayout.SOUTH, labPassword);

        // The state is read only once. Every check below, including those in the listeners, uses
        // this snapshot.
        int serviceState = GetServiceState();
        // Only -1 and 1 have their own text. Any other code, including the pending states 2 and 3,
        // shows the running message.
        labStatus.setText(
            serviceState == NOTINSTALLED ? sNotInstalled : 
            serviceState == INSTALLED ? sInstalled : sRunning);
        // For -1 only Install shows, for 1 Uninstall and Start, and for 4 Uninstall and Stop. For
        // 2 or 3 only Close is visible.
        btnInstall.setVisible(serviceState == NOTINSTALLED);
        btnUninstall.setVisible(serviceState == INSTALLED || serviceState == RUNNING);
        btnStart.setVisible(serviceState == INSTALLED);
        btnStop.setVisible(serviceState == RUNNING);
        // Install is enabled only when the service is not installed and all three fields are
        // non-empty. The three listeners below repeat this same test on every edit.
        btnInstall.setEnabled(
            serviceState == NOTINSTALLED && 
            tfDomain.getText().length() != 0          && 
            tfUser.getText().length() != 0            && 
            new String(tfPwd.getPassword()).length() != 0);
        // The credentials can be edited only while the service is not installed.
        tfDomain.setEnabled(serviceState == NOTINSTALLED);
        tfUser.setEnabled(serviceState == NOTINSTALLED);
        tfPwd.setEnabled(serviceState == NOTINSTALLED);

        // insertUpdate and removeUpdate delegate to changedUpdate. Plain text documents fire only
        // insert and remove events for typing, so this delegation is what keeps the button
        // current.
        tfDomain.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { changedUpdate(e); }
            public void removeUpdate(DocumentEvent e) { changedUpdate(e); }
            public void changedUpdate(DocumentEvent e) {
                btnInstall.setEnabled(
                    serviceState == NOTINSTALLED && 
                    tfDomain.getText().length() != 0          && 
                    tfUser.getText().length() != 0            && 
                    new String(tfPwd.getPassword()).length() != 0);
            }
        });
        tfUser.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { changedUpdate(e); }
            public void removeUpdate(DocumentEvent e) { changedUpdate(e); }
            public void changedUpdate(DocumentEvent e) {
                btnInstall.setEnabled(
                    serviceState == NOTINSTALLED && 
                    tfDomain.getText().length() != 0          && 
                    tfUser.getText().length() != 0            && 
                    new String(tfPwd.getPassword()).length() != 0);
            }
        });
        tfPwd.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { changedUpdate(e); }
            public void removeUpdate(DocumentEvent e) { changedUpdate(e); }
            public void changedUpdate(DocumentEvent e) {
                btnInstall.setEnabled(
                    serviceState == NOTINSTALLED && 
                    tfDomain.getText().length() != 0          && 
                    tfUser.getText().length() != 0            && 
                    new String(tfPwd.getPassword()).length() != 0);
            }
        });
        btnClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionCancel(e);
            }
        });
        btnInstall.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The credentials are written after actionInstall returns, whatever its outcome.
                // The password is TripleDES-encrypted before it is stored, and saveConfig persists
                // all three values.
                actionInstall(tfDomain.getText(), tfUser.getText(), new String(tfPwd.getPassword()));
                cfg.setNodeTextContent(tfDomain.getText(), serviceNode, "Domain");
                cfg.setNodeTextContent(tfUser.getText(), serviceNode, "User");
                cfg.setNodeTextContent(new TripleDES().encryptText(new String(tfPwd.getPassword())), serviceNode, "Pwd");
                cfg.saveConfig();
            }
        });
        btnUninstall.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionUninstall();
            }
        });
        btnStart.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionStart();
            }
        });
        btnStop.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionStop();
            }
        });

        // The dialog height is summed from preferred heights: the status panel, three label rows
        // with their gaps, 200 for the instructions and the button row. For example 62 + 8 +
        // 3×(16+16) + 200 + 33 = 399 px with 16 px labels. The width is fixed at 400.
        int y = 
            panelStatus.getPreferredSize().height + 8 +
            labDomain.getPreferredSize().height + 16 +
            labUser.getPreferredSize().height   + 16 + 
            labPassword.getPreferredSize().height + 16 + 
            200 + panelButtons.getPreferredSize().height; 
        setSize(400, y);
    }

    /**
     * Runs sc query and parses the single character after the padded STATE label as the state
     * code. For example "STATE              : 4  RUNNING" gives 4. When the label is absent,
     * indexOf's -1 is returned, which equals NOTINSTALLED.
     */
    private int GetServiceState() {
        final String STATE_PREFIX = "STATE              : ";
        DosCmd doscmd = new DosCmd();
        doscmd.runCommand("sc query DiskFerret");
        int ix = doscmd.getStdout().indexOf(STATE_PREFIX);
        if (ix >= 0) {
            String stateStr = doscmd.getStdout().substring(
                ix+STATE_PREFIX.length(), ix+STATE_PREFIX.length()+1);
            int state = Integer.parseInt(stateStr);
            return state;
        }
        else {
            return ix;
        }
    }

    /**
     * Steps run in a fixed order: account check, registry lookup, service creation, start. Each
     * failure shows a message and returns, so later steps run only once earlier ones succeed. The
     * interactive logon is tried first so that a wrong password is reported apart from an account
     * that lacks the service logon right.
     */
    void actionInstall(String domain, String user, String pwd) {
        // Run some tests on the account.
        //
        W32API.HANDLEByReference phToken = new W32API.HANDLEByReference();
        int LOGON32_LOGON_SERVICE = 5;
        int LOGON32_PROVIDER_DEFAULT = 0;
        int LOGON32_LOGON_INTERACTIVE = 2;
        boolean bRet = Advapi32.INSTANCE.LogonUser(user, domain, pwd, LOGON32_LOGON_INTERACTIVE,
            LOGON32_PROVIDER_DEFAULT, phToken);
        if (!bRet) {
            JOptionPane.showMessageDialog(this, 
                "The domain\\username and password supplied failed.\n" +
                "Please reenter the user credentials and try again.");
            return;
        }
        {
            bRet = Advapi32.INSTANCE.LogonUser(user, domain, pwd, LOGON32_LOGON_SERVICE,
                LOGON32_PROVIDER_DEFAULT, phToken);
            if (!bRet) {
                JOptionPane.showMessageDialog(this, 
                    "The domain\\username and password supplied is valid for interactive login,\n" +
                    "but is not valid for running a service. Use the Group Policy Editor to add\n" +
                    "your account to the User Rights Assignment::Log on as a service policy.");
                return;
            }
        }
        
        // Query the Registry for the path to the DiskFerretService.exe.
        // 0x80000002 is HKEY_LOCAL_MACHINE, access mask 1 is KEY_QUERY_VALUE.
        //
        IntByReference phkResult = new IntByReference();
        int ret = Advapi32.INSTANCE.RegOpenKeyEx(
            0x80000002, "SOFTWARE\\DiskFerret", 0, 
            1, phkResult);
        if (ret != 0) {
            JOptionPane.showMessageDialog(this, 
                "Unable to locate registry key HKEY_LOCAL_MACHINE\\SOFTWARE\\DiskFerret");
            return;
        }
        IntByReference lpType = new IntByReference();
        // The buffer holds 1024 chars and lpcbData passes 1024 as its size. Native.toString cuts
        // the result at the first NUL char, dropping the unused tail.
        char[] lpData = new char[1024];
        IntByReference lpcbData = new IntByReference();
        lpcbData.setValue(1024);
        ret = Advapi32.INSTANCE.RegQueryValueEx(
            phkResult.getValue(), "Path", null, lpType, lpData, lpcbData);
        if (ret != 0) {
            JOptionPane.showMessageDialog(this, 
                "Unable to locate registry key path in HKEY_LOCAL_MACHINE\\SOFTWARE\\DiskFerret");
            return;
        }
        String path = Native.toString(lpData);
        
        // Install the service.
        //
        runSc("create", "DiskFerret", "DisplayName=", "DiskFerret", "start=", "auto",
            "binPath=", path + "\\DiskFerretService.exe",
            "obj=", domain + "\\" + user,
            "password=", pwd);
        // A freshly created service is stopped, which sc reports as 1, so INSTALLED is the
        // expected state here.
        if (GetServiceState() != INSTALLED) {
            JOptionPane.showMessageDialog(this, 
                "Unknown error, the DiskFerret service did not install.");
            return;
        }
        // The dialog closes only when the start succeeds. Otherwise it stays open, still showing
        // the state read at construction.
        if (startService()) {
            JOptionPane.showMessageDialog(this, 
                "The DiskFerret service was successfully installed and started.");
            dispose();
        }
        else {
            JOptionPane.showMessageDialog(this, 
                "Unknown error, the DiskFerret service installed but did not start.");
        }
    }
    
    /**
     * Runs sc with each argument as its own process argument, so values with spaces, such as the
     * path or the password, reach sc intact without shell quoting. sc takes each option name
     * ending in = and its value as separate arguments, which is how actionInstall passes them. The
     * output, merged with stderr, is read and discarded so the child cannot stall on a full pipe
     * before waitFor.
     */
    private void runSc(String... args) {
        List<String> command = new ArrayList<String>();
        command.add("sc");
        command.addAll(Arrays.asList(args));
        try {
            Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
            try (InputStream in = p.getInputStream()) {
                byte[] buf = new byte[1024];
                while (in.read(buf) != -1) { }
            }
            p.waitFor();
        }
        catch (IOException e) {
        }
        catch (InterruptedException e) {
            // The interrupt flag is restored. As with an IOException, nothing is reported, so
            // callers judge success through GetServiceState.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The dialog closes only on a successful start and stays open after a failure.
     */
    void actionStart() {
        if (startService()) {
            JOptionPane.showMessageDialog(this, 
                "The DiskFerret service was successfully started.");
            dispose();
        }
        else {
            JOptionPane.showMessageDialog(this, 
                "Unknown error, the DiskFerret service did not start.");
        }
    }
    
    /**
     * The dialog closes after the message whether or not the stop succeeded.
     */
    void actionStop() {
        if (stopService()) {
            JOptionPane.showMessageDialog(this,
                "The DiskFerret service was successfully stopped.");
        }
        else {
            JOptionPane.showMessageDialog(this,
                "Unknown error, the DiskFerret service did not stop.");
        }
        dispose();
    }

    /**
     * Uninstalls by running the service executable with /u instead of sc. Success is confirmed by
     * sc no longer reporting a STATE line.
     */
    void actionUninstall() {
        DosCmd doscmd = new DosCmd();
        doscmd.runCommand("DiskFerretService /u");
        if (GetServiceState() != NOTINSTALLED) {
            JOptionPane.showMessageDialog(this, 
                "Unknown error, the DiskFerret service did not uninstall.");
            return;
        }
        JOptionPane.showMessageDialog(this, 
            "The DiskFerret service was successfully uninstalled.");
        dispose();
    }
    
    /**
     * Issues sc start, then polls once a second while the state is START_PENDING, at most 10
     * times, so the wait is bounded at about 10 s. It returns true only if the final query reads
     * RUNNING. A service that is still pending or has stopped gives false.
     */
    boolean startService() {
        DosCmd doscmd = new DosCmd();
        doscmd.runCommand("sc start DiskFerret");
        int cnt = 0;
        while (cnt < 10 && GetServiceState() == START_PENDING) {
            // cnt is incremented before the sleep, so an interrupted sleep still counts and the
            // loop stays bounded. The interrupt itself is dropped.
            try { cnt++; Thread.sleep(1000); }
            catch (InterruptedException e) { 
            }
        }
        if (GetServiceState() != RUNNING) {
            return false;
        }
        return true;
    }
    
    /**
     * Polls like startService, with up to 20 one-second waits while the state is STOP_PENDING.
     * Success needs state 1, the stopped code named INSTALLED.
     */
    boolean stopService() {
        DosCmd doscmd = new DosCmd();
        doscmd.runCommand("sc stop DiskFerret");
        int cnt = 0;
        while (cnt < 20 && GetServiceState() == STOP_PENDING) {
            try { cnt++; Thread.sleep(1000); }
            catch (InterruptedException e) { 
            }
        }
        if (GetServiceState() != INSTALLED) {
            return false;
        }
        return true;
    }

    //-----------------------------------------------------------------------
    // DIALOG BEHAVIOR
    //-----------------------------------------------------------------------
    public void escape(ActionEvent e) {
        // Escape closes the dialog the same way the Close button does.
        actionCancel(e);
    }
    private void actionCancel(ActionEvent e) {
        dispose();
    }
    /**
     * Returns the stored service domain with the same USERDOMAIN fallback that the dialog's field
     * uses, after writing the Name node as the constructor does.
     */
    public static String getDomain() {
        Config cfg = App.get().getConfig();
        cfg.setNodeTextContent("DiskFerret", "UI", "Service", "Name");
        Node serviceNode = cfg.getNodeByName(cfg.getRootNode(), "UI", "Service");
        return cfg.getNodeTextContent(NativeEnvironment.getEnvVal("USERDOMAIN"), serviceNode, "Domain");
    }

    /**
     * Returns the stored user, falling back to USERNAME like the dialog's field.
     */
    public static String getUser() {
        Config cfg = App.get().getConfig();
        cfg.setNodeTextContent("DiskFerret", "UI", "Service", "Name");
        Node serviceNode = cfg.getNodeByName(cfg.getRootNode(), "UI", "Service");
        return cfg.getNodeTextContent(NativeEnvironment.getEnvVal("USERNAME"), serviceNode, "User");
    }

    /**
     * Returns the stored password decrypted with TripleDES, since the config keeps only the
     * encrypted text.
     */
    public static String getPwd() {
        Config cfg = App.get().getConfig();
        cfg.setNodeTextContent("DiskFerret", "UI", "Service", "Name");
        Node serviceNode = cfg.getNodeByName(cfg.getRootNode(), "UI", "Service");
        return new TripleDES().decryptText(cfg.getNodeTextContent("", serviceNode, "Pwd"));
    }
}
