package kacang.util;

import com.lowagie.text.DocListener;
import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.html.SAXmyHtmlHandler;
import com.lowagie.text.pdf.PdfWriter;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.htmlparser.Parser;
import org.htmlparser.Tag;
import org.htmlparser.Text;
import org.htmlparser.tags.ImageTag;
import org.htmlparser.tags.LinkTag;
import org.htmlparser.util.ParserException;
import org.htmlparser.visitors.NodeVisitor;
import org.w3c.tidy.Tidy;
import org.xml.sax.Attributes;

/**
 * <p>
 * Utility class to generate PDF from HTML using iText.
 * It uses all the default settings.
 * </p>
 *
 */
public class PdfUtil {

    /**
     * @param url to open/read
     * @param baseurl used by the html document for relative url
     * @param out the PDF output stream
     */
    public boolean htmlToPdf(String url, String baseUrl, OutputStream out, boolean landscape) {

        // Order matters. Links are made absolute on the raw HTML, then Tidy turns it into
        // well-formed XHTML, which the SAX parser needs.
        try {

            String html = readFromUrl(url);
            html = makeUrlAbsolute(html, baseUrl);
            html = tidyHtml(html);

            // Encoding and the earlier decoding both use the platform default charset, so they
            // stay consistent.
            return htmlToPdf(new ByteArrayInputStream(html.getBytes()), out, landscape);

        } catch (Exception e){
            // All failures are logged and reported as false; nothing is thrown to the caller.
            Log.getLog(getClass()).error("PdfUtil.htmlToPdf error: "+e.toString(), e);
            return false;
        }
    }

    /**
     * 
     * @param in stream that has html content
     * @param out the PDF output stream
     */
    public boolean htmlToPdf(InputStream in, OutputStream out, boolean landscape) {

        try {
            Document document;
            if (!landscape) {
                // A4 with 50pt margins on every side; rotate() swaps width and height for
                // landscape.
                document = new Document(PageSize.A4, 50, 50, 50, 50);
            } else {
                document = new Document(PageSize.A4.rotate(), 50, 50, 50, 50);
            }
            // create the writer
            PdfWriter.getInstance(document, out);

            // create a parser and set the document handler
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // external general entities are not resolved, and the DTD is not fetched
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            SAXParser parser = factory.newSAXParser();

            // parse the document
            parser.parse(in, new PdfHtmlHandler(document));

            // Closing the document writes out the remaining PDF content; without it the output is
            // incomplete.
            document.close();

            return true;

        } catch (Exception e) {
            Log.getLog(getClass()).error("PdfUtil.htmlToPdf error: "+e.toString(), e);
            return false;
        }

    }


    /**
     * @param url URL to read
     * @return String the HTML content
     * @throws IOException
     */
    protected String readFromUrl(String url)  throws IOException {
        BufferedInputStream in = new BufferedInputStream(new URL(url).openStream());
        try {
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Reads 1024-byte chunks until read returns -1 at end of stream, then decodes the whole
            // content at once with the platform default charset.
            int len = in.read(buffer);
            while(len > 0 ) {
                result.write(buffer, 0, len);
                len = in.read(buffer);
            }
            return new String(result.toByteArray());
        }
        finally {
            in.close();
        }
    }

    /**
     * Use tidy to ensure that HTML has all the tags.
     * @param html
     * @return String my tidy html
         * @throws IOException
     */
    protected String tidyHtml(String html) throws IOException {

        Tidy tidy = new Tidy();
        // XHTML output is required by the SAX parser in htmlToPdf, with numeric entities since
        // the parser does not load the DTD. Quiet mode and no warnings keep Tidy from printing
        // diagnostics.
        tidy.setXHTML(true);
        tidy.setNumEntities(true);
        tidy.setWraplen(1000);
        tidy.setQuiet(true);
        tidy.setShowWarnings(false);

        ByteArrayInputStream in = new ByteArrayInputStream(html.getBytes());
        ByteArrayOutputStream xhtml = new ByteArrayOutputStream();

        tidy.parse(in, xhtml);
        return new String(xhtml.toByteArray());
    }

