/*
 * Lets the user create, rename and delete named filters and manage each filter's rules, all stored
 * as Filter elements (with Name and Rule children) under a Filters node in a config DOM. One
 * Config instance, cfg_, is installed into App on start, and every model and nested dialog reads
 * and changes its DOM directly. The combo lists filter Name nodes, and selecting one rebuilds the
 * rule list from that Name's parent Filter element. After a name or rule edit that is not
 * canceled, the models are rebuilt and the filter and rule are reselected by name. OK saves the
 * config and refreshes the main frame, while Cancel gives App a new Config instead.
 */
package filter;

import app.App;
import app.Config;

import appGUI.Frame;
import appGUI.JSmartDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressWarnings("serial")
public class FilterDialog extends JSmartDialog {

	/**
	 * Shared DOM-backed config; both models, the name dialog and the rule properties dialog all
	 * work on this same instance, so edits stay in memory until OK saves them.
	 */
	private Config cfg_;

	/**
	 * Holds filter Name nodes; it is replaced wholesale after each accepted edit rather than
	 * updated in place.
	 */
	private FilterModel            filterModel_;
	/**
	 * Bound to the Filter element of the current combo selection; it is rebuilt on every selection
	 * change.
	 */
	private FilterRuleModel        filterRuleModel_;

	/**
	 * Items are org.w3c.dom Name nodes, not strings, and the parent of each item is its Filter
	 * element.
	 */
	final JComboBox cmbFilters = new JComboBox();
	JPanel panelRules_;
	JPanel panelRulesPanel_;
	JPanel panelFilters_;
	JPanel panelButtons_;
	/**
	 * Entries are the Name nodes of Rule elements, shown through FilterListRenderer.
	 */
	JList listRules = new JList();
	JButton btnRemove = new JButton();
	JButton btnProperties = new JButton();
	JScrollPane jScrollPane1 = new JScrollPane();

	/**
	 * Used as the parent when positioning child dialogs from outside the anonymous listeners.
	 */
	FilterDialog fd_ = this;

	/**
	 * Any exception from initialize is printed and swallowed, so the dialog is left as far as
	 * building got.
	 */
	public FilterDialog() {

		try {

			initialize();
		}
		catch (Exception e) {
				
			e.printStackTrace();
		}
	}
	
	//-------------------------------------------------------------------------------
	private void initialize() throws Exception {
		
		// Created and installed in App before any panel is built, because both models read cfg_
		// when they are constructed.
		cfg_ = new Config();
		App.get().setConfig(cfg_);

		setIconImage(Toolkit.getDefaultToolkit().createImage(Frame.class.getResource("images/Filter16.png")));			
		setResizable(false);
		setModal(true);
		setTitle("Filters");
		
		// The order matters: panelFilters fills the combo model first, so the setSelectedIndex(0)
		// at the end of panelRulesPanel has an item to select, and the combo listener it fires
		// finds panelRules_ already created.
		panelFilters_ = panelFilters();
		panelRulesPanel_ = panelRulesPanel();
		panelButtons_ = panelButtons();

		getContentPane().setLayout(new BorderLayout());
		((JComponent)getContentPane()).setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
		
		// The size is fixed because the dialog is not resizable. panelRules_ only exists once
		// panelRulesPanel has run, so these lines must follow it.
		setSize(370,496);
		panelRules_.setPreferredSize(new Dimension(365,322));
		panelRules_.setMinimumSize(new Dimension(365,322));
				
		getContentPane().add(panelFilters_,  BorderLayout.NORTH);
		getContentPane().add(panelRulesPanel_, BorderLayout.CENTER);
		getContentPane().add(panelButtons_, BorderLayout.SOUTH);
	}

