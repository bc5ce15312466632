// Stand-in for the app's backend server, which can't be had here: the files it serves
// (talk PDFs, placeholder PNGs, small HTML pages). See BackendServer.
package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;

final class BackendAssets {
    /** Quiets PDFBox's font-fallback warnings (the standard 14 fonts are only named, not embedded). */
    private static final Logger FONT_LOG = Logger.getLogger("org.apache.pdfbox.pdmodel.font");

    static {
        FONT_LOG.setLevel(Level.SEVERE);
    }

    private BackendAssets() {
    }

    /** A 3-page A4 PDF about one talk, with one outline (bookmark) entry per page. */
    static byte[] talkPdf(String topicId, String topic, String speaker, String eventName, String date,
                          String start, String end, String description) throws IOException {
        String[][] pages = {
                {"Overview", topic, "Speaker: Dr. " + speaker, "Event: " + eventName,
                        "Date: " + date + ", " + start + " to " + end, "Topic id: " + topicId},
                {"Key points", "1. Background and current evidence.", "2. How to apply it in the clinic.",
                        "3. Common pitfalls and how to avoid them.", "About the speaker: " + description},
                {"Summary", "Slides for \"" + topic + "\".", "Questions can be asked from the app.",
                        "Rate this talk in the app once you have read it."}};
        try (PDDocument doc = new PDDocument()) {
            PDDocumentOutline outline = new PDDocumentOutline();
            doc.getDocumentCatalog().setDocumentOutline(outline);
            for (int p = 0; p < pages.length; p++) {
                PDPage page = new PDPage(PDRectangle.A4);
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.beginText();
                    cs.newLineAtOffset(56, 780);
                    line(cs, PDType1Font.HELVETICA_BOLD, 22, pages[p][0]);
                    cs.newLineAtOffset(0, -36);
                    for (int i = 1; i < pages[p].length; i++) {
                        for (String l : wrap(pages[p][i], 80)) {
                            line(cs, PDType1Font.HELVETICA, 13, l);
                            cs.newLineAtOffset(0, -20);
                        }
                    }
                    cs.newLineAtOffset(0, -20);
                    line(cs, PDType1Font.HELVETICA_OBLIQUE, 10, "Page " + (p + 1) + " of " + pages.length);
                    cs.endText();
                }
                PDPageFitDestination dest = new PDPageFitDestination();
                dest.setPage(page);
                PDOutlineItem item = new PDOutlineItem();
                item.setTitle((p + 1) + ". " + pages[p][0]);
                item.setDestination(dest);
                outline.addLast(item);
            }
            outline.openNode();
            doc.getDocumentInformation().setTitle(ascii(topic));
            doc.getDocumentInformation().setAuthor(ascii("Dr. " + speaker));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out);
            return out.toByteArray();
        }
    }

    private static void line(PDPageContentStream cs, PDFont font, float size, String text) throws IOException {
        cs.setFont(font, size);
        cs.showText(ascii(text));
    }

    /** The standard 14 fonts encode WinAnsi only: anything outside printable ASCII becomes '?'. */
    private static String ascii(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) b.append(c >= 32 && c < 127 ? c : '?');
        return b.toString();
    }

    private static List<String> wrap(String text, int width) {
        List<String> lines = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        for (String word : text.split(" ")) {
            if (cur.length() > 0 && cur.length() + word.length() + 1 > width) {
                lines.add(cur.toString());
                cur.setLength(0);
            }
            if (cur.length() > 0) cur.append(' ');
            cur.append(word);
        }
        lines.add(cur.toString());
        return lines;
    }

    /** A 96x96 PNG: a disc on a background, both colours derived from the name (no fonts needed). */
    static byte[] placeholderPng(String name) throws IOException {
        int h = name.hashCode();
        Color bg = new Color(0x40 + (h & 0x7f), 0x40 + ((h >> 8) & 0x7f), 0x40 + ((h >> 16) & 0x7f));
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(bg);
        g.fillRect(0, 0, 96, 96);
        g.setColor(bg.brighter().brighter());
        g.fillOval(24, 14, 48, 48);
        g.fillRoundRect(12, 64, 72, 40, 30, 30);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static String contentTypeOf(byte[] data) {
        if (data.length > 3 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) return "image/jpeg";
        if (data.length > 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F') return "image/gif";
        return "image/png";
    }

    /** A tiny HTML page titled after its name, e.g. "topic-301" -> "Topic 301". */
    static String page(String name) {
        String title = name.replaceAll("\\.html?$", "").replaceAll("[-_]+", " ").trim();
        if (!title.isEmpty()) title = Character.toUpperCase(title.charAt(0)) + title.substring(1);
        String esc = title.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc + "</title></head>\n"
                + "<body><h1>" + esc + "</h1><p>This page is served by the local backend stand-in.</p></body></html>\n";
    }
}
