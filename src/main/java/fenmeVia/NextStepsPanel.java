/*
 * Shows closing instructions for the wizard and, below them, a restart notice that appears only
 * when any of the wizard's three index-deletion flags is set. The notice starts hidden, and a
 * hierarchy listener re-evaluates it each time the panel becomes visible. This way, choices
 * changed on earlier pages are picked up rather than fixed at construction.
 */
package fenmeVia;

import java.awt.Color;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.JTextArea;

@SuppressWarnings("serial")
public class NextStepsPanel extends WizardPanel
{
    /**
     * The owning wizard, whose index flags decide whether the restart notice shows.
     */
    FenmeVia wiz_ = null;
    /**
     * Reference to this panel for use inside the anonymous listener below.
     */
    NextStepsPanel nextSteps_ = this;
    
    /**
     * Kept as a field so the listener can change its visibility after construction.
     */
    JTextArea jtaRestart;

    // -----------------------------------------------------------------
    /**
     * Constructor.
     * @param wiz Owning wizard.
     */

    public NextStepsPanel(FenmeVia wiz)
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

    private void initComponents()
    {
        // With a null layout, both text areas are placed by absolute bounds. The instructions take
        // y=10 to 160, and the notice starts at y=200 below them.
        setLayout(null);     

        JTextArea jta = new JTextArea
        (
            "Your disk cleanup settings are complete.\n\n" +
            "To complete the cleanup process click the finish button.  This " +
            "will scan the selected locations for files that match the criteria " +
            "specified. When the scan process finishes you can review the " +
            "results using DiskFerret's data views. When you are satisfied that " +
            "the files found by the wizard should in fact be removed, select " +
            "the Size detail data view, then select the files to be deleted and " +
            "click the delete button."
        );
        
        jta.setBackground(SystemColor.control);

        jta.setLineWrap(true);
        jta.setWrapStyleWord(true);
        jta.setFont(new Font("Arial", Font.PLAIN, 11));

        jta.setBounds(4,10,390,150);

        jtaRestart = new JTextArea
            (
                "You have selected options (i.e., delete IE cache index, cookies " +
                "index, or history index) which require a restart to fully " +
                "complete.  Once the scan process has completed and you have " +
                "deleted files as described above, exit DiskFerret and " +
                "restart your system."
            );

        jtaRestart.setBackground(SystemColor.control);
        jtaRestart.setForeground(java.awt.Color.blue);

        jtaRestart.setLineWrap(true);
        jtaRestart.setWrapStyleWord(true);
        jtaRestart.setFont(new Font("Arial", Font.PLAIN, 11));

        jtaRestart.setBounds(4,200,390,80);
        // Hidden until the listener runs, so the notice never appears before the wizard flags have
        // been checked.
        jtaRestart.setVisible(false);
        
        add(jta);
        add(jtaRestart);
        
        addHierarchyListener(new HierarchyListener()
        {
            public void hierarchyChanged(HierarchyEvent e)
            {
                // Requires both a showing change and the panel now showing, so hiding the page
                // does not recompute the notice.
                boolean flag =
                    ((HierarchyEvent.SHOWING_CHANGED & e.getChangeFlags()) !=0) &&
                    nextSteps_.isShowing();
            
                if (flag)
                {
                    //  If restart required, then display message ...
                    
                    jtaRestart.setVisible
                        (
                            wiz_.getInternetIndex() || wiz_.getCookiesIndex() ||
                            wiz_.getHistoryIndex()
                        );
                }
            }
        });
    }
}
