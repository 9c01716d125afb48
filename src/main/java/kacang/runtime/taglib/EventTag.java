package kacang.runtime.taglib;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import kacang.util.Log;

/**
 * Custom Tag to render a link that fires an event
 */
public class EventTag extends TagSupport {
    private Log log = Log.getLog(getClass());
    private String name;
    private String url;
    private String type;
    private String param;
    private String html;

    public EventTag() {
        super();
    }

    /**
     * Getter for property name.
     * @return Value of property name.
     */
    public String getName() {
        return name;
    }

    /**
     * Setter for property name.
     * @param name New value of property name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Getter for property url.
     * @return Value of property url.
     */
    public String getUrl() {
        return url;
    }

    /**
     * Setter for property url.
     * @param url New value of property url.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Getter for property type.
     * @return Value of property type.
     */
    public String getType() {
        return type;
    }

    /**
     * Setter for property type.
     * @param type New value of property type.
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Getter for property param.
     * @return Value of property param.
     */
    public String getParam() {
        return param;
    }

    /**
     * Setter for property param.
     * @param param New value of property param.
     */
    public void setParam(String param) {
        this.param = param;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    /**
     * Writes the opening anchor with the event URL. The tag body becomes the link text, and
     * doEndTag closes the anchor. Errors are only logged, which can leave a partial tag.
     */
    public int doStartTag() throws JspException {
        try {
            JspWriter out = pageContext.getOut();
            String generatedUrl = generateUrl();
            out.print("<a href=\"");
            out.print(generatedUrl);
            out.print("\"");
            // The raw html attribute is tested for blankness before it is evaluated. The result is
            // printed unescaped as extra attributes after href.
            if (html != null && html.trim().length() > 0) {
                String parsedHtml = (String) TagUtil.evaluate("html", getHtml(), String.class, this, pageContext);
                out.print(" " + parsedHtml);
            }
            out.print(">");
        } catch (Exception e) {
            log.error("Error in EventTag.doStartTag() : " + e.toString(), e);
        }
        return EVAL_BODY_INCLUDE;
    }

    public int doEndTag() throws JspException {
        try {
            JspWriter out = pageContext.getOut();
            out.print("</a>");
        } catch (Exception e) {
            log.error("Error in EventTag.doEndTag() : " + e.toString());
        }
        return EVAL_PAGE;
    }

    /**
     * Example: a url of "/a.jsp?x=1" with name "w" and type "t" gives "/a.jsp?x=1&cn=w&et=t",
     * which is then passed through encodeURL.
     */
    protected String generateUrl() {

        StringBuffer buffer = new StringBuffer();
        String parsedUrl;
        if (url != null) {
            // Evaluates the url attribute
            parsedUrl = (String)TagUtil.evaluate("url", getUrl(), String.class, this, pageContext);

        } else {
            // With no url attribute, the full request URL is used, including scheme and host but
            // without the query string.
            HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
            StringBuffer requestUrl = request.getRequestURL();
            parsedUrl = (requestUrl != null) ? requestUrl.toString() : "";
        }
        buffer.append(parsedUrl);

        if (name != null) {
            // Evaluates the name attribute
            String parsedName = (String)TagUtil.evaluate("name", getName(), String.class, this, pageContext);
            // If the URL already has a query string, cn is joined with '&' instead of starting a
            // new query with '?'.
            if (parsedUrl != null && parsedUrl.indexOf("?") >= 0) {
                buffer.append("&"); // need to do this if URL already contain a question mark
            }
            else {
                buffer.append("?");
            }
            buffer.append("cn");
            buffer.append("=");
            buffer.append(parsedName);
        }

        if (type != null) {
            // Evaluates the type attribute if exists
            String parsedEventType = (String)TagUtil.evaluate("type", getType(), String.class, this, pageContext);

            // The event type goes into the et parameter, starting the query when no cn did.
            buffer.append(buffer.indexOf("?") >= 0 ? "&" : "?");
            buffer.append("et");
            buffer.append("=");
            buffer.append(parsedEventType);
        }

        if (param != null) {
            // Evaluates the param attribute if exists

            String parsedParams = (String)TagUtil.evaluate("param", getParam(), String.class, this, pageContext);

            buffer.append(buffer.indexOf("?") >= 0 ? "&" : "?");
            // The param attribute is appended as is, so it must already be in name=value form,
            // with several pairs joined by '&'.
            buffer.append(parsedParams);
        }

        HttpServletResponse resp = (HttpServletResponse) pageContext.getResponse();
        // encodeURL may add the session id when the client does not use cookies.
        return resp.encodeURL(buffer.toString());
    }
}