	//-------------------------------------------------------------------------------
	private JPanel panelRulesPanel() {

		// The local variable below shadows this field; the field itself is set by initialize from
		// the returned panel.
		if (this.panelRulesPanel_ != null) {
			return this.panelRulesPanel_;
		}
		JPanel panelRulesPanel_ = new JPanel();
		panelRulesPanel_.setLayout(new BorderLayout());

		JPanel panelRulesNorth = new JPanel();
		panelRulesNorth.setLayout(new BorderLayout());
		JLabel instructions = new JLabel("Select or create a filter above and then set its rules below.");
		instructions.setForeground(Color.blue);



		panelRulesNorth.setPreferredSize(new Dimension(365,50));
		panelRulesNorth.setMinimumSize(new Dimension(365,50));

		instructions.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));

		panelRulesNorth.add(instructions, BorderLayout.CENTER);

		panelRules_ = new JPanel();
		SpringLayout layout =  new SpringLayout();
		panelRules_.setLayout(layout);
		panelRules_.setBorder(BorderFactory.createTitledBorder("Filter Rules"));

		panelRulesPanel_.add(panelRulesNorth, BorderLayout.NORTH);
		panelRulesPanel_.add(panelRules_, BorderLayout.CENTER);

		// The SpringLayout constraints below decide the list's real bounds when the panel is laid
		// out.
		listRules.setBounds(8,20,340,230);

		FilterListRenderer filterListRenderer = new FilterListRenderer();
		listRules.setCellRenderer(filterListRenderer);

		// Starts with no filter and is replaced by the combo listener once a filter is selected.
		filterRuleModel_ = new FilterRuleModel(cfg_, null);
		listRules.setModel(filterRuleModel_);

		listRules.setBorder(BorderFactory.createLineBorder(Color.black));
		final JButton btnNew      = new JButton ("New...");	
		final JButton btnEdit     = new JButton ("Edit...");	
		final JButton btnDelete    = new JButton("Delete");

		// All three buttons sit on the bottom edge, chained left to right with 8-pixel gaps, and
		// the list fills the rest down to 4 pixels above New.
		layout.putConstraint(SpringLayout.SOUTH, btnNew, 0, SpringLayout.SOUTH, (Component)panelRules_);
		layout.putConstraint(SpringLayout.SOUTH, btnEdit, 0, SpringLayout.SOUTH, (Component)panelRules_);
		layout.putConstraint(SpringLayout.SOUTH, btnDelete, 0, SpringLayout.SOUTH, (Component)panelRules_);

		layout.putConstraint(SpringLayout.WEST, btnEdit, 8, SpringLayout.EAST, (Component)btnNew);
		layout.putConstraint(SpringLayout.WEST, btnDelete, 8, SpringLayout.EAST, (Component)btnEdit);

		layout.putConstraint(SpringLayout.WEST, listRules, 0, SpringLayout.WEST, (Component)panelRules_);
		layout.putConstraint(SpringLayout.EAST, listRules, 0, SpringLayout.EAST, (Component)panelRules_);
		layout.putConstraint(SpringLayout.NORTH, listRules, 0, SpringLayout.NORTH, (Component)panelRules_);
		layout.putConstraint(SpringLayout.SOUTH, listRules, -4, SpringLayout.NORTH, (Component)btnNew);

		panelRules_.add(listRules);
		panelRules_.add(btnNew);
		panelRules_.add(btnEdit);
		panelRules_.add(btnDelete);

		//------------------------------------------------------------------------------------------------------------------
		listRules.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent evt) {
				
				// Intermediate events during a drag are skipped, and Edit and Delete follow
				// whether anything is selected.
				if (evt.getValueIsAdjusting()) {
					return;
				}
				int [] selections = listRules.getSelectedIndices();
				if (selections.length == 0) {
					btnEdit.setEnabled(false);
					btnDelete.setEnabled(false);
				}
				else {
					btnEdit.setEnabled(true);
					btnDelete.setEnabled(true);
				}
			}
		});
		//------------------------------------------------------------------------------------------------------------------
		btnNew.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// A null rule asks the properties dialog for a new rule under the selected filter.
				actionEditRule(null);
			}
		});


		//------------------------------------------------------------------------------------------------------------------
		btnEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				// Rule list entries are the Name nodes of each Rule, so the parent is the Rule
				// element handed to the properties dialog. Edit starts enabled before any
				// selection event, so an empty selection does nothing.
				if (listRules.getSelectedIndex() < 0) return;
				Node nodeRule = ((Node)filterRuleModel_.getElementAt(listRules.getSelectedIndex())).getParentNode();
				actionEditRule(nodeRule);
			}
		});
		//------------------------------------------------------------------------------------------------------------------
		// Delete rule
		btnDelete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// As with a filter, the Name node leaves the list and its Rule element the DOM; the
				// removal persists only if OK saves the config.
				if (listRules.getSelectedIndex() < 0) return;
				Node nodeName = (Node)filterRuleModel_.getElementAt(listRules.getSelectedIndex());
				filterRuleModel_.removeElement(nodeName);

				Node nodeRule = nodeName.getParentNode();
				nodeRule.getParentNode().removeChild(nodeRule);
			}
		});
		//------------------------------------------------------------------------------------------------------------------
		if (cmbFilters.getItemCount() > 0) {
			cmbFilters.setSelectedIndex(0);
		}
		return panelRulesPanel_;
	}

	//------------------------------------------------------------------------------------------------------------------
	private void actionEditRule(Node nodeRule) {

		// The parent of the selected Name node is the Filter element that new or edited rules
		// belong to. The name is read before the dialog opens so the filter can be reselected by
		// name after the models are rebuilt.
		if (cmbFilters.getSelectedItem() == null) return;
		Node nodeFilter = ((Node)cmbFilters.getSelectedItem()).getParentNode();		
		String sFilter = ((Node)cmbFilters.getSelectedItem()).getTextContent();
		
		// Gets the Filter element and, for Edit, the Rule element; a null nodeRule comes from New.
		final FilterPropertiesDialog dlg = new FilterPropertiesDialog(cfg_ ,nodeFilter, nodeRule);
		
		dlg.setLocationRelativeTo(fd_);
		dlg.setModal(true);
		dlg.setVisible(true);

		// When the closed dialog was not canceled, the listener rebuilds the filter model,
		// reselects the filter by the name captured earlier, then rebuilds the rule list for the
		// same Filter element and selects the rule named by the dialog.
		dlg.addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {

				if (dlg.fCanceled == false) {
					filterModel_ = new FilterModel(cfg_, false);
					cmbFilters.setModel(filterModel_);
					
					// This selection fires the combo listener, which already reloads rules; the
					// explicit rebuild below then reselects the rule by the dialog's sRuleName.
					setFilterSelection(sFilter);

					filterRuleModel_ = new FilterRuleModel(cfg_, nodeFilter);
					listRules.setModel(filterRuleModel_);

					setRuleSelection(dlg.sRuleName);
				}
			}
		});
	}

	//-------------------------------------------------------------------------------
	private JPanel panelFilters() {

		if (panelFilters_ != null) {
			return panelFilters_;
		}
		// Unlike the rules panel, this method sets its field directly.
		panelFilters_ = new JPanel();
		SpringLayout layout =  new SpringLayout();
		panelFilters_.setLayout(layout);
		panelFilters_.setBorder(BorderFactory.createTitledBorder("Filters"));

		FilterListRenderer filterListRenderer = new FilterListRenderer();
		cmbFilters.setRenderer(filterListRenderer);

		filterModel_ = new FilterModel(cfg_, false);
		cmbFilters.setModel(filterModel_);

		final JButton btnNew      = new JButton ("New...");	
		final JButton btnEdit     = new JButton ("Edit...");	
		final JButton btnDelete    = new JButton("Delete");

		// These are enabled only by the combo listener once a Name node is selected.
		btnEdit.setEnabled(false);
		btnDelete.setEnabled(false);

		layout.putConstraint(SpringLayout.SOUTH, btnNew, 0, SpringLayout.SOUTH, (Component)panelFilters_);
		layout.putConstraint(SpringLayout.SOUTH, btnEdit, 0, SpringLayout.SOUTH, (Component)panelFilters_);
		layout.putConstraint(SpringLayout.SOUTH, btnDelete, 0, SpringLayout.SOUTH, (Component)panelFilters_);

		layout.putConstraint(SpringLayout.WEST, btnEdit, 8, SpringLayout.EAST, (Component)btnNew);
		layout.putConstraint(SpringLayout.WEST, btnDelete, 8, SpringLayout.EAST, (Component)btnEdit);

		layout.putConstraint(SpringLayout.WEST, cmbFilters, 0, SpringLayout.WEST, (Component)panelFilters_);
		layout.putConstraint(SpringLayout.EAST, cmbFilters, 0, SpringLayout.EAST, (Component)panelFilters_);
		layout.putConstraint(SpringLayout.NORTH, cmbFilters, 0, SpringLayout.NORTH, (Component)panelFilters_);
		layout.putConstraint(SpringLayout.SOUTH, cmbFilters, -4, SpringLayout.NORTH, (Component)btnNew);

		// The height is the panel's existing preferred height plus the button row, the combo and
		// the 4-pixel gap. The 1000 width is overridden because BorderLayout NORTH stretches the
		// panel to the container's width.
		panelFilters_.setPreferredSize(new Dimension(1000, panelFilters_.getPreferredSize().height + btnNew.getPreferredSize().height + cmbFilters.getPreferredSize().height + 4));

		panelFilters_.add(cmbFilters);
		panelFilters_.add(btnNew);
		panelFilters_.add(btnEdit);
		panelFilters_.add(btnDelete);
		
		//-------------------------------------------------------------------------------
		// Changing selection in filters
		cmbFilters.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// The selected item is null when nothing is selected, and then the rule list is
				// emptied and the filter buttons are disabled.
				Node node = (Node)cmbFilters.getSelectedItem();
				if (node != null) {
					panelRules_.setBorder(BorderFactory.createTitledBorder("Filter Rules for "+node.getTextContent()));

					filterRuleModel_ = new FilterRuleModel(cfg_, node.getParentNode());
					listRules.setModel(filterRuleModel_);
					// Selects the first rule so that rule Edit and Delete have a target; on an
					// empty list, JList ignores index 0.
					listRules.setSelectedIndex(0);
					btnEdit.setEnabled(true);
					btnDelete.setEnabled(true);
				}
				else {
					panelRules_.setBorder(BorderFactory.createTitledBorder("Filter Rules"));
					filterRuleModel_ = new FilterRuleModel(cfg_, null);
					listRules.setModel(filterRuleModel_);

					btnEdit.setEnabled(false);
					btnDelete.setEnabled(false);
				}
			}
		});
		//-------------------------------------------------------------------------------
		// New filter name
		btnNew.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				// A null node puts the name dialog in create mode, where it appends a new Filter.
				editFilter(e, null);
			}
		});
		//-------------------------------------------------------------------------------
		// Edit filter name
		btnEdit.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				// The selected Name node is passed so that the dialog rewrites its text in place.
				editFilter(e, (Node)cmbFilters.getSelectedItem());
			}
		});
		//-------------------------------------------------------------------------------
		// Delete filter
		btnDelete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// The Name node is taken out of the combo model first, then its Filter element is
				// detached from Filters; the change persists only if OK saves.
				Node nodeName = (Node)cmbFilters.getSelectedItem();
				if (nodeName == null) return;
				filterModel_.removeElement(nodeName);
				
				Node nodeFilter = nodeName.getParentNode();
				nodeFilter.getParentNode().removeChild(nodeFilter);
			}
		});

		return panelFilters_;
	}

	//------------------------------------------------------------------------------------------------------------------
	private void editFilter(ActionEvent e, Node node) {

		// The ActionEvent parameter is not read; only node decides between create and rename.
		final FilterNameDialog dlg = new FilterNameDialog(node);
		dlg.setLocationRelativeTo(fd_);
		dlg.setModal(true);
		dlg.setVisible(true);

		// When the closed dialog was not canceled, the listener rebuilds the filter model and
		// selects the entered name, which fires the combo listener and reloads the rules.
		dlg.addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {

				if (dlg.fCanceled == false) {
					filterModel_ = new FilterModel(cfg_, false);
					cmbFilters.setModel(filterModel_);

					setFilterSelection(dlg.sName);
				}
			}
		});
	}
	//------------------------------------------------------------------------------------------------------------------
	private void setRuleSelection(String sName) {

		// A filter must be selected in the combo, since its Name node's parent is used unchecked.
		Node nodeFilter = ((Node)cmbFilters.getSelectedItem()).getParentNode();

		NodeList nlFilters = nodeFilter.getChildNodes();
		for (int n = 0; n < nlFilters.getLength(); n++) {

			// For every Rule child whose Name matches sName ignoring case, the loop position i of
			// that Name among the Rule's children goes to setSelectedIndex; a later match
			// overrides an earlier one.
			if (nlFilters.item(n).getNodeType() == Node.ELEMENT_NODE && nlFilters.item(n).getNodeName() == "Rule"){

				NodeList nl = nlFilters.item(n).getChildNodes();
				for (int i = 0; i < nl.getLength(); i++) {

					if (nl.item(i).getNodeType() == Node.ELEMENT_NODE && nl.item(i).getNodeName() == "Name"
							&& nl.item(i).getTextContent().compareToIgnoreCase(sName) == 0) {

						listRules.setSelectedIndex(i);
					}
				}
			}
		}
	}
	//------------------------------------------------------------------------------------------------------------------
	private void setFilterSelection(String sName) {

		// Requires the Filters node to exist, as it does once a filter has been created through
		// the name dialog.
		Node nodeFilters = cfg_.getNodeByName(cfg_.getRootNode(), "Filters");
		
		NodeList nlFilters = nodeFilters.getChildNodes();
		for (int n = 0; n < nlFilters.getLength(); n++) {

			if (nlFilters.item(n).getNodeType() == Node.ELEMENT_NODE && nlFilters.item(n).getNodeName() == "Filter"){

				NodeList nl = nlFilters.item(n).getChildNodes();
				for (int i = 0; i < nl.getLength(); i++) {

					if (nl.item(i).getNodeType() == Node.ELEMENT_NODE && nl.item(i).getNodeName() == "Name"
							&& nl.item(i).getTextContent().compareToIgnoreCase(sName) == 0) {

						 // Matching ignores case, so "daily" selects a filter named "Daily".
						 // setSelectedItem fires the combo's action listener, and with duplicates
						 // the last match wins.
						 cmbFilters.setSelectedItem(nl.item(i));
					}
				}
			}
		}
	}
	//-------------------------------------------------------------------------------
	private JPanel panelButtons() {

		// Builds the OK and Cancel row; OK is the root pane's default button, so Enter saves.
		JPanel panel = new JPanel();
		SpringLayout layout =  new SpringLayout();
		panel.setLayout(layout);

		JButton btnOK      = new JButton  ("OK");	
		JButton btnCancel  = new JButton  ("Cancel");	

		layout.putConstraint(SpringLayout.NORTH, btnOK, 0, SpringLayout.NORTH, (Component)panel);
		layout.putConstraint(SpringLayout.WEST, btnOK, 4, SpringLayout.WEST, (Component)panel);

		layout.putConstraint(SpringLayout.WEST, btnCancel, 8, SpringLayout.EAST, (Component)btnOK);
		layout.putConstraint(SpringLayout.VERTICAL_CENTER, btnCancel, 0, SpringLayout.VERTICAL_CENTER, (Component)btnOK);

		// Height is one button row; BorderLayout SOUTH uses only the preferred height and sets the
		// width itself.
		panel.setPreferredSize(new Dimension(1000,btnOK.getPreferredSize().height));

		btnOK.setSelected(false);
		panel.add(btnOK, null);
		panel.add(btnCancel, null);
		
		// Set default button
		getRootPane().setDefaultButton(btnOK);

		btnOK.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				actionOK(e);
			}
		});   	

		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionCancel(e);
			}
		}); 

		return panel;
	}

	//-------------------------------------------------------------------------------   
	void actionOK(ActionEvent e) {

		// Persists the DOM first, then clears App's current filter, repaints the chart tabs and
		// rebuilds the main frame's filter combo from the same cfg_ before closing.
		cfg_.saveConfig();
		App.get().setFilter(null);
		Frame.get().chartTabPane.invalidate();
		Frame.get().chartTabPane.repaint();
		Frame.get().setComboFilterModel(cfg_);
		dispose();
	}
	@Override
	public void escape(ActionEvent e) {
		actionCancel(e);
	}
	//-------------------------------------------------------------------------------   
	void actionCancel(ActionEvent e) {

		// App receives a fresh Config instance, so cfg_ and its unsaved DOM edits are no longer
		// App's config; nothing is written.
		App.get().setConfig(new Config());
		dispose();
	}
