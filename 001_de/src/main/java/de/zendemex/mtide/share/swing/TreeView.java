package de.zendemex.mtide.share.swing;

import com.jogamp.opengl.awt.GLCanvas;

import de.zendemex.mtide.share.MtAttributeObjectModel;
import de.zendemex.mtide.share.MtProjectModel;
import de.zendemex.mtide.share.MtProjectPresenter;
import de.zendemex.mtide.share.image.ImageHook;
import de.zendemex.mtsdk.core.actions.ActionMessage;
import de.zendemex.mtsdk.core.actions.ActionMessageReceiver;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.model.MtAttributeObject;
import de.zendemex.mtsdk.core.scenegraph.model.MtAttributeObjectCarrier;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainerVisitor;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.script.MtScope;
import de.zendemex.mtsdk.core.util.ContainerUtils;
import de.jtem.beans.InspectorPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.commons.lang3.StringUtils;

/**
 * Project editor side panel. It has a container tree, a tree of the selected container's attribute
 * objects, an inspector for the selected item, a button that rebuilds the hierarchy, and a pick
 * toggle that selects a container by touching the scene.
 */
public class TreeView implements MtProjectPresenter.MtProjectView, ActionListener {
	private MtProjectPresenter presenter = null;
	private final JTree treeContainer = new JTree();
	private final JTree treeAttributeObjects = new JTree();
	private final CellRenderer cellRenderer = new CellRenderer();
	private final InspectorPanel inspector = new InspectorPanel();
	private final JScrollPane treeContainerScroller = new JScrollPane(treeContainer);
	private final JScrollPane treeAttributeObjectsScroller = new JScrollPane(treeAttributeObjects);
	private final JScrollPane inspectorScroller = new JScrollPane(inspector);
	private final JPanel contentPanel = new JPanel();
	private final JPanel buttonPanel = new JPanel();
	private final JButton updateButton = new JButton("Update Hierarchy");
	private final JButton pickButton = new JButton(new PickAction());
	private SceneView sceneView;
	private JComponent canvasView;

	public TreeView()
	{		
		createUI();
		addSelectionListener();
	}
	
