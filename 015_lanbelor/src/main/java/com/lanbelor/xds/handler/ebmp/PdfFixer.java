/*
 * Command-line tool that loads one PDF and saves a patched copy next to it. For each font on each
 * page whose Encoding is the name Identity-H and which has no ToUnicode entry, it attaches the
 * same fixed ToUnicode CMap stream. Each font it patches is reported on standard output before the
 * change. Any failure is only printed as a stack trace, so the tool still ends normally.
 */
package com.lanbelor.xds.handler.ebmp;

import java.io.File;
import java.io.PrintWriter;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.font.PDFont;

public class PdfFixer {
	public static void main(String[] args) {
		try {
			// The PDF to fix is the first argument; the path written before stays the default.
			File f = new File(args.length > 0 ? args[0] : "/Users/user/tmp/testpaket-1/testpaket/pdfs/test/eBMP3pages.pdf");

			// The document stays open until after save and is closed by try-with-resources.
			try (PDDocument doc = PDDocument.load(f)) {
				// Page indexes are zero-based; the report at the println adds one for display.
				for (int p = 0; p<doc.getNumberOfPages(); p++) {
					PDPage page = doc.getPage(p);
					PDResources res = page.getResources();
					for (COSName fontName : res.getFontNames()) {
						PDFont font = res.getFont(fontName);

						// getDictionaryObject resolves an indirect reference. A font with no
						// Encoding, or one given as a dictionary or another name, is skipped by
						// the equals test.
						COSBase encoding = font.getCOSObject().getDictionaryObject(COSName.ENCODING);
						if (!COSName.IDENTITY_H.equals(encoding)) {
							continue;
						}

						// The subset tag up to the plus sign is cut off, as in "ABCDEF+Arial"
						// becoming "Arial".
						String fname = font.getName();
						int plus = fname.indexOf('+');
						if (plus!=-1) {
							fname = fname.substring(plus+1);
						}

						// Fonts that already carry a mapping are left as they are. A font shared
						// by several pages is therefore patched only on the first page that
						// reaches it.
						if (font.getCOSObject().containsKey(COSName.TO_UNICODE)) {
							continue;
						}

						System.out.println("File '"+f.getName()+"', page "+(p+1)+", "+fontName.getName()+", "+font.getName());

						// The CMap text goes into a new stream compressed with FlateDecode.
						// Closing the writer at the end of the try block flushes and finishes the
						// stream data before the stream is attached to the font.
						COSStream toUnicodeStream = new COSStream();
						try (PrintWriter pw = new PrintWriter(toUnicodeStream.createOutputStream(COSName.FLATE_DECODE))) {
							pw.println("/CIDInit /ProcSet findresource begin\n" +
									"12 dict begin\n" +
									"begincmap\n" +
									"/CIDSystemInfo\n" +
									"<< /Registry (Adobe)\n" +
									"/Ordering (UCS) /Supplement 0 >> def\n" +
									"/CMapName /Adobe-Identity-UCS def\n" +
									"/CMapType 2 def\n" +
									"1 begincodespacerange\n" +
									"<0000> <FFFF>\n" +
									"endcodespacerange\n" +
									"76 beginbfchar\n" +
									"<0003> <0020>\n" +
									"<0004> <0021>\n" +
									"<0005> <0022>\n" +
									"<0009> <0026>\n" +
									"<000b> <0028>\n" +
									"<000c> <0029>\n" +
									"<000f> <002c>\n" +
									"<0010> <002d>\n" +
									"<0011> <002e>\n" +
									"<0012> <002f>\n" +
									"<0013> <0030>\n" +
									"<0014> <0031>\n" +
									"<0015> <0032>\n" +
									"<0016> <0033>\n" +
									"<0017> <0034>\n" +
									"<0018> <0035>\n" +
									"<0019> <0036>\n" +
									"<001a> <0037>\n" +
									"<001b> <0038>\n" +
									"<001c> <0039>\n" +
									"<001d> <003a>\n" +
									"<001e> <003b>\n" +
									"<0023> <0040>\n" +
									"<0024> <0041>\n" +
									"<0025> <0042>\n" +
									"<0026> <0043>\n" +
									"<0027> <0044>\n" +
									"<0028> <0045>\n" +
									"<0029> <0046>\n" +
									"<002a> <0047>\n" +
									"<002b> <0048>\n" +
									"<002c> <0049>\n" +
									"<002d> <004a>\n" +
									"<002e> <004b>\n" +
									"<002f> <004c>\n" +
									"<0030> <004d>\n" +
									"<0031> <004e>\n" +
									"<0032> <004f>\n" +
									"<0033> <0050>\n" +
									"<0034> <0051>\n" +
									"<0035> <0052>\n" +
									"<0036> <0053>\n" +
									"<0037> <0054>\n" +
									"<0038> <0055>\n" +
									"<0039> <0056>\n" +
									"<003a> <0057>\n" +
									"<003c> <0059>\n" +
									"<003d> <005a>\n" +
									"<0044> <0061>\n" +
									"<0045> <0062>\n" +
									"<0046> <0063>\n" +
									"<0047> <0064>\n" +
									"<0048> <0065>\n" +
									"<0049> <0066>\n" +
									"<004a> <0067>\n" +
									"<004b> <0068>\n" +
									"<004c> <0069>\n" +
									"<004d> <006a>\n" +
									"<004e> <006b>\n" +
									"<004f> <006c>\n" +
									"<0050> <006d>\n" +
									"<0051> <006e>\n" +
									"<0052> <006f>\n" +
									"<0053> <0070>\n" +
									"<0055> <0072>\n" +
									"<0056> <0073>\n" +
									"<0057> <0074>\n" +
									"<0058> <0075>\n" +
									"<0059> <0076>\n" +
									"<005a> <0077>\n" +
									"<005b> <0078>\n" +
									"<005c> <0079>\n" +
									"<005d> <007a>\n" +
									"<006c> <00e4>\n" +
									"<0081> <00fc>\n" +
									"<0089> <00df>\n" +
									"endbfchar\n" +
									"endcmap CMapName currentdict /CMap defineresource pop end end");
						}

						// The font dictionary now points at the new stream, so text extraction
						// uses this table for the font's codes.
						font.getCOSObject().setItem(COSName.TO_UNICODE, toUnicodeStream);
					}
				}

				// A path with no ".pdf" in it comes back unchanged, so "-fixed.pdf" is appended
				// instead and the input is never overwritten. For example, "/a/x.pdf" becomes
				// "/a/x-fixed.pdf", while "/a/x.PDF" becomes "/a/x.PDF-fixed.pdf".
				String outPath = f.getAbsolutePath().replace(".pdf", "-fixed.pdf");
				doc.save(outPath.equals(f.getAbsolutePath()) ? outPath + "-fixed.pdf" : outPath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
