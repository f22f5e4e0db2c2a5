/*
 * Modal dialog that edits one filter rule, stored as a Rule element under a filter node in the
 * configuration XML document. On construction it writes a snapshot of the whole config to
 * Configuration.xml.tmp in the settings directory and appends a blank Rule when none is given. It
 * then builds a form whose fields are read from the Rule's Name, Options, File, Owner, Attributes,
 * Size and Date children. OK detaches the edited Rule, appends a freshly built one from the form's
 * values, clears fCanceled and records sRuleName. Cancel, Escape and the close box all go through
 * cancel, which removes a newly appended Rule and reloads the snapshot.
 */
package filter;

import app.App;
import app.Config;

import appGUI.Frame;
import appGUI.JSmartDialog;
import appGUI.PanelAttribute;
import appGUI.PanelDate;
import appGUI.PanelSize;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.border.EmptyBorder;
import javax.swing.text.BadLocationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FilterPropertiesDialog extends JSmartDialog {

    /**
     * Starts true, so every exit except OK (Cancel, Escape, the close box) leaves it true; only
     * btnOK_actionPerformed sets it false.
     */
    public boolean fCanceled = true;
    /**
     * Stays null unless OK is pressed; it then holds the rule field's text exactly as typed,
     * without trimming.
     */
    String sRuleName = null;


	private static final long serialVersionUID = 1L;
    private JButton btnOK = null;
    private JTextField txtRule = null;
    /**
     * Both buttons share one ButtonGroup and are set from the same Include value, so one of them
     * is selected when the form opens.
     */
    JRadioButton rbInclude = null, rbExclude = null;
    private JCheckBox cbRegEx = null, cbMatchNameOnly = null;


    /**
     * Replaced in cancel by a Config reloaded from the snapshot file; until then every read and
     * write goes through the config passed in.
     */
    private Config cfg_;
	
	private Node nodeFilter_ = null;
	/**
	 * Either the caller's Rule or the blank one appended in initialize; OK detaches whichever it
	 * is and appends a new node in its place.
	 */
	private Node nodeRule_ = null;
	private Node nodeNewRule_ = null;	// the Rule appended for a new rule, taken out by Cancel

	private JTextArea txtFile = null;

	private JTextArea txtOwner = null;

	/**
	 * One listener instance is shared by the file and owner text areas.
	 */
	private WildcardKeyListener wildcardKeyListener;

	/**
	 * These three panels are built from the rule's stored values and read back by
	 * btnOK_actionPerformed.
	 */
	private PanelAttribute panelAttrib;

	private PanelSize panelSize;

	private PanelDate panelDate;
	
    public FilterPropertiesDialog(Config cfg, Node nodeFilter, Node nodeRule) {
        try {
			// If initialize throws, the trace is printed and the dialog keeps whatever had been
			// built up to that point.
			initialize(cfg, nodeFilter, nodeRule);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }


	// ----------------------------------------------------------
	private void initialize(Config cfg, Node nodeFilter, Node nodeRule) {

		cfg_ = cfg;
		// The snapshot is written before any node is touched, including the blank Rule appended
		// below, so the reload in cancel restores the config as it was before the dialog opened.
		cfg_.saveConfig(new File(App.getSettingsDirectory(), "Configuration.xml.tmp").getPath());    	
    	
    	wildcardKeyListener = new WildcardKeyListener();
        
        setIconImage(Toolkit.getDefaultToolkit().createImage(Frame.class.getResource("images/Filter16.png")));
        setSize(600, 680);
        setMinimumSize(new Dimension(560, 580));
		setFont(new Font("Dialog", Font.PLAIN, 10));

		// The close box disposes the window, and the listener below first routes it through
		// cancel, so closing undoes changes just as Cancel does.
		setDefaultCloseOperation(JSmartDialog.DISPOSE_ON_CLOSE);
		// The window's close button cancels, as Cancel and Escape do.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				cancel(null);
			}
		});
		// Being modal, showing the dialog blocks the caller until dispose is called by OK or
		// cancel.
		setModal(true);
		setTitle("Filter Rule Properties");
		
		nodeFilter_ = nodeFilter;
		nodeRule_ = nodeRule;
		
		// With no rule given, a blank Rule with an empty Name is appended so the form has a node
		// to read from; nodeNewRule_ keeps it so cancel can remove it again.
		if (nodeRule_ == null) {
			Document doc = cfg_.getConfigDoc();
			Element elem = doc.createElement("Rule");
			nodeRule_ = nodeNewRule_ = nodeFilter_.appendChild(elem);
			cfg_.setNodeTextContent("", nodeRule_, "Name");
		}
		// Built last, after nodeRule_ is settled, because every panel reads its values from that
		// node.
		setContentPane(getContentPanel());
	}
    
    // ----------------------------------------------------------
    
    private String getWildcards(String sKey) {
    	
    	// Joins the text of the section's Wildcard and Comment children, one per line, in document
    	// order.
    	String sWildcards = new String();
    	
    	Node node = cfg_.getNodeByName(nodeRule_, sKey);
    	
    	if (node != null) {
    		
    		NodeList nodelist = node.getChildNodes();
    		
    		for (int i=0; i<nodelist.getLength(); i++) {
    			
    			// Comments keep their leading ';' in the stored text, so they return to the text
    			// area as such and createWildcards can classify them again. Example: Wildcard
    			// "*.tmp" and Comment "; old" give "*.tmp\n; old\n".
    			if (nodelist.item(i).getNodeType() == Node.ELEMENT_NODE && (nodelist.item(i).getNodeName() == "Wildcard" || nodelist.item(i).getNodeName() == "Comment")) {	    			

    				sWildcards += nodelist.item(i).getTextContent();
    				sWildcards += "\n";
    			}
    		}

    		return sWildcards;
    	}
    	
    	// A missing File or Owner section yields an empty string, so the text area opens empty.
    	return sWildcards;
    }
    
	/*
	 * <Rule>
	 * 	
	 * 	<Name></Name>
	 * 	
	 * 	<Options>
	 * 		<Include>false</Include>
	 * 		<RegularExpression>false</RegularExpression>
	 * 		<MatchNameOnly>false</MatchNameOnly>
	 * 	</Options>
	 * 
	 * 	<File>
	 * 		<Wildcard></Wildcard>
	 * 		<Comment></Comment>
	 * 	</File>
	 *
	 * 	<Owner>
	 * 		<Wildcard></Wildcard>
	 * 		<Comment></Comment>
	 * 	</Owner>
	 * 	
	 * 	<Attributes>
	 * 		<Filter>false</Filter>
	 * 		<Attributes>0</Attributes>
	 * 		<MatchAny>true</MatchAny>
	 * 	</Attributes>
	 * 	
	 * 	<Size>
	 * 		<Size1><Size1>
	 * 		<Size2><Size2>
	 * 		<Equation><Equation>
	 * 	</Size>
	 *
	 * 	<Date>
	 * 		<Date1><Date1>
	 * 		<Date2><Date2>
	 * 		<DateType><DateType>
	 * 		<EquationType1>
	 * 		<EquationType2>
	 * 		<Equation><Equation>
	 * 		<TimeFrameType1>
	 * 		<TimeFrameType2>
	 * 	</Date>
	 *
	 * </Rule>
	 */

    private PanelSize getPanelSize() {
    	
    	// Reads Equation, Size1 and Size2 from the rule's Size section and keeps the panel in
    	// panelSize for OK to read back.
    	int equation = cfg_.getNodeIntContent(0, nodeRule_, "Size", "Equation");
    	long size1 = cfg_.getNodeLongContent(0, nodeRule_, "Size", "Size1");
    	long size2 = cfg_.getNodeLongContent(0, nodeRule_, "Size", "Size2");
    	
    	panelSize = new PanelSize(equation, size1, size2);
		
		return panelSize;
    }

    private PanelDate getPanelDate() {
    	
    	// Values go in positionally: DateType and Equation, then Date1 with its EquationType1 and
    	// TimeFrameType1, then Date2 with its EquationType2 and TimeFrameType2.
    	panelDate = new PanelDate(
    			cfg_.getNodeIntContent(0, nodeRule_, "Date", "DateType"),
    			cfg_.getNodeIntContent(0, nodeRule_, "Date", "Equation"),
    			cfg_.getNodeLongContent(0, nodeRule_, "Date", "Date1"),
    			cfg_.getNodeIntContent(0, nodeRule_, "Date", "EquationType1"),
    			cfg_.getNodeIntContent(0, nodeRule_, "Date", "TimeFrameType1"),
    			cfg_.getNodeLongContent(0, nodeRule_, "Date", "Date2"),
    			cfg_.getNodeIntContent(0, nodeRule_, "Date", "EquationType2"),
    			cfg_.getNodeIntContent(0, nodeRule_, "Date", "TimeFrameType2"));
		
		return panelDate;
    }
    
	private PanelAttribute getPanelAttribute() {
		
		// Reads the Filter, Attributes and MatchAny values from the rule's Attributes section.
		boolean fFilterAttributes = cfg_.getNodeBooleanContent(false, nodeRule_, "Attributes", "Filter");  	    	
    	int attributes = cfg_.getNodeIntContent(0, nodeRule_, "Attributes", "Attributes");
    	boolean fMatchAny = cfg_.getNodeBooleanContent(true, nodeRule_, "Attributes", "MatchAny");
    	
    	
    	panelAttrib = new PanelAttribute(fFilterAttributes, attributes, fMatchAny);
		
		return panelAttrib;
	}

	// ----------------------------------------------------------
    private JPanel getContentPanel() {
        JPanel contentPane = new JPanel();
        contentPane.setLayout(new BorderLayout());
        contentPane.setBorder(new EmptyBorder(4/* top */, 4/* left */, 4/* bottom */, 4/* right */));

        JPanel leftPanel = new JPanel();
        JPanel leftBotPanel = new JPanel();
        JPanel leftMidPanel = new JPanel();
        JPanel leftTopPanel = new JPanel();

        // Each getter both returns its panel and stores it in the matching field, which OK later
        // reads.
        panelAttrib = getPanelAttribute();
        panelSize = getPanelSize();
        panelDate = getPanelDate();

        leftPanel.setLayout(new BorderLayout());
        leftTopPanel.setLayout(new BorderLayout());
        leftMidPanel.setLayout(new BorderLayout());
        leftMidPanel.setBorder(BorderFactory.createTitledBorder("Pattern Matching"));
        leftBotPanel.setLayout(new BorderLayout());

        JPanel rightPanel = new JPanel();
        rightPanel.setLayout(new BorderLayout());
        
        contentPane.add(leftPanel,  BorderLayout.CENTER);
        contentPane.add(rightPanel,  BorderLayout.EAST);
        
        leftPanel.add(leftTopPanel,  BorderLayout.NORTH);
        leftPanel.add(leftMidPanel,  BorderLayout.CENTER);
        leftPanel.add(leftBotPanel,  BorderLayout.SOUTH);
        
        // Order matters: getFilterNamePanel creates txtRule before getBtnPanel calls getBtnOK,
        // which reads txtRule's text; building the buttons first would hit a null txtRule.
        leftTopPanel.add(getFilterNamePanel(),  BorderLayout.CENTER);
        // Creates the two checkboxes and the file and owner text areas that OK reads back.
        leftMidPanel.add(getWildcardsPanel(),  BorderLayout.CENTER);
        leftBotPanel.add(getBtnPanel(),  BorderLayout.CENTER);
        
        rightPanel.add(panelAttrib,  BorderLayout.NORTH);
        rightPanel.add(panelSize,  BorderLayout.CENTER);
        rightPanel.add(panelDate,  BorderLayout.SOUTH);
        
        return contentPane;
    }


	// ----------------------------------------------------------
	private JPanel getBtnPanel() {
		JPanel panel = new JPanel();
		SpringLayout layout = new SpringLayout();
		panel.setLayout(layout);

		// The note is a wrapped, non-interactive text area painted in the control colour so it
		// reads like a label.
		JTextArea txtNote = new JTextArea ("Note: Files matching ALL criteria specified will be included/excluded.");
		txtNote.setBackground(SystemColor.control);
		txtNote.setForeground(Color.blue);
		txtNote.setLineWrap(true);
		txtNote.setWrapStyleWord(true);
		txtNote.setFont(new Font("Arial", Font.PLAIN, 12));

		layout.putConstraint(SpringLayout.NORTH, txtNote, 0, SpringLayout.NORTH, panel);
		// The area's preferred height is one line of unwrapped text; doubling it reserves room for
		// the note to wrap onto two lines.
		layout.putConstraint(SpringLayout.SOUTH, txtNote, txtNote.getPreferredSize().height*2, SpringLayout.NORTH, panel);
		layout.putConstraint(SpringLayout.WEST, txtNote, 4, SpringLayout.WEST, panel);
		layout.putConstraint(SpringLayout.EAST, txtNote, -4, SpringLayout.EAST, panel);

		JButton btnOK = getBtnOK();
		JButton btnCancel = getBtnCancel();

		// OK sits just below the note, with Cancel 8 pixels to its right and vertically centred on
		// it.
		layout.putConstraint(SpringLayout.NORTH, btnOK, 0, SpringLayout.SOUTH, txtNote);
		layout.putConstraint(SpringLayout.WEST, btnOK, 4, SpringLayout.WEST, panel);

		layout.putConstraint(SpringLayout.WEST, btnCancel, 8, SpringLayout.EAST, btnOK);
		layout.putConstraint(SpringLayout.VERTICAL_CENTER, btnCancel, 0, SpringLayout.VERTICAL_CENTER, btnOK);

		panel.add(txtNote, null);
		panel.add(btnOK, null);
		panel.add(btnCancel, null);

		// Height is the two reserved note lines plus the button plus 4; with a 15-pixel line and a
		// 26-pixel button that is 30 + 26 + 4 = 60.
		panel.setPreferredSize(
				new Dimension (
						250,
						txtNote.getPreferredSize().height*2 
						+ btnOK.getPreferredSize().height 
						+ 4
						));	

		return panel;
	}

	// ----------------------------------------------------------
    private JPanel getWildcardsPanel() {

		JPanel panel = new JPanel();

		JPanel topPanel = new JPanel();

		panel.setLayout(new BorderLayout());
		// No layout manager here; the checkboxes are placed by their bounds as two 20-pixel rows
		// inside the 48-pixel strip.
		topPanel.setLayout(null);

		panel.setPreferredSize(new Dimension(400, 500));
		topPanel.setPreferredSize(new Dimension(400, 48));
		panel.setMinimumSize(new Dimension(100, 100));

		cbRegEx = new JCheckBox("Regular expressions");
		cbRegEx.setBounds(new Rectangle(0, 0, 300, 20));
		cbMatchNameOnly = new JCheckBox("Match name only (not the full file path)");
		cbMatchNameOnly.setBounds(new Rectangle(0, 20, 300, 20));
		
		panel.add(topPanel, BorderLayout.NORTH);
		panel.add(getFileNamePanel(), BorderLayout.CENTER);
		panel.add(getOwnerNamePanel(), BorderLayout.SOUTH);

		topPanel.add(cbRegEx);
		topPanel.add(cbMatchNameOnly);

		// Both checkboxes are set from the rule's Options section.
		cbMatchNameOnly.setSelected(cfg_.getNodeBooleanContent(false, nodeRule_, "Options", "MatchNameOnly"));
		
		cbRegEx.setSelected(cfg_.getNodeBooleanContent(false, nodeRule_, "Options", "RegularExpression"));

        return panel;
    }



	// ----------------------------------------------------------
    private JPanel getFileNamePanel() {
		
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		// In the parent BorderLayout this panel is CENTER and the owner panel is SOUTH, so the
		// owner panel keeps its preferred height and this one takes the remaining space.
		panel.setPreferredSize(new Dimension(400, 250));
		panel.setMinimumSize(new Dimension(200, 100));
		
		JScrollPane jScrollPane = new JScrollPane();
		JLabel jLabel = new JLabel("File name filters:");

		panel.add(jLabel, BorderLayout.NORTH);
		panel.add(jScrollPane, BorderLayout.CENTER);
			
		jScrollPane.setViewportView(getFileWildcards());
			
		return panel;
	}

	// ----------------------------------------------------------
	private JPanel getOwnerNamePanel() {
		
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		// Leaves a 4-pixel gap above the owner label, separating it from the file list.
		panel.setBorder(new EmptyBorder(4, 0, 0, 0));
		panel.setPreferredSize(new Dimension(400, 125));
		panel.setMinimumSize(new Dimension(200, 100));
		
		JScrollPane jScrollPane = new JScrollPane();
		JLabel label = new JLabel();
		label.setText("File owner filters:");
		
		panel.add(label, BorderLayout.NORTH);
		panel.add(jScrollPane, BorderLayout.CENTER);

		jScrollPane.setViewportView(getOwnerWildcards());

		return panel;
	}
    

	// ----------------------------------------------------------
	private JPanel getFilterNamePanel() {
		
		JPanel panel = new JPanel();

		SpringLayout layout = new SpringLayout();
		panel.setLayout(layout);

		JLabel labFilter = new JLabel("Filter name:");
		JLabel labRule = new JLabel("Rule name:");
		// The filter name comes from the filter node's Name child.
		JTextField txtFilter = new JTextField(cfg_.getNodeByName(nodeFilter_, "Name").getTextContent());
		
		// getRuleField supplies txtRule with its character filter and emptiness listener; this
		// panel adds the duplicate-name listener.
		txtRule = getRuleField();

		ButtonGroup btnGroup = new ButtonGroup();
		rbInclude = new JRadioButton("Include matches");
		rbExclude = new JRadioButton("Exclude matches");

		btnGroup.add(rbInclude);
		btnGroup.add(rbExclude);
		
		layout.putConstraint(SpringLayout.WEST, labFilter, 4, SpringLayout.WEST, panel);
		layout.putConstraint(SpringLayout.WEST, txtFilter, 4, SpringLayout.EAST, labFilter);
		layout.putConstraint(SpringLayout.EAST, txtFilter, -4, SpringLayout.EAST, panel);
		layout.putConstraint(SpringLayout.NORTH, txtFilter, 0, SpringLayout.NORTH, panel);
		layout.putConstraint(SpringLayout.VERTICAL_CENTER, labFilter, 0, SpringLayout.VERTICAL_CENTER, txtFilter);

		layout.putConstraint(SpringLayout.WEST, labRule, 4, SpringLayout.WEST, panel);
		layout.putConstraint(SpringLayout.WEST, txtRule, 0, SpringLayout.WEST, txtFilter);
		layout.putConstraint(SpringLayout.EAST, txtRule, -4, SpringLayout.EAST, panel);
		layout.putConstraint(SpringLayout.NORTH, txtRule, 0, SpringLayout.SOUTH, txtFilter);
		layout.putConstraint(SpringLayout.VERTICAL_CENTER, labRule, 0, SpringLayout.VERTICAL_CENTER, txtRule);

		layout.putConstraint(SpringLayout.WEST, rbInclude, 2, SpringLayout.WEST, panel);
		layout.putConstraint(SpringLayout.WEST, rbExclude, 16, SpringLayout.EAST, rbInclude);
		layout.putConstraint(SpringLayout.NORTH, rbInclude, 0, SpringLayout.SOUTH, txtRule);
		layout.putConstraint(SpringLayout.VERTICAL_CENTER, rbExclude, 0, SpringLayout.VERTICAL_CENTER, rbInclude);
		
		// Preferred height is the three stacked rows (filter field, rule field, radio buttons)
		// plus 4 pixels above and below.
		int h = 4
				+ txtFilter.getPreferredSize().height
				+ txtRule.getPreferredSize().height
				+ rbInclude.getPreferredSize().height
				+ 4;

		panel.setPreferredSize(new Dimension(250, h));
		
		panel.add(labFilter);
		panel.add(txtFilter);
		panel.add(labRule);
		panel.add(txtRule);
		panel.add(rbInclude);
		panel.add(rbExclude);

		// check to see if rule name already exists
		txtRule.addKeyListener(new KeyAdapter(){
			
			public void keyReleased(KeyEvent e) {
				

				// Each key release first resets the tooltip and background and disables OK, then
				// re-enables OK only when no other Rule carries the name.
				txtRule.setToolTipText(null);
				// A fresh JTextField supplies the look-and-feel's default background colour.
				txtRule.setBackground((new JTextField()).getBackground());
				// btnOK is set by getBtnPanel; key events arrive only after the dialog is shown,
				// by which time the content has been built.
				btnOK.setEnabled(false);
				
				if (txtRule.getText().length() > 0) {
					
					Node nodeRuleName = null;

					NodeList nl = nodeFilter_.getChildNodes();
					// Every other Rule under the filter is compared; the one being edited may keep
					// its own name.
					for (int i=0; i<nl.getLength(); i++) {

						// Only element children named Rule count.
						if (nl.item(i).getNodeType() == Node.ELEMENT_NODE
								&& nl.item(i).getNodeName() == "Rule" && nl.item(i) != nodeRule_) {
							
					
							NodeList nlRule = nl.item(i).getChildNodes();
							for (int n=0; n<nlRule.getLength(); n++) {
								if (nlRule.item(n).getNodeType() == Node.ELEMENT_NODE
										&& nlRule.item(n).getNodeName() == "Name") {
										
									// The first Name child of that Rule is used for the
									// comparison.
									nodeRuleName = nlRule.item(n);
									break;
								}
							}
							
							if (nodeRuleName != null) {
								// The typed text is trimmed and compared ignoring case, so with a
								// stored name "Temp", typing " temp " marks the field pink and
								// leaves OK disabled.
								if (nodeRuleName.getTextContent().compareToIgnoreCase(txtRule.getText().trim()) == 0) {

									txtRule.setBackground(Color.pink);
									txtRule.setToolTipText("A rule with this name already exist");
									return;
								}
							}
						}
					}
				}
				// Reached when the field is empty or no other Rule has the name.
				btnOK.setEnabled(true);
			}
		});
		
		// Set after the listener is attached; setText fires no key events, so the duplicate check
		// first runs on the first key release.
		txtRule.setText(cfg_.getNodeByName(nodeRule_, "Name").getTextContent());
		// Both radio buttons read the same Include value, with Exclude getting its negation.
		rbInclude.setSelected(cfg_.getNodeBooleanContent(true, nodeRule_, "Options", "Include"));
		rbExclude.setSelected(!cfg_.getNodeBooleanContent(true, nodeRule_, "Options", "Include"));
		
        return panel;
	}

    private JTextField getRuleField() {
    	
        // Created once and then reused.
        if (txtRule == null) {
        	
            txtRule = new JTextField();
            txtRule.setToolTipText("Enter filter rule name.  Characters & < > \' \" are not allowed.");
            txtRule.addKeyListener(new KeyAdapter(){
            	
                public void keyReleased(KeyEvent e) {
                	
					// Keeps OK enabled only while the field holds any text.
					if (txtRule.getText().length() > 0)
						btnOK.setEnabled(true);
					else
						btnOK.setEnabled(false);
                }
                
            	// invalid characters: these may be illegal
                // <>[]:;\|/^&'"*+?)(=@$,{} 

                public void keyTyped(KeyEvent e) {

                    // Typed characters &, <, >, ' and " are consumed before they reach the field.
                    String strBadChars = "&<>\'\"";
                    int c = (int) e.getKeyChar();
                    if (strBadChars.indexOf(c) != -1)
                        e.consume();
                }
            });
        }
        return txtRule;
    }

    private JButton getBtnOK() {
    	
        // Created once; the same instance is used by the rule-name listeners.
        if (btnOK == null) {
            btnOK = new JButton();
            btnOK.setText("OK");
            btnOK.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                	btnOK_actionPerformed(e);
                }
            });
			// OK starts disabled when the rule name is empty or only spaces, as it is for the
			// blank Rule appended for a new rule.
			if (txtRule.getText().trim().length() == 0)
				btnOK.setEnabled(false);
        }
        return btnOK;
    }

    private JButton getBtnCancel() {
        // A new button is built on each call; its action goes through cancel.
        JButton btnCancel = new JButton();
        btnCancel.setText("Cancel");
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
        	
            public void actionPerformed(java.awt.event.ActionEvent e) {
            	cancel(e);
            }
        });
        return btnCancel;
    }

    
    /**
     * Consumes typed characters that may not appear in file or owner patterns.
     */
    private class WildcardKeyListener extends KeyAdapter {
    	
    	// invalid characters: these may be illegal
        // <>[]:;\|/^&'"*+?)(=@$,{} 
    	
        public void keyTyped(KeyEvent e) {

            // Typing /, ", <, > or | into either text area is dropped.
            String strBadChars = "/\"<>|";
            
            int c = (int) e.getKeyChar();
            
            if (strBadChars.indexOf(c) != -1)
                e.consume();
        }
    }    
    
	private JTextArea getFileWildcards() {

		// Created once and filled from the rule's File section, one pattern or comment per line.
		if (txtFile == null) {
			txtFile = new JTextArea ();
			txtFile.setFont(new Font("Arial", Font.PLAIN, 12));
			txtFile.setText(getWildcards("File"));
		}
		// The shared listener filters characters typed into the area.
		txtFile.addKeyListener(wildcardKeyListener);
		return txtFile;
	}
    
	private JTextArea getOwnerWildcards() {
		
		if (txtOwner == null) {
			// Created once and filled from the rule's Owner section.
			txtOwner = new JTextArea ();
			txtOwner.setFont(new Font("Arial", Font.PLAIN, 12));
			txtOwner.setText(getWildcards("Owner"));
		}
		txtOwner.setToolTipText("Enter owner name in the form of domain\\username.  Wildcard and regular expression is supported.");
		txtOwner.addKeyListener(wildcardKeyListener);
		return txtOwner;
	}    

	public void escape(java.awt.event.ActionEvent e) {
    	// Escape goes through the same rollback as Cancel.
    	cancel(e);
	}

    private void cancel(java.awt.event.ActionEvent e) {
    	
		// A new rule's appended node is taken out. Otherwise only the field is replaced with the
		// reloaded snapshot: edited nodes stay in the document object that nodeFilter_ belongs to,
		// so the caller must re-read its config to see the rollback.
		if (nodeNewRule_ != null)
			nodeFilter_.removeChild(nodeNewRule_);
		// Reloads the snapshot written in initialize into a new Config and stores it in cfg_.
		cfg_ = new Config(new File(App.getSettingsDirectory(), "Configuration.xml.tmp").getPath());
		// The snapshot file is deleted when the JVM exits, not at this point.
		new File(App.getSettingsDirectory(), "Configuration.xml.tmp").deleteOnExit();
    	
        // Ends the modal wait with fCanceled still true.
        dispose();
    }

    
	// ----------------------------------------------------------
    // copy values -> documents
	// ----------------------------------------------------------
    private void btnOK_actionPerformed(java.awt.event.ActionEvent e) {
    	
    	// Set first, so the caller sees a confirmed edit along with the recorded rule name.
    	fCanceled = false;
    	sRuleName = txtRule.getText();
    	
		// The snapshot is no longer needed once changes are accepted; it is removed when the JVM
		// exits.
		new File(App.getSettingsDirectory(), "Configuration.xml.tmp").deleteOnExit();		
		
        /*-------------------------------------------------------*/
		// remove all before appending new	 		
        /*-------------------------------------------------------*/
		nodeFilter_.removeChild(nodeRule_);

        /*-------------------------------------------------------*/
		// Rule Name 		
        /*-------------------------------------------------------*/
		
		Document doc = cfg_.getConfigDoc();
		// Elements come from cfg_'s document, the one initialize appended to, since DOM
		// appendChild rejects nodes made by a different Document.
		Element elem = doc.createElement("Rule");
		Node nodeRule = nodeFilter_.appendChild(elem);
		// The name is stored as typed, untrimmed, matching sRuleName.
		cfg_.setNodeTextContent(txtRule.getText(), nodeRule, "Name");
		
        /*-------------------------------------------------------*/
		// Options 		
        /*-------------------------------------------------------*/
		elem = doc.createElement("Options");
		Node nodeOptions = nodeRule.appendChild(elem);
		// Only rbInclude is stored; Exclude is implied by Include being false.
		cfg_.setNodeBooleanContent(rbInclude.isSelected(), nodeOptions, "Include");
		cfg_.setNodeBooleanContent(cbRegEx.isSelected(), nodeOptions, "RegularExpression");
		cfg_.setNodeBooleanContent(cbMatchNameOnly.isSelected(), nodeOptions, "MatchNameOnly");
		
        /*-------------------------------------------------------*/
		// Attribute 		
        /*-------------------------------------------------------*/
        elem = doc.createElement("Attributes");
		Node nodeAttrib = nodeRule.appendChild(elem);
		// Attribute settings are copied from the attribute panel as built from the rule.
		cfg_.setNodeBooleanContent(panelAttrib.getFilterAttributes(), nodeAttrib, "Filter");
		cfg_.setNodeIntContent(panelAttrib.getAttributes(), nodeAttrib, "Attributes");
		cfg_.setNodeBooleanContent(panelAttrib.getMatchAny(), nodeAttrib, "MatchAny");
		
        /*-------------------------------------------------------*/
		// Size 		
        /*-------------------------------------------------------*/
        elem = doc.createElement("Size");
		Node nodeSize = nodeRule.appendChild(elem);		
		// Size settings are copied back under the same three names getPanelSize reads.
		cfg_.setNodeIntContent(panelSize.getEquation(), nodeSize, "Equation");
		cfg_.setNodeLongContent(panelSize.getSize1(), nodeSize, "Size1");
		cfg_.setNodeLongContent(panelSize.getSize2(), nodeSize, "Size2");

        /*-------------------------------------------------------*/
		// Date 		
        /*-------------------------------------------------------*/
        elem = doc.createElement("Date");
		Node nodeDate = nodeRule.appendChild(elem);
		// Date settings are written under the same eight names getPanelDate reads.
		cfg_.setNodeIntContent(panelDate.getDateType(), nodeDate, "DateType");
		cfg_.setNodeIntContent(panelDate.getEquation(), nodeDate, "Equation");
		cfg_.setNodeLongContent(panelDate.getDate1(), nodeDate, "Date1");
		cfg_.setNodeLongContent(panelDate.getEquationType1(), nodeDate, "EquationType1");
		cfg_.setNodeLongContent(panelDate.getTimeFrameType1(), nodeDate, "TimeFrameType1");
		cfg_.setNodeLongContent(panelDate.getDate2(), nodeDate, "Date2");
		cfg_.setNodeLongContent(panelDate.getEquationType2(), nodeDate, "EquationType2");
		cfg_.setNodeLongContent(panelDate.getTimeFrameType2(), nodeDate, "TimeFrameType2");		
		
        /*-------------------------------------------------------*/
		// File
        /*-------------------------------------------------------*/
        elem = doc.createElement("File");
        Node nodeFile = nodeRule.appendChild(elem);
        // File patterns are rebuilt from the text area, one element per non-empty line.
        createWildcards(nodeFile, txtFile);
        
        /*-------------------------------------------------------*/
		// Owner 		
        /*-------------------------------------------------------*/
        elem = doc.createElement("Owner");
        Node nodeOwner = nodeRule.appendChild(elem);
        // Owner patterns are rebuilt the same way from the owner text area.
        createWildcards(nodeOwner, txtOwner);        
        
		// Ends the modal wait with the new Rule in place.
		dispose();
    }
    
	// ----------------------------------------------------------
    
    private void createWildcards(Node node, JTextArea jTextArea) {
    	
		/*
		 * 	<File> or <Owner>
		 * 		<Wildcard></Wildcard>
		 * 		<Comment></Comment>
		 * 	</File> or </Owner>
		 *
		 * 	Lines starting with ';' are stored as comments.
		 */
    	
		Document doc = cfg_.getConfigDoc();
		
		// Walks the area line by line. Example: "*.tmp\n; old\n\n" gives "*.tmp\n", "; old\n",
		// "\n" and a final empty line, producing Wildcard "*.tmp" and Comment "; old"; blank lines
		// are skipped.
		int nLines = jTextArea.getLineCount();
		for (int i=0; i<nLines; i++) {

			try {
				int nOff = jTextArea.getLineStartOffset(i);
				// The end offset includes the line break for all but the last line, so the break
				// is stripped below.
				int nLen = jTextArea.getLineEndOffset(i) - nOff;
				String str = jTextArea.getText(nOff, nLen);

				if(str.indexOf("\n") != -1)  // strip the trailing line break
					str = str.substring(0, str.indexOf("\n"));

				// Empty lines produce no element, so the trailing newline getWildcards adds does
				// not become an empty Wildcard.
				if (str.length() != 0) {
					
					Element elem;

					// Only a ';' in the first column makes a Comment; a line with spaces before
					// the ';' is stored as a Wildcard.
					if (str.charAt(0) == ';') {
						elem = doc.createElement("Comment");
					} else {
						elem = doc.createElement("Wildcard");
					}
					elem.setTextContent(str);

					node.appendChild(elem);
				}

			} catch (BadLocationException exc) {
				// Offsets come from the area itself, so a BadLocationException here is rethrown
				// unchecked and aborts the save.
				throw new RuntimeException(exc.toString());
			}
		}
    }
}
