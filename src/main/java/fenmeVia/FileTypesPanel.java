/*
 * Lets the user pick a file type filter for the wizard and keeps the wizard's FILETYPE problem
 * state in step with that choice. The combo's model is built from the application config, and each
 * selection builds a Filter from the chosen DOM node's parent and hands it to the wizard. Picking
 * any filter other than "Temporary & Backup Files" asks for confirmation, and a No answer marks
 * the page as having a problem. During construction the standard filter is looked up by name and
 * selected, which runs the same listener, so the wizard starts out with a filter.
 */
package fenmeVia;

import app.App;
import app.Config;

import appGUI.Frame;

import filter.Filter;
import filter.FilterDialog;
import filter.FilterListRenderer;
import filter.FilterModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FileTypesPanel extends WizardPanel
{
    /**
     * Message used both when nothing is selected and when the user declines a non-standard filter.
     */
    private static final String PROBLEM = "Select a file type filter";
    
    private JComboBox<String> cmbFilter = new JComboBox<String>();

    private FenmeVia wiz = null;
    /**
     * Last problem reported, where null means the page is valid; it is kept so validateWizardPanel
     * can report it again.
     */
    private String problem = null;

    // -----------------------------------------------------------------
    /**
     * Constructor.
     */

    public FileTypesPanel(FenmeVia wiz)
    {
        this.wiz = wiz;

        initComponents();
    }

    // -----------------------------------------------------------------
    /**
     * Validate panel.
     */

    public boolean validateWizardPanel()
    {
        // Pushes the stored problem to the wizard again before answering, so the wizard's problem
        // display matches the value returned here.
        setProblem(problem);
        
        if (problem == null)
            return (true);
        else
            return (false);
    }

    // -----------------------------------------------------------------
    /**
     * Initialize components.
     */

    @SuppressWarnings({ "unchecked", "rawtypes" })
	private void initComponents()
    {
        cmbFilter.setName("Filter Combo");

        JPanel panel = new JPanel();

        JLabel labFilter = new JLabel("File types filter:");

        JButton btnCfg = new JButton("Configure");
        
        SpringLayout layout = new SpringLayout();

        panel.setLayout(layout);

        // The label sits 4 pixels in from the panel's top left, the combo 4 pixels below the
        // label, and the button 16 pixels to the combo's right with their bottom edges aligned.
        layout.putConstraint
            ("North", labFilter, 4, "North", panel);

        layout.putConstraint
            ("West", labFilter, 4, "West", panel);

        layout.putConstraint
            ("North", cmbFilter, 4, "South", labFilter);

        layout.putConstraint
            ("West", cmbFilter, 4, "West", panel);

        layout.putConstraint
            ("West", btnCfg, 16, "East", cmbFilter);

        layout.putConstraint
            ("South", btnCfg, 0, "South", cmbFilter);

        FilterListRenderer filterListRenderer = new FilterListRenderer();
        cmbFilter.setRenderer(filterListRenderer);
        // Despite the declared String type, the combo items are DOM nodes from the config; the
        // listener below casts them back to Node.
        cmbFilter.setModel(
                new FilterModel(App.get().getConfig(), true));

        cmbFilter.addActionListener
            (
                new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        JComboBox<String> cb = (JComboBox) e.getSource();
                        int i = cb.getSelectedIndex();
                        
                        // Cleared first so an earlier problem, such as a declined confirmation,
                        // does not linger once a new item is chosen.
                        setProblem(null);
                        
                        // -1 means nothing is selected, for example when the lookup below finds no
                        // standard filter and -1 is applied at construction.
                        if (i == -1)
                        {
                            setProblem(PROBLEM);
                        }
                        else
                        {
                            Node node = (Node) cb.getSelectedItem();
                            // The Filter is built from the selected node's parent and set on the
                            // wizard before any confirmation is answered.
                            wiz.setFilter(new Filter(node.getParentNode()));
                        
                            // This name must match the literal in the prompt and in
                            // getStandardTempFilterIndex; change all three together.
                            if (node.getTextContent().compareTo(
                                "Temporary & Backup Files") != 0)
                            {
                                // Deferred so the dialog opens after the combo has finished
                                // handling the selection. Yes leaves the problem cleared and No
                                // restores PROBLEM; closing the dialog returns CLOSED_OPTION,
                                // which also leaves it cleared.
                                SwingUtilities.invokeLater(new Runnable()
                                {
                                    public void run()
                                    {
                                        String msg =
                                            "Are you sure you want to use "+
                                            "a filter other than the "+
                                             "pre-configured filter \""+
                                             "Temporary & Backup Files"+
                                             "\"?";

                                        int retVal = JOptionPane.showConfirmDialog
                                        (
                                            wiz,
                                            msg,
                                            "Confirm Filter Selection",
                                            JOptionPane.YES_NO_OPTION,
                                            JOptionPane.QUESTION_MESSAGE
                                        );

                                        if (retVal == JOptionPane.NO_OPTION)
                                            setProblem(PROBLEM);
                                    }
                                });
                            }
                        }
                    }
                }
            );

        // The listener is already attached, so this selection runs it and sets the wizard's
        // initial filter; a lookup result of -1 leaves the page with PROBLEM.
        cmbFilter.setSelectedIndex(this.getStandardTempFilterIndex());

        btnCfg.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    FilterDialog dlg = new FilterDialog();
                    dlg.setModal(true);
                    dlg.setLocationRelativeTo(
                        Frame.get().getContainer());
                    dlg.setVisible(true);
                    dlg.addWindowListener(new WindowAdapter()
                        {
                            public void windowClosed(WindowEvent e)
                            {
                                cmbFilter.setModel(new 
                                     FilterModel(App.get().getConfig(), true));
                            }
                        });
                }
            });

        setLayout(new BorderLayout());
        
        panel.add(labFilter);
        panel.add(cmbFilter);
        panel.add(btnCfg);
        
        add(panel, BorderLayout.CENTER);
    }

    // ---------------------------------------------------------------------
    /**
     * Set problem by calling wizard's setProblem method.
     * 
     * @param problem
     *            Problem string (null indicates no problem).
     */

    private void setProblem(String problem)
    {
        // Stored locally for validateWizardPanel and forwarded with the FenmeVia.FILETYPE key on
        // every change.
        this.problem = problem;
        this.wiz.setProblem(problem, FenmeVia.FILETYPE);
    }

    // ---------------------------------------------------------------------
    /**
     * Get index of 'Temporary & Backup Files' filter in combo.
     */

    private int getStandardTempFilterIndex()
    {
        // Walks the Filter elements under the config's Filters node and their Name children. The
        // index is incremented before each name comparison, so a match on the first Name examined
        // returns 1 and a match on the third returns 3; if no name matches, -1 is returned.
        Config cfg = App.get().getConfig();
        
        Node nodeFilters = cfg.getNodeByName(cfg.getRootNode(), "Filters");
        NodeList nlFilters = nodeFilters.getChildNodes();
        
        int index = 0;
        
        for (int n = 0; n < nlFilters.getLength(); n++)
        {
            if (nlFilters.item(n).getNodeType() == Node.ELEMENT_NODE &&
                nlFilters.item(n).getNodeName() == "Filter")
            {
                NodeList nl = nlFilters.item(n).getChildNodes();
                
                for (int i = 0; i < nl.getLength(); i++)
                {
                    if (nl.item(i).getNodeType() == Node.ELEMENT_NODE &&
                        nl.item(i).getNodeName() == "Name")
                    {
                        index++;
                        
                        if (nl.item(i).getTextContent().compareTo(
                            "Temporary & Backup Files") == 0)
                        {
                            return (index);                            
                        }
                    }
                }
            }
        }
        
        return (-1);
    }
}
