package appGUI;

import app.TreeInfo;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JToolBar;
import javax.swing.tree.DefaultMutableTreeNode;

public class AddressBar extends JToolBar
{
    /**
     * Static, so the history and the combo box are shared by every AddressBar; a new AddressBar
     * replaces cb_ but keeps the history.
     */
    static ArrayList<String> addList_ = new ArrayList<String>();
    JToolBar tb_ = this;
    static JComboBox<String> cb_ = null;

    public AddressBar()
    {
        JButton btnGo = null;
        tb_.setFloatable(false);
        tb_.setBorder(null);
        tb_.add(new JLabel(" Address: "));
        cb_ = new JComboBox<String>();
        tb_.add(cb_);

        // Add the Go button
        btnGo = new JButton( );
        ImageIcon iconGo = new ImageIcon(Frame.class.getResource("images/Go24.png"));
        ImageIcon iconGoHot = new ImageIcon(Frame.class.getResource("images/Go24h.png"));
        ImageIcon iconGoDisabled = new ImageIcon(Frame.class.getResource("images/Go24d.png"));
        btnGo.setIcon(iconGo);
        btnGo.setRolloverIcon(iconGoHot);
        btnGo.setDisabledIcon(iconGoDisabled);
        tb_.add(btnGo);

        cb_.setEditable(true);
        // The large preferred and maximum widths let the box take the free width of the toolbar,
        // but never less than 200 px.
        cb_.setPreferredSize(new Dimension(1000,22));
        cb_.setMaximumSize(new Dimension(1000,22));
        cb_.setMinimumSize(new Dimension(200,22));
        cb_.setMaximumRowCount(40);
        cb_.setModel(new AddressModel());

        btnGo.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e){
        Tree.get().expandTo((String) cb_.getSelectedItem(), true);
        }
        });
        cb_.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e){
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)Tree.get().getLastSelectedPathComponent( );
        // If the selected tree item is the same as what was just typed, don't bother expanding
        if (node != null)
        {
        TreeInfo ti = (TreeInfo)node.getUserObject( );
        // Skips expanding when the typed path matches the selected node, ignoring case, so setting
        // the address from a tree selection does not expand the tree again.
        if (ti.getPath( ).compareToIgnoreCase((String) cb_.getSelectedItem( )) == 0)
            return;
        }
        Tree.get().expandTo((String) cb_.getSelectedItem( ), true);
        }
        });
    }

    public void setAddress(String path)
    {
        // Add to dropdown list if it is not already there
        cb_.getEditor( ).setItem(path);
        boolean known = false;
        // Matching ignores case, so paths that differ only in case count as one entry.
        for (String s:addList_)
            if (path.compareToIgnoreCase(s) == 0)
                known = true;
            if (!known)
                addList_.add(path);
            Collections.sort(addList_, comparator);
            // A new model is built each time, so the dropdown always shows the sorted list. It
            // selects the path, new or known, before it is installed (which sends no action), so
            // the editor and Go show the path and the tree is not sent elsewhere.
            AddressModel model = new AddressModel( );
            model.setSelectedItem(path);
            cb_.setModel(model);
        }

        static final Comparator<String> comparator = new Comparator<String>( )
        {
            public int compare(String s1, String s2)
            {
                return s1.compareToIgnoreCase(s2);
            }
        };
        class AddressModel extends DefaultComboBoxModel<String>
        {
            public AddressModel( )
            {
        for (String s:addList_)
            addElement(s);
    }
}
    }
