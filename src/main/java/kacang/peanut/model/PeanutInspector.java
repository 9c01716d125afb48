/*
 * Connects Peanut objects to HTML forms and to SQL text, all driven by the property map that
 * inspect returns. getWidget builds a form field for each property from its widget type, options
 * and validator, and setWidget copies a stored value back into an existing field. constructObject
 * reads a submitted form back into the peanut through evalPropertyValue and bean setters. The
 * getSql methods build statements against a table named after the peanut's type, with "#prop#"
 * value placeholders, and rewrite property names in caller queries to column names. The class has
 * no fields, so each method depends only on its arguments and the peanut's metadata.
 */
package kacang.peanut.model;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import kacang.Application;
import kacang.stdui.ButtonGroup;
import kacang.stdui.CheckBox;
import kacang.stdui.DateField;
import kacang.stdui.Form;
import kacang.stdui.FormField;
import kacang.stdui.Hidden;
import kacang.stdui.Radio;
import kacang.stdui.RichTextBox;
import kacang.stdui.SelectBox;
import kacang.stdui.TextBox;
import kacang.stdui.TextField;
import kacang.stdui.TimeField;
import kacang.util.Log;

import org.apache.commons.beanutils.PropertyUtils;

public class PeanutInspector implements Serializable {
	/**
	 * Loads the class by its fully qualified name and calls its no-argument constructor; the cast
	 * throws ClassCastException when the class is not a Peanut.
	 */
	public static Peanut newInstance(String type) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
		Class clazz = null;
		
