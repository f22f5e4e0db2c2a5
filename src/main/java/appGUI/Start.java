/*
 * Panel with a single large start button, centred vertically by glue above and below it. Clicking
 * the button passes the node selected in the shared Tree at that moment to TreeBuilder.build.
 * paint then draws a one-line hint above the button, over the children.
 */
package appGUI;

import builder.TreeBuilder;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

public class Start extends JPanel {
    public Start() {
        // Prepare the panel.
        //
        setPreferredSize(new Dimension(700, 768));
        setMinimumSize(new Dimension(300, 300));

        // Prepare the components.
        //
        JButton btnStart = new JButton();
        // Three images give the normal, disabled and rollover looks. Border and content fill are
        // turned off below so only the image shows.
        ImageIcon iconStart = new ImageIcon(Frame.class.getResource("images/Start128.png"));
        ImageIcon iconStartDisabled = new ImageIcon(Frame.class.getResource("images/Start128d.png"));
        ImageIcon iconStartHot = new ImageIcon(Frame.class.getResource("images/Start128h.png"));
        btnStart.setRolloverEnabled(true);
        btnStart.setIcon(iconStart);
        btnStart.setDisabledIcon(iconStartDisabled);
        btnStart.setRolloverIcon(iconStartHot);
        btnStart.setFocusable(false);
        btnStart.setToolTipText("Scan Selected Folders");
        btnStart.setBorderPainted(false);
        btnStart.setOpaque(false);
        btnStart.setContentAreaFilled(false);
        btnStart.setEnabled(true);
        btnStart.setAlignmentX(Component.CENTER_ALIGNMENT);


        // Size and place the components on the form.
        //
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(Box.createVerticalGlue());
        add(btnStart);
        add(Box.createVerticalGlue());

        // Respond to events.
        //
        btnStart.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)Tree.get().getLastSelectedPathComponent();
                new TreeBuilder().build(node, true);
            }
        });
    }

    public void paint(Graphics graphics) {
        String tip = "Click the start button to scan selected folders.";

        Graphics2D g = (Graphics2D)graphics;
        // The panel and its children are painted first, so the hint text is drawn over them and
        // not hidden by them.
        super.paint(g);

        FontMetrics fm   = g.getFontMetrics();
        int         wTip = fm.stringWidth(tip);
        int         hTip = fm.getHeight();

        Dimension sz  = getSize(new Dimension());
        Point     pnt = new Point();
        // The text is centred horizontally and drawn 64 px plus two line heights above the middle.
        // For example, a 700×768 panel with 16 px lines puts the baseline at y = 384 − 64 − 32 =
        // 288.
        pnt.x = (sz.width / 2) - (wTip / 2);
        pnt.y = (sz.height / 2) - (64) - (hTip * 2);

        g.drawString(tip, pnt.x, pnt.y);
   }
}
