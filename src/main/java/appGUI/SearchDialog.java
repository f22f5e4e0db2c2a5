/*
 * Shows a modal dialog that collects search criteria and turns them into the application's search
 * filter. The criteria are a start directory, optional text, file and owner wildcard patterns, and
 * attribute, size and date settings. All controls are prefilled from the configuration's
 * Search/Rule subtree. A document listener on the path and a key listener on the pattern areas
 * enable the Search button only when the path is an existing directory and the file pattern area
 * is not empty. On Search, the Search subtree is rebuilt from the controls, a FilterRule is made
 * from the new Rule node and installed, the dialog closes, and SearchBuilder runs on the tree node
 * for the path; Cancel clears the search filter instead.
 */
package appGUI;

import app.App;
import app.Config;
import app.TreeInfo;

import builder.SearchBuilder;

import filter.Filter;
import filter.FilterRule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
  * Display search options dialog
  */

public class SearchDialog extends JSmartDialog
{
	/**
	 * Stays true unless the Search button handler runs, so closing by Cancel, Escape or the window
	 * frame all leave it true.
	 */
	public boolean fCanceled = true;

	private static final long serialVersionUID = 1L;
	private JButton btnOK = null;
	private JCheckBox cbRegEx = null;
	private JCheckBox cbRegExText = null;
	/**
	 * This instance is replaced by getTextPanel, so the field only refers to the on-screen text
	 * field after the content panel has been built.
	 */
	private JTextField textField = new JTextField();
	private JCheckBox cbMatchNameOnly = null;
	/**
	 * Every prefill in the dialog is read from this config, and btnOK_actionPerformed writes to
	 * it.
	 */
	private Config cfg_ = App.get().getConfig();
	private JTextArea txtFile = null;
	private JTextArea txtOwner = null;
	/**
	 * One instance is shared by the file and owner pattern areas, so a key in either area rechecks
	 * the whole Search button state.
	 */
	private WildcardKeyListener wildcardKeyListener;
	private PanelAttribute panelAttrib;
	private PanelSize panelSize;
	private PanelDate panelDate;
    /**
     * Final because the Browse listener and the path document listener reach it from inner
     * classes.
     */
    final JTextField tfPath = new JTextField();

