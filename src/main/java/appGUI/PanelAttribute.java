/*
 * Builds a titled Swing panel for choosing a set of file attribute bit flags, whether filtering on
 * them is switched on, and whether a file must match any or all of the chosen flags. These three
 * choices live in private fields that callers read through the getters. The constructor stores the
 * starting values and then mirrors them into the controls with setControlState. Each checkbox
 * listener sets or clears its own bit when the user clicks it, the Check All and Uncheck All
 * buttons rewrite the whole mask, and the master filter checkbox enables or disables every other
 * control.
 */
package appGUI;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SpringLayout;

/**
 * Panel holding the attribute filter choices; the chosen values are read back through
 * getFilterAttributes, getAttributes and getMatchAny.
 */
public class PanelAttribute extends JPanel {
    /**
     * Each constant is a distinct single-bit value, so several can be OR-ed into one int mask and
     * tested with AND. FILE_ATTRIBUTE_VIRTUAL has no checkbox here.
     */
    public static final int FILE_ATTRIBUTE_ARCHIVE              = 0x20;
    public static final int FILE_ATTRIBUTE_COMPRESSED           = 0x00000800;
    public static final int FILE_ATTRIBUTE_DEVICE               = 0x40;
    public static final int FILE_ATTRIBUTE_ENCRYPTED            = 0x00004000;
    public static final int FILE_ATTRIBUTE_HIDDEN               = 0x2;
    public static final int FILE_ATTRIBUTE_NORMAL               = 0x00000080;
    public static final int FILE_ATTRIBUTE_NOT_CONTENT_INDEXED  = 0x00002000;
    public static final int FILE_ATTRIBUTE_OFFLINE              = 0x00001000;
    public static final int FILE_ATTRIBUTE_READONLY             = 0x1;
    public static final int FILE_ATTRIBUTE_REPARSE_POINT        = 0x00000400;
    public static final int FILE_ATTRIBUTE_SPARSE_FILE          = 0x00000200;
    public static final int FILE_ATTRIBUTE_SYSTEM               = 0x4;
    public static final int FILE_ATTRIBUTE_TEMPORARY            = 0x00000100;
    public static final int FILE_ATTRIBUTE_VIRTUAL              = 0x00010000;

    /**
     * Master switch: when unchecked, every other control in the panel is disabled, but this box
     * itself stays enabled.
     */
    final JCheckBox cbFilter            = new JCheckBox ("Filter on file attributes");
    final JCheckBox cbReadOnly          = new JCheckBox ("Read only");
    final JCheckBox cbHidden            = new JCheckBox ("Hidden");
    final JCheckBox cbSystem            = new JCheckBox ("System");
    final JCheckBox cbArchive           = new JCheckBox ("Archive");
    final JCheckBox cbNormal            = new JCheckBox ("Normal");
    final JCheckBox cbTemporary         = new JCheckBox ("Temporary");
    final JCheckBox cbDevice            = new JCheckBox ("Device");
    final JCheckBox cbSparseFile        = new JCheckBox ("Sparse file");
    final JCheckBox cbReparsePoint      = new JCheckBox ("Reparse point");
    final JCheckBox cbCompressed        = new JCheckBox ("Compressed");
    final JCheckBox cbOffline           = new JCheckBox ("Offline");
    final JCheckBox cbNotContentIndexed = new JCheckBox ("Not content indexed");
    final JCheckBox cbEncrypted         = new JCheckBox ("Encrypted");

    /**
     * Bitmask of the checked attribute boxes, built from the FILE_ATTRIBUTE_* values; it is
     * changed only by user clicks and CheckAll, not by setControlState.
     */
    private int attributes_;
    private boolean fFilterAttributes_;
    /**
     * True for "Match any", false for "Match all".
     */
    private boolean fMatchAny_;
    /**
     * Lets the anonymous listeners reach the panel, since inside them this refers to the listener
     * object.
     */
    private PanelAttribute pa_ = this;

    /**
     * The two radio buttons share one ButtonGroup, so selecting one deselects the other.
     */
    final JRadioButton rbMatchAny = new JRadioButton ("Match any");
    final JRadioButton rbMatchAll = new JRadioButton ("Match all");

    /**
     * Seeds the panel's state and controls from the given values, for example a previously saved
     * filter.
     */
    public PanelAttribute (boolean fFilterAttributes, int attributes, boolean fMatchAny) {
        init (fFilterAttributes, attributes, fMatchAny);
    }

    
    public boolean  getFilterAttributes () {
        return fFilterAttributes_;
    }

