/*
 * Checks PdfUtil by rendering pages to PDF in memory and reading their text back with PDFBox, and
 * by comparing the HTML that makeUrlAbsolute rewrites. Pages come from the application's web
 * server, from a throwaway JDK HttpServer serving a temporary directory, and from a local file
 * URL. Only the first test starts the application server.
 */
package kacang.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import kacang.WebServer;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class PdfUtilTest {

    private static String text(ByteArrayOutputStream pdf) throws Exception {
        // The document is closed in finally so it is released even when text extraction fails.
        PDDocument document = Loader.loadPDF(pdf.toByteArray());
        try {
            return new PDFTextStripper().getText(document);
        } finally {
            document.close();
        }
    }

    @Test
    public void pageOnLocalhostBecomesPdfWithItsText() throws Exception {
        WebServer.start();
        String base = "http://127.0.0.1:" + WebServer.getPort() + "/";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The page's URL is passed with the server root as the base for its links and images.
        assertTrue(new PdfUtil().htmlToPdf(base + "index.jsp", base, out, false));
        String text = text(out);
        assertTrue(text, text.contains("kacang"));
        assertTrue(text, text.contains("Logged in as:"));
    }

    @Test
    public void titledPageKeepsTextBeforeAndAfterItsImage() throws Exception {
        // The temporary directory holds the page and a 40 by 20 PNG; the text before and after the
        // image must both survive rendering.
        final File dir = Files.createTempDirectory("pdf").toFile();
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "logo.png"));
        FileWriter writer = new FileWriter(new File(dir, "page.html"));
        writer.write("<html><head><title>Hazelnut harvest</title></head><body><h1>Hazelnut harvest ledger</h1>"
            + "<p>See the <a href=\"other.html\">orchard notes</a> and the <a href=\"/index.jsp\">home page</a>.</p>"
            + "<img src=\"logo.png\" width=\"40\" height=\"20\"><p>Second paragraph mentions a copper kettle.</p></body></html>");
        writer.close();
        // Port 0 lets the system choose a free port, read back below for the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // The request path is read as a file in the temporary directory and sent back with
                // status 200 and its exact length.
                byte[] body = Files.readAllBytes(new File(dir, exchange.getRequestURI().getPath()).toPath());
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            assertTrue(new PdfUtil().htmlToPdf(base + "page.html", base, out, false));
            String text = text(out);
            assertTrue(text, text.contains("Hazelnut harvest ledger"));
            assertTrue(text, text.contains("orchard notes"));
            assertTrue(text, text.contains("copper kettle"));
        } finally {
            // stop(0) closes the server without waiting for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void entitiesWorkWithoutTheDtd() throws Exception {
        File page = File.createTempFile("page", ".html");
        page.deleteOnExit();
        FileWriter writer = new FileWriter(page);
        // eacute and nbsp are HTML entities, not among XML's five, and the page declares no DTD;
        // they must come out as é and U+00A0.
        writer.write("<p>caf&eacute;&nbsp;au&nbsp;lait</p>");
        writer.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A file URL with no base.
        assertTrue(new PdfUtil().htmlToPdf(page.toURI().toString(), null, out, false));
        String text = text(out);
        assertEquals("caf\u00e9\u00a0au\u00a0lait", text.trim());
    }

    @Test
    public void linksAndImagesBecomeAbsoluteOtherLinksAreKept() {
        String html = "<p>a&nbsp;b <a href=\"x.html\">x</a><img src=\"/i.png\"><a href=\"http://h/\">s</a>"
            + "<a href=\"mailto:a@b.c\">m</a><a href=\"javascript:go()\">j</a></p>";
        assertEquals("<p>a&nbsp;b <a href=\"http://h:1/d/x.html\">x</a><img src=\"http://h:1/i.png\"><a href=\"http://h/\">s</a>"
            + "<a href=\"mailto:a@b.c\">m</a><a href=\"javascript:go()\">j</a></p>",
            new PdfUtil().makeUrlAbsolute(html, "http://h:1/d"));
    }

    @Test
    public void secureLinksAndImagesAreAbsolute() {
        String html = "<a href=\"https://h/a.html\">a</a><img src=\"https://h/i.png\"><img src=\"/j.png\">";
        assertEquals("<a href=\"https://h/a.html\">a</a><img src=\"https://h/i.png\"><img src=\"https://h:1/j.png\">",
            new PdfUtil().makeUrlAbsolute(html, "https://h:1/d"));
    }
}
