/*
 * Stand-in for the app's server (which can't be had here): a small working replacement, serving the
 * requests the app's code sends.
 *
 * Media generated from the data: lecture video/audio bytes, a PDF with N pages, .srt captions, PNG images.
 */
package mooc.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

final class Media {
    private Media() {
    }

    /** A video file: an MP4 `ftyp` box at the front, then an `mdat` box of bytes seeded by the name. */
    static byte[] video(String name, int size) {
        byte[] b = bytes("", name, size);
        byte[] ftyp = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        System.arraycopy(ftyp, 0, b, 0, ftyp.length);
        int mdat = size - 24;
        byte[] head = {(byte) (mdat >>> 24), (byte) (mdat >>> 16), (byte) (mdat >>> 8), (byte) mdat, 'm', 'd', 'a', 't'};
        System.arraycopy(head, 0, b, 24, head.length);
        return b;
    }

    /** `size` bytes, starting with `magic`, the rest seeded by the name (the same bytes on every request). */
    static byte[] bytes(String magic, String name, int size) {
        byte[] b = new byte[size];
        new Random(name.hashCode()).nextBytes(b);
        byte[] m = magic.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(m, 0, b, 0, m.length);
        return b;
    }

    /** A valid PDF with `pages` pages, each showing the title and its page number. */
    static byte[] pdf(String title, int pages) {
        String ascii = title.replaceAll("[^\\x20-\\x7e]", "").replace("(", "").replace(")", "").replace("\\", "");
        List<String> objs = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) kids.append(4 + 2 * i).append(" 0 R ");
        objs.add("<< /Type /Catalog /Pages 2 0 R >>");
        objs.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        objs.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 0; i < pages; i++) {
            objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * i) + " 0 R >>");
            String s = "BT /F1 24 Tf 72 760 Td (" + ascii + " - page " + (i + 1) + " / " + pages + ") Tj ET";
            objs.add("<< /Length " + s.length() + " >>\nstream\n" + s + "\nendstream");
        }
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objs.size(); i++) {
            offsets.add(out.length());
            out.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objs.size() + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) out.append(String.format("%010d 00000 n \n", off));
        out.append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** Captions: one cue every 10 s for the first minute. */
    static String srt(String itemName, String code) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            sb.append(i + 1).append('\n')
                    .append(String.format("00:00:%02d,000 --> 00:00:%02d,500%n", i * 10, i * 10 + 9).replace("\r", ""))
                    .append("[").append(code).append("] ").append(itemName).append(" ").append(i + 1).append("\n\n");
        }
        return sb.toString();
    }

    /** A small PNG, its colour picked from the name. */
    static byte[] png(String name) {
        int w = 160, h = 90;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Random r = new Random(name.hashCode());
        g.setColor(new Color(60 + r.nextInt(160), 60 + r.nextInt(160), 60 + r.nextInt(160)));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.drawString(name, 8, h / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
