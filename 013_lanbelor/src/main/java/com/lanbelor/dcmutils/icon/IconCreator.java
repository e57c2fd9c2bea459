/*
 * Decodes a DICOM stream in memory and writes one frame as a JPEG icon. First the pixel array is
 * checked, then the frame is copied into an RGB or grey BufferedImage, then it is resized if
 * needed, and last it is written with ImageIO.
 */
package com.lanbelor.dcmutils.icon;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.ImageIO;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.io.DicomInputStream;

/**
 * Renders one frame of a DICOM image (uncompressed MONOCHROME1/2 of 8 or 16 bits, or RGB) as a JPEG
 * icon. Grey values are windowed to the frame's own minimum and maximum.
 */
public class IconCreator {

    /**
     * @param frame     1-based frame number
     * @param exactSize true: scaled to maxWidth x maxHeight; false: fitted into them, aspect ratio
     *                  kept, never enlarged
     */
    public void createIcon(InputStream dicom, OutputStream out, int maxWidth, int maxHeight, int frame,
            boolean exactSize) throws Exception {
        // All attributes, pixel data included, are read into memory; only native (uncompressed)
        // pixel data comes back as a byte array, so encapsulated data is rejected below.
        DicomInputStream din = new DicomInputStream(dicom);
        Attributes ds = new Attributes();
        din.readAllAttributes(ds);
        Object pixels = ds.getValue(Tag.PixelData);
        if (!(pixels instanceof byte[])) {
            throw new IOException(pixels == null ? "No pixel data" : "Compressed pixel data ("
                + din.getTransferSyntax() + ") is not rendered");
        }
        int rows = ds.getInt(Tag.Rows, 0);
        int cols = ds.getInt(Tag.Columns, 0);
        int samples = ds.getInt(Tag.SamplesPerPixel, 1);
        // BitsAllocated 16 (also 12 stored bits) gives 2 bytes; 1 gives 0 and 32 gives 4, and both
        // are rejected in the check that follows.
        int bytesPerSample = ds.getInt(Tag.BitsAllocated, 8) / 8;
        int frames = ds.getInt(Tag.NumberOfFrames, 1);
        String photometric = String.valueOf(ds.getString(Tag.PhotometricInterpretation));
        if (frame < 1 || frame > frames || rows == 0 || cols == 0 || bytesPerSample < 1 || bytesPerSample > 2) {
            throw new IOException("Frame " + frame + " of " + frames + " (" + rows + "x" + cols + ", "
                + bytesPerSample * 8 + " bits) is not rendered");
        }
        // For 512x512 grey at 16 bits, frameLength = 512*512*1*2 = 524288, so frame 3 starts at
        // byte 1048576; if the array is shorter than that, wrap throws IndexOutOfBoundsException.
        int frameLength = rows * cols * samples * bytesPerSample;
        ByteBuffer buf = ByteBuffer.wrap((byte[]) pixels, (frame - 1) * frameLength, frameLength)
            .order(ByteOrder.LITTLE_ENDIAN);
        BufferedImage img;
        if (samples == 3) {
            img = new BufferedImage(cols, rows, BufferedImage.TYPE_INT_RGB);
            // One byte per sample is read in R, G, B order; pixel i goes to column i % cols and
            // row i / cols.
            for (int i = 0; i < rows * cols; i++) {
                int r = buf.get() & 0xFF, g = buf.get() & 0xFF, b = buf.get() & 0xFF;
                img.setRGB(i % cols, i / cols, r << 16 | g << 8 | b);
            }
        } else {
            boolean signed = ds.getInt(Tag.PixelRepresentation, 0) == 1;
            int[] v = new int[rows * cols];
            int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
            for (int i = 0; i < v.length; i++) {
                // With PixelRepresentation 1, getShort sign-extends the value, while the 0xFFFF
                // mask gives 0..65535; 8-bit samples are always read as unsigned.
                v[i] = bytesPerSample == 1 ? buf.get() & 0xFF : signed ? buf.getShort() : buf.getShort() & 0xFFFF;
                min = Math.min(min, v[i]);
                max = Math.max(max, v[i]);
            }
            img = new BufferedImage(cols, rows, BufferedImage.TYPE_BYTE_GRAY);
            for (int i = 0; i < v.length; i++) {
                // Linear window over the frame's own range: min 100, max 1100 and v 600 give
                // (500*255)/1000 = 127. A flat frame comes out all 0 (black), or all 255 under
                // MONOCHROME1.
                int grey = max == min ? 0 : (int) ((v[i] - min) * 255L / (max - min));
                // MONOCHROME1 stores low values as white, so the grey value is inverted.
                if ("MONOCHROME1".equals(photometric)) {
                    grey = 255 - grey;
                }
                img.getRaster().setSample(i % cols, i / cols, 0, grey);
            }
        }
        int w = cols, h = rows;
        if (exactSize) {
            w = maxWidth;
            h = maxHeight;
        } else if (cols > maxWidth || rows > maxHeight) {
            // A 1024x512 frame fitted into 128x128 gets scale min(0.125, 0.25) = 0.125, so it
            // becomes 128x64; Math.max keeps very thin images at least 1 pixel wide or high.
            double scale = Math.min((double) maxWidth / cols, (double) maxHeight / rows);
            w = Math.max(1, (int) (cols * scale));
            h = Math.max(1, (int) (rows * scale));
        }
        if (w != cols || h != rows) {
            // The new image takes the source type, so a grey icon stays single-band.
            BufferedImage scaled = new BufferedImage(w, h, img.getType());
            Graphics2D g = scaled.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(img, 0, 0, w, h, null);
            g.dispose();
            img = scaled;
        }
        // ImageIO.write returns false when no writer takes this format and image type.
        if (!ImageIO.write(img, "jpeg", out)) {
            throw new IOException("No JPEG writer");
        }
    }
}
