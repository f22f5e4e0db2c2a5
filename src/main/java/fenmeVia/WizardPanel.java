package fenmeVia;

import javax.swing.JPanel;

/**
 * A step of the cleanup wizard. The wizard validates a step each time it is shown, and Next
 * stays disabled while a step is not valid.
 */
@SuppressWarnings("serial")
public abstract class WizardPanel extends JPanel
{
    /**
     * True when Next may be enabled for this step.
     */
    public abstract boolean validateWizardPanel();
}
