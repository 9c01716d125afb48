package kacang.runtime.taglib;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import kacang.util.Log;

/**
 * Custom Tag to configure display URL of an event
 * That would be used in a JSP using this Tag
 */
public class EventUrlTag extends TagSupport {
    private Log log = Log.getLog(getClass());
    private String name;
    private String url;
    private String type;
    private String param;

     public EventUrlTag() {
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
     public String getUrl(){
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
     public void setType(String type){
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
     public void setParam(String param){
        this.param = param;
     }

     /**
      * This tag has no body. The URL is printed when the tag ends.
      */
     public int doStartTag() throws JspException {
         return SKIP_BODY;
     }

     public int doEndTag() throws JspException {
         String generatedUrl = generateUrl();
         try {
             // println adds a line break after the URL.
             pageContext.getOut().println(generatedUrl);
         }
         catch (Exception e) {
             // A write failure is only logged, and the page continues.
             log.error(e.toString());
         }
         return EVAL_PAGE;
     }

     /**
      * Example: context "/app", servlet path "/p.jsp", name "w" and type "t" give
      * "/app/p.jsp?cn=w&et=t".
      */
     protected String generateUrl() {

        StringBuffer buffer = new StringBuffer();
        String parsedUrl;
        if (url != null) {
            // Evaluates the url attribute
            parsedUrl = (String)TagUtil.evaluate("url", getUrl(), String.class, this, pageContext);

        } else {
            // The default is the context path plus the servlet path, with no host and no query
            // string, unlike the full request URL used by EventTag.
            HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
            parsedUrl = request.getContextPath() + request.getServletPath();
        }

        buffer.append(parsedUrl);

        // Evaluates the name attribute
        String parsedName = (String)TagUtil.evaluate("name", getName(), String.class, this, pageContext);

        // cn always starts the query with '?', so a url attribute is expected to carry no query
        // string of its own.
        buffer.append("?");
        buffer.append("cn");
        buffer.append("=");
        buffer.append(parsedName);


        if (type != null) {
             // Evaluates the type attribute if exists

             String parsedEventType = (String)TagUtil.evaluate("type", getType(), String.class, this, pageContext);

             buffer.append("&");
             buffer.append("et");
             buffer.append("=");
             buffer.append(parsedEventType);
        }

        if (param != null) {
            // Evaluates the param attribute if exists

            String parsedParams = (String)TagUtil.evaluate("param", getParam(), String.class, this, pageContext);

            buffer.append("&");
            // The param attribute is appended as is, so it must already be in name=value form.
            buffer.append(parsedParams);
        }

        HttpServletResponse resp = (HttpServletResponse) pageContext.getResponse();
        // encodeURL may add the session id when the client does not use cookies.
        return resp.encodeURL(buffer.toString());
     }
}