    /**
     * Returns the mask as last built by clicks or Check All/Uncheck All, e.g. 0x21 when only Read
     * only and Archive are checked.
     */
    public int  getAttributes () {
        return attributes_;
    }

    public boolean  getMatchAny () {
        return fMatchAny_;
    }

    /**
     * Fields must be assigned before setControlState at the end, because setControlState only
     * updates the controls and never writes the fields.
     */
    private void init (boolean fFilterAttributes, int attributes, boolean fMatchAny) {
        fFilterAttributes_  = fFilterAttributes;
        attributes_         = attributes;
        fMatchAny_          = fMatchAny;    
        SpringLayout layout = new SpringLayout ();

        setLayout (layout);
        setBorder (BorderFactory.createTitledBorder ("Attributes"));

        JButton btnCheck   = new JButton ("Check All");
        JButton btnUnCheck = new JButton ("Uncheck All");
        // Temporary value; setControlState at the end of init selects this box from
        // fFilterAttributes.
        cbFilter.setSelected (false);

        ButtonGroup btnGroup = new ButtonGroup();
	    btnGroup.add (rbMatchAny);
	    btnGroup.add (rbMatchAll);

        // Width of the left column plus a 10 pixel gap; it becomes the x offset of every box in
        // the right column so the two columns don't overlap.
        int widCol = Math.max (cbReadOnly.getPreferredSize().width,
            Math.max (cbHidden.getPreferredSize().width,
            Math.max (cbHidden.getPreferredSize().width,
            Math.max (cbSystem.getPreferredSize().width, 
            Math.max (cbOffline.getPreferredSize().width,
            Math.max (cbArchive.getPreferredSize().width, 
            Math.max (cbNormal.getPreferredSize().width, 
                    cbTemporary.getPreferredSize().width))))))) + 10;

        // Layout: filter box on top, the two buttons side by side below it, then two columns of
        // checkboxes, and the radio pair under the left column.
        layout.putConstraint (SpringLayout.WEST, cbFilter, 0, SpringLayout.WEST, this);

        layout.putConstraint (SpringLayout.WEST, btnCheck, 0, SpringLayout.WEST, this);
        layout.putConstraint (SpringLayout.NORTH, btnCheck, 0, SpringLayout.SOUTH, cbFilter);
        layout.putConstraint (SpringLayout.NORTH, btnUnCheck, 0, SpringLayout.SOUTH, cbFilter);
        layout.putConstraint (SpringLayout.WEST, btnUnCheck, 8, SpringLayout.EAST, btnCheck);

        // Left column of seven boxes, stacked with no gap, starting 8 pixels below the buttons.
        layout.putConstraint (SpringLayout.NORTH, cbReadOnly, 8, SpringLayout.SOUTH, btnUnCheck);
        layout.putConstraint (SpringLayout.NORTH, cbHidden, 0, SpringLayout.SOUTH, cbReadOnly);
        layout.putConstraint (SpringLayout.NORTH, cbSystem, 0, SpringLayout.SOUTH, cbHidden);
        layout.putConstraint (SpringLayout.NORTH, cbOffline, 0, SpringLayout.SOUTH, cbSystem);
        layout.putConstraint (SpringLayout.NORTH, cbArchive, 0, SpringLayout.SOUTH, cbOffline);
        layout.putConstraint (SpringLayout.NORTH, cbNormal, 0, SpringLayout.SOUTH, cbArchive);
        layout.putConstraint (SpringLayout.NORTH, cbTemporary, 0, SpringLayout.SOUTH, cbNormal);

        // Right column of six boxes, each placed widCol from the panel's left edge and starting at
        // the same height as the left column.
        layout.putConstraint (SpringLayout.WEST, cbDevice, widCol, SpringLayout.WEST, this);
        layout.putConstraint (SpringLayout.NORTH, cbDevice, 8, SpringLayout.SOUTH, btnUnCheck);

        layout.putConstraint (SpringLayout.WEST, cbSparseFile, widCol, SpringLayout.WEST, this);
        layout.putConstraint (SpringLayout.NORTH, cbSparseFile, 0, SpringLayout.SOUTH, cbDevice);
        layout.putConstraint (SpringLayout.WEST, cbReparsePoint, widCol, SpringLayout.WEST, this);
        layout.putConstraint (SpringLayout.NORTH, cbReparsePoint, 0, SpringLayout.SOUTH, cbSparseFile);
        layout.putConstraint (SpringLayout.WEST, cbCompressed, widCol, SpringLayout.WEST, this);
        layout.putConstraint (SpringLayout.NORTH, cbCompressed, 0, SpringLayout.SOUTH, cbReparsePoint);
        layout.putConstraint (SpringLayout.WEST, cbNotContentIndexed, widCol, SpringLayout.WEST, this);
        layout.putConstraint (SpringLayout.NORTH, cbNotContentIndexed, 0, SpringLayout.SOUTH, cbCompressed);
        layout.putConstraint (SpringLayout.WEST, cbEncrypted, widCol, SpringLayout.WEST, this);
        layout.putConstraint (SpringLayout.NORTH, cbEncrypted, 0, SpringLayout.SOUTH, cbNotContentIndexed);

        // Both radio buttons sit 8 pixels below cbTemporary, the last and lowest box of the taller
        // left column.
        layout.putConstraint (SpringLayout.NORTH, rbMatchAny, 8, SpringLayout.SOUTH, cbTemporary);
        layout.putConstraint (SpringLayout.NORTH, rbMatchAll, 8, SpringLayout.SOUTH, cbTemporary);
        layout.putConstraint (SpringLayout.WEST, rbMatchAll, 10, SpringLayout.EAST, rbMatchAny);

        add (cbFilter);

        add (btnCheck);
        add (btnUnCheck);
        
        add (rbMatchAny);
        add (rbMatchAll);

        add (cbReadOnly);
        add (cbHidden);
        add (cbSystem);
        add (cbOffline);
        add (cbArchive);
        add (cbNormal);
        add (cbTemporary);
        add (cbDevice);
        add (cbSparseFile);
        add (cbReparsePoint);
        add (cbCompressed);
        add (cbNotContentIndexed);
        add (cbEncrypted);

        // Right column width, taken from "Not content indexed", plus the left column offset and a
        // 24 pixel margin.
        int width = cbNotContentIndexed.getPreferredSize().width +
                    widCol + 24;
        // Adds up the rows: filter box, buttons, seven checkbox rows, the radio row, the panel's
        // current preferred height, and 16 pixels of padding.
        int height = cbFilter.getPreferredSize().height +
                    btnCheck.getPreferredSize().height +
                    cbReadOnly.getPreferredSize().height * 7  + 
                    rbMatchAny.getPreferredSize().height +
                    getPreferredSize().height + 16;

        setPreferredSize (new Dimension (width, height));

        // Starts with everything except cbFilter disabled; setControlState re-enables the controls
        // if filtering is on.
        enableAllComponents (pa_, false);

        // Turning the master box on or off enables or disables the other controls and records the
        // new filter state.
        cbFilter.addActionListener (new ActionListener () {
            public  void  actionPerformed (ActionEvent e) {
                enableAllComponents (pa_, cbFilter.isSelected ());
                fFilterAttributes_ = cbFilter.isSelected ();
            }
        });

        // CheckAll sets both the boxes and the mask itself, because setSelected does not fire
        // ActionEvents, so the per-box listeners below stay silent.
        btnCheck.addActionListener (new ActionListener () {
            public  void  actionPerformed (ActionEvent e) {
                CheckAll (true);
            }
        });

        btnUnCheck.addActionListener (new ActionListener () {
            public  void  actionPerformed (ActionEvent e) {
                CheckAll (false);
            }
        });


        // Listener pattern repeated for each attribute box: a check ORs the box's bit into
        // attributes_, an uncheck flips it with XOR. E.g. mask 0x21 with Read only unchecked gives
        // 0x21 ^ 0x1 = 0x20.
        cbReadOnly.addActionListener (new ActionListener () {
            public  void  actionPerformed (ActionEvent e) {
                if (cbReadOnly.isSelected ()) {
                    attributes_ |= FILE_ATTRIBUTE_READONLY;
                } else {
                    // XOR flips the bit, so it clears it only when the bit is set in attributes_.
                    attributes_ ^= FILE_ATTRIBUTE_READONLY;
                }
            }
        });

        cbHidden.addActionListener (new ActionListener () {
            public  void  actionPerformed (ActionEvent e) {
                if (cbHidden.isSelected ()) {
                    attributes_ |= FILE_ATTRIBUTE_HIDDEN;
                } else {
                    attributes_ ^= FILE_ATTRIBUTE_HIDDEN;
                }
            }
        });

        cbSystem.addActionListener (new ActionListener () {
            public  void  actionPerformed (ActionEvent e) {
                if (cbSystem.isSelected ()) {
                    attributes_ |= FILE_ATTRIBUTE_SYSTEM;
                } else {
                    attributes_ ^= FILE_ATTRIBUTE_SYSTEM;
                }
            }
        });


        cbOffline.addActionListener (new ActionListener () {
            public  void  actionPerformed (ActionEvent e) {
                if (cbOffline.isSelected ()) {
                    attributes_ |= FILE_ATTRIBUTE_OFFLINE;
                } else {
                    attributes_ ^= FILE_ATTRIBUTE_OFFLINE;
                }
            }
        });

        cbArchive.addActionListener (new ActionListener () {
            public  void  actionPerformed (ActionEvent e) {
                if (cbArchive.isSelected ()) {
                    attributes_ |= FILE_ATTRIBUTE_ARCHIVE;
                } else {
                    attributes_ ^= FILE_ATTRIBUTE_ARCHIVE;
                }
            }
        });

        cbNormal.addActionListener (new ActionListener () {
            public  void  actionPerformed (ActionEvent e) {
                if (cbNormal.isSelected ()) {
                    attributes_ |= FILE_ATTRIBUTE_NORMAL;
                } else {
                    attributes_ ^= FILE_ATTRIBUTE_NORMAL;
                }
            }
        });

        cbTemporary.addActionListener (new ActionListener () {
            public  void  actionPerformed (ActionEvent e) {
                if (cbTemporary.isSelected ()) {
                    attributes_ |= FILE_ATTRIBUTE_TEMPORARY;
                } else {
                    attributes_ ^= FILE_ATTRIBUTE_TEMPORARY;
                }
            }
        });

        cbDevice.addActionListener (new ActionListener () {
            public  void  actionPerformed (ActionEvent e) {
                if (cbDevice.isSelected ()) {
                    attributes_ |= FILE_ATTRIBUTE_DEVICE;
                } else {
                    attributes_ ^= FILE_ATTRIBUTE_DEVICE;
                }
            }
        });

        cbSparseFile.addActionListener (new ActionListener () {
            public  void  actionPerformed (ActionEvent e) {
                if (cbSparseFile.isSelected ()) {
                    attributes_ |= FILE_ATTRIBUTE_SPARSE_FILE;
                } else {
                    attributes_ ^= FILE_ATTRIBUTE_SPARSE_FILE;
                }
            }
        });

        cbReparsePoint.addActionListener (new ActionListener () {
            public  void  actionPerformed (ActionEvent e) {
                if (cbReparsePoint.isSelected ()) {
                    attributes_ |= FILE_ATTRIBUTE_REPARSE_POINT;
                } else {
                    attributes_ ^= FILE_ATTRIBUTE_REPARSE_POINT;
                }
            }
        });

        cbCompressed.addActionListener (new ActionListener () {
            public  void  actionPerformed (ActionEvent e) {
                if (cbCompressed.isSelected ()) {
                    attributes_ |= FILE_ATTRIBUTE_COMPRESSED;
                } else {
                    attributes_ ^= FILE_ATTRIBUTE_COMPRESSED;
                }
            }
        });

        cbNotContentIndexed.addActionListener (new ActionListener () {
            public  void  actionPerformed (ActionEvent e) {
                if (cbNotContentIndexed.isSelected ()) {
                    attributes_ |= FILE_ATTRIBUTE_NOT_CONTENT_INDEXED;
                } else {
                    attributes_ ^= FILE_ATTRIBUTE_NOT_CONTENT_INDEXED;
                }
            }
        });

         cbEncrypted.addActionListener (new ActionListener () {
            public  void  actionPerformed (ActionEvent e) {
                if (cbEncrypted.isSelected ()) {
                    attributes_ |= FILE_ATTRIBUTE_ENCRYPTED;
                } else {
                    attributes_ ^= FILE_ATTRIBUTE_ENCRYPTED;
                }
            }
        });

        // An ActionEvent fires only on a user click, and clicking a radio button leaves it
        // selected, so this stores true.
        rbMatchAny.addActionListener (new ActionListener () {
            public  void  actionPerformed (ActionEvent e) {
                fMatchAny_ = rbMatchAny.isSelected ();
            }
        });

        // Clicking "Match all" leaves it selected, so match-any becomes false.
        rbMatchAll.addActionListener (new ActionListener () {
            public  void  actionPerformed (ActionEvent e) {
                fMatchAny_ = !rbMatchAll.isSelected ();
            }
        });

        // Shows the stored values in the controls; attributes_ already equals attributes here, so
        // mask and boxes agree.
        setControlState (fFilterAttributes, 
                        attributes_, 
                        fMatchAny_);
    }

