// Stand-in for com.github.barteksc.pdfviewer.PDFView (barteksc AndroidPdfViewer), which can't be
// had in this build. It draws no pages: load() reads the PDF with PDFBox for its page count,
// information and outline, and reports them through the listeners on the main thread.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.dalrira.PageChangeListener;
import com.dalrira.PageLoadListener;
import com.shockwave.pdfium.PdfDocument;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PDFView extends View {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private int pageCount;
    private PdfDocument.Meta meta;
    private List<PdfDocument.Bookmark> tableOfContents = Collections.emptyList();

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromUri(Uri uri) {
        return new Configurator(uri);
    }

    /** Information of the loaded document, or null when none is loaded. */
    public PdfDocument.Meta getDocumentMeta() {
        return meta;
    }

    /** Top-level outline entries of the loaded document; empty when it has none. */
    public List<PdfDocument.Bookmark> getTableOfContents() {
        return tableOfContents;
    }

    /** Number of pages shown: the valid entries of pages(...) if given, else all pages. */
    public int getPageCount() {
        return pageCount;
    }

    public class Configurator {
        private final Uri uri;
        private int[] pageNumbers;
        private int defaultPage;
        private PageLoadListener onLoadListener;
        private PageChangeListener onPageChangeListener;
        private String password;

        private Configurator(Uri uri) {
            this.uri = uri;
        }

        /** Zero-based document pages to show, in this order. */
        public Configurator pages(int... pageNumbers) {
            this.pageNumbers = pageNumbers;
            return this;
        }

        /** Swipe on or off: pages are not drawn, so it changes nothing. */
        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        /** Double tap on or off: pages are not drawn, so it changes nothing. */
        public Configurator enableDoubletap(boolean enableDoubletap) {
            return this;
        }

        /** Horizontal swiping on or off: pages are not drawn, so it changes nothing. */
        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            return this;
        }

        /** Zero-based page, among the pages shown, to open at. */
        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        /** Space between pages: pages are not drawn, so it changes nothing. */
        public Configurator spacing(int spacing) {
            return this;
        }

        public Configurator onLoad(PageLoadListener listener) {
            this.onLoadListener = listener;
            return this;
        }

        public Configurator onPageChange(PageChangeListener listener) {
            this.onPageChangeListener = listener;
            return this;
        }

        public Configurator password(String password) {
            this.password = password;
            return this;
        }

        public void load() {
            PDFView.this.load(this);
        }
    }

    /**
     * Reads the PDF on the calling thread, whereas the library decodes in a background task. Any
     * failure to open or read the file ends here without calling a listener; the library reports
     * load errors to an error listener instead.
     */
    private void load(Configurator config) {
        pageCount = 0;
        meta = null;
        tableOfContents = Collections.emptyList();

        PDDocument document;
        try {
            document = open(config.uri, config.password);
        } catch (IOException | RuntimeException e) {
            return;
        }
        int shown;
        List<PdfDocument.Bookmark> toc = new ArrayList<>();
        PdfDocument.Meta info;
        try {
            int documentPages = document.getNumberOfPages();
            shown = 0;
            if (config.pageNumbers != null) {
                for (int page : config.pageNumbers) {
                    if (page >= 0 && page < documentPages) {
                        shown++;
                    }
                }
            }
            if (shown == 0) {
                shown = documentPages;
            }
            PDDocumentInformation documentInformation = document.getDocumentInformation();
            info = new PdfDocument.Meta(documentInformation.getTitle(), documentInformation.getAuthor());
            PDDocumentOutline outline = document.getDocumentCatalog().getDocumentOutline();
            if (outline != null) {
                addBookmarks(document, outline, toc);
            }
        } catch (IOException | RuntimeException e) {
            closeQuietly(document);
            return;
        }
        closeQuietly(document);

        final int count = shown;
        final int page = Math.max(0, Math.min(config.defaultPage, count - 1));
        pageCount = count;
        meta = info;
        tableOfContents = toc;

        final PageLoadListener onLoad = config.onLoadListener;
        final PageChangeListener onPageChange = config.onPageChangeListener;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (onLoad != null) {
                    onLoad.onLoadComplete(count);
                }
                if (onPageChange != null && count > 0) {
                    onPageChange.onPageChanged(page, count);
                }
            }
        });
    }

    private static PDDocument open(Uri uri, String password) throws IOException {
        File file = new File(uri.getPath());
        return password == null ? PDDocument.load(file) : PDDocument.load(file, password);
    }

    private static void addBookmarks(PDDocument document, PDOutlineNode node, List<PdfDocument.Bookmark> out)
            throws IOException {
        for (PDOutlineItem item : node.children()) {
            PDPage target = item.findDestinationPage(document);
            long pageIdx = target == null ? -1 : document.getPages().indexOf(target);
            PdfDocument.Bookmark bookmark = new PdfDocument.Bookmark(item.getTitle(), pageIdx);
            addBookmarks(document, item, bookmark.getChildren());
            out.add(bookmark);
        }
    }

    private static void closeQuietly(PDDocument document) {
        try {
            document.close();
        } catch (IOException ignored) {
        }
    }
}