		try {
			clazz = Class.forName(type);
			return (Peanut)clazz.newInstance();
		} catch (ClassNotFoundException e) {
			throw e;
		}
	}
	
	/**
	 * Finds the registered PeanutModule through the application and casts its DAO, so that
	 * module's DAO must be a PeanutDao.
	 */
	public static PeanutDao getDao() {
		PeanutModule module = (PeanutModule)Application.getInstance().getModule(PeanutModule.class);
		return (PeanutDao)module.getDao();
	}
	
	/**
	 * The map is keyed by property name and holds PeanutProperty values, as the casts and the sort
	 * lookup below rely on; its iteration order sets field and column order everywhere else.
	 */
	public Map inspect(Peanut peanut) {
		return peanut.getMetaPropertyMap();
	}
	
	/**
	 * Picks a widget class from the property's widget type, names it after the property and
	 * presets its value where there is one; an unrecognised widget type returns null and gets no
	 * validator.
	 */
	public FormField getWidget(PeanutProperty property) {
		int widgetType = property.getWidgetType();
		String name = property.getName();
		String label = property.getLabel();
		Object value = property.getValue();
		PeanutPropertyOptions options = property.getOptions();
		FormField field = null;
		
		switch (widgetType) {
			// control
			case Peanut.FORM_HIDDEN:
				field = new Hidden(name);
				if (value != null) field.setValue(value);
				break;
				
			// textfields
			case Peanut.FORM_TEXTFIELD:
				field = new TextField(name);
				// A TextField receives the string form of the value, while Hidden, TextBox and
				// RichTextBox receive the object itself.
				if (value != null) field.setValue(value.toString());
				break;
			case Peanut.FORM_TEXTBOX:
				field = new TextBox(name);
				if (value != null) field.setValue(value);
				break;
			case Peanut.FORM_RICHTEXTBOX:
				field = new RichTextBox(name);
				if (value != null) field.setValue(value);
				break;
				
			// options
			case Peanut.FORM_CHECKBOX:
				// With no options there is a single checkbox labelled with the property label;
				// with options, a ButtonGroup holds one checkbox per option key, named by the key,
				// grouped under the property name and captioned with the option text.
				if (options == null) {
					field = new CheckBox(name);
					((CheckBox) field).setText(label);
				} else {
					field = new ButtonGroup(name);
					
					Iterator i = options.getOptions().keySet().iterator();
					while (i.hasNext()) {
						String key = (String)i.next();
						// A blank key is logged and skipped, because it would otherwise become a
						// checkbox's name.
						if (key.trim().length() > 0) {
							CheckBox checkbox = new CheckBox(key);
							checkbox.setGroupName(name);
							checkbox.setText((String)options.getOptions().get(key));
							
							// Only the box whose key equals the whole value is checked, so a
							// stored "a;b" checks none here; setWidget splits such lists.
							if (key.equals(value)) {
								checkbox.setChecked(true);
							}
							
							field.addChild(checkbox);
						} else {
							Log.getLog(getClass()).error("PeanutProperty option key is empty for property "+name);
						}
					}
				}
				
				break;
			case Peanut.FORM_RADIO:
				// Mirrors the checkbox branch, but builds Radio buttons.
				if (options == null) {
					field = new Radio(name);
					((Radio) field).setText(label);
				} else {
					field = new ButtonGroup(name);
					
					Iterator i = options.getOptions().keySet().iterator();
					while (i.hasNext()) {
						String key = (String)i.next();
						if (key.trim().length() > 0) {
							Radio radio = new Radio(key);
							radio.setGroupName(name);
							radio.setText((String)options.getOptions().get(key));
							
							if (key.equals(value)) {
								radio.setChecked(true);
							}
							
							field.addChild(radio);
						} else {
							Log.getLog(getClass()).error("PeanutProperty option key is empty for property "+name);
						}
					}
				}
				break;	
			case Peanut.FORM_SELECTBOX:
				// Only the option map is set here; the selection comes later from setWidget.
				field = new SelectBox(name);
				if (options != null) ((SelectBox)field).setOptionMap(options.getOptions());
				break;
			case Peanut.FORM_LISTBOX:
				// A list box is a multi-select SelectBox that shows seven rows.
				field = new SelectBox(name);
				if (options != null) ((SelectBox)field).setOptionMap(options.getOptions());
				((SelectBox)field).setMultiple(true);
				((SelectBox)field).setRows(7);
				break;
				
			case Peanut.FORM_DATEFIELD:
				// Date and time fields are created empty; setWidget fills in their date when the
				// value is a Date.
				field = new DateField(name);
				break;
			case Peanut.FORM_TIMEFIELD:
				field = new TimeField(name);
				break;
		}
		
		if (field != null) {
			addValidator(field, property);
		}
		
		return field;
	}
	
	/**
	 * The validator's getWidget is called twice, and each of the three validator subclasses builds
	 * a new widget on every call, so the second instance is the one attached as a child.
	 */
	protected void addValidator(FormField field, PeanutProperty property) {
		// add validator
		PeanutPropertyValidator validator = property.getValidator();
		if (validator != null && validator.getWidget() != null) {
			field.addChild(validator.getWidget());
		}		
	}
	
	// fills the given peanut with values from the form
	public Peanut constructObject(Form form, Peanut peanut) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		Map properties = inspect(peanut);
		// Iterates over a snapshot of the key set rather than over the live map.
		Iterator i = (new ArrayList(properties.keySet())).iterator();
		
		while (i.hasNext()) {
			String key = (String) i.next();
			PeanutProperty property = (PeanutProperty)properties.get(key);
			FormField widget = (FormField)form.getChild(key);
			
			// A property with no form child of the same name is skipped and keeps its current
			// value on the peanut.
			if (widget != null) {
				Object value = evalPropertyValue(widget, property);
				// PropertyUtils performs no type conversion, so the value returned by
				// evalPropertyValue must match the setter's parameter type.
				PropertyUtils.setSimpleProperty(peanut, key, value);
			}
		}
		
		return peanut;
	}

	/**
	 * Converts the widget's value to the Java type given by the property's data type; DATA_STRING
	 * and unknown types fall through to the default branch.
	 */
	protected Object evalPropertyValue(FormField field, PeanutProperty property) {
		int dataType = property.getDataType();
		Object value = null;
		Object fieldValue = field.getValue();
		
		switch (dataType) {
			case Peanut.DATA_BOOLEAN:
				// For DATA_BOOLEAN a widget that is not a CheckBox gives null.
				if (field instanceof CheckBox) {
					value = new Boolean(((CheckBox) field).isChecked());
				}
				break;
			case Peanut.DATA_INT:
				// A null or empty field value becomes 0; any other non-numeric string throws
				// NumberFormatException. The same holds for the Long, Double and Float cases.
				if (fieldValue == null || fieldValue.toString().trim().length() == 0) {
					value = new Integer(0);
				} else {
					// The emptiness test trims but the parse does not, so an input such as " 5"
					// throws NumberFormatException here and in the Long case.
					int parsed = Integer.parseInt(fieldValue.toString());
					value = new Integer(parsed);
				}
				break;
				
			case Peanut.DATA_LONG:
				if (fieldValue == null || fieldValue.toString().trim().length() == 0) {
					value = new Long(0);
				} else {
					long parsed = Long.parseLong(fieldValue.toString());
					value = new Long(parsed);
				}
				break;
				
			case Peanut.DATA_DOUBLE:
				if (fieldValue == null || fieldValue.toString().trim().length() == 0) {
					value = new Double(0);
				} else {
					// Double.parseDouble ignores surrounding whitespace, so " 2.5 " parses to 2.5;
					// the same holds for Float.
					double parsed = Double.parseDouble(fieldValue.toString());
					value = new Double(parsed);
				}
				break;
				
			case Peanut.DATA_FLOAT:
				if (fieldValue == null || fieldValue.toString().trim().length() == 0) {
					value = new Float(0);
				} else {
					float parsed = Float.parseFloat(fieldValue.toString());
					value = new Float(parsed);
				}
				break;
				
			case Peanut.DATA_DATE:
				// DATA_DATE reads the widget's date; any other widget gives null.
				if (field instanceof DateField) {
					value = ((DateField)field).getDate();
				} else if (field instanceof TimeField) {
					value = ((TimeField)field).getDate();
				}
				break;
				
			// Each multi-choice widget becomes a ";"-joined list of keys; for example, a SelectBox
			// with keys a and c selected gives "a;c".
			default:
				if (field instanceof SelectBox) {
					StringBuffer selected = new StringBuffer();
					Map selectedOptions = ((SelectBox)field).getSelectedOptions();
					int count = 0;
					Iterator i = selectedOptions.keySet().iterator();
					while (i.hasNext()) {
						String key = (String)i.next();
						if (count > 0) selected.append(";");
						selected.append(key);
						count++;
					}
					
					value = selected.toString();
				} else if (field instanceof ButtonGroup) {
					StringBuffer selected = new StringBuffer();
					// Every button is cast to CheckBox; its name is the option key that getWidget
					// gave it, so the stored text lists keys.
					Collection buttons = ((ButtonGroup)field).getButtons();
					int count = 0;
					Iterator i = buttons.iterator();
					while (i.hasNext()) {
						CheckBox button = (CheckBox)i.next();
						if (button.isChecked()) {
							if (count > 0) selected.append(";");
							selected.append(button.getName());
							count++;
						}
					}
					
					value = selected.toString();
				} else {
					// Any other widget returns its raw value, whatever object that is.
					value = field.getValue();
				}
		}
		
		return value;
	}
	
	/**
	 * Copies a property value into an existing field, choosing by the field's exact class name, so
	 * a subclass of these widgets falls through to the last branch and receives a string. A null
	 * property returns the field unchanged.
	 */
	public FormField setWidget(FormField field, PeanutProperty property) {
		if (property == null) return field;
		
		Object value = property.getValue();
		String widgetClass = field.getClass().getName();
		
		if (CheckBox.class.getName().equals(widgetClass)) {
			// Checked when the string form is "true" in any case, or "1", so a boolean read back
			// from a numeric column as Integer 1 is checked too.
			boolean checked = (value!=null)&&Boolean.valueOf(value.toString()).booleanValue() || "1".equals(String.valueOf(value));
			((CheckBox)field).setChecked(checked);
		} else if (DateField.class.getName().equals(widgetClass)) {
			// A value that is not a Date leaves the date field as it is.
			if (value instanceof Date)
				((DateField)field).setDate((Date)value);
		} else if (TimeField.class.getName().equals(widgetClass)) {
			if (value instanceof Date) {
				((TimeField)field).setDate((Date)value);
			}
		} else if (SelectBox.class.getName().equals(widgetClass)) {
			// Both "a;c" and "a=x;c=y" select keys a and c, because only the text before "=" in
			// each token is kept.
			if (value != null) {
				ArrayList selectedList = new ArrayList();
				StringTokenizer st = new StringTokenizer(value.toString(), ";");
				while (st.hasMoreTokens()) {
					String option = st.nextToken().trim();
					StringTokenizer optionParts = new StringTokenizer(option, "=");
					String key = optionParts.nextToken().trim();
					selectedList.add(key);
				}
				
				String[] selected = (String[])selectedList.toArray(new String[0]);
				((SelectBox)field).setSelectedOptions(selected);
			}
		} else if (ButtonGroup.class.getName().equals(widgetClass)) {
			if (value != null) {
				ArrayList selectedList = new ArrayList();
				StringTokenizer st = new StringTokenizer(value.toString(), ";");
				while (st.hasMoreTokens()) {
					String option = st.nextToken().trim();
					StringTokenizer optionParts = new StringTokenizer(option, "=");
					String key = optionParts.nextToken().trim();
					selectedList.add(key);
				}
				
				Collection buttons = ((ButtonGroup)field).getButtons();
				Iterator i = buttons.iterator();
				while (i.hasNext()) {
					CheckBox button = (CheckBox)i.next();
					// Each button is checked exactly when its name is in the list, so buttons not
					// listed are cleared.
					button.setChecked(selectedList.contains(button.getName()));
				}
			}
		} else {
			// Any other field receives the string form of the value, and a null value clears it to
			// "".
			if (value != null) {
				field.setValue(value.toString());
			} else {
				field.setValue("");
			}
		}
		
		return field;
	}

	/**
	 * Maps the data type to its wrapper class; DATA_STRING and unknown types both give
	 * String.class.
	 */
	public Class getDataType(PeanutProperty property) {
		Class clazz;
		
		switch (property.getDataType()) {
			case Peanut.DATA_BOOLEAN:
				clazz = Boolean.class;		break;
			case Peanut.DATA_STRING:
				clazz = String.class;		break;
			case Peanut.DATA_INT:
				clazz = Integer.class;		break;
			case Peanut.DATA_LONG:
				clazz = Long.class;			break;
			case Peanut.DATA_DOUBLE:
				clazz = Double.class;		break;
			case Peanut.DATA_FLOAT:
				clazz = Float.class;		break;
			case Peanut.DATA_DATE:
				clazz = Date.class;			break;
			default:
				clazz = String.class;		break;				
		}
		
		return clazz;
	}

	public String getTableName(Peanut peanut) {
		// For example, a type name of "shop.Order" gives the table "shop_order".
		return peanut.getTypeName().replace('.', '_').toLowerCase();
	}
	
	public String getColumnName(PeanutProperty property) {
		String colName = property.getColumnName();
		
		// Only a null column name falls back to the property name; an empty column name is kept.
		if (colName == null) {
			colName = property.getName();
		}
		
		return colName;
	}
	
	public int getColumnType(PeanutProperty property) {
			return property.getColumnType();
	}
	
	/**
	 * Converts a java.sql.Types code to SQL type text, and several codes share one result: for
	 * example, DECIMAL and DOUBLE both give FLOAT. Unmapped codes give VARCHAR.
	 */
	public String getColumnTypeString(PeanutProperty property) {
		int columnType = getColumnType(property);
		String columnTypeString;
		
		switch (columnType) {
			case Types.BIGINT: columnTypeString = "BIGINT";		break;
			case Types.INTEGER: 
			case Types.TINYINT: 	columnTypeString = "INT";		break;
			
			case Types.DECIMAL:
			case Types.FLOAT:
			case Types.DOUBLE:		columnTypeString = "FLOAT";		break;
			
			case Types.CHAR:		columnTypeString = "CHAR";		break;
			case Types.VARCHAR:		columnTypeString = "VARCHAR";	break;
			
			case Types.LONGVARCHAR:
			case Types.CLOB:		columnTypeString = "TEXT";		break;
			
			case Types.TIME:
			case Types.TIMESTAMP:
			case Types.DATE:		columnTypeString = "DATETIME";	break;
			default: 				columnTypeString = "VARCHAR";	break;
		}
		
		return columnTypeString;
	}	

	public int getColumnLength(PeanutProperty property) {
		return property.getColumnLength();
	}
	
	/**
	 * For example, id (INTEGER, length 0) and title (VARCHAR, length 40) give "CREATE TABLE
	 * shop_order (id INT, title VARCHAR (40) )"; a length is added only when it is above zero.
	 */
	public String getSqlCreate(Peanut peanut) {
		StringBuffer buffer = new StringBuffer("CREATE TABLE ");
		buffer.append(getTableName(peanut));
		buffer.append(" (");
		
		int count = 0;
		
		Map propertyMap = inspect(peanut);
		Iterator i = (new ArrayList(propertyMap.values())).iterator();
		while (i.hasNext()) {
			PeanutProperty property = (PeanutProperty)i.next();
			String name = getColumnName(property);
			String columnType = getColumnTypeString(property);
			int columnLength = getColumnLength(property);
			
			if (count != 0) buffer.append(", ");
			
			buffer.append(name);
			buffer.append(" ");
			buffer.append(columnType);
			if (columnLength > 0) {
				buffer.append(" (");
				buffer.append(columnLength);
				buffer.append(")");
			}
			
			count++;
		}
		
		buffer.append(" )");
		
		return buffer.toString();
	}
	
	public String getSqlDrop(Peanut peanut) {
		StringBuffer buffer = new StringBuffer("DROP TABLE ");
		buffer.append(getTableName(peanut));
		
		return buffer.toString();
	}
	
	/**
	 * Columns and placeholders pair up in map order; for example, "INSERT INTO shop_order (id,
	 * title ) VALUES (#id#, #title# )". Placeholders use property names and columns use column
	 * names.
	 */
	public String getSqlInsert(Peanut peanut) {
		StringBuffer buffer = new StringBuffer("INSERT INTO ");
		buffer.append(getTableName(peanut));
		
		StringBuffer columnBuffer = new StringBuffer("");
		StringBuffer valuesBuffer = new StringBuffer("");
		int count = 0;
				
		Map propertyMap = inspect(peanut);
		Iterator i = (new ArrayList(propertyMap.values())).iterator();
		while (i.hasNext()) {
			PeanutProperty property = (PeanutProperty)i.next();
			String prop = property.getName();
			String name = getColumnName(property);
			
			if (count != 0) {
				columnBuffer.append(", ");
				valuesBuffer.append(", ");
			}
			
			columnBuffer.append(name);
			valuesBuffer.append("#"+prop+"#");
			
			count++;
		}
		
		buffer.append(" (");
		buffer.append(columnBuffer);
		buffer.append(" )");
		buffer.append(" VALUES (");
		buffer.append(valuesBuffer);
		buffer.append(" )");
		
		return buffer.toString();
	}
	
	/**
	 * A null query returns only "UPDATE table SET " with no assignments. Otherwise every property
	 * is set to its placeholder, and the rewritten query is appended as the WHERE clause.
	 */
	public String getSqlUpdate(Peanut peanut, String query) {
		StringBuffer buffer = new StringBuffer("UPDATE ");
		buffer.append(getTableName(peanut));
		buffer.append(" SET ");

		int count = 0;
				
		Map propertyMap = inspect(peanut);

		if (query != null) {
			Iterator i = (new ArrayList(propertyMap.values())).iterator();
			while (i.hasNext()) {
				PeanutProperty property = (PeanutProperty)i.next();
				String prop = property.getName();
				String name = getColumnName(property);
				
				if (count != 0) {
					buffer.append(", ");
				}
				
				buffer.append(name);
				buffer.append("=");
				buffer.append("#"+prop+"#");
				
				//replace query
				if (query != null) {
					// Each match of the property name as a whole identifier becomes the column name;
					// a match inside a longer identifier or a "#prop#" placeholder is left as it is.
					// The search resumes after the inserted name, so a column such as "t_id" for
					// property "id" is not rewritten again.
					int index = query.indexOf(prop), endIndex;
					while (index >= 0) {
					    endIndex = index + prop.length();
					    
					    String pre = query.substring(0, index);
					    String post = query.substring(endIndex);
					    
					    String word = pre.matches("(?s).*[\\w#]") || post.matches("(?s)[\\w#].*") ? prop : name;
					    query = pre + word + post;
					    
					    // For example, with property id and column t_id, the query "id = 5"
					    // becomes "t_id = 5", and the search resumes at 0 + 4 = 4, past the
					    // inserted name.
					    index = query.indexOf(prop, (index + word.length()));
					}
				}
				count++;
			}
			
			buffer.append(" WHERE ");
			buffer.append(query);
		}
		
		return buffer.toString();
	}
	
	/**
	 * Rewrites the WHERE query in the same way as getSqlUpdate; a null query gives "DELETE FROM
	 * table" with no WHERE clause.
	 */
	public String getSqlDelete(Peanut peanut, String query) {
		StringBuffer buffer = new StringBuffer("DELETE FROM ");
		buffer.append(getTableName(peanut));
		
		Map propertyMap = inspect(peanut);

		if (query != null) {
			Iterator i = (new ArrayList(propertyMap.values())).iterator();
			while (i.hasNext()) {
				PeanutProperty property = (PeanutProperty)i.next();
				String prop = property.getName();
				String name = getColumnName(property);
				
				//replace query
				if (query != null) {
					int index = query.indexOf(prop), endIndex;
					while (index >= 0) {
					    endIndex = index + prop.length();
					    
					    String pre = query.substring(0, index);
					    String post = query.substring(endIndex);
					    
					    // A word character or "#" on either side of the match keeps the property
					    // name, so "oid" and "#id#" are left as they are.
					    String word = pre.matches("(?s).*[\\w#]") || post.matches("(?s)[\\w#].*") ? prop : name;
					    query = pre + word + post;
					    
					    index = query.indexOf(prop, (index + word.length()));
					}
				}
			}
			
			buffer.append(" WHERE ");
			buffer.append(query);
		}
		
		return buffer.toString();
	}
	
	/**
	 * Selects every property when properties is null, otherwise only the properties named in it.
	 * Sorting looks up the sort property by name and orders by its column, adding DESC when desc
	 * is true.
	 */
	public String getSqlSelect(Peanut peanut, String[] properties, String query, String sort, boolean desc) {
		StringBuffer buffer = new StringBuffer("SELECT ");
		StringBuffer columnBuffer = new StringBuffer("");
		int count = 0;
		
		Map propertyMap = inspect(peanut);
		
		Collection propertyList = (properties!=null ? Arrays.asList(properties) : null);
		
		Iterator i = (new ArrayList(propertyMap.values())).iterator();
		while (i.hasNext()) {
			PeanutProperty property = (PeanutProperty)i.next();
			String prop = property.getName();
			String name = getColumnName(property);
			
			if (properties == null || propertyList.contains(prop)) {
				if (count != 0) {
					columnBuffer.append(", ");
				}

				columnBuffer.append(name);
				
				if (!prop.equals(name)) {
					// A column whose name differs from its property is aliased back to the
					// property name; for example, "t_id AS 'id'".
					columnBuffer.append(" AS '" +prop+ "'");
				}
				
				count++;
				
			}

			//replace query
			if (query != null && query.trim().length() > 0) {
				int index = query.indexOf(prop), endIndex;
				while (index >= 0) {
				    endIndex = index + prop.length();
				    
				    String pre = query.substring(0, index);
				    String post = query.substring(endIndex);
				    
				    String word = pre.matches("(?s).*[\\w#]") || post.matches("(?s)[\\w#].*") ? prop : name;
				    query = pre + word + post;
				    
				    index = query.indexOf(prop, (index + word.length()));
				}
			}
		}
		
		buffer.append(columnBuffer);
		
		buffer.append(" FROM ");
		buffer.append(getTableName(peanut));

		if (query != null && query.trim().length() > 0) {
			buffer.append(" WHERE ");
			buffer.append(query);
		}
		
		// The sort property is looked up by name in the map and written out as its column name.
		if (sort != null) {
			buffer.append(" ORDER BY ");
			PeanutProperty property = (PeanutProperty)propertyMap.get(sort);
			String name = getColumnName(property);
			buffer.append(name);
			if (desc) buffer.append(" DESC");
		}
		
		return buffer.toString();
	}

	/**
	 * Counts rows under the alias total; unlike update and delete, a blank query here also leaves
	 * out the WHERE clause.
	 */
	public String getSqlSelectCount(Peanut peanut, String query) {
		StringBuffer buffer = new StringBuffer("SELECT COUNT(*) AS total FROM ");
		buffer.append(getTableName(peanut));
		
		Map propertyMap = inspect(peanut);

		//replace query
		if (query != null && query.trim().length() > 0) {
			Iterator i = (new ArrayList(propertyMap.values())).iterator();
			while (i.hasNext()) {
				PeanutProperty property = (PeanutProperty)i.next();
				String prop = property.getName();
				String name = getColumnName(property);
				
				int index = query.indexOf(prop), endIndex;
				while (index >= 0) {
				    endIndex = index + prop.length();
				    
				    String pre = query.substring(0, index);
				    String post = query.substring(endIndex);
				    
				    String word = pre.matches("(?s).*[\\w#]") || post.matches("(?s)[\\w#].*") ? prop : name;
				    query = pre + word + post;
				    
				    index = query.indexOf(prop, (index + word.length()));
				}
			}
			
			buffer.append(" WHERE ");
			buffer.append(query);
		}
		
		return buffer.toString();
	}
}
