package kacang.peanut.model;

import java.io.Serializable;

/**
 * Metadata of one peanut property (data type, form widget, options, column and validator) together
 * with its value. Types are the Peanut DATA_* and FORM_* constants; the column type is a
 * java.sql.Types code.
 */
public class PeanutProperty implements Serializable {
    private String name;
    private int dataType;
    private String label;
    private int widgetType;
    private Object value;
    private PeanutPropertyOptions options;
    private String columnName;
    private int columnType;
    private int columnLength;
    private PeanutPropertyValidator validator;

    public PeanutProperty() {
    }

    public PeanutProperty(String name, int dataType, String label, int widgetType, Object value, PeanutPropertyOptions options, String columnName, int columnType, int columnLength, PeanutPropertyValidator validator) {
        this.name = name;
        this.dataType = dataType;
        this.label = label;
        this.widgetType = widgetType;
        this.value = value;
        this.options = options;
        this.columnName = columnName;
        this.columnType = columnType;
        this.columnLength = columnLength;
        this.validator = validator;
    }

    public String getName() {
        return name;
    }

    public int getDataType() {
        return dataType;
    }

    public String getLabel() {
        return label;
    }

    public int getWidgetType() {
        return widgetType;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public PeanutPropertyOptions getOptions() {
        return options;
    }

    /**
     * Null means the column is named after the property.
     */
    public String getColumnName() {
        return columnName;
    }

    public int getColumnType() {
        return columnType;
    }

    /**
     * 0 means the column has no length.
     */
    public int getColumnLength() {
        return columnLength;
    }

    /**
     * Null when the property is not validated.
     */
    public PeanutPropertyValidator getValidator() {
        return validator;
    }
}
