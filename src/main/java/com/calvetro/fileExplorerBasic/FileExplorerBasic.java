/*
 * Abstract view that shows the contents of a local workspace folder as a multi-select tree of
 * java.io.File elements, folders first. createPartControl builds the viewer, publishes its
 * selection to the site, and wires drag and drop and a context menu. Dragging out sends the
 * selected files' absolute paths, and text dropped on the tree goes to the subclass's
 * performFtpDrop together with the item under the cursor.
 */
package com.calvetro.fileExplorerBasic;

import com.calvetro.commons.Activator;
import com.calvetro.utils.PreferenceManager;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.part.ViewPart;

/**
 * A view showing the local workspace folder as a tree. Local files are dragged out as files;
 * FTP entries dropped on the tree are handed to {@link #performFtpDrop(String, TreeItem)}.
 */
public abstract class FileExplorerBasic extends ViewPart {

	/** ID of the concrete explorer view, set by the program. */
	public static String ID;

	/**
	 * Read from the "workspace" preference when the view object is created, defaulting to a
	 * workspace folder under the user's home; a later change of the preference does not move an
	 * open view.
	 */
	protected File workspace = new File(PreferenceManager.getInstance().get("workspace",
			System.getProperty("user.home") + File.separator + "workspace"));

	protected boolean debug = false;

	private TreeViewer fileViewer;

	@Override
	public void createPartControl(Composite parent) {
		// Created if absent so the tree has a folder to list.
		workspace.mkdirs();
		fileViewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		fileViewer.setContentProvider(new ITreeContentProvider() {
			public Object[] getElements(Object input) {
				// The input folder itself is not shown: its children form the top level.
				return getChildren(input);
			}

			public Object[] getChildren(Object parentElement) {
				File[] files = ((File) parentElement).listFiles();
				// listFiles gives null for a non-folder or on an I/O error; the node then just has
				// no children.
				if (files == null)
					return new Object[0];
				// False sorts before true, so folders come first and each group is ordered by
				// name: b.txt with folders z and a gives a, z, b.txt.
				Arrays.sort(files, Comparator.comparing((File f) -> !f.isDirectory()).thenComparing(File::getName));
				return files;
			}

			public Object getParent(Object element) {
				return ((File) element).getParentFile();
			}

			public boolean hasChildren(Object element) {
				// Any folder reports children, so an empty folder still shows an expand arrow that
				// opens on nothing.
				return ((File) element).isDirectory();
			}
		});
		fileViewer.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				return ((File) element).getName();
			}

			public Image getImage(Object element) {
				return ((File) element).isDirectory() ? Activator.FOLDER : Activator.FILE;
			}
		});
		fileViewer.setInput(workspace);
		// Lets other parts of the workbench follow this tree's selection.
		getSite().setSelectionProvider(fileViewer);
		addDragAndDrop();
		createContextMenu();
	}

	private void addDragAndDrop() {
		int operations = DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_LINK;
		DragSource source = new DragSource(fileViewer.getTree(), operations);
		source.setTransfer(new Transfer[] { FileTransfer.getInstance() });
		source.addDragListener(new DragSourceAdapter() {
			public void dragSetData(DragSourceEvent event) {
				// FileTransfer expects a String array of absolute paths.
				event.data = Arrays.stream(getSelectedFiles()).map(File::getAbsolutePath).toArray(String[]::new);
			}
		});
		DropTarget target = new DropTarget(fileViewer.getTree(), operations);
		target.setTransfer(new Transfer[] { TextTransfer.getInstance() });
		target.addDropListener(new DropTargetAdapter() {
			public void drop(DropTargetEvent event) {
				// event.item is the tree item under the drop point, or null when dropping on empty
				// space.
				performFtpDrop((String) event.data, (TreeItem) event.item);
			}
		});
	}

	/** Called with the "ftp:/path|ftp:/path2|" text of FTP entries dropped on the tree. */
	protected abstract void performFtpDrop(String ftpFiles, TreeItem treeItem);

	protected void createContextMenu() {
		MenuManager menuManager = new MenuManager();
		menuManager.add(new Action("Refresh") {
			public void run() {
				fileViewer.refresh();
			}
		});
		fileViewer.getControl().setMenu(menuManager.createContextMenu(fileViewer.getControl()));
	}

	public TreeViewer getFileViewer() {
		return fileViewer;
	}

	public ISelection getSelection() {
		return fileViewer.getSelection();
	}

	public File[] getSelectedFiles() {
		List<?> selected = ((IStructuredSelection) fileViewer.getSelection()).toList();
		// Each element comes from the content provider, so each is a File.
		return selected.toArray(new File[selected.size()]);
	}

	@Override
	public void setFocus() {
		fileViewer.getControl().setFocus();
	}
}
