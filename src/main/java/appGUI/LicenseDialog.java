/*
 * Builds a modal dialog that collects a license key and optional proxy credentials, then either
 * activates or releases the license, depending on the mode chosen at construction. Both
 * constructors funnel into init, which lays out the panels with absolute positions, wires the
 * listeners and pre-fills the key field. The Activate (or Release) button checks the input and
 * hands the proxy settings and key to License.INSTANCE. It then disposes the dialog and asks App
 * to release or validate; a successful validation sets the flag that callers read through
 * isActivated. In trap mode every cancel path also exits the application, and a banner panel
 * paints its gradient, image and title from the release flag.
 */
package appGUI;

import app.App;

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
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import galtefen.License;

public class LicenseDialog extends JSmartDialog
{ 
  /**
   * When true, the Purchase button is shown and any cancel (button, window close or escape) exits
   * the whole application through App.
   */
  private boolean fTrap = true;
  /**
   * Selects release mode, which changes the title, button text, banner image and wording and makes
   * the main button release instead of activate; the banner panel reads this field each time it
   * paints.
   */
  private boolean fRelease = false;
  /**
   * Set only after ValidateLicense succeeds; stays false on cancel, in release mode and after a
   * failed validation.
   */
  private boolean fActivated = false;
  
  /**
   * Activation dialog without release mode, equivalent to the three-argument form with fRelease
   * false.
   */
  public LicenseDialog(String activationKey, boolean fTrap)
  {
    init(activationKey, fTrap, false);
  }

  public LicenseDialog(String activationKey, boolean fTrap, boolean fRelease)
  {
    init(activationKey, fTrap, fRelease);
  }
  