//===================================================================================
	//-------------------------------------------------------------------------------
	private class FilterNameDialog extends JSmartDialog{

		/**
		 * Both fields are read by editFilter's close listener; fCanceled stays false when OK
		 * closes the dialog.
		 */
		public  String sName = null;
		public  boolean fCanceled = false;

		private JButton btnOK      = new JButton  ("OK");	
		private JButton btnCancel  = new JButton  ("Cancel");	

		/**
		 * Null means create mode, and non-null is the Name node to rename.
		 */
		private Node  nodeName_ = null;	

		private JTextField textField = new JTextField();

		//------------------------------------------------------------------------------------------------------------------
		public FilterNameDialog(Node nodeName){

			nodeName_ = nodeName;
			init();
		}
		//------------------------------------------------------------------------------------------------------------------
		private void init() {

			this.setIconImage(null);
			this.setResizable(false);
			this.setModal(true);
			if (nodeName_ == null) 	this.setTitle("New Filter");
			else				  	this.setTitle("Edit Filter");
			this.setSize(400, 100);

			SpringLayout layout =  new SpringLayout();
			getContentPane().setLayout(layout);

			JLabel label = new JLabel  ("Filter Name:");

			// Set default button
			getRootPane().setDefaultButton(btnOK);
			// OK stays disabled until the key listener accepts the typed name.
			btnOK.setEnabled(false);
			
			// The text field stretches from the label to the right edge, with OK and Cancel in a
			// row below it, aligned under the label.
			layout.putConstraint(SpringLayout.NORTH, textField, 4, SpringLayout.NORTH, this.getContentPane());
			layout.putConstraint(SpringLayout.WEST, textField, 4, SpringLayout.EAST, label);
			layout.putConstraint(SpringLayout.EAST, textField, -4, SpringLayout.EAST, this.getContentPane());

			layout.putConstraint(SpringLayout.WEST, label, 4, SpringLayout.WEST, this.getContentPane());
			layout.putConstraint(SpringLayout.VERTICAL_CENTER, label, 0, SpringLayout.VERTICAL_CENTER, textField);


			layout.putConstraint(SpringLayout.NORTH, btnOK, 4, SpringLayout.SOUTH, textField);
			layout.putConstraint(SpringLayout.WEST, btnOK, 0, SpringLayout.WEST, label);

			layout.putConstraint(SpringLayout.WEST, btnCancel, 8, SpringLayout.EAST, btnOK);
			layout.putConstraint(SpringLayout.VERTICAL_CENTER, btnCancel, 0, SpringLayout.VERTICAL_CENTER, btnOK);

			getContentPane().add(label);
			getContentPane().add(textField);

			getContentPane().add(btnOK);
			getContentPane().add(btnCancel);

			btnOK.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					
					// Stores the raw text; the duplicate check trims, but this value and the
					// written Name keep any spaces.
					sName = textField.getText();
					if (nodeName_ != null) {
						nodeName_.setTextContent(sName);
					}
					else {
						// The Filters container is created under the root the first time any
						// filter is added, then a Filter with a Name child is appended to it.
						Node nodeFilters = cfg_.getNodeByName(cfg_.getRootNode(), "Filters");
						if (nodeFilters == null) {
							Element elem = cfg_.getConfigDoc().createElement("Filters");
							nodeFilters = cfg_.getRootNode().appendChild(elem);
						}
						Element elem = cfg_.getConfigDoc().createElement("Filter");
						Node nodeFilter = nodeFilters.appendChild(elem);
						elem = cfg_.getConfigDoc().createElement("Name");
						Node nodeName = nodeFilter.appendChild(elem);
						nodeName.setTextContent(sName);
					}
					dispose();
				}
			}); 

			btnCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {

					// Sets the flag that tells editFilter's listener to skip rebuilding.
					fCanceled = true;
					dispose();
				}
			}); 
			//--------------------------------------------------------------------------------------------
			textField.addKeyListener(new KeyAdapter()   {
				public void keyReleased(KeyEvent e) {

					// Each key release resets the tooltip, the background and the OK button before
					// validating again.
					textField.setToolTipText(null);
					// The default background is taken from a fresh JTextField so that an earlier
					// pink warning is undone.
					textField.setBackground(new JTextField().getBackground());
					btnOK.setEnabled(false);

					// Empty text leaves OK disabled; a name of only spaces passes this test.
					if (textField.getText().length() > 0) {
						Node node = cfg_.getNodeByName(cfg_.getRootNode(), "Filters");

						NodeList nl = node != null ? node.getChildNodes() : null;
						for (int i = 0; nl != null && i < nl.getLength(); i++) {

							if (nl.item(i).getNodeType() == Node.ELEMENT_NODE && nl.item(i).getNodeName() == "Filter"){

								NodeList nlRule = nl.item(i).getChildNodes();
								for (int n = 0; n < nlRule.getLength(); n++) {

									// Only the first Name element of each Filter is compared; a
									// non-matching Name breaks to the next Filter. For example,
									// typing " daily " next to an existing "Daily" turns the field
									// pink and keeps OK disabled.
									if (nlRule.item(n).getNodeType() == Node.ELEMENT_NODE && nlRule.item(n).getNodeName() == "Name") {

										if (nlRule.item(n).getTextContent().compareToIgnoreCase(textField.getText().trim()) == 0) {

											textField.setBackground(Color.pink);
											textField.setToolTipText("A filter with this name already exist");
											return;
										}
										else {
											break;
										}
									}
								}
							}
						}
						btnOK.setEnabled(true);
					}
				}
			});
			
			// In edit mode the current name is prefilled, and OK stays disabled until a key
			// release validates it.
			if (nodeName_ != null) {
				textField.setText(nodeName_.getTextContent());
				btnOK.setEnabled(false);
			}
		} 


		@Override
		public void escape(ActionEvent e) {
			fCanceled = true;
			dispose();
		}
	}
}
