/*
 * Shows check boxes for browser cache, cookie and history data and for desktop run and
 * recent-document history, and mirrors each box into a flag on the wizard. The starting flag
 * values come from the config's FenmeVia section and are written to the wizard first; the boxes
 * are then set from the wizard's getters. Clicking one of the three main browser boxes copies its
 * state to the index box beneath it, enables that box only while the main box is checked, and sets
 * both wizard flags to match. A note about permanent deletion is re-evaluated each time the page
 * is shown.
 */
package fenmeVia;

import app.App;
import app.Config;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.JCheckBox;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

public class InternetDesktopPanel extends WizardPanel
{
    /**
     * The owning wizard, which holds every flag this page sets and reads.
     */
    FenmeVia wiz_ = null;

    /**
     * Kept as a field so the hierarchy listener can change its visibility.
     */
    JTextArea taNote_;
    
    // -----------------------------------------------------------------
    /**
     * Constructor.
     * @param wiz Owning wizard.
     */

    public InternetDesktopPanel(FenmeVia wiz)
    {
        wiz_ = wiz;
        
        initComponents();
    }

    // -----------------------------------------------------------------
    /**
     * Validate panel.
     */

    public boolean validateWizardPanel()
    {
        return (true);
    }

    // -----------------------------------------------------------------
    /**
     * Initialize components.
     */

