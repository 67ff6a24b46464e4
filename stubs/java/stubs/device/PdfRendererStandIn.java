/*
 * Stand-in for the phone's native PDF library behind android.graphics.pdf.PdfRenderer, which
 * Robolectric does not have. It is a Robolectric shadow (registered in robolectric.properties) of
 * the members that the PDF view calls: open a document from its descriptor, count its pages, open a
 * page, read its size in points, draw it scaled to a bitmap, close. Apache PDFBox parses and draws
 * the document; the drawn pixels are copied into the app's bitmap.
 */
package stubs.device;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

@Implements(PdfRenderer.class)
public class PdfRendererStandIn {
    @RealObject
    private PdfRenderer real;
    private PDDocument document;
    private PDFRenderer drawer;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        // The descriptor stays the caller's: it is read, not closed.
        document = Loader.loadPDF(new FileInputStream(input.getFileDescriptor()).readAllBytes());
        drawer = new PDFRenderer(document);
    }

    @Implementation
    protected int getPageCount() {
        return document.getNumberOfPages();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        if (index < 0 || index >= document.getNumberOfPages()) {
            throw new IllegalArgumentException("Invalid page index");
        }
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
            ClassParameter.from(PdfRenderer.class, real), ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() throws IOException {
        document.close();
    }

    /** A page of the document: its size in points (72 a inch) and its drawing. */
    @Implements(PdfRenderer.Page.class)
    public static class PageStandIn {
        private PDDocument document;
        private PDFRenderer drawer;
        private int index;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            PdfRendererStandIn open = Shadow.extract(renderer);
            this.document = open.document;
            this.drawer = open.drawer;
            this.index = index;
        }

        @Implementation
        protected int getWidth() {
            return (int) document.getPage(index).getCropBox().getWidth();
        }

        @Implementation
        protected int getHeight() {
            return (int) document.getPage(index).getCropBox().getHeight();
        }

        /** Draws the page over the bitmap's pixels, scaled to the whole bitmap (the view passes no clip or matrix). */
        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) throws IOException {
            int width = destination.getWidth();
            int height = destination.getHeight();
            // PDFBox clears the page to the graphics' background first: a clear one, so that the
            // page is then laid over the bitmap's pixels as the native library draws it.
            BufferedImage page = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = page.createGraphics();
            graphics.setBackground(new Color(0, 0, 0, 0));
            PDRectangle box = document.getPage(index).getCropBox();
            graphics.scale(width / box.getWidth(), height / box.getHeight());
            drawer.renderPageToGraphics(index, graphics);
            graphics.dispose();
            int[] pixels = new int[width * height];
            destination.getPixels(pixels, 0, width, 0, 0, width, height);
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            image.setRGB(0, 0, width, height, pixels, 0, width);
            Graphics2D over = image.createGraphics();
            over.drawImage(page, 0, 0, null);
            over.dispose();
            image.getRGB(0, 0, width, height, pixels, 0, width);
            destination.setPixels(pixels, 0, width, 0, 0, width, height);
        }

        @Implementation
        protected void close() {
        }
    }
}