    /**
     * @param baseUrl the base URL
     * @param html the HTML string
     * @return html but with all links and images become absolute URL
     */
    protected String makeUrlAbsolute(String html, String baseUrl) {

        // A null base leaves relative URLs unchanged.
        if (baseUrl == null) {
            return html;
        }

        try {
            Parser parser = Parser.createParser(html, null);
            AbsoluteUrlVisitor visitor = new AbsoluteUrlVisitor(parser, baseUrl);
            parser.visitAllNodesWith(visitor);
            return visitor.getModifiedResult().toString();
        }
        catch (ParserException e) {
            // On a parse failure the HTML is returned as it came in, with relative URLs intact.
            Log.getLog(getClass()).error("Unable to make URLs absolute: "+e.toString());
            return html;
        }
    }

    protected class AbsoluteUrlVisitor extends NodeVisitor {

        private StringBuffer modifiedResult;
        private String baseUrl;
        private String rootUrl;
        private Parser parser;

        public AbsoluteUrlVisitor(Parser parser, String baseURL) {
            super(true, true);
            this.parser = parser;
            modifiedResult = new StringBuffer();
            baseUrl = baseURL;
            if (!baseUrl.endsWith("/")) {
                baseUrl += "/";
            }

            rootUrl = baseURL;
            if (baseUrl.startsWith("http://") || baseUrl.startsWith("https://")) {
                int i = baseUrl.indexOf("/", 8);
                if (i > 0) {
                    rootUrl = baseUrl.substring(0, i)+"/";
                }
            }
        }


        public void visitImageTag(ImageTag imageTag) {
            String url = imageTag.getImageURL();
            String newUrl;
            if (url.startsWith("http://") || url.startsWith("https://")) {
                newUrl = url;
            }
            else if (url.startsWith("/")) {
                newUrl = rootUrl+url.substring(1);
            }
            else {
                newUrl = baseUrl+url;
            }
            imageTag.setImageURL(newUrl);
            modifiedResult.append(imageTag.toHtml());
        }

        public void visitLinkTag(LinkTag linkTag) {
            String url = linkTag.getLink();
            String newUrl;
            // javascript: and mailto: links are left as they are.
            if (linkTag.isJavascriptLink() || linkTag.isMailLink()) {
                return;
            }
            else if (url.startsWith("http://") || url.startsWith("https://")) {
                newUrl = url;
            }
            else if (url.startsWith("/")) {
                newUrl = rootUrl+url.substring(1);
            }
            else {
                newUrl = baseUrl+url;
            }
            linkTag.setLink(newUrl);
        }

        public void visitEndTag(Tag endTag) {
            modifiedResult.append(endTag.toHtml());
        }

        public void visitStringNode(Text stringNode) {
            modifiedResult.append(stringNode.toHtml());
        }

        /**
         * Images and links are made absolute; a start tag is written without its children, which
         * are visited on their own.
         */
        public void visitTag(Tag tag) {
            if (tag instanceof ImageTag) {
                visitImageTag((ImageTag) tag);
                return;
            }
            if (tag instanceof LinkTag) {
                visitLinkTag((LinkTag) tag);
            }
            modifiedResult.append("<" + tag.getText() + ">");
        }

        public StringBuffer getModifiedResult() {
            return modifiedResult;
        }
    }

    protected class PdfHtmlHandler extends SAXmyHtmlHandler {

        public String PAGE_BREAK = "pagebreak";

        public PdfHtmlHandler(DocListener document) {
            super(document);
        }

        @Override
        public void startElement(String uri, String lname, String name, Attributes attrs) {
            super.startElement(uri, lname, name, attrs);
            for (int i = 0; i < attrs.getLength(); i++) {
                String attribute = attrs.getQName(i);
                if (PAGE_BREAK.equals(attribute)){
                    try {
                        document.newPage();
                    }
                    catch (Exception e) {
                        // ignored
                    }
                    // One matching attribute is enough; stopping here prevents several new pages
                    // for one element.
                    break;
                }
            }
        }
    }

    /**
     * Manual test
     * @param args
     */
    public static void main(String[] args) {
        // Manual check that needs a local web server serving the report page.
        String  url = "http://localhost/play/test/demoReport.html";
        String  baseUrl = "http://localhost/play/test/";
        String  outputFile = "C:/temp/report.pdf";

        try {
            new PdfUtil().htmlToPdf(url, baseUrl, new FileOutputStream(outputFile), true);
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

}