    @SuppressWarnings("serial")
    private void initComponents()
    {
        setBorder(new EmptyBorder(0,6,6,6));
        // With a null layout, every component is placed by the absolute bounds set below, so any
        // new box needs its own coordinates.
        setLayout(null);

        JCheckBox cbInternet = new JCheckBox
            (
                "Internet Explorer Cache (temporary internet files)"
            );

        JCheckBox cbInternetIndex =  new JCheckBox
            (
                "Internet Explorer Cache Index (requires restart)"
            );

        JCheckBox cbCookies =  new JCheckBox
            (
                "Internet Explorer Cookies"
            );

        JCheckBox cbCookiesIndex =  new JCheckBox
            (
                "Internet Explorer Cookies Index (requires restart)"
            );

        JCheckBox cbHistory =  new JCheckBox
            (
                "Internet Explorer History"
            );

        JCheckBox cbHistoryIndex =  new JCheckBox
            (
                "Internet Explorer History Index (requires restart)"
            );

        JCheckBox cbAddBarHistory =  new JCheckBox
            (
                "Internet Explorer Address Bar History"
            );

        JCheckBox cbRun =  new JCheckBox
            (
                "Desktop Run History (requires restart)"
            );
        
        JCheckBox cbRecent =  new JCheckBox
            (
                "Desktop Recent Documents History (Start > My Recent Documents)"
            );
        
        taNote_ = new JTextArea
            (
                "Please note that items selected on this page are permanently " +
                "deleted (i.e., not moved to the recycle bin) regardless of " +
                "the clean method selected on the previous page."
            );

        taNote_.setForeground(java.awt.Color.blue);

        taNote_.setLineWrap(true);
        taNote_.setWrapStyleWord(true);
        taNote_.setFont(new Font("Arial", Font.PLAIN, 11));
        taNote_.setBackground(SystemColor.control);

        // Index boxes are indented to x=24 and sit 16 pixels under their main box. Each group or
        // single box starts 40 pixels below the one before it (8, 48, 88, 128, 168, 208), and the
        // note starts 54 pixels below the last box.
        cbInternet.setBounds(new Rectangle(6, 8, 380, 16));
        cbInternetIndex.setBounds(new Rectangle(24, 24, 380, 16));
        cbCookies.setBounds(new Rectangle(6, 48, 380, 16));
        cbCookiesIndex.setBounds(new Rectangle(24, 64, 380, 16));
        cbHistory.setBounds(new Rectangle(6, 88, 380, 16));
        cbHistoryIndex.setBounds(new Rectangle(24, 104, 380, 16));
        cbAddBarHistory.setBounds(new Rectangle(6, 128, 380, 16));
        cbRun.setBounds(new Rectangle(6, 168, 380, 16));
        cbRecent.setBounds(new Rectangle(6, 208, 380, 16));
        taNote_.setBounds(new Rectangle(6, 262, 380, 48));
        
        add(cbInternet);
        add(cbInternetIndex);
        add(cbCookies);
        add(cbCookiesIndex);
        add(cbHistory);
        add(cbHistoryIndex);
        add(cbAddBarHistory);
        add(cbRun);
        add(cbRecent);
        add(taNote_);

        cbInternet.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Copies the main box's state to both the index box and the wizard, so
                    // unchecking the main box also clears and disables its index box and clears
                    // both flags.
                    cbInternetIndex.setSelected(cbInternet.isSelected());
                    cbInternetIndex.setEnabled(cbInternet.isSelected());
                    wiz_.setInternet(cbInternet.isSelected());
                    wiz_.setInternetIndex(cbInternet.isSelected());
                }
            });

        cbInternetIndex.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Only the index flag changes here, so the index box can be unchecked while
                    // its main box stays checked.
                    wiz_.setInternetIndex(cbInternetIndex.isSelected());
                }
            });

        cbCookies.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                cbCookiesIndex.setSelected(cbCookies.isSelected());
                cbCookiesIndex.setEnabled(cbCookies.isSelected());
                wiz_.setCookies(cbCookies.isSelected());
                wiz_.setCookiesIndex(cbCookies.isSelected());
            }
        });                

        cbCookiesIndex.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    wiz_.setCookiesIndex(cbCookiesIndex.isSelected());
                }
            });

        cbHistory.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    cbHistoryIndex.setSelected(cbHistory.isSelected());
                    cbHistoryIndex.setEnabled(cbHistory.isSelected());
                    wiz_.setHistory(cbHistory.isSelected());
                    wiz_.setHistoryIndex(cbHistory.isSelected());
                }
            });

        cbHistoryIndex.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    wiz_.setHistoryIndex(cbHistoryIndex.isSelected());
                }
            });

        cbAddBarHistory.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    wiz_.setAddBarHistory(cbAddBarHistory.isSelected());
                }
            });
        
        cbRun.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    wiz_.setRun(cbRun.isSelected());
                }
            });

        cbRecent.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    wiz_.setRecent(cbRecent.isSelected());
                }
            });
        
        // Wizard flags are loaded before the boxes are set, so the boxes show whatever the wizard
        // holds. True is passed as the first argument for the two cache entries and false for all
        // the others.
        Config cfg = App.get().getConfig();
        
        wiz_.setInternet(cfg.getNodeBooleanContent(true, "FenmeVia", "IECache"));
        wiz_.setInternetIndex(cfg.getNodeBooleanContent(true, "FenmeVia", "IECacheIndex"));
        wiz_.setCookies(cfg.getNodeBooleanContent(false, "FenmeVia", "IECookies"));
        wiz_.setCookiesIndex(cfg.getNodeBooleanContent(false, "FenmeVia", "IECookiesIndex"));
        wiz_.setHistory(cfg.getNodeBooleanContent(false, "FenmeVia", "IEHistory"));
        wiz_.setHistoryIndex(cfg.getNodeBooleanContent(false, "FenmeVia", "IEHistoryIndex"));
        wiz_.setAddBarHistory(cfg.getNodeBooleanContent(false, "FenmeVia", "IEAddressBarHistory"));
        wiz_.setRun(cfg.getNodeBooleanContent(false, "FenmeVia", "DesktopRunHistory"));
        wiz_.setRecent(cfg.getNodeBooleanContent(false, "FenmeVia", "DesktopRrecentDocsHistory"));
        
        // setSelected fires no ActionEvent, so these calls neither run the listeners above nor
        // write back to the wizard. Each index box is enabled according to its main flag, whatever
        // its own flag is.
        cbInternet.setSelected(wiz_.getInternet());
        cbInternetIndex.setSelected(wiz_.getInternetIndex());
        cbInternetIndex.setEnabled(wiz_.getInternet());
        cbCookies.setSelected(wiz_.getCookies());
        cbCookiesIndex.setSelected(wiz_.getCookiesIndex());
        cbCookiesIndex.setEnabled(wiz_.getCookies());
        cbHistory.setSelected(wiz_.getHistory());
        cbHistoryIndex.setSelected(wiz_.getHistoryIndex());
        cbHistoryIndex.setEnabled(wiz_.getHistory());
        cbAddBarHistory.setSelected(wiz_.getAddBarHistory());
        cbRun.setSelected(wiz_.getRun());
        cbRecent.setSelected(wiz_.getRecent());
        
        addHierarchyListener(new HierarchyListener()
            {
                public void hierarchyChanged(HierarchyEvent e)
                {
                    // Acts only when the showing state has changed and the panel is now showing,
                    // so the note is checked each time the page appears rather than once at
                    // construction.
                    boolean flag =
                        ((HierarchyEvent.SHOWING_CHANGED & e.getChangeFlags()) !=0) &&
                        isShowing();
                
                    // The note is shown only when FenmeVia.getPermanent() returns false, because
                    // these items are deleted permanently whichever method was chosen.
                    if (flag)
                    {
                        //  Display message when using non permanent cleaning ...
                        
                        taNote_.setVisible(! FenmeVia.getPermanent());
                    }
                }
            });
    }
}