	/**
	* SearchDialog constructor
	*/
	public SearchDialog()
	{
		// Any exception from initialize is printed and swallowed, so the constructor always
		// returns.
		try
		{
			initialize();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	* Initialize this
	*/
	private void initialize()
	{
		// Created before getContentPanel, because getFileWildcards and getOwnerWildcards attach
		// this listener while the panels are built.
		wildcardKeyListener = new WildcardKeyListener();

		setIconImage(Toolkit.getDefaultToolkit().createImage(Frame.class.getResource("images/Search16.png")));
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setModal(true);
		setTitle("Search");
		setContentPane(getContentPanel());

		// set default path
		TreeInfo ti = Tree.get().getSelectedTreeInfo();
		// The default path is set after the content pane exists, because setText fires
		// DocumentListenerPath, which reads btnOK and txtFile. A path from the tree's selected
		// node wins; otherwise the path saved under Search/Rule/Search/Path is used.
		if (ti != null)
		{
			tfPath.setText(ti.getPath());
		}
		else
		{
			String text = cfg_.getNodeTextContent("Search", "Rule", "Search", "Path");
			tfPath.setText((text == null) ? "" : text);
		}
	}

	/**
	* Get size panel
	*/
	private PanelSize getPanelSize()
	{
		// Any value missing from the Size node falls back to 0. The new panel is stored in the
		// field as well as returned, so later code such as the Defaults button and the OK handler
		// reads the same instance.
		panelSize = new PanelSize(
			cfg_.getNodeIntContent(0, "Search", "Rule", "Size", "Equation"), 
			cfg_.getNodeLongContent(0L, "Search", "Rule", "Size", "Size1"),
			cfg_.getNodeLongContent(0L, "Search", "Rule", "Size", "Size2"));
		return panelSize;
	}

	/**
	* Get date panel
	*/
	private PanelDate getPanelDate()
	{
		// Reads all eight Date values with 0 as the fallback, in the order the PanelDate
		// constructor takes them.
		panelDate = new PanelDate(
			cfg_.getNodeIntContent(0, "Search", "Rule", "Date", "DateType"),
			cfg_.getNodeIntContent(0, "Search", "Rule", "Date", "Equation"),
			cfg_.getNodeLongContent(0L, "Search", "Rule", "Date", "Date1"),
			cfg_.getNodeIntContent(0, "Search", "Rule", "Date", "EquationType1"),
			cfg_.getNodeIntContent(0, "Search", "Rule", "Date", "TimeFrameType1"),
			cfg_.getNodeLongContent(0L, "Search", "Rule", "Date", "Date2"), 
			cfg_.getNodeIntContent(0, "Search", "Rule", "Date", "EquationType2"),
			cfg_.getNodeIntContent(0, "Search", "Rule", "Date", "TimeFrameType2"));
		return panelDate;
	}

	/**
	* Get attribute panel
	*/
	private PanelAttribute getPanelAttribute()
	{
		// Filter and MatchAny are read as booleans and default to false and true. The attribute
		// value defaults to 0.
		panelAttrib = new PanelAttribute(
			cfg_.getNodeBooleanContent(false, "Search", "Rule", "Attributes", "Filter"),
			cfg_.getNodeIntContent(0, "Search", "Rule", "Attributes", "Attributes"), 
			cfg_.getNodeBooleanContent(true, "Search", "Rule", "Attributes", "MatchAny"));
		return panelAttrib;
	}

	/**
	* This method initializes the content panel
	*
	* @return javax.swing.JPanel
	*/
	public JPanel getContentPanel() 
	{
		// Builds the attribute, size and date panels before the other panels, so the fields are
		// set when the right-hand column is filled.
		JPanel contentPane = new JPanel();
		SpringLayout layout = new SpringLayout();
		contentPane.setLayout(layout);
		contentPane.setLayout(new BorderLayout());
		contentPane.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());

		// left-hand side panels
		JPanel leftPanel = new JPanel();
		// The left column stacks the text panel, the pattern panel and the button panel from top
		// to bottom.
		JPanel leftBotPanel = new JPanel();
		JPanel leftMidPanel = new JPanel();
		panelAttrib = getPanelAttribute();
		panelSize = getPanelSize();
		panelDate = getPanelDate();

		JPanel browsePanel = getBrowsePanel();
		JPanel panelBtn = getBtnPanel();
		JPanel panelText = getTextPanel();
		leftPanel.setLayout(new BorderLayout());
		leftMidPanel.setLayout(new BorderLayout());
		leftBotPanel.setLayout(new BorderLayout());

		// right-hand side panels
		JPanel rightPanel = new JPanel();
		rightPanel.setLayout(new BorderLayout());

		// layout
		contentPane.add(mainPanel, BorderLayout.CENTER);
		// The path chooser spans the top of the dialog, above both columns.
		contentPane.add(browsePanel, BorderLayout.NORTH);
		mainPanel.add(leftPanel, java.awt.BorderLayout.CENTER);
		mainPanel.add(rightPanel, java.awt.BorderLayout.EAST);

		// populate left panel
		leftPanel.add(leftMidPanel, java.awt.BorderLayout.CENTER);
		leftPanel.add(leftBotPanel, java.awt.BorderLayout.SOUTH);
		leftPanel.add(panelText, java.awt.BorderLayout.NORTH);
		leftMidPanel.add(getWildcardsPanel(), java.awt.BorderLayout.CENTER);
		leftBotPanel.add(panelBtn, java.awt.BorderLayout.CENTER);

		// populate right panel
		rightPanel.add(panelAttrib, java.awt.BorderLayout.NORTH);
		rightPanel.add(panelSize, java.awt.BorderLayout.CENTER);
		rightPanel.add(panelDate, java.awt.BorderLayout.SOUTH);

		// dialog size
		int width = panelBtn.getPreferredSize().width + rightPanel.getPreferredSize().width + 22;
		// The dialog size is derived from preferred sizes plus fixed margins. For example, a
		// 450-pixel button panel and a 300-pixel right column give a width of 450 + 300 + 22 =
		// 772. Because the same size is also set as the minimum, the dialog cannot be shrunk below
		// its opening size.
		int height = mainPanel.getPreferredSize().height + browsePanel.getPreferredSize().height + 48;
		setSize(new java.awt.Dimension(width, height));
		setMinimumSize(new java.awt.Dimension(width, height));

		return contentPane;
	}

	/**
	 * Builds the path row, in which the text field stretches to 10 pixels left of the Browse
	 * button and the button is pinned to the right edge.
	 */
	private JPanel getBrowsePanel()
	{
		JPanel panel = new JPanel();
		SpringLayout layout = new SpringLayout();
		panel.setLayout(layout);
		panel.setBorder(BorderFactory.createTitledBorder("Path *"));

		// Starts pink as not yet valid; DocumentListenerPath restores the normal color once the
		// path is an existing directory.
		tfPath.setBackground(Color.pink);

		final JButton btnBrowse = new JButton("Browse...");
		// Row height is the taller of the field and the button, plus the empty panel's own
		// preferred height, which reflects the titled border, plus 4.
		int height = Math.max(tfPath.getPreferredSize().height, btnBrowse.getPreferredSize().height) + panel.getPreferredSize().height + 4;
		panel.setPreferredSize(new java.awt.Dimension(500, height));
		panel.setMinimumSize(panel.getPreferredSize());

		panel.add(tfPath);
		panel.add(btnBrowse);

		layout.putConstraint(SpringLayout.WEST, 	tfPath, 			0, SpringLayout.WEST, 	panel);
		layout.putConstraint(SpringLayout.NORTH, 	tfPath, 			0, SpringLayout.NORTH, 	panel);
		layout.putConstraint(SpringLayout.EAST, 	tfPath, -	10, SpringLayout.WEST, 	btnBrowse);
		layout.putConstraint(SpringLayout.EAST, 	btnBrowse, 	0, SpringLayout.EAST, 	panel);
		layout.putConstraint(SpringLayout.NORTH, 	btnBrowse, 	0, SpringLayout.NORTH, 	panel);

		btnBrowse.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(final ActionEvent e) 
			{
				final JFileChooser fc = new JFileChooser("");
				fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				// Only directories can be picked; an approved choice is written into tfPath, which
				// in turn fires the path validation below.
				int retVal = fc.showDialog(Frame.get().getContainer(), "Search");

				if (retVal == JFileChooser.APPROVE_OPTION) 
				{
					final File file = fc.getSelectedFile();
					tfPath.setText(file.getAbsolutePath());
				}
			}
		});

