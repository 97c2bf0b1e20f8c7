/*
 * Robolectric shadows for PdfRenderer and its Page that read page sizes from the raw file bytes
 * and draw nothing. The renderer's constructor scans the file once and keeps one width/height pair
 * per page, in file order. openPage builds a real Page, whose shadow constructor looks its size up
 * in that list through Shadow.extract. Rendering and closing do nothing.
 */
package com.zenritro.hezz2;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Host side: the platform's PDF renderer is native (pdfium), which Robolectric does not carry. A
 * plain stand-in: it reads the pages and their sizes from the file and draws nothing.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {

    @RealObject
    private PdfRenderer real;
    /**
     * One {width, height} entry per matched page, in file order; the list index is the page index
     * that openPage and getPageCount use.
     */
    private final List<int[]> pages = new ArrayList<>();

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        String pdf;
        try (FileInputStream in = new FileInputStream(input.getFileDescriptor())) {
            // ISO-8859-1 maps every byte to exactly one char, so binary streams do not break
            // decoding and the ASCII keywords stay intact for the regex.
            pdf = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
        if (!pdf.startsWith("%PDF-")) {
            throw new IOException("file not in PDF format or corrupted");
        }
        // Matches a /Page dictionary, with /Pages excluded by the lookahead, whose own MediaBox
        // starts at 0 0. For example, /Type /Page /MediaBox [0 0 595 842] yields 595 by 842. A
        // page whose box has another origin, is inherited, or comes after a '>' is not counted.
        Matcher page = Pattern.compile("/Type\\s*/Page(?!s)[^>]*?/MediaBox\\s*\\[\\s*0 0 (\\d+) (\\d+)").matcher(pdf);
        while (page.find()) {
            pages.add(new int[] {Integer.parseInt(page.group(1)), Integer.parseInt(page.group(2))});
        }
    }

    @Implementation
    protected int getPageCount() {
        return pages.size();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        // Calling the Page constructor runs the Page shadow's constructor below with this renderer
        // and the index.
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class, ClassParameter.from(PdfRenderer.class, real), ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() {
    }

    /** A page of the file: its size in points. */
    @Implements(PdfRenderer.Page.class)
    public static class Page {
        private int[] size;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            // An index outside 0..getPageCount()-1 makes the list throw IndexOutOfBoundsException.
            size = ((ShadowPdfRenderer) Shadow.extract(renderer)).pages.get(index);
        }

        @Implementation
        protected int getWidth() {
            return size[0];
        }

        @Implementation
        protected int getHeight() {
            return size[1];
        }

        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
        }

        @Implementation
        protected void close() {
        }
    }
}