  /**
   * Fields are assigned first because the banner panel created below paints from fRelease and
   * cancelDialog reads fTrap.
   */
  private void init(String activationKey, boolean fTrap, boolean fRelease)
  {
    this.fTrap = fTrap;
    this.fRelease = fRelease;
    setIconImage(Toolkit.getDefaultToolkit().createImage(appGUI.Frame.class.getResource("images/DiskFerret32.png"))); 
    setResizable(false); 
    setModal(true);
    setTitle(fRelease ? "Release License" : "License Activation");
    this.getContentPane().setLayout(new java.awt.BorderLayout());
    // Fixed 480x380 size; the banner and button strip widths and the painted gradient all assume
    // 480 pixels.
    this.setSize(480,380);
    this.setLocationRelativeTo(Frame.get().getContainer()); 
    JPanel     panelTop  = new LicensePanel();
    JPanel     panelMid  = new JPanel();
    JPanel     panelBot  = new JPanel();
    JPanel     panelLicenseKey = new JPanel();
    JPanel     panelProxy      = new JPanel();
    // With null layouts every child is placed only by the setBounds calls below, and the preferred
    // heights decide how much room BorderLayout gives the top (100) and bottom (34) strips.
    panelTop.setLayout(null);
    panelMid.setLayout(new java.awt.BorderLayout());
    panelBot.setLayout(null);
    panelLicenseKey.setLayout(null);
    panelProxy.setLayout(null);
    panelTop.setBorder(BorderFactory.createLineBorder(Color.black));
    panelProxy.setBorder(BorderFactory.createTitledBorder("Proxy Settings"));
    panelMid.setBorder(new EmptyBorder(4,4,4,4));
    panelBot.setBorder(new EmptyBorder(4,4,4,4));
    JLabel        labLicense   = new JLabel("License Key:");
    JTextField    jtfLicense   = new JTextField();
    JCheckBox     cbProxy = new JCheckBox("Use an authenticated server to connect to the internet");
    JLabel        labUser     = new JLabel("User:");
    JTextField    jtfUser     = new JTextField();
    JLabel        labDomain   = new JLabel("Domain:");
    JTextField    jtfDomain   = new JTextField();
    JLabel        labPassword = new JLabel("Password:");
    JTextField    jtfPassword = new JPasswordField();
    JButton       btnActivate  = new JButton(fRelease ? "Release" :"Activate");
    JButton       btnCancel    = new JButton("Cancel");
    JButton       btnBuy       = new JButton("Purchase a License");
    btnBuy.setForeground(Color.blue);
    
    // Set positions/sizes
    panelTop.setPreferredSize(new Dimension(480,100));
    panelBot.setPreferredSize(new Dimension(480,34));
    panelLicenseKey.setPreferredSize(new Dimension(480,52));
    labLicense.setBounds(12  ,  20,  80, 16);
    jtfLicense.setBounds(100 ,  16,  350, 24);
    // Coordinates are relative to the titled proxy panel; each label sits 4 pixels below its
    // field's top, e.g. label y 54 height 16 and field y 50 height 24 share a centre at 62.
    cbProxy.setBounds(8, 24, 350, 16);
    labUser.setBounds(12  ,  54,  80, 16);
    jtfUser.setBounds(100 ,  50,  350, 24);
    labDomain.setBounds(12  ,  84,  80, 16);
    jtfDomain.setBounds(100 ,  80,  350, 24);
    labPassword.setBounds(12  ,  114,  80, 16);
    jtfPassword.setBounds(100 ,  110,  350, 24);
    btnActivate.setBounds( 6,  4,   80, 24);
    btnCancel.setBounds( 96,  4,   80, 24);
    btnBuy.setBounds   (186,  4, 160, 24);

    // Add the controls
    this.getContentPane().add(panelTop, BorderLayout.NORTH);
    this.getContentPane().add(panelMid, BorderLayout.CENTER);
    this.getContentPane().add(panelBot, BorderLayout.SOUTH);
    panelMid.add(panelLicenseKey, BorderLayout.NORTH);
    panelMid.add(panelProxy, BorderLayout.CENTER);
    panelLicenseKey.add(labLicense);
    panelLicenseKey.add(jtfLicense);

    panelProxy.add(cbProxy);
    panelProxy.add(labUser);
    panelProxy.add(jtfUser);
    panelProxy.add(labDomain);
    panelProxy.add(jtfDomain);
    panelProxy.add(labPassword);
    panelProxy.add(jtfPassword);
    panelBot.add(btnActivate);
    panelBot.add(btnCancel);
    // The purchase button is offered only in trap mode.
    if(fTrap)
      panelBot.add(btnBuy);
    
    // Add listeners
    cbProxy.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // All three proxy fields mirror the checkbox state on each toggle.
        jtfUser.setEnabled(cbProxy.isSelected());
        jtfDomain.setEnabled(cbProxy.isSelected());
        jtfPassword.setEnabled(cbProxy.isSelected());
      }
    });
          
    btnCancel.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        cancelDialog();
      }
    });
          
    btnBuy.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        try
        {
          // Passes the purchase page to the Windows rundll32 URL handler so it opens outside the
          // application; a launch failure is only printed.
          Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler http://www.vendor.example/buy.html");
        }
        catch(java.io.IOException exc)
        {
          exc.printStackTrace();
        } 
      }
    });
          
    btnActivate.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Get the license key and proxy settings
        String key = jtfLicense.getText();
        // Square brackets are stripped so a key pasted as [ABCD-1234] is used as ABCD-1234; a key
        // made only of brackets then counts as empty.
        key = key.replace("[", "");
        key = key.replace("]", "");
        if(key.length() == 0)
        {
          JOptionPane.showMessageDialog(null, "A license key must be entered before you can "+(fRelease ? "de" : "")+"activate the software.");
          jtfLicense.requestFocusInWindow();
          return;
        }
        // When the box is checked each proxy field must be non-empty; the first empty one gets
        // focus and the click is abandoned before anything is stored.
        if(cbProxy.isSelected())
        {
          if(jtfUser.getText().length() == 0)
          {
            JOptionPane.showMessageDialog(null, "A user name must be entered when using a proxy server.");
            jtfUser.requestFocusInWindow();
            return;
          }
          if(jtfDomain.getText().length() == 0)
          {
            JOptionPane.showMessageDialog(null, "A domain name must be entered when using a proxy server.");
            jtfDomain.requestFocusInWindow();
            return;
          }
          if(jtfPassword.getText().length() == 0)
          {
            JOptionPane.showMessageDialog(null, "A password name must be entered when using a proxy server.");
            jtfPassword.requestFocusInWindow();
            return;
          }
          // In both branches the proxy settings reach License before the key is stored and before
          // App releases or validates.
          License.INSTANCE.UseProxyServer(true, jtfUser.getText(), jtfDomain.getText(), jtfPassword.getText());
        }
        else
        {
          License.INSTANCE.UseProxyServer(false, "", "", "");
        }
        // The same cleaned key is passed as both arguments.
        License.INSTANCE.StoreKeys(key, key);
        
        // Continue
        dispose();
        // The dialog is already disposed here, so a failed validation leaves it closed with
        // fActivated still false, and release mode never sets fActivated.
        if(fRelease)
        {
          App.get().ReleaseLicense();
        }    
        else
        {
          if(App.get().ValidateLicense(true))
          {
            // Show the next nag screen in 8 weeks, or 26 weeks for Home/Pro editions
            long nDontNag = 0;
            // Editions other than Home and Pro get 56 days, 56 x 24 x 60 x 60 x 1000 =
            // 4,838,400,000 ms, which is past the int range, hence the long arithmetic; Home and
            // Pro get 182 days, 15,724,800,000 ms, added to the current epoch time.
            if(!App.isProFeatureEnabled() && !App.isHomeFeatureEnabled()) 
              nDontNag = System.currentTimeMillis() + (((long)(8*7)) * 24L * 60L * 60L * 1000L);
            else
              nDontNag = System.currentTimeMillis() + (((long)(26*7)) * 24L * 60L * 60L * 1000L);
            App.get().getConfig().setNodeLongContent(nDontNag, "Nag", "Until");
            
            // Close this dialog
            fActivated = true;
            dispose();
          }    
        }
      }
    });
          
    // Update the dialog
    jtfLicense.setText(activationKey);
    // Proxy fields start disabled to match the unchecked box; only the checkbox listener
    // re-enables them.
    jtfUser.setEnabled(false);
    jtfDomain.setEnabled(false);
    jtfPassword.setEnabled(false);
    // Pressing Enter in any field fires the Activate or Release handler.
    this.getRootPane().setDefaultButton(btnActivate); 
  }        

  /**
   * Meant to be read after the modal dialog closes, as LicenseNagDialog's window listener does.
   */
  public boolean isActivated()
  {
    return(fActivated);
  }
  
  /**
   * Closing from the title bar goes through cancelDialog, so in trap mode it exits the application
   * just like Cancel.
   */
  protected void processWindowEvent(WindowEvent e)
  {
    super.processWindowEvent(e);
    if(e.getID() == WindowEvent.WINDOW_CLOSING)
      cancelDialog();
  }

  /**
   * The escape action takes the same cancel path.
   */
  public void escape(ActionEvent e)
  {
    cancelDialog();
  }

  /**
   * Disposes first, then in trap mode exits the application through App; outside trap mode the
   * caller simply regains control.
   */
  void cancelDialog()
  {
    dispose();
    if(fTrap)
    {
      App.get().exit(); 
    }
  }

  /**
   * Banner for the top strip, painted by hand over the normal panel painting.
   */
  private class LicensePanel extends JPanel
  {
    public LicensePanel()
    {
    }       
    /**
     * The image is reloaded from resources on every paint; if reading fails the message is printed
     * and painting stops after the gradient, leaving no image or text.
     */
    public void paint(Graphics graphics) 
    {
      Graphics2D g = (Graphics2D) graphics;
       
      // Draw the base panel
      super.paint(g);
      
      // Fill background with a gradient
      Color coStart = new Color( 25, 25, 255);
      Color coEnd   = new Color(150,150, 255);
      // Diagonal gradient over the 480x100 banner from deep blue at the top-left to pale blue at
      // the bottom-right; the fill covers 99 rows.
      GradientPaint gradient = new GradientPaint(0f, 0f, coStart, 480f, 100f, coEnd);
      g.setPaint(gradient);
      g.fillRect(0, 0, 480, 99);

      // Add text and image
      BufferedImage img = null;
      String sImage = fRelease ? "images/LicenseRelease100.png" : "images/LicenseKey128.png";
      try
      {
        img = ImageIO.read(appGUI.Frame.class.getResource(sImage));
      } 
      catch (IOException e) 
      {           
        System.out.println("Could not read image "+sImage+e.getMessage());
        return;
      }
      // Image drawn at 75% opacity; in activate mode the 128-pixel image starts at y -16, so its
      // top 16 and bottom 12 rows fall outside the 100-high panel.
      g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.75f));
      if(fRelease)
        g.drawImage(img, 0, 0, 100, 100, null);
      else
        g.drawImage(img, 0, -16, 128, 128, null);
      // Text is composited with SrcAtop instead of the translucent mode used for the image.
      g.setComposite(AlphaComposite.SrcAtop);
      g.setColor(Color.yellow); 
      Font font = new Font( "Arial", Font.BOLD, 14);
      g.setFont(font);
      // Both modes place the title at x 150, to the right of the image.
      g.drawString((fRelease ? "Release" : "Activate")+" DiskFerret License", (fRelease ? 150 : 150), 50);
      // Release mode adds two explanatory lines in smaller white text.
      if(fRelease)
      {
        g.setColor(Color.white); 
        font = new Font( "Arial", Font.BOLD, 11);
        g.setFont(font);
        g.drawString("This action will disable DiskFerret on this computer and release", 110, 70);
        g.drawString("the license so that it can be activated on another computer.", 110, 82);
      }
   }
  }
}