		// Attached here, before btnOK and txtFile exist, so no text may be set on tfPath until
		// getContentPanel has finished.
		tfPath.getDocument().addDocumentListener(new DocumentListenerPath());

		return panel;
	}


	/**
	  * DocumentListenerPath notifies of file path changes
	  */

	class DocumentListenerPath implements DocumentListener
	{
		/**
		 * Insert and remove events are routed to changedUpdate, so every edit of the path runs the
		 * same check.
		 */
		public void insertUpdate(DocumentEvent e)
		{
			changedUpdate(e);
		}

		public void removeUpdate(DocumentEvent e)
		{
			changedUpdate(e);
		}

		public void changedUpdate(DocumentEvent e)
		{
			// Disables first, then re-enables only when both conditions hold. This matches
			// WildcardKeyListener.keyReleased with the two checks swapped, so the button state
			// stays the same whichever control changed last.
			btnOK.setEnabled(false);

			if (isPathOk())
			{
				tfPath.setBackground(UIManager.getColor("TextField.background"));
				
				if (txtFile.getText().length() > 0)
				{
					btnOK.setEnabled(true);
				}
			}	
			else
			{
				tfPath.setBackground(Color.pink);
			}	
		}
	}


	/**
	 * Test if the current path is valid
	 */

	private boolean isPathOk()
	{
		// Returns true only for an existing directory; a regular file or a path that does not
		// exist gives false.
		boolean fRet = false;
		File f = new File(tfPath.getText());

		if (f.isDirectory())
		{
			if (f.exists())
			{
				fRet = true;
			}
		}

		return fRet;
	}
	

	/**
	 * Creates the Ok, Cancel and Defaults button panel
	 */

	private JPanel getBtnPanel()
	{
		// The local btnOK is the same object as the field, because getBtnOK creates the button
		// once and returns the field.
		JPanel panel = new JPanel();
		SpringLayout layout = new SpringLayout();
		panel.setLayout(layout);

		String sNote = "Note: Files matching ALL criteria specified will be included/excluded.";
		JLabel labelNote = new JLabel(sNote);
		labelNote.setForeground(Color.blue);

		JButton btnOK = getBtnOK();
		JButton btnCancel = getBtnCancel();
		JButton btnDefaults = getBtnDefaults();

		layout.putConstraint(SpringLayout.WEST, 	labelNote, 	8, SpringLayout.WEST, 	panel);
		layout.putConstraint(SpringLayout.EAST, 	labelNote, 	-4, SpringLayout.EAST, 	panel);
		layout.putConstraint(SpringLayout.NORTH, 	labelNote, 	0, SpringLayout.NORTH, 	panel);
		layout.putConstraint(SpringLayout.WEST, 	btnOK, 		4, SpringLayout.WEST, 	panel);
		layout.putConstraint(SpringLayout.NORTH, 	btnOK, 		4, SpringLayout.SOUTH, 	labelNote);
		layout.putConstraint(SpringLayout.WEST, 	btnCancel, 	8, SpringLayout.EAST, 	btnOK);
		layout.putConstraint(SpringLayout.NORTH, 	btnCancel, 	4, SpringLayout.SOUTH, 	labelNote);
		layout.putConstraint(SpringLayout.EAST, 	btnDefaults, -	4, SpringLayout.EAST, 	panel);
		layout.putConstraint(SpringLayout.NORTH, 	btnDefaults, 	4, SpringLayout.SOUTH, 	labelNote);

		// Width is the pixel width of the note text plus 50. Height is label plus button plus 8.
		// This width drives the dialog width computed in getContentPanel.
		panel.setPreferredSize(new Dimension(labelNote.getFontMetrics(labelNote.getFont()).stringWidth(sNote)
			+ 50, labelNote.getPreferredSize().height + btnOK.getPreferredSize().height + 8));

		panel.setMinimumSize(panel.getPreferredSize());
		panel.add(labelNote);
		panel.add(btnOK);
		panel.add(btnCancel);
		panel.add(btnDefaults);

		return panel;
	}


	/**
	* Get wildcards panel 
	*/

	private JPanel getWildcardsPanel()
	{
		// The file and owner panels are built first, which creates txtFile and txtOwner. The
		// constraints stack the two checkboxes at the top, pin the owner panel to the bottom edge,
		// and let the file panel fill the space between.
		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createTitledBorder("Pattern Matching"));

		JPanel panelFileName = getFileNamePanel();
		JPanel panelOwnerName = getOwnerNamePanel();

		SpringLayout layout = new SpringLayout();
		panel.setLayout(layout);
		cbRegEx = new JCheckBox("Regular expressions");
		cbMatchNameOnly = new JCheckBox("Match name only (not the full file path)");

		layout.putConstraint(SpringLayout.NORTH, cbRegEx, 				0, SpringLayout.NORTH, panel);
		layout.putConstraint(SpringLayout.NORTH, cbMatchNameOnly, 	0, SpringLayout.SOUTH, cbRegEx);
		layout.putConstraint(SpringLayout.NORTH, panelFileName, 		8, SpringLayout.SOUTH, cbMatchNameOnly);
		layout.putConstraint(SpringLayout.WEST,  panelFileName, 		0, SpringLayout.WEST, panel);
		layout.putConstraint(SpringLayout.EAST,  panelFileName, 		0, SpringLayout.EAST, panel);
		layout.putConstraint(SpringLayout.SOUTH, panelFileName, 		0, SpringLayout.NORTH, panelOwnerName);
		layout.putConstraint(SpringLayout.WEST,  panelOwnerName, 	0, SpringLayout.WEST, panel);
		layout.putConstraint(SpringLayout.EAST,  panelOwnerName, 	0, SpringLayout.EAST, panel);
		layout.putConstraint(SpringLayout.SOUTH, panelOwnerName, 	0, SpringLayout.SOUTH, panel);

		panel.add(cbRegEx);
		panel.add(cbMatchNameOnly);
		panel.add(panelFileName);
		panel.add(panelOwnerName);

		// With no saved options, name-only matching starts checked and regular expressions start
		// unchecked.
		cbMatchNameOnly.setSelected(cfg_.getNodeBooleanContent(true, "Search", "Rule", "Options", "MatchNameOnly"));
		cbRegEx.setSelected(cfg_.getNodeBooleanContent(false, "Search", "Rule", "Options", "RegularExpression"));

		return panel;
	}


	/**
	 * Wraps the file pattern area in a scroll pane under its label; calling it creates txtFile.
	 */
	private JPanel getFileNamePanel()
	{
		JPanel panel = new JPanel();

		panel.setLayout(new BorderLayout());
		JScrollPane jScrollPane = new JScrollPane();
		JLabel jLabel = new JLabel("File name filters: *");
		panel.add(jLabel, java.awt.BorderLayout.NORTH);
		panel.add(jScrollPane, java.awt.BorderLayout.CENTER);
		jScrollPane.setViewportView(getFileWildcards());

		return panel;
	}



	/**
	 * Same layout as the file name panel, for the owner pattern area; calling it creates txtOwner.
	 */
	private JPanel getOwnerNamePanel()
	{
		JPanel panel = new JPanel();

		panel.setLayout(new BorderLayout());
		JScrollPane jScrollPane = new JScrollPane();

		JLabel label = new JLabel();
		label.setText("File owner filters [Optional]:");

		panel.add(label, java.awt.BorderLayout.NORTH);
		panel.add(jScrollPane, java.awt.BorderLayout.CENTER);

		jScrollPane.setViewportView(getOwnerWildcards());

		return panel;
	}


	/**
	* This method initializes the text panel
	*/

	private JPanel getTextPanel()
	{
		// Replaces the textField field and sets cbRegExText, so both must be read only after this
		// runs.
		JPanel panel = new JPanel();

		panel.setBorder(BorderFactory.createTitledBorder("Text [Optional]"));

		SpringLayout layout = new SpringLayout();
		panel.setLayout(layout);
		cbRegExText = new JCheckBox("Regular expressions");
		textField = new JTextField();

		layout.putConstraint(SpringLayout.NORTH, cbRegExText, 0, SpringLayout.NORTH, panel);
		layout.putConstraint(SpringLayout.WEST, cbRegExText, 0, SpringLayout.WEST, panel);
		layout.putConstraint(SpringLayout.NORTH, textField, 0, SpringLayout.SOUTH, cbRegExText);
		layout.putConstraint(SpringLayout.WEST, textField, 0, SpringLayout.WEST, panel);
		layout.putConstraint(SpringLayout.EAST, textField, 0, SpringLayout.EAST, panel);

		// A preferred width of 0 lets the BorderLayout parent set the width. The height is the
		// checkbox, the field and the titled border's insets added together.
		panel.setPreferredSize(new java.awt.Dimension(0, cbRegExText.getPreferredSize().height +
			textField.getPreferredSize().height + panel.getPreferredSize().height));

		panel.add(cbRegExText);
		panel.add(textField);

		// The text and its regular expression flag come from the optional Search sub node, which
		// btnOK_actionPerformed writes only when text was entered.
		cbRegExText.setSelected(cfg_.getNodeBooleanContent(false, "Search", "Rule", "Search", "RegularExpression"));
		String text = cfg_.getNodeTextContent("Search", "Rule", "Search", "Text"); 
		textField.setText((text == null) ? "" : text);

		return panel;
	}


	/**
	* This method initializes btnOK	
	*/

	private JButton getBtnOK() 
	{
		// Created once and starts disabled, so a search cannot start until the path and file
		// checks pass.
		if (btnOK == null) 
		{
			btnOK = new JButton();
			btnOK.setText("Search");
			btnOK.setEnabled(false);
			btnOK.addActionListener(new java.awt.event.ActionListener() 
			{
				public void actionPerformed(java.awt.event.ActionEvent e) 
				{
					btnOK_actionPerformed(e);
				}
			});
		}

		return btnOK;
	}


	/**
	* Create Cancel button	
	*/

	private JButton getBtnCancel() 
	{
		// Shares cancel with escape, so both ways out reset the main frame the same way.
		final JButton btnCancel = new JButton();
		btnCancel.setText("Cancel");
		btnCancel.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				cancel(e);
			}
		});

		return btnCancel;
	}
	

	/**
	 * Create Defaults button
	 */

	private JButton getBtnDefaults() 
	{
		// The reset values match the fallbacks used when the panels are built. Clearing tfPath
		// fires the path listener, which disables Search because an empty path is not a directory.
		JButton btnDefaults = new JButton();

		btnDefaults.setToolTipText("Set all search dialog controls to their default values.");
		btnDefaults.setText("Defaults");

		btnDefaults.addActionListener(new java.awt.event.ActionListener() 
		{
			public void actionPerformed(java.awt.event.ActionEvent e) 
			{
				panelAttrib.setControlState(false, 0, true);
				panelDate.setControlState(0, 0, 0L, 0, 0L, 0);
				panelSize.setControlState(0, 0L, 0L);

				tfPath.setText("");
				cbRegEx.setSelected(false);
				cbRegExText.setSelected(false);
				textField.setText("");
				cbMatchNameOnly.setSelected(true);
				txtFile.setText("*.*");
				txtOwner.setText("");
			}
		});

		return btnDefaults;
	}


	/**
	 * The WildcardKeyListener notifies when the wildcard text has changed
	 */

	private class WildcardKeyListener extends KeyAdapter
	{
		/**
		 * Runs on key release, so the area already holds the new text. An empty file pattern area
		 * turns pink and keeps Search disabled whatever the path.
		 */
		public void keyReleased(KeyEvent e)
		{
			btnOK.setEnabled(false);
			
			if (txtFile.getText().length() > 0)
			{
				txtFile.setBackground(UIManager.getColor("TextField.background"));
				
				if (isPathOk())
				{
					btnOK.setEnabled(true);
				}
			}
			else
			{
				txtFile.setBackground(Color.pink);
			}
		}	

		/**
		 * Consumes typed characters found in strBadChars, so they never reach either pattern area
		 * from the keyboard.
		 */
		public void keyTyped(KeyEvent e)
		{    
			String strBadChars = "/\"<>|";
			int c = e.getKeyChar();

			if (strBadChars.indexOf(c) != -1)
			{		
				e.consume();
			}
		}
	}
	

	/**
	* Get wildcards from configuration file for the given sKey entry
	*/

	private String getWildcards(String sKey)
	{
		// Joins the text of each Wildcard and Comment child of Search/Rule/sKey in document order,
		// adding a newline after each one. For example, children "*.txt" and ";old" give
		// "*.txt\n;old\n". A missing node gives an empty string, never null.
		String sWildcards = new String();
		Node node = cfg_.getNodeByName(cfg_.getRootNode(), "Search", "Rule", sKey);

		if (null != node)
		{
			NodeList nodelist = node.getChildNodes();

			for (int i = 0; i < nodelist.getLength(); i++)
			{
				if (nodelist.item(i).getNodeType() == Node.ELEMENT_NODE &&
					("Wildcard".equals(nodelist.item(i).getNodeName()) || "Comment".equals(nodelist.item(i).getNodeName())))
				{
					// ensure new lines
					sWildcards += nodelist.item(i).getTextContent(); 
					sWildcards += "\n";
				}
			}

			return sWildcards;
		}

		return sWildcards;
	}

		
	/**
	* Get file wildcards
	*/

	private JTextArea getFileWildcards()
	{
		// The area is created only once, but the key listener is added and the text reloaded each
		// time this runs. The preferred height is six text lines.
		if (txtFile == null)
		{
			txtFile = new JTextArea();
		}
	
		txtFile.addKeyListener(wildcardKeyListener);

		String sWildcards = getWildcards("File");
		// An empty string from getWildcards means no saved file filter, so "*.*" is shown here
		// when the configuration has no File node.
		txtFile.setText((sWildcards.length() == 0) ? "*.*" : sWildcards);

		txtFile.setPreferredSize(new Dimension(0, 6 * txtFile.getFontMetrics(txtFile.getFont()).getHeight()));

		return txtFile;
	}


	/**
	* Get file owner wildcards
	*/

	private JTextArea getOwnerWildcards()
	{
		// The owner area has no default pattern. Because getWildcards never returns null, a
		// missing Owner node leaves the area empty.
		if (txtOwner == null)
		{
			txtOwner = new JTextArea();
		}

		txtOwner.setToolTipText("Enter owner name in the form of domain\\username.  Wildcard and regular expression is supported.");
		txtOwner.addKeyListener(wildcardKeyListener);
		String sWildcards = getWildcards("Owner");
		txtOwner.setText((sWildcards == null) ? "" : sWildcards);
		txtOwner.setPreferredSize(new Dimension(0, 6 * txtOwner.getFontMetrics(txtOwner.getFont()).getHeight()));

		return txtOwner;
	}

	/**
	* Escape
	*/

	public void escape(ActionEvent e)
	{
		// Delegates to cancel, so escaping behaves like the Cancel button and leaves fCanceled
		// true.
		cancel(e);
	}
	

	/**
	* Cancel
	*/

	private void cancel(ActionEvent e)
	{
		// reset search button		
		Frame.get().btnSearch.setSelected(false);
		// Unselects the main frame's search button, re-enables its filter combo, and clears the
		// application's search filter before closing.
		Frame.get().comboFilter.setEnabled(true);
		App.get().setSearchFilter(null);
		dispose(); 
	}


	/**
	 * Invoked when action occurs on the OK button
	 */
	private void btnOK_actionPerformed(ActionEvent e)
	{
		// Replaces the whole Search subtree instead of updating it, so no values from an earlier
		// search survive.
		fCanceled = false;
		Filter filter = new Filter("Search");
		Document doc = cfg_.getConfigDoc();
		Element elem;

		// remove existing search node
		Node node = cfg_.getNodeByName(cfg_.getRootNode(), "Search");

		if (null != node)
		{
			cfg_.getRootNode().removeChild(node);
		}

		// create "Search" node
		elem = doc.createElement("Search");
		// The new node is appended last under the root, and each section below is a child of the
		// Rule node.
		node = cfg_.getRootNode().appendChild(elem);
		cfg_.setNodeTextContent("Most Recent Search", node, "Name");

		// create "Rule" node
		elem = doc.createElement("Rule");
		Node nodeRule = node.appendChild(elem);
		cfg_.setNodeTextContent("Most Recent Search Rule", nodeRule, "Name");

		// create "Options" node
		elem = doc.createElement("Options");
		Node nodeOptions = nodeRule.appendChild(elem);
		cfg_.setNodeBooleanContent(true, nodeOptions, "Include");
		cfg_.setNodeBooleanContent(cbRegEx.isSelected(), nodeOptions, "RegularExpression");
		cfg_.setNodeBooleanContent(cbMatchNameOnly.isSelected(), nodeOptions, "MatchNameOnly");

		// create "Attributes" node
		elem = doc.createElement("Attributes");
		Node nodeAttrib = nodeRule.appendChild(elem);
		cfg_.setNodeBooleanContent(panelAttrib.getFilterAttributes(), nodeAttrib, "Filter");
		cfg_.setNodeIntContent(panelAttrib.getAttributes(), nodeAttrib, "Attributes");
		cfg_.setNodeBooleanContent(panelAttrib.getMatchAny(), nodeAttrib, "MatchAny");

		// create "Size" node
		elem = doc.createElement("Size");
		Node nodeSize = nodeRule.appendChild(elem);
		cfg_.setNodeIntContent(panelSize.getEquation(), nodeSize, "Equation");
		cfg_.setNodeLongContent(panelSize.getSize1(), nodeSize, "Size1");
		cfg_.setNodeLongContent(panelSize.getSize2(), nodeSize, "Size2");

		// create "Date" node
		elem = doc.createElement("Date");
		Node nodeDate = nodeRule.appendChild(elem);
		cfg_.setNodeIntContent(panelDate.getDateType(), nodeDate, "DateType");
		cfg_.setNodeIntContent(panelDate.getEquation(), nodeDate, "Equation");
		cfg_.setNodeLongContent(panelDate.getDate1(), nodeDate, "Date1");
		cfg_.setNodeLongContent(panelDate.getEquationType1(), nodeDate, "EquationType1");
		cfg_.setNodeLongContent(panelDate.getTimeFrameType1(), nodeDate, "TimeFrameType1");
		cfg_.setNodeLongContent(panelDate.getDate2(), nodeDate, "Date2");
		cfg_.setNodeLongContent(panelDate.getEquationType2(), nodeDate, "EquationType2");
		cfg_.setNodeLongContent(panelDate.getTimeFrameType2(), nodeDate, "TimeFrameType2");

		// File filter 
		elem = doc.createElement("File");
		Node nodeFile = nodeRule.appendChild(elem);
		createWildcards(nodeFile, txtFile);

		// Owner filter 
		elem = doc.createElement("Owner");
		Node nodeOwner = nodeRule.appendChild(elem);
		createWildcards(nodeOwner, txtOwner);

		// create "Search" sub node
		if (textField.getText().length() != 0)
		{
			// The Search sub node, and with it the saved path, is written only when text was
			// entered. So the next dialog can restore the path from the configuration only after a
			// text search.
			elem = doc.createElement("Search");
			Node nodeSearch = nodeRule.appendChild(elem);
			cfg_.setNodeTextContent(tfPath.getText(), nodeSearch, "Path");
			cfg_.setNodeTextContent(textField.getText(), nodeSearch, "Text");
			cfg_.setNodeBooleanContent(cbRegExText.isSelected(), nodeSearch, "RegularExpression");
		}

		cfg_.setNodeIntContent(panelDate.getEquation(), nodeDate, "Equation");
		cfg_.setNodeLongContent(panelDate.getDate1(), nodeDate, "Date1");
		cfg_.setNodeLongContent(panelDate.getDate2(), nodeDate, "Date2");

		// add search rule 
		FilterRule rule = new FilterRule(nodeRule);
		// The rule is built only after every child has been appended to nodeRule, so it sees the
		// full criteria just written.
		filter.addRule(rule); 

		App.get().setSearchFilter(filter);
				
		// close dialog
		dispose();

		// refresh results view
		Frame.get().chartTabPane.setSelectedComponent(Frame.get().tabTop);
		// Shows the top tab and clicks its detail button before the search tree is built.
		Frame.get().tabTop.tabToolBar.btnDetail.doClick();
	
		// build the search rule tree
		DefaultMutableTreeNode nodeSearch = Tree.get().expandTo(tfPath.getText(), false);
		// Expands the tree to the chosen path and runs SearchBuilder on the node that expandTo
		// returns.
		new SearchBuilder().build(nodeSearch);
	}


	/**
	* Create wilcard child nodes
	*/

	private void createWildcards(Node node, JTextArea jTextArea)
	{
		// Reverses getWildcards: each non-empty line becomes a Comment if it starts with ';' and a
		// Wildcard otherwise. For example, "*.txt\n\n;old\n*.log" gives Wildcard "*.txt", Comment
		// ";old" and Wildcard "*.log", with the blank line dropped.
		Document doc = cfg_.getConfigDoc();
		int nLines = jTextArea.getLineCount();
		Element elem;

		for (int i = 0; i < nLines; i++)
		{
			try
			{
				int nOff = jTextArea.getLineStartOffset(i);
				// Every line except the last includes its newline in this length, so the text
				// taken may end in a line break.
				int nLen = jTextArea.getLineEndOffset(i) - nOff;
				String str = jTextArea.getText(nOff, nLen);

				if (str.indexOf("\n") != -1)
				{
					// remove the trailing line break
					str = str.substring(0, str.indexOf("\n"));
				}

				if (str.length() != 0)
				{
					if (str.charAt(0) == ';')
					{
						elem = doc.createElement("Comment");
					}
					else
					{
						elem = doc.createElement("Wildcard");
					}

					elem.setTextContent(str);
					node.appendChild(elem);
				}
			}
			catch (BadLocationException exc)
			{
				// A BadLocationException is rethrown unchecked with its message, so it ends the OK
				// handler part way through.
				throw new java.lang.RuntimeException(exc.toString());
			}
		}
	}
}
