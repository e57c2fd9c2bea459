/*
 * Collects the text of the DataMatrix barcodes in a PDF as byte arrays. scan first walks each
 * page's resources with PDFBox, recursing into form XObjects and handing each image to decode.
 * Only when that finds nothing and the setting allows, it renders the pages to grayscale PNGs with
 * an external Ghostscript process in a temporary directory and decodes those. decode pads each
 * image with a white quiet zone when configured and runs ZXing's multi-barcode reader restricted
 * to DataMatrix; the settings are read from the configuration at each call.
 */
package com.lanbelor.xds.handler.ebmp;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import com.lanbelor.translog.log.msg.STL;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/**
 * Finds the UKF DataMatrix barcodes (the German medication plan) of a PDF: first in the images embedded in its pages,
 * then, when none is found and the configuration asks for it, in the pages rendered by Ghostscript.
 */
public class UKFExtractor {

	private final UKFExtractorConfiguration cfg;

	public UKFExtractor(UKFExtractorConfiguration cfg) {
		this.cfg = cfg;
	}

	/** @return the content of each barcode found (one UKF document each), in page order */
	public List<byte[]> scan(byte[] pdf, STL stl) throws Exception {
		List<byte[]> ret = new ArrayList<>();
		// The document is closed before the fallback, which works on the raw PDF bytes instead.
		try (PDDocument doc = PDDocument.load(pdf)) {
			for (PDPage page : doc.getPages())
				scanResources(page.getResources(), ret);
		}
		stl.info(ret.size() + " UKF barcode(s) in the images of the PDF");
		// The fallback runs only when the embedded images gave nothing, so a PDF with one readable
		// barcode image never reaches Ghostscript.
		if (ret.isEmpty() && cfg.convertToImageIfNoResultFound) {
			Path dir = Files.createTempDirectory("ukf");
			try {
				Path in = dir.resolve("in.pdf");
				Files.write(in, pdf);
				// The output pattern page-%04d.png numbers pages with four digits, so the name
				// sort below keeps page order up to page 9999.
				Process p = new ProcessBuilder(cfg.gsExecFile.getPath(), "-q", "-dSAFER", "-dBATCH", "-dNOPAUSE", "-sDEVICE=pnggray",
						"-r" + cfg.conversionPPI, "-sOutputFile=" + dir.resolve("page-%04d.png"), in.toString()).redirectErrorStream(true).start();
				// Output is read to the end before waiting, so a full pipe cannot stall the
				// process; stderr is merged into it and ends up in the error message.
				String out = new String(p.getInputStream().readAllBytes());
				// Waits at most 120 seconds; a timeout or a non-zero exit code throws with
				// Ghostscript's output.
				if (!p.waitFor(120, TimeUnit.SECONDS) || p.exitValue() != 0)
					throw new Exception("Ghostscript " + cfg.gsExecFile + " failed: " + out);
				try (Stream<Path> pages = Files.list(dir)) {
					for (Path png : pages.filter(x -> x.toString().endsWith(".png")).sorted().toList())
						decode(ImageIO.read(png.toFile()), ret);
				}
				stl.info(ret.size() + " UKF barcode(s) in the pages rendered at " + cfg.conversionPPI + " ppi");
			} finally {
				// Reverse order deletes the files before their directory, so the temporary
				// directory is removed even when Ghostscript failed.
				try (Stream<Path> files = Files.walk(dir)) {
					files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
				}
			}
		}
		return ret;
	}

	private void scanResources(PDResources resources, List<byte[]> ret) throws Exception {
		if (resources == null)
			return;
		for (COSName name : resources.getXObjectNames()) {
			PDXObject x = resources.getXObject(name);
			// Images are decoded directly, forms are searched recursively for nested images, and
			// other XObject kinds are ignored.
			if (x instanceof PDImageXObject)
				decode(((PDImageXObject) x).getImage(), ret);
			else if (x instanceof org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject)
				scanResources(((org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject) x).getResources(), ret);
		}
	}

	private void decode(BufferedImage image, List<byte[]> ret) {
		if (image == null)
			return;
		if (cfg.addQuietZone) {
			// Border in pixels is quietZoneLength times the larger image side divided by 144, each
			// factor at least 1: a 1440-pixel side with the default 5 gives 50 pixels, a 100-pixel
			// side gives 5.
			int border = Math.max(1, cfg.quietZoneLength * Math.max(1, Math.max(image.getWidth(), image.getHeight()) / 144));
			// The padded copy is RGB, filled white, with the original drawn at the border offset.
			BufferedImage padded = new BufferedImage(image.getWidth() + 2 * border, image.getHeight() + 2 * border, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = padded.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, padded.getWidth(), padded.getHeight());
			g.drawImage(image, border, border, null);
			g.dispose();
			image = padded;
		}
		Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, List.of(BarcodeFormat.DATA_MATRIX));
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		// The charset hint and getBytes below use the same charset, so the returned bytes encode
		// the decoded characters in it.
		hints.put(DecodeHintType.CHARACTER_SET, cfg.contentCharset.name());
		try {
			Result[] results = new GenericMultipleBarcodeReader(new MultiFormatReader())
					.decodeMultiple(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(image))), hints);
			// Each barcode found adds one entry; an image without any barcode adds none, since
			// NotFoundException is swallowed.
			for (Result r : results)
				ret.add(r.getText().getBytes(cfg.contentCharset));
		} catch (NotFoundException e) {
			// no barcode in this image
		}
	}
}
