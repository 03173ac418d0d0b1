package de.jtem.beans;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Stand-in for the jtem beans InspectorPanel: shows the bean properties of the object given to
 * setObject in a table of names and values. A value whose property has a setter and whose type has
 * a java.beans.PropertyEditor that takes text can be edited; the new value is written to the
 * object at once.
 */
public class InspectorPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final Logger log = Logger.getLogger(InspectorPanel.class.getName());

	/** The component that shows the current object's properties, null when there is none. */
	private Component inspector;

	public InspectorPanel() {
		super(new BorderLayout());
	}

	/**
	 * Shows the properties of the given object; null shows nothing.
	 */
	public void setObject(Object object) {
		if (inspector != null) {
			remove(inspector);
			inspector = null;
		}
		if (object != null) {
			JTable table = new JTable(new PropertyTableModel(object));
			JPanel panel = new JPanel(new BorderLayout());
			panel.add(table.getTableHeader(), BorderLayout.NORTH);
			panel.add(table, BorderLayout.CENTER);
			inspector = panel;
			add(inspector, BorderLayout.CENTER);
		}
		revalidate();
		repaint();
	}

	/**
	 * One row per readable property (name, value as text); values are read again on every paint.
	 */
	private static class PropertyTableModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;

		private final Object object;

		private final List<PropertyDescriptor> properties = new ArrayList<PropertyDescriptor>();

		PropertyTableModel(Object object) {
			this.object = object;
			try {
				BeanInfo info = Introspector.getBeanInfo(object.getClass(), Object.class);
				for (PropertyDescriptor p : info.getPropertyDescriptors()) {
					if (p.getReadMethod() != null) {
						properties.add(p);
					}
				}
			} catch (IntrospectionException e) {
				log.log(Level.WARNING, "Cannot inspect " + object.getClass().getName(), e);
			}
		}

		@Override
		public int getRowCount() {
			return properties.size();
		}

		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public String getColumnName(int column) {
			return column == 0 ? "Property" : "Value";
		}

		private PropertyEditor editor(PropertyDescriptor p) {
			return p.getWriteMethod() == null ? null : PropertyEditorManager.findEditor(p.getPropertyType());
		}

		@Override
		public Object getValueAt(int row, int column) {
			PropertyDescriptor p = properties.get(row);
			if (column == 0) {
				return p.getName();
			}
			try {
				return String.valueOf(p.getReadMethod().invoke(object));
			} catch (Exception e) {
				return "";
			}
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return column == 1 && editor(properties.get(row)) != null;
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			PropertyDescriptor p = properties.get(row);
			PropertyEditor editor = editor(p);
			try {
				editor.setAsText(value.toString().trim());
				p.getWriteMethod().invoke(object, editor.getValue());
			} catch (Exception e) {
				log.log(Level.WARNING, "Cannot set " + p.getName() + " to " + value, e);
			}
			fireTableRowsUpdated(row, row);
		}
	}
}
