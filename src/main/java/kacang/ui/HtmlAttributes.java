package kacang.ui;

/**
 * an interface for common html attributes
 */
public interface HtmlAttributes
{
    /**
     * These values are what widgets write into the html align and valign attributes. Widget starts
     * every element with ALIGN_LEFT and VALIGN_TOP until a setter changes them.
     */
    public static final String ALIGN_RIGHT = "right";
	public static final String ALIGH_MIDDLE = "center";
	public static final String ALIGN_LEFT = "left";

	public static final String VALIGN_TOP = "top";
	public static final String VALIGN_MIDDLE = "middle";
	public static final String VALIGN_BOTTOM = "bottom";
	/**
     * the colspan of an html element
     * @param col the colspan to set
     */
    public void setColspan(int col);
	public int getColspan();

    /**
     * the rowspan of an html element
     * @param row the rowspan to set
     */
    public void setRowspan(int row);
	public int getRowspan();

	/**
     * the alignment of an html element
     * @param align alignment value
     */
    public void setAlign(String align);
	public String getAlign();

	/**
     * the valign of an html element
     * @param valign valign value
     */
    public void setValign(String valign);
	public String getValign();
}