    /**
     * Sets the controls from the given values without firing listeners and without changing the
     * stored fields, so the getters keep returning their earlier values.
     */
    public  void  setControlState (
                    boolean fFilterAttributes, 
                    int attributes, 
                    boolean fMatchAny) {
        cbFilter.setSelected (fFilterAttributes);
        // Enables or disables every control except cbFilter to match the filter flag.
        enableAllComponents (pa_, fFilterAttributes);

        // Each box is checked when its bit is set in attributes. Since every flag is positive, ">
        // 0" is the same as "!= 0". E.g. attributes 0x21: 0x21 & 0x1 = 0x1 checks Read only, 0x21
        // & 0x20 = 0x20 checks Archive, and 0x21 & 0x2 = 0 leaves Hidden unchecked.
        cbReadOnly.setSelected ((attributes & FILE_ATTRIBUTE_READONLY) > 0);
        cbHidden.setSelected ((attributes & FILE_ATTRIBUTE_HIDDEN) > 0);
        cbSystem.setSelected ((attributes & FILE_ATTRIBUTE_SYSTEM) > 0);
        cbOffline.setSelected ((attributes & FILE_ATTRIBUTE_OFFLINE) > 0);
        cbArchive.setSelected ((attributes & FILE_ATTRIBUTE_ARCHIVE) > 0);
        cbNormal.setSelected ((attributes & FILE_ATTRIBUTE_NORMAL) > 0);
        cbTemporary.setSelected ((attributes & FILE_ATTRIBUTE_TEMPORARY) > 0);
        cbDevice.setSelected ((attributes & FILE_ATTRIBUTE_DEVICE) > 0);
        cbSparseFile.setSelected ((attributes & FILE_ATTRIBUTE_SPARSE_FILE) > 0);
        cbReparsePoint.setSelected ((attributes & FILE_ATTRIBUTE_REPARSE_POINT) > 0);
        cbCompressed.setSelected ((attributes & FILE_ATTRIBUTE_COMPRESSED) > 0);
        cbNotContentIndexed.setSelected ((attributes & FILE_ATTRIBUTE_NOT_CONTENT_INDEXED) > 0);
        cbEncrypted.setSelected ((attributes & FILE_ATTRIBUTE_ENCRYPTED) > 0);

        // Both buttons are set explicitly, so exactly one of them ends up selected.
        rbMatchAny.setSelected (fMatchAny);
        rbMatchAll.setSelected (!fMatchAny);
    }

