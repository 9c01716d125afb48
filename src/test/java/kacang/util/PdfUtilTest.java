package kacang.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;

import kacang.WebServer;

import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

public class PdfUtilTest {

    @Test
    public void pageOnLocalhostBecomesPdfWithItsText() throws Exception {
        WebServer.start();
        String base = "http://127.0.0.1:" + WebServer.getPort() + "/";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(new PdfUtil().htmlToPdf(base + "index.jsp", base, out, false));
        String text = new PdfTextExtractor(new PdfReader(out.toByteArray())).getTextFromPage(1);
        assertTrue(text, text.contains("kacang"));
        assertTrue(text, text.contains("Logged in as:"));
    }

    @Test
    public void entitiesWorkWithoutTheDtd() throws Exception {
        File page = File.createTempFile("page", ".html");
        page.deleteOnExit();
        FileWriter writer = new FileWriter(page);
        writer.write("<p>caf&eacute;&nbsp;au&nbsp;lait</p>");
        writer.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(new PdfUtil().htmlToPdf(page.toURI().toString(), null, out, false));
        String text = new PdfTextExtractor(new PdfReader(out.toByteArray())).getTextFromPage(1);
        assertEquals("caf\u00e9\u00a0au\u00a0lait", text.trim());
    }

    @Test
    public void linksAndImagesBecomeAbsoluteOtherLinksAreKept() {
        String html = "<p>a&nbsp;b <a href=\"x.html\">x</a><img src=\"/i.png\"><a href=\"https://h/\">s</a>"
            + "<a href=\"mailto:a@b.c\">m</a><a href=\"javascript:go()\">j</a><!-- c --></p>";
        assertEquals("<p>a&nbsp;b <a href=\"http://h:1/d/x.html\">x</a><img src=\"http://h:1/i.png\"><a href=\"https://h/\">s</a>"
            + "<a href=\"mailto:a@b.c\">m</a><a href=\"javascript:go()\">j</a><!-- c --></p>",
            new PdfUtil().makeUrlAbsolute(html, "http://h:1/d"));
    }
}
