package kacang.stdui;

import java.io.Serializable;

/**
 * A column of a Table: the row property it shows, its header, an optional cell format and an
 * optional URL parameter that makes the cell a selection link.
 */
public class TableColumn implements Serializable
{
    private String property;
    private String header;
    private TableFormat format;
    private String urlParam;

    public TableColumn(String property, String header)
    {
        this.property = property;
        this.header = header;
    }

    public String getProperty()
    {
        return property;
    }

    public String getHeader()
    {
        return header;
    }

    public TableFormat getFormat()
    {
        return format;
    }

    public void setFormat(TableFormat format)
    {
        this.format = format;
    }

    /**
     * The link passes the row's value of this property under the same name.
     */
    public String getUrlParam()
    {
        return urlParam;
    }

    public void setUrlParam(String urlParam)
    {
        this.urlParam = urlParam;
    }
}