    /**
     * Checks or unchecks all thirteen attribute boxes and overwrites attributes_ directly, since
     * setSelected does not trigger the per-box listeners.
     */
    private void CheckAll  (boolean check) {
        cbReadOnly.setSelected (check);
        cbHidden.setSelected (check);
        cbSystem.setSelected (check);
        cbOffline.setSelected (check);
        cbArchive.setSelected (check);
        cbNormal.setSelected (check);
        cbTemporary.setSelected (check);
        cbDevice.setSelected (check);
        cbSparseFile.setSelected (check);
        cbReparsePoint.setSelected (check);
        cbCompressed.setSelected (check);
        cbNotContentIndexed.setSelected (check);
        cbEncrypted.setSelected (check);

        // Uncheck All empties the mask; Check All ORs the thirteen flags, giving 0x7FE7.
        if (!check) {
            attributes_ = 0;
        } else {
            // Checking everything sets the bit of every checkbox.
            attributes_ = FILE_ATTRIBUTE_COMPRESSED | 
                        FILE_ATTRIBUTE_DEVICE |
                        FILE_ATTRIBUTE_ENCRYPTED |
                        FILE_ATTRIBUTE_NORMAL |
                        FILE_ATTRIBUTE_NOT_CONTENT_INDEXED | 
                        FILE_ATTRIBUTE_OFFLINE |
                        FILE_ATTRIBUTE_READONLY |
                        FILE_ATTRIBUTE_REPARSE_POINT |
                        FILE_ATTRIBUTE_SPARSE_FILE |
                        FILE_ATTRIBUTE_TEMPORARY |
                        FILE_ATTRIBUTE_ARCHIVE | 
                        FILE_ATTRIBUTE_SYSTEM | 
                        FILE_ATTRIBUTE_HIDDEN;
        }        
    }
    
    /**
     * Recursively enables or disables every descendant of c, then re-enables cbFilter so the
     * master switch can always be clicked.
     */
    private void enableAllComponents (Container c, boolean fEnable) {
        Component []comps = c.getComponents ();
        
        for (int i = 0; i < comps.length; ++i) {
            comps[i].setEnabled (fEnable);
            // Recurses into each child; Swing components are Containers, so this reaches nested
            // parts such as the buttons' own children.
            enableAllComponents ((Container) comps[i], fEnable);
        }
        // Runs at every level of the recursion; it is the last call at the top level, so cbFilter
        // ends up enabled whatever fEnable is.
        cbFilter.setEnabled (true);
    }
}
