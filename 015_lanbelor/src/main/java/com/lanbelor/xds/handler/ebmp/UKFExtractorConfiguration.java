package com.lanbelor.xds.handler.ebmp;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Settings of the {@link UKFExtractor}.
 */
public class UKFExtractorConfiguration {

	boolean addQuietZone = true;
	int quietZoneLength = 5;
	int conversionPPI = 600;
	boolean convertToImageIfNoResultFound = true;
	Charset contentCharset = StandardCharsets.ISO_8859_1;
	File gsExecFile = new File("gs");

	/** white border around each image before it is decoded, for barcodes printed up to the edge */
	public void setAddQuietZone(boolean addQuietZone) {
		this.addQuietZone = addQuietZone;
	}

	/** width of that border in barcode modules (of at most 1/72 inch) */
	public void setQuietZoneLength(int quietZoneLength) {
		this.quietZoneLength = quietZoneLength;
	}

	/** resolution of the pages rendered by Ghostscript */
	public void setConversionPPI(int conversionPPI) {
		this.conversionPPI = conversionPPI;
	}

	/** render the pages with Ghostscript when the images embedded in the PDF hold no barcode */
	public void setConvertToImageIfNoResultFound(boolean convertToImageIfNoResultFound) {
		this.convertToImageIfNoResultFound = convertToImageIfNoResultFound;
	}

	/** charset of the barcode content */
	public void setContentCharset(Charset contentCharset) {
		this.contentCharset = contentCharset;
	}

	/** the Ghostscript program (default: gs on the PATH) */
	public void setGsExecFile(File gsExecFile) {
		this.gsExecFile = gsExecFile;
	}
}
