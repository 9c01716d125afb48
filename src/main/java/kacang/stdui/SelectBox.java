/*
 * Models an HTML select field, keeping the available options and the current selection in
 * insertion-ordered maps. optionMap maps option keys to display labels. The selection is held
 * twice: as the values list returned by getValue, and as selectedMap, which maps each selected key
 * to Boolean.TRUE; the setters keep both in step. onSubmit replaces the selection with the
 * request's values for this field and then runs validation.
 */
package kacang.stdui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import kacang.ui.Event;
import kacang.ui.Forward;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.collections.SequencedHashMap;

/**
 * Representation of a HTML select input field.
 */
public class SelectBox extends FormField {
	public static final String SEPARATOR_OPTION = ";";
	public static final String SEPARATOR_VALUE = "=";

    private Map optionMap;
    private Map selectedMap = new SequencedHashMap();
    private List values = new ArrayList();
    private int rows;
    private boolean multiple;
    private String onBlur;
    private String onChange;
    private String onFocus;

	public SelectBox() {
		optionMap = new SequencedHashMap();
		selectedMap = new SequencedHashMap();
	}

	public SelectBox(String name) {
        super(name);
		optionMap = new SequencedHashMap();
        selectedMap = new SequencedHashMap();
    }

    public SelectBox(String name, int rows, boolean multiple) {
        super(name);
        this.rows = rows;
        this.multiple = multiple;
    }

    public SelectBox(String name, Map optionMap, Map selectedMap) {
        super(name);
        this.selectedMap = selectedMap;
		this.optionMap = optionMap;
	}

	public SelectBox(String name, Map optionMap, Map selectedMap, boolean multiple, int rows) {
        super(name);
        this.optionMap = optionMap;
        this.selectedMap = selectedMap;
        this.multiple = multiple;
        this.rows = rows;
    }

	public Object getValue() {
		return values;
	}

	public void setValue(Object newValues) {
		// The argument must be a List; each element's toString becomes a selectedMap key, so a
		// list [1, 2] gives keys "1" and "2".
		values = (List) newValues;
		selectedMap = new SequencedHashMap();
		for (Iterator i=values.iterator();i.hasNext();) {
			Object value = i.next();
			selectedMap.put(value.toString(), Boolean.TRUE);
		}
	}

    public SelectBox addSelectedOption(String key) {
		// Avoids a duplicate in values; selectedMap needs no check because a repeated put keeps
		// one entry. Returns this for chaining.
		if (!values.contains(key)) {
			values.add(key);
		}
        selectedMap.put(key, Boolean.TRUE);
        return this;
    }

    public void setSelectedOptions(String[] keys) {
        selectedMap = new SequencedHashMap();
		values = new ArrayList();
		for (int i=0;i<keys.length;i++) {
			selectedMap.put(keys[i], Boolean.TRUE);
			values.add(keys[i]);
		}
	}

	public void setSelectedOption(String key) {
        selectedMap = new SequencedHashMap();
		values = new ArrayList();
		selectedMap.put(key, Boolean.TRUE);
		values.add(key);
	}

	public String getOnBlur() {
		return onBlur;
	}

	public void setOnBlur(String onBlur) {
		this.onBlur = onBlur;
	}

	public String getOnChange() {
		return onChange;
	}

	public void setOnChange(String onChange) {
		this.onChange = onChange;
	}

	public String getOnFocus() {
		return onFocus;
	}

	public void setOnFocus(String onFocus) {
		this.onFocus = onFocus;
	}

	public void setOptions(String options) {
		// Parses text such as "a=Apple; b=Banana" into options a -> Apple and b -> Banana,
		// trimming spaces around each key and label; an entry with no '=' makes the second
		// nextToken throw NoSuchElementException.
		StringTokenizer st = new StringTokenizer(options, SEPARATOR_OPTION);
		while (st.hasMoreTokens()) {
			String option = st.nextToken().trim();
			StringTokenizer keyAndValue = new StringTokenizer(option, SEPARATOR_VALUE);
			String key = keyAndValue.nextToken().trim();
			String value = keyAndValue.nextToken().trim();
			addOption(key, value);
		}
	}

	public void setOptionMap(Map optionMap) {
		// Copies the given map and keeps its iteration order, so later changes to the caller's map
		// do not alter these options.
		this.optionMap = new SequencedHashMap(optionMap);
	}

	public void setOptions(Collection optionList, String propertyKey, String propertyValue) {
		// Replaces all existing options.
		optionMap = new SequencedHashMap();
		for (Iterator i=optionList.iterator();i.hasNext();) {
			Object option = i.next();
			try {
				// Reads both properties as strings through BeanUtils; an element whose property
				// cannot be read is skipped silently.
				String key = BeanUtils.getSimpleProperty(option, propertyKey);
				String value = BeanUtils.getSimpleProperty(option, propertyValue);
				optionMap.put(key, value);
			} catch (Exception e) {
			}
		}
	}

	public void addOption(String key, String value) {
		optionMap.put(key, value);
	}

	public void removeOption(String key){
        optionMap.remove(key);
    }

    public void removeAllOptions() {
		optionMap.clear();
    }

    public Map getOptionMap() {
		return optionMap;
	}

	public Forward onSubmit(Event evt) {
		// Reads every value posted under this field's absolute name; when none is posted, as when
		// nothing is selected, the selection becomes empty.
		String[] values = evt.getRequest().getParameterValues(getAbsoluteName());
		if (values != null) {
			setValue(new ArrayList(Arrays.asList(values)));
		}
		else {
			setValue(new ArrayList());
		}
        performValidation(evt);
		return null;
	}

	public boolean isMultiple() {
		return multiple;
	}

	public void setMultiple(boolean multiple) {
		this.multiple = multiple;
	}

	public int getRows() {
		return rows;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

    /**
     * Returns a Map of selectedOptions
     */
    public Map getSelectedOptions(){
        return selectedMap;
    }

    public String getDefaultTemplate() {
		return "selectbox";
	}
}
