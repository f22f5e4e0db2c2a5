package fenmeVia;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

/**
 * Wizard step 2: the folders to clean, ticked in a checkbox tree.
 */
@SuppressWarnings("serial")
public class LocationsPanel extends WizardPanel
{
    private FenmeVia wiz = null;
    private CleanerTree tree = null;

    // -----------------------------------------------------------------
    /**
     * Constructor.
     */

    public LocationsPanel(FenmeVia wiz)
    {
        this.wiz = wiz;

        tree = new CleanerTree(this);
        // The wizard holds the same tree this panel shows.
        wiz.setTree(tree);
        setBorder(new EmptyBorder(4, 4, 4, 4));
        setLayout(new BorderLayout());
        add(new JScrollPane(tree), BorderLayout.CENTER);
    }

    // -----------------------------------------------------------------
    /**
     * Valid once a location is ticked.
     */

    public boolean validateWizardPanel()
    {
        // A null problem clears any message shown for this step.
        setProblem(tree.getCheckingRoots().length != 0 ? null : "No locations selected");
        // Next is enabled only with at least one ticked root.
        return (tree.getCheckingRoots().length != 0);
    }

    /**
     * Set problem by calling wizard's setProblem method.
     *
     * @param problem
     *            Problem string (null indicates no problem).
     */
    void setProblem(String problem)
    {
        // The problem is filed under the LOCATIONS step.
        this.wiz.setProblem(problem, FenmeVia.LOCATIONS);
    }
}
