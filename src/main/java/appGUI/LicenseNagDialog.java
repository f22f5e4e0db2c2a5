/*
 * Shows a modal upgrade reminder whose constructor builds the whole dialog, picks its HTML message
 * and then blocks in setVisible until the user closes it. The edition flags from App choose the
 * message: Pro returns before anything is shown, while Home and Free fetch remote HTML through
 * getURLAsString and fall back to built-in text when nothing comes back. Configuration values
 * under Nag decide what else appears, such as the don't-show checkbox and whether an expired
 * evaluation gets its one-time notice, recorded by setting EvalOver. Activate reads the stored
 * activation key and opens LicenseDialog without trap mode, closing this dialog too when
 * activation succeeds.
 */
package appGUI;

import app.App;

import com.sun.jna.Native;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import galtefen.License;

public class LicenseNagDialog extends JSmartDialog
{ 
  /**
   * All work happens here, so creating the object both builds and displays the dialog; because it
   * is modal, construction returns only after the dialog is disposed.
   */
  public LicenseNagDialog()
  {
    setIconImage(Toolkit.getDefaultToolkit().createImage(appGUI.Frame.class.getResource("images/DiskFerret32.png"))); 
    setResizable(false); 
    setModal(true);
    setTitle("Upgrade DiskFerret");
    this.getContentPane().setLayout(new java.awt.BorderLayout());
    // 580x520 size; the banner width, gradient and checkbox position are laid out for this width.
    this.setSize(580,520);
    this.setLocationRelativeTo(Frame.get().getContainer());
    JPanel     panelTop  = new LicensePanel();
    JPanel     panelMid  = new JPanel();
    JPanel     panelBot  = new JPanel();
    JPanel     panelMessage  = new JPanel();
    JPanel     panelRegister = new JPanel();
    JScrollPane scrollMessage = new JScrollPane();
    panelTop.setLayout(null);
    panelMid.setLayout(new java.awt.BorderLayout());
    panelBot.setLayout(null);
    panelMessage.setLayout(new java.awt.BorderLayout());
    panelRegister.setLayout(new java.awt.BorderLayout());
    panelTop.setBorder(BorderFactory.createLineBorder(Color.black));
    panelMessage.setBorder(BorderFactory.createTitledBorder(""));
    panelRegister.setBorder(BorderFactory.createTitledBorder(""));
    panelMid.setBorder(new EmptyBorder(4,4,4,4));
    panelBot.setBorder(new EmptyBorder(4,4,4,4));
    // The day count is read once, when the label is built.
    JLabel        labelDays     = new JLabel("DiskFerret has been installed on this computer for "+App.get().daysUsed()+" days.", SwingConstants.CENTER);
    labelDays.setForeground(Color.blue);
    labelDays.setBorder(BorderFactory.createLineBorder(Color.black));
    // An editor pane is used so the HTML message can contain clickable links, which the hyperlink
    // listener below handles.
    JEditorPane  labelMsg       = new JEditorPane();
    labelMsg.setEditable(false);
    labelMsg.setContentType("text/html");
    JLabel        labelRegister = new JLabel("<html><p>If you have acquired an activation code, click the Activate button below and enter your code to activate your software.</p></html>");
    String        msg = null;
    // Returning here skips all layout and the final setVisible, so for Pro the dialog is never
    // displayed.
    if(App.isProFeatureEnabled())
    {
      // Professional
      return;
    }  
    else if(App.isHomeFeatureEnabled())
    {
      // Home
      msg = getURLAsString("http://www.vendor.example/msgUpgradeHome.html");
      // A null from getURLAsString (failed or empty fetch) selects the built-in Home-to-Pro text.
      msg = (msg != null ? msg : "<html><br/>Go Pro and upgrade DiskFerret Home to the Professional edition. Get more powerful tools and save yourself time:<ul><li>File Ownership Analysis</li><li>Export to Microsoft Excel Workbook XML</li><li>Continuously Monitor Local and Remote Drives</li><li>Scan Scheduler</li><li>Email Support</li><li>Run on a Server</li><li>Commercial Use</li></ul>Go Pro and click <a href=\"http://sites.fastspring.com/examplevendor/product/diskferretpersonaltoprofessionalupgrade\">here</a> to upgrade your license to DiskFerret Professional!</P></html>");
      labelMsg.setText(msg);
    }
    else if(App.isFreeFeatureEnabled())
    {
      // Free
      if(App.isEvaluation() && App.get().daysUsed() > App.get().evalDuration())
      {
        // Both flags default to false when absent; the one-time expiry notice is shown only if
        // neither DontShow nor EvalOver is set.
        boolean fOver = App.get().getConfig().getNodeBooleanContent(false, "Nag", "DontShow");
        boolean fWasOver = App.get().getConfig().getNodeBooleanContent(false, "Nag", "EvalOver");
        if(!fOver && !fWasOver)
        {
          // Over, not yet handled. Show the "over" dialog.
          App.get().getConfig().setNodeBooleanContent(true, "Nag", "EvalOver");
          // EvalOver is written before the fetch, so the expiry notice appears once even if the
          // dialog is then cancelled, and later expired runs take the upgrade branch.
          msg = getURLAsString("http://www.vendor.example/msgEvaluationOver.html");
          msg = (msg != null ? msg : "<html><br/>Thank you for evaluating DiskFerret. Your evaluation period has expired. After your evaluation period you may:<ul><li><a href=\"http://www.vendor.example/buy.html\">Purchase</a> a license.</li><li>Continue to use the free version of DiskFerret.</li></ul>Note: DiskFerret Free is the same base desktop application as DiskFerret Professional with some limitations and restrictions. See our editions comparison <a href=\"http://www.vendor.example/EditionComparison.html\">matrix</a> for limitations of DiskFerret Free.</html>");
          labelMsg.setText(msg);
        }
        else
        {
          // Over, already handled - show the free upgrade dialog again
          msg = getURLAsString("http://www.vendor.example/msgUpgradeFree.html");
          // Same remote page and fallback text as the not-yet-expired branch below.
          msg = (msg != null ? msg : "<html><br/>Upgrade DiskFerret Free to the Personal and Home edition and get more powerful tools to cleanup and manage your disk space:<ul><li>Print any view</li><li>Search with DiskFerret's powerful filtering</li><li>Zip folders and files for quick archiving</li><li>Analyze multiple disk and folders</li><li>Find duplicate files (across multiple disk)</li><li>Analyze network drives</li><li>Save and reload scan files</li></ul>Click <a href=\"http://sites.fastspring.com/examplevendor/product/upgradefreetopersonal\">here</a> to upgrade to DiskFerret Personal and Home!<br/><br/>Go Pro and upgrade DiskFerret Free to the Professional edition. Get more powerful tools and save yourself time:<ul><li>File Ownership Analysis</li><li>Export to Microsoft Excel Workbook XML</li><li>Continuously Monitor Local and Remote Drives</li><li>Scan Scheduler</li><li>Email Support</li><li>Run on a Server</li><li>Commercial Use</li></ul>Click <a href=\"http://sites.fastspring.com/examplevendor/product/diskferretpersonaltoprofessionalupgrade\">here</a> to upgrade to DiskFerret Professional!</P></html>");
          labelMsg.setText(msg);
        }
      }  
      else
      {
        // Under, show "under" message
        msg = getURLAsString("http://www.vendor.example/msgUpgradeFree.html");
        // A free user sees the same upgrade text before expiry and after the one-time notice.
        msg = (msg != null ? msg : "<html><br/>Upgrade DiskFerret Free to the Personal and Home edition and get more powerful tools to cleanup and manage your disk space:<ul><li>Print any view</li><li>Search with DiskFerret's powerful filtering</li><li>Zip folders and files for quick archiving</li><li>Analyze multiple disk and folders</li><li>Find duplicate files (across multiple disk)</li><li>Analyze network drives</li><li>Save and reload scan files</li></ul>Click <a href=\"http://sites.fastspring.com/examplevendor/product/upgradefreetopersonal\">here</a> to upgrade to DiskFerret Personal and Home!<br/><br/>Go Pro and upgrade DiskFerret Free to the Professional edition. Get more powerful tools and save yourself time:<ul><li>File Ownership Analysis</li><li>Export to Microsoft Excel Workbook XML</li><li>Continuously Monitor Local and Remote Drives</li><li>Scan Scheduler</li><li>Email Support</li><li>Run on a Server</li><li>Commercial Use</li></ul>Click <a href=\"http://sites.fastspring.com/examplevendor/product/diskferretpersonaltoprofessionalupgrade\">here</a> to upgrade to DiskFerret Professional!</P></html>");
        labelMsg.setText(msg);
      }  
    }
    // Reached by Home and Free; if none of the edition checks holds, the message pane stays empty.
    JButton       btnCancel    = new JButton("Cancel");
    JButton       btnActivate  = new JButton("Activate");
    JCheckBox     cbDontShow    = new JCheckBox("Don't show this again");
    
    // Set positions/sizes
    panelTop.setPreferredSize(new Dimension(580,100));
    panelBot.setPreferredSize(new Dimension(580,34));
    // Absolute positions in the null-layout bottom strip; the checkbox at x 420 with its text on
    // the left sits at the right edge of the 580-wide dialog.
    btnCancel.setBounds( 4,  4,   100, 24);
    btnActivate.setBounds( 108,  4,   120, 24);
    cbDontShow.setBounds( 420,  8,   200, 16);
    cbDontShow.setHorizontalTextPosition(SwingConstants.LEFT);
    // Add the controls
    this.getContentPane().add(panelTop, BorderLayout.NORTH);
    this.getContentPane().add(panelMid, BorderLayout.CENTER);
    this.getContentPane().add(panelBot, BorderLayout.SOUTH);
    // The days banner appears only during evaluation, above the scrolling message.
    if(App.isEvaluation())
      panelMessage.add(labelDays, BorderLayout.NORTH);
    scrollMessage.getViewport().add(labelMsg);
    panelMessage.add(scrollMessage, BorderLayout.CENTER);
    panelMid.add(panelMessage, BorderLayout.CENTER);
    panelRegister.add(labelRegister, BorderLayout.CENTER);
    panelBot.add(btnCancel);
    // Both default to 0 when unset, e.g. First 0 and Last 0 give a difference of 0, so the
    // checkbox stays hidden until the stored times are more than 86,400,000 ms apart.
    long timeLastNag  = App.get().getConfig().getNodeLongContent(0L, "Nag", "Last");
    long timeFirstNag = App.get().getConfig().getNodeLongContent(0L, "Nag", "First");
    // Offer "don't show" only after nagging for more than a day
    if((timeLastNag-timeFirstNag) > (24L*60L*60L*1000L))
      panelBot.add(cbDontShow);
    // Activate and the registration hint appear only once the days used exceed the evaluation
    // duration; before that the bottom strip holds Cancel and possibly the checkbox.
    if(App.get().daysUsed() > App.get().evalDuration())
    {  
      panelMid.add(panelRegister, BorderLayout.SOUTH);
      panelBot.add(btnActivate);
    }
    
    // Add listeners
    labelMsg.addHyperlinkListener(new HyperlinkListener()
    {
      public void hyperlinkUpdate(HyperlinkEvent hle) 
      {
        // Only clicks (ACTIVATED) act; hover enter and exit events are ignored.
        if (HyperlinkEvent.EventType.ACTIVATED.equals(hle.getEventType())) 
        {
          URL link = hle.getURL();
          // Links without a resolvable URL, or with a scheme other than http or https, are dropped
          // before anything is launched.
          if(link == null || !("http".equalsIgnoreCase(link.getProtocol()) || "https".equalsIgnoreCase(link.getProtocol())))
            return;
          try
          {
            // The URL is passed as its own argument element, so it is not split on spaces the way
            // a single command string would be.
            Runtime.getRuntime().exec(new String[] {"rundll32", "url.dll,FileProtocolHandler", link.toExternalForm()});
          }
          catch(java.io.IOException exc)
          {
            exc.printStackTrace();
          } 
        }
      }
    });
          
    cbDontShow.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // The preference is written on every toggle, so unchecking clears it again.
        App.get().getConfig().setNodeBooleanContent(cbDontShow.isSelected(), "Nag", "DontShow");
      }
    });
          
    btnActivate.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // ReadKeys fills two 256-byte buffers; only the activation key is used.
        byte[] bufActivation = new byte[256];
        byte[] bufLicense    = new byte[256];
        License.INSTANCE.ReadKeys(bufActivation, bufLicense);
        // JNA's Native.toString reads the buffer up to its first zero byte, giving the key that
        // pre-fills the activation dialog.
        String activationKey = Native.toString(bufActivation);
        
        // Launch the activation dialog
        LicenseDialog dlg = new LicenseDialog(activationKey, false);
        dlg.addWindowListener(new WindowAdapter()
        {
          // Runs once the activation dialog is disposed; only a successful activation also closes
          // this nag dialog.
          public void windowClosed(WindowEvent e) 
          {
            if(dlg.isActivated())
              LicenseNagDialog.this.dispose();
          }
        });  
        dlg.setModal(true);
        // Blocks until the modal activation dialog closes.
        dlg.setVisible(true);
      }
    });
          
    btnCancel.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        cancelDialog();
      }
    });
    // Shown last, after every listener is attached.
    setModal(true);
    this.setVisible(true);
  }

  /**
   * A title-bar close goes through cancelDialog like the Cancel button.
   */
  protected void processWindowEvent(WindowEvent e)
  {
    super.processWindowEvent(e);
    if(e.getID() == WindowEvent.WINDOW_CLOSING)
      cancelDialog();
  }

  public void escape(ActionEvent e)
  {
    cancelDialog();
  }

  /**
   * Unlike LicenseDialog, cancelling here only closes the dialog and never exits the application.
   */
  void cancelDialog()
  {
    dispose();
  }

  /**
   * Same banner drawing as LicenseDialog's, widened to 580 pixels with a fixed key image and
   * title.
   */
  private class LicensePanel extends JPanel
  {
    public LicensePanel()
    {
    }       
    public void paint(Graphics graphics) 
    {
      Graphics2D g = (Graphics2D) graphics;
       
      // Draw the base panel
      super.paint(g);
      
      // Fill background with a gradient
      Color coStart = new Color( 25, 25, 255);
      Color coEnd   = new Color(150,150, 255);
      // The gradient spans the full 580x100 banner from deep to pale blue.
      GradientPaint gradient = new GradientPaint(0f, 0f, coStart, 580f, 100f, coEnd);
      g.setPaint(gradient);
      g.fillRect(0, 0, 580, 99);

      // Add text and image
      BufferedImage img = null;
      try
      {
        // Reloaded on every paint; a read failure prints and returns after the gradient, so no
        // image or title is drawn.
        img = ImageIO.read(appGUI.Frame.class.getResource("images/LicenseKey128.png"));
      } 
      catch (IOException e) 
      {           
        System.out.println("Could not read image LicenseKey128.png. "+e.getMessage());
        return;
      }
      g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.75f));
      // The 128-pixel image at y -16 and 75% opacity is cropped by the 100-high panel.
      g.drawImage(img, 0, -16, 128, 128, null);
      g.setComposite(AlphaComposite.SrcAtop);
      g.setColor(Color.yellow); 
      Font font = new Font( "Arial", Font.BOLD, 14);
      g.setFont(font);
      g.drawString("Upgrade DiskFerret License", 150, 50);
   }
  }
  
  // Get external URL
  private String getURLAsString(String sUrl) 
  {
    // Starts empty so the check at the end can tell whether anything was read.
    String html = "";  
    InputStream is = null;
    try 
    {
      // Malformed URLs and I/O errors are only printed, never thrown, and lines read before an I/O
      // error are kept.
      URL url = new URL(sUrl);
      is = url.openStream();
      InputStreamReader isr = new InputStreamReader(is);
      BufferedReader br = new BufferedReader(isr);
      String line;    
      while ((line = br.readLine()) != null) 
      {
        // Each line gets a newline appended, so a one-line page abc comes back as abc followed by
        // a newline.
        html = html.concat(line+"\n");
      }
    } 
    catch (MalformedURLException mue) 
    {
      mue.printStackTrace();
    } 
    catch (IOException ioe) 
    {
      ioe.printStackTrace();
    } 
    finally 
    {
      try 
      {
        if (is != null) 
          is.close();
      } 
      catch (IOException ioe) { }
    }
    // An empty result becomes null, the signal callers use to fall back to built-in HTML; e.g. a
    // failed connection reads nothing and returns null.
    html = (html.equalsIgnoreCase("") ? null : html);
    return(html);
  }
}
