/*
 * Offers a choice between permanent deletion and deletion to the recycle bin, and records it on
 * the wizard with setPermanent. The starting choice is read from the config's DeleteMethod entry
 * and written to the wizard during construction, so the wizard holds a value even if neither
 * button is clicked.
 */
package fenmeVia;

import app.App;
import app.Config;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

/**
 * This panel holds the delete method. Its choice is read by later pages through
 * FenmeVia.getPermanent.
 */
public class MethodPanel extends WizardPanel
{
    private FenmeVia wiz_ = null;
    
    // -----------------------------------------------------------------
    /**
     * Constructor.
     * @param wiz Owning wizard.
     */

    public MethodPanel(FenmeVia wiz)
    {
        wiz_ = wiz;
        
        initComponents();
    }

    // -----------------------------------------------------------------
    /**
     * Get description of panel.
     */

    public static String getDescription()
    {
        return ("Choose cleaning method");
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
        setBorder(new EmptyBorder(0,6,6,6));
        setLayout(null);     
        
        // Grouping the two buttons means that selecting one deselects the other.
        ButtonGroup buttonGroup = new ButtonGroup();

        JRadioButton rbPermanent = new JRadioButton
            (
                "Permanently delete files"
            );
        
        JRadioButton rbRecycle = new JRadioButton
            (
                "Delete files to recycle bin"
            );
        
        rbPermanent.setName("Permanant");
        rbRecycle.setName("Recycle");
        
        rbPermanent.setBounds(new Rectangle(6, 8, 300, 16));
        rbRecycle.setBounds(new Rectangle(6, 48, 300, 16));
        
        buttonGroup.add(rbPermanent);
        buttonGroup.add(rbRecycle);

        Config cfg = App.get().getConfig();

        // False is passed as the first argument. The result sets both the wizard flag and which
        // button starts selected; setSelected fires no action events, and the listeners are added
        // afterwards in any case.
        boolean fPermanent = cfg.getNodeBooleanContent(false, "FenmeVia", "DeleteMethod");
        wiz_.setPermanent(fPermanent);
        rbPermanent.setSelected(fPermanent);
        rbRecycle.setSelected(!fPermanent);
        
        add(rbPermanent);
        add(rbRecycle);
        
        // Each button writes a fixed value, so the wizard flag follows whichever button was
        // clicked last.
        rbPermanent.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                wiz_.setPermanent(true);
            }
        });

        rbRecycle.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                wiz_.setPermanent(false);
            }
        });

    }
}
