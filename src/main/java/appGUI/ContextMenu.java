/*
 * Builds a right-click popup for a list of FileInfo and DirInfo selections, shows it at the given
 * point, and then wires each item to an action. Open and Open Folder pass each path to the Windows
 * shell through rundll32. Delete hands the list to the shared DeleteFiles instance and repaints
 * when deletion is reported. The zip items call ZipBuilder, and Properties calls the native
 * DfNative library.
 */
package appGUI;

import app.DirInfo;
import app.FileInfo;

import builder.ZipBuilder;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

import galtefen.DfNative;

import util.CollectionFile;
import util.DeleteFiles;

public class ContextMenu {

	/**
	 * objList holds FileInfo or DirInfo items; when component is the Tree, its first item is cast
	 * to DirInfo to find the target node.
	 */
	public ContextMenu(Component component, int x, int y, final ArrayList<Object> objList) {
		
		// Construct the menu items
		JPopupMenu menu = new JPopupMenu();
		JMenuItem menuOpen = new JMenuItem("Open");
		JMenuItem menuOpenFolder = new JMenuItem("Open Folder");
		JMenuItem menuDelete = new JMenuItem("Delete");
		JMenuItem menuZipAdd = new JMenuItem("Add to zip file");
		JMenuItem menuZipMove = new JMenuItem("Move to zip file");
		JMenuItem menuProperties = new JMenuItem("Properties");
		
		ImageIcon iconOpen = null;
		ImageIcon iconOpenFolder = null;
		// Icons are only looked up for a single selection, so with several items Open shows no
		// icon. For a file, Open gets the file's icon and Open Folder gets the icon of its path.
		if (objList.size() == 1) {
			if (objList.get(0) instanceof FileInfo) {
				iconOpen = (ImageIcon) (CollectionFile.get().getIcon(new File(((FileInfo)objList.get(0)).getFullName())));
				iconOpenFolder = (ImageIcon) (CollectionFile.get().getIcon(new File(((FileInfo)objList.get(0)).getPath())));
			} else {
				iconOpen = (ImageIcon) (CollectionFile.get().getIcon(new File(((DirInfo)objList.get(0)).getPath())));
			}
		}

		ImageIcon iconDelete = new ImageIcon(Frame.class.getResource("images/Delete16.gif"));
		ImageIcon iconZipAdd = new ImageIcon(Frame.class.getResource("images/ZipAdd16.gif"));
		ImageIcon iconZipMove = new ImageIcon(Frame.class.getResource("images/ZipMove16.gif"));

		menuOpen.setIcon(iconOpen);
		menuOpenFolder.setIcon(iconOpenFolder);
		menuDelete.setIcon(iconDelete);
		menuZipAdd.setIcon(iconZipAdd);
		menuZipMove.setIcon(iconZipMove);
		
		menu.add(menuOpen);
		
		// Open Folder is offered only for a single file, so its icon stays null in every case
		// where the item is not added.
		if (objList.size() == 1 && objList.get(0) instanceof FileInfo) {
			menu.add(menuOpenFolder);
		}
		
		menu.addSeparator();
		
		menu.add(menuDelete);
		
		menu.addSeparator();
		
		menu.add(menuZipAdd);
		menu.add(menuZipMove);
		
		// Properties appears only for a single item because its action reads only element 0.
		if (objList.size() == 1) {
			menu.addSeparator();
			menu.add(menuProperties);
		}
		
		// Show the menu
		menu.show(component, x, y);
		
		// The target node is the parent of the right-clicked folder's node when the menu was raised
		// on the Tree, otherwise the selected node itself; it is captured once, so later actions
		// use the node current at popup time.
		final DefaultMutableTreeNode node = 
			(component instanceof Tree 
				? (DefaultMutableTreeNode)((DirInfo)objList.get(0)).getNode().getParent()
				: Tree.get().getSelectedTreeInfo().getNode());
		
		menuOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Each selected item is launched separately: a directory by its path, a file by
				// its full name.
				for (Object o : objList){
					String s = null;
					if (o instanceof DirInfo)
						s = ((DirInfo)o).getPath();
					else 
						s = ((FileInfo)o).getFullName();
					try {
						Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + s);
					} catch (IOException e1) {
						// A failed launch is only printed, and the loop continues with the next
						// item.
						e1.printStackTrace();
					}
				}
			}
		});
		
		menuOpenFolder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// For a file this opens getPath, the same path whose icon was shown, rather than
				// the file itself.
				for (Object o : objList){
					String s = null;
					if (o instanceof DirInfo)
						s = ((DirInfo)o).getPath();
					else 
						s = ((FileInfo)o).getPath();
					try {
						Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + s);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		});
		
		menuDelete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				// Setup an object that will let us know when files have been deleted
				DeleteFiles delFiles = DeleteFiles.get();
				// The listener repaints the component that raised the menu once DeleteFiles
				// reports its event.
				delFiles.addEventListener( new DeleteFiles.DeleteEventListener()
				{
					public void eventOccurred(DeleteFiles.DeleteEvent evt) {
						// Repaint the component once files have been deleted
						component.repaint();
					}
				});
				
				// The node captured when the popup was built is used, not whatever is selected at
				// click time.
				delFiles.Delete(node, objList, true, true);
			}
		});
		
		menuZipAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new ZipBuilder().zipFiles(node, objList, false);	
			}
		});
		
		menuZipMove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The final flag is the only difference between Add and Move.
				new ZipBuilder().zipFiles(node, objList, true);	
			}
		});
		
		menuProperties.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String sFile;
				if (objList.get(0) instanceof FileInfo) {
						sFile = ((FileInfo)objList.get(0)).getFullName();
				} else {
						sFile = ((DirInfo)objList.get(0)).getPath();
				}
				// Uses the same path Open would use: full name for a file, path for a directory.
				DfNative.INSTANCE.dfGetProperties(sFile);
			}
		});
	}
}