	private class CellRenderer extends DefaultTreeCellRenderer
	{
		private static final long serialVersionUID = 1L;

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
				boolean leaf, int row, boolean hasFocus)
		{
			JLabel renderer = (JLabel)super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			
			// Without a presenter, the default renderer text is left unchanged.
			if (presenter != null) {
				if (value instanceof MtContainer)
					renderer.setText(presenter.getName((MtContainer)value));
				else if (value instanceof MtAttributeObject) {
					String className = value.getClass().getSimpleName();
					String scriptName = null;
					
					// Scriptables show their scope name. Other attribute objects show their class
					// name with the first letter lower-cased, for example "Example (example)", but
					// only when the row has a parent node. An empty simple name makes substring
					// throw, the exception is swallowed, and the bare class name is shown.
					if (value instanceof MtScriptable) {
						scriptName = ((MtScriptable)value).getScopeName();
					}
					else {
						TreePath path = tree.getPathForRow(row);
						Object item = path != null && path.getPathCount() > 1 ? path.getPathComponent(path.getPathCount() - 2) : null;
						
						if (item != null) {
							try { scriptName = className.substring(0, 1).toLowerCase(Locale.ENGLISH) + className.substring(1); } catch (Exception e) { /* do nothing */ }
						}
					}
					
					renderer.setText(className + (scriptName != null && !scriptName.isEmpty() ? " (" + scriptName + ")" : ""));
				}
			}

			return renderer;
		}
	}	
	
	private void createUI()
	{
		treeContainer.setRootVisible(false);
		treeContainer.setShowsRootHandles(true);
		treeContainer.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

		// Unlike the container tree, this tree shows its root, which is the selected carrier
		// itself.
		treeAttributeObjects.setRootVisible(true);
		treeAttributeObjects.setShowsRootHandles(true);
		treeAttributeObjects.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		treeAttributeObjects.setLargeModel(true);

		treeContainerScroller.setPreferredSize(new Dimension(200, 1000));
		treeAttributeObjectsScroller.setPreferredSize(new Dimension(200, 500));
		inspectorScroller.setPreferredSize(new Dimension(200, 1000));

		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
		contentPanel.add(treeContainerScroller);
		contentPanel.add(buttonPanel);
		contentPanel.add(treeAttributeObjectsScroller);
		contentPanel.add(inspectorScroller);
		
		buttonPanel.setLayout(new BorderLayout());
		buttonPanel.setAlignmentX(Component.CENTER_ALIGNMENT);
		buttonPanel.add(updateButton, BorderLayout.CENTER);
		buttonPanel.add(pickButton, BorderLayout.EAST);

		updateButton.addActionListener(this);
		
		pickButton.setSelectedIcon(new ImageIcon(ImageHook.getImage("icon_pick_selected.png")));
		pickButton.getActionMap().put("pickAction", pickButton.getAction());
		// WHEN_IN_FOCUSED_WINDOW makes the action's Ctrl+H accelerator fire anywhere in the
		// window, not only when the button has focus.
		pickButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put((KeyStroke)pickButton.getAction().getValue(Action.ACCELERATOR_KEY), "pickAction");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (updateButton == e.getSource()) {
			// Rebuilds the model from the same root to pick up hierarchy changes, then reapplies
			// the previous selection path.
			MtProjectModel model = (MtProjectModel)treeContainer.getModel();
			MtProject root = model.getRoot();
			TreePath path = treeContainer.getSelectionPath();
			treeContainer.setModel(new MtProjectModel(root));
			treeContainer.setSelectionPath(path);
		}
	}

	private void addSelectionListener() {
		treeContainer.addTreeSelectionListener(new TreeSelectionListener() {
			
			@Override
			public void valueChanged(TreeSelectionEvent e) {
				Object selection = treeContainer.getLastSelectedPathComponent();
				inspector.setObject(selection);
				// Every node of the container tree is cast to MtAttributeObjectCarrier.
				treeAttributeObjects.setModel(new MtAttributeObjectModel((MtAttributeObjectCarrier)selection));
			}
		});
		
		treeAttributeObjects.addTreeSelectionListener(new TreeSelectionListener() {
			
			@Override
			public void valueChanged(TreeSelectionEvent e) {
				Object selection = treeAttributeObjects.getLastSelectedPathComponent();
				inspector.setObject(selection);
			}
		});
	}
	
	@Override
	public JComponent getComponent() {
		return contentPanel;
	}

	@Override
	public void display(MtProjectModel model) {		
		// The selection is restored only when the same model instance is displayed again. A new
		// model starts with no selection.
		TreePath initialTreePath = model == treeContainer.getModel() ? treeContainer.getSelectionPath() : null;
		
		// An active pick must be unregistered from the old root before the model is swapped.
		// Afterwards the old root is no longer reachable from the tree.
		if (pickButton.isSelected()) {
			MtProjectModel oldModel = (MtProjectModel)treeContainer.getModel();
			MtProject oldRoot = oldModel.getRoot();
			oldRoot.unregisterReceiver((PickAction)pickButton.getAction());
			pickButton.setSelected(false);
		}
		
		treeContainer.setModel(model);
		treeContainer.setCellRenderer(cellRenderer);
		treeContainer.updateUI();
		
		treeAttributeObjects.setModel(null);
		treeAttributeObjects.setCellRenderer(cellRenderer);
		treeAttributeObjects.updateUI();

		// Reaches into InspectorPanel's private "inspector" field to drop the editor of the
		// previously inspected object. Any failure is printed and ignored, and field accessibility
		// is reset in every case.
		Field inspectorField = null;
		try {
			inspectorField = InspectorPanel.class.getDeclaredField("inspector");
			inspectorField.setAccessible(true);
			Object inspectorInstance = inspectorField.get(inspector);

			if (inspectorInstance != null && inspectorInstance instanceof Component) {
				inspectorField.set(inspector, null);
				inspector.remove((Component) inspectorInstance);
				inspector.revalidate();
				inspector.doLayout();
				inspector.repaint();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (inspectorField != null)
				inspectorField.setAccessible(false);
		}
		
		// Maps the old selection onto the new model by matching container ids level by level from
		// the new root. The walk stops at the first id not found. For example, root/a/b with b
		// missing selects root/a.
		if (initialTreePath != null) {
			Object[] oldTreePath = initialTreePath.getPath();
			MtContainer[] treePath = new MtContainer[oldTreePath.length];
			MtContainer container = model.getRoot();
			treePath[0] = container;
			
			for (int i = 1; i < oldTreePath.length; i++) {
				String id = ((MtContainer)oldTreePath[i]).getId();
				MtContainer child = null;
				
				for (MtContainer c : container.getChildrenArray()) {
					if (id.equals(c.getId())) {
						child = c;
						break;
					}
				}
				
				if (child == null) {
					treePath = Arrays.copyOf(treePath, i);
					break;
				}
				
				treePath[i] = child;
				container = child;
			}
			
			treeContainer.setSelectionPath(new TreePath(treePath));
		}
	}

	@Override
	public void setPresenter(MtProjectPresenter presenter) {
		this.presenter = presenter;
	}

	/**
	 * Builds the path from the top ancestor down to the container. For example, a container two
	 * levels below the project gives a path of three elements.
	 */
	private void selectContainerInTreeView(MtContainer container) {
		int count = 0;
		
		for (MtContainer current = container; current != null; current = current.getParent())
			count++;
		
		MtContainer[] path = new MtContainer[count];
		int idx = count - 1;
		
		for (MtContainer current = container; current != null; current = current.getParent())
			path[idx--] = current;
		
		treeContainer.setSelectionPath(new TreePath(path));
	}
	
    @SuppressWarnings("serial")
	private class PickAction extends AbstractAction implements ActionMessageReceiver {
    	
    	public PickAction() {
            putValue(SMALL_ICON, new ImageIcon(ImageHook.getImage("icon_pick.png")));
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.CTRL_DOWN_MASK));
            putValue(SHORT_DESCRIPTION, "Select a container by clicking into the project view");
    	}
    	
        /**
         * Toggles picking. When the button is selected, the receiver is unregistered. Otherwise it
         * registers for ACTION_TOUCH_ADD. The selected state is flipped afterwards.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
			MtProjectModel model = (MtProjectModel)treeContainer.getModel();
			MtProject root = model.getRoot();
			
    		if (pickButton.isSelected())
    			root.unregisterReceiver(this);
    		else
    			root.registerReceiver(this, new ActionMessage[] { new ActionMessage("ACTION_TOUCH_ADD", "") });
    		
            pickButton.setSelected(!pickButton.isSelected());
        }

		@Override
		public void handleMessage(ActionMessage message) {
			Point2D.Double p = null;
			MtScope scope = message.getNextScope();
			
			// Walks the scope chain until a scope carries "touchPoint". If none does, the method
			// returns early and picking stays armed.
			while (scope != null && (p = (Point2D.Double)scope.get("touchPoint")) == null)
				scope = scope.getNextScope();
			
			if (scope == null) return;
			
			MtProjectModel model = (MtProjectModel)treeContainer.getModel();
			MtProject root = model.getRoot();
			
			PickContainerVisitor v = new PickContainerVisitor(p);
			root.acceptForChildrenInFocusOrder(v);
			
			if (!v.targets.isEmpty()) {
				// Several hits open a menu over the canvas. The scene view and its nearest
				// JComponent holding the GLCanvas are looked up once and then cached.
				if (v.targets.size() > 1) {
					if (sceneView == null) {
						sceneView = findComponent(TreeView.this.getComponent().getRootPane(), SceneView.class);
						Component glComponent = sceneView != null ? findComponent(sceneView, GLCanvas.class) : null;
						
						if (glComponent != null && !(glComponent instanceof JComponent)) {
							do {
								glComponent = glComponent.getParent();
							} while(glComponent != null && !(glComponent instanceof JComponent));
							
							canvasView = (JComponent)glComponent;
						}
						else {
							canvasView = (JComponent)glComponent;
						}
					}
					
					if (canvasView != null) {
						// Converts the scene point to canvas pixels. For example, p=(100, 50),
						// pos=(20, 10) and scale 0.5 give (40, 20).
						int x = (int)((p.x - root.getPosX()) * root.getScale());
						int y = (int)((p.y - root.getPosY()) * root.getScale());
						new PickContainerPopupMenu(v.targets).show(canvasView, x, y);						
					}
					else {
						selectContainerInTreeView(v.targets.get(0).target);
					}
				}	
				else {
					selectContainerInTreeView(v.targets.get(0).target);
				}
			}
			
			// Picking is one-shot: any touch that carries a point ends it, whether or not a
			// container was hit.
			root.unregisterReceiver(this);
            pickButton.setSelected(false);
		}
    }
    
	private class PickContainerPopupMenu extends JPopupMenu
	{
		private static final long serialVersionUID = 1L;

		public PickContainerPopupMenu(List<PickContainerResult> targets) {
			for (PickContainerResult t : targets) {	
				add(new PickContainerPopupMenuAction(t.target, t.depth));
			}
		}
	}
	
	private class PickContainerPopupMenuAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;
		private final MtContainer container;

		public PickContainerPopupMenuAction(MtContainer container, int indentCount)
		{
			this.container = container;
			// Indents by two spaces per depth level, so depth 2 gets four spaces. A presenter must
			// already be set.
			putValue(NAME, StringUtils.repeat("  ", indentCount) + presenter.getName(container));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			selectContainerInTreeView(container);
		}
	}
	
	/**
	 * Depth-first search over descendants only, in child order, descending only into JComponents.
	 * Returns the first match, or null if there is none.
	 */
	private static <T> T findComponent(JComponent component, Class<T> cls) {
		for (int i = 0, count = component.getComponentCount(); i < count; i++) {
			Component c = component.getComponent(i);

			if (cls.isInstance(c))
				return cls.cast(c);
			else if (c instanceof JComponent) {
				JComponent jc = (JComponent)c;
				T target = findComponent(jc, cls);
				if (target != null)
					return target;
			}
		}
		
		return null;
	}

	/**
	 * Collects every visible container whose local bounds contain the point, including points on
	 * the edges. Invisible containers are skipped together with their children. Depth counts only
	 * hit ancestors.
	 */
	private static class PickContainerVisitor implements MtContainerVisitor {
		private final Point2D targetPoint;
		List<PickContainerResult> targets = new ArrayList<PickContainerResult>();
		int depth = 0;
		
		public PickContainerVisitor(Point2D targetPoint) {
			this.targetPoint = targetPoint;
		}

		@Override
		public void visit(MtContainer container) {	
			if (!container.isVisible())
				return;
			
			Point2D p = ContainerUtils.globalToLocal(container, targetPoint);

			if (p.getX() >= 0 && p.getX() <= container.getWidth()
					&& p.getY() >= 0 && p.getY() <= container.getHeight())
			{
				targets.add(new PickContainerResult(container, depth));
				
				depth++;
				container.acceptForChildrenInAntiFocusOrder(this);
				depth--;
			} 
			else {
				// A missed container still passes the search to its children unless it masks them.
				if (!container.isMasking()){
					container.acceptForChildrenInAntiFocusOrder(this);
				}
			}
		}
	}
	
	/**
	 * A hit container paired with its nesting depth among the hits, used for menu indentation.
	 */
	private static class PickContainerResult {
		final MtContainer target;
		final int depth;
		
		public PickContainerResult(MtContainer target, int depth) {
			this.target = target;
			this.depth = depth;
		}
	}
}
