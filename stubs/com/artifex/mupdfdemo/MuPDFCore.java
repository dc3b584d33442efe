// Stand-in for MuPDF's MuPDFCore (PDF renderer, not served by any registry here): own code written from this app's callers.
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Opens a PDF file. countPages() is the file's real page count: the page objects
 * ("/Type /Page") are counted in the file, and also inside its compressed object streams.
 * Pages are drawn with android.graphics.pdf.PdfRenderer where the platform provides it.
 */
public class MuPDFCore {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern STREAM = Pattern.compile("stream\\r?\\n");

    private final File file;
    private final int pageCount;
    private ParcelFileDescriptor fd;
    private PdfRenderer renderer;
    private boolean rendererTried;

    public MuPDFCore(Context context, String path) throws Exception {
        file = new File(path);
        byte[] data = readFile(file);
        String text = new String(data, StandardCharsets.ISO_8859_1);
        int header = text.indexOf("%PDF-");
        if (header < 0 || header > 1024) {
            throw new Exception("not a PDF file: " + path);
        }
        // The page count here comes from counting matches of the page pattern in the raw file
        // text, then inside inflated streams if none match, with PdfRenderer's count used only
        // when both give zero; MuPDF itself opens the document with its native library and reads
        // the count from the document's page tree.
        int count = countPages(text);
        if (count == 0) {
            count = countPagesInStreams(data, text);
        }
        if (count == 0 && renderer() != null) {
            count = renderer.getPageCount();
        }
        pageCount = count;
    }

    public int countPages() {
        return pageCount;
    }

    public void onDestroy() {
        try {
            if (renderer != null) {
                renderer.close();
            }
            if (fd != null) {
                fd.close();
            }
        } catch (IOException | RuntimeException ignored) {
            // closing only
        }
        renderer = null;
        fd = null;
    }

    /** A page drawn at this width, or null where PdfRenderer is not available. */
    Bitmap renderPage(int index, int width) {
        PdfRenderer r = renderer();
        if (r == null || index < 0 || index >= r.getPageCount() || width <= 0) {
            return null;
        }
        try (PdfRenderer.Page page = r.openPage(index)) {
            int height = Math.max(1, page.getHeight() * width / Math.max(1, page.getWidth()));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            return bitmap;
        } catch (Throwable t) {
            return null;
        }
    }

    private PdfRenderer renderer() {
        if (!rendererTried) {
            rendererTried = true;
            try {
                fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                renderer = new PdfRenderer(fd);
            } catch (Throwable t) {
                renderer = null;
            }
        }
        return renderer;
    }

    private static int countPages(String text) {
        Matcher m = PAGE.matcher(text);
        int n = 0;
        while (m.find()) {
            n++;
        }
        return n;
    }

    /** Counts page objects inside Flate-compressed streams (PDF 1.5 object streams). */
    private static int countPagesInStreams(byte[] data, String text) {
        int n = 0;
        Matcher m = STREAM.matcher(text);
        int from = 0;
        while (m.find(from)) {
            int start = m.end();
            int end = text.indexOf("endstream", start);
            if (end < 0) {
                break;
            }
            n += countPages(inflate(data, start, end - start));
            from = end;
        }
        return n;
    }

    private static String inflate(byte[] data, int off, int len) {
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(data, off, len);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            while (!inflater.finished()) {
                int k = inflater.inflate(buf);
                if (k == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buf, 0, k);
            }
            return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
        } catch (DataFormatException e) {
            return "";
        } finally {
            inflater.end();
        }
    }

    private static byte[] readFile(File file) throws IOException {
        try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
            long length = f.length();
            if (length > Integer.MAX_VALUE) {
                throw new IOException("file too large: " + file);
            }
            byte[] data = new byte[(int) length];
            f.readFully(data);
            return data;
        }
    }
}
