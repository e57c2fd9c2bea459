package com.lanbelor.dicom.macro;

import org.dcm4che.data.Dataset;

/**
 * Image pixel attributes, all held as strings, including pixel data and lookup table data. Only
 * non-null fields are written.
 */
public class ImagePixelMacro extends DicomMacro {


	private String samplesPerPixel;
	private String photometricInterpretation;
	private String rows;
	private String columns;
	private String bitsAllocated;
	private String bitsStored;
	private String highBit;
	private String pixelRepresentation;
	private String pixelData;
	private String planarConfiguration;
	private String pixelAspectRatio;
	private String smallestImagePixelValue;
	private String largestImagePixelValue;
	private String redPaletteColorLookupTableDescriptor;
	private String greenPaletteColorLookupTableDescriptor;
	private String bluePaletteColorLookupTableDescriptor;
	private String redPaletteColorLookupTableData;
	private String greenPaletteColorLookupTableData;
	private String bluePaletteColorLookupTableData;

	public ImagePixelMacro() {}

	/**
	 * Sets bitsAllocated
	 * @param bitsAllocated
	 */
	public void setBitsAllocated(String bitsAllocated) {
		this.bitsAllocated = bitsAllocated;
	}

	/**
	 * Sets bitsStored
	 * @param bitsStored
	 */
	public void setBitsStored(String bitsStored) {
		this.bitsStored = bitsStored;
	}

	/**
	 * Sets bluePaletteColorLookupTableData
	 * @param bluePaletteColorLookupTableData
	 */
	public void setBluePaletteColorLookupTableData(
			String bluePaletteColorLookupTableData) {
		this.bluePaletteColorLookupTableData = bluePaletteColorLookupTableData;
	}
	
	/**
	 * Sets bluePaletteColorLookupTableDescriptor
	 * @param bluePaletteColorLookupTableDescriptor
	 */
	public void setBluePaletteColorLookupTableDescriptor(
			String bluePaletteColorLookupTableDescriptor) {
		this.bluePaletteColorLookupTableDescriptor = bluePaletteColorLookupTableDescriptor;
	}
	
	/**
	 * Sets columns
	 * @param columns
	 */
	public void setColumns(String columns) {
		this.columns = columns;
	}
	
	/**
	 * Sets greenPaletteColorLookupTableData
	 * @param greenPaletteColorLookupTableData
	 */
	public void setGreenPaletteColorLookupTableData(
			String greenPaletteColorLookupTableData) {
		this.greenPaletteColorLookupTableData = greenPaletteColorLookupTableData;
	}
	
	/**
	 * Sets greenPaletteColorLookupTableDescriptor
	 * @param greenPaletteColorLookupTableDescriptor
	 */
	public void setGreenPaletteColorLookupTableDescriptor(
			String greenPaletteColorLookupTableDescriptor) {
		this.greenPaletteColorLookupTableDescriptor = greenPaletteColorLookupTableDescriptor;
	}
	
	/**
	 * Sets highBit
	 * @param highBit
	 */
	public void setHighBit(String highBit) {
		this.highBit = highBit;
	}
	
	/**
	 * Sets largestImagePixelValue
	 * @param largestImagePixelValue
	 */
	public void setLargestImagePixelValue(String largestImagePixelValue) {
		this.largestImagePixelValue = largestImagePixelValue;
	}
	
	/**
	 * Sets photometricInterpretation
	 * @param photometricInterpretation
	 */
	public void setPhotometricInterpretation(
			String photometricInterpretation) {
		this.photometricInterpretation = photometricInterpretation;
	}
	
	/**
	 * Sets pixelAspectRatio
	 * @param pixelAspectRatio
	 */
	public void setPixelAspectRatio(String pixelAspectRatio) {
		this.pixelAspectRatio = pixelAspectRatio;
	}
	
	/**
	 * Sets pixelData
	 * @param pixelData
	 */
	public void setPixelData(String pixelData) {
		this.pixelData = pixelData;
	}
	
	/**
	 * Sets pixelRepresentation
	 * @param pixelRepresentation
	 */
	public void setPixelRepresentation(String pixelRepresentation) {
		this.pixelRepresentation = pixelRepresentation;
	}
	
	/**
	 * Sets planarConfiguration
	 * @param planarConfiguration
	 */
	public void setPlanarConfiguration(String planarConfiguration) {
		this.planarConfiguration = planarConfiguration;
	}
	
	/**
	 * Sets redPaletteColorLookupTableData
	 * @param redPaletteColorLookupTableData
	 */
	public void setRedPaletteColorLookupTableData(
			String redPaletteColorLookupTableData) {
		this.redPaletteColorLookupTableData = redPaletteColorLookupTableData;
	}
	
	/**
	 * Sets redPaletteColorLookupTableDescriptor
	 * @param redPaletteColorLookupTableDescriptor
	 */
	public void setRedPaletteColorLookupTableDescriptor(
			String redPaletteColorLookupTableDescriptor) {
		this.redPaletteColorLookupTableDescriptor = redPaletteColorLookupTableDescriptor;
	}
	
	/**
	 * Sets rows
	 * @param rows
	 */
	public void setRows(String rows) {
		this.rows = rows;
	}
	
	/**
	 * Sets samplesPerPixel
	 * @param samplesPerPixel
	 */
	public void setSamplesPerPixel(String samplesPerPixel) {
		this.samplesPerPixel = samplesPerPixel;
	}
	
	/**
	 * Sets smallestImagePixelValue
	 * @param smallestImagePixelValue
	 */
	public void setSmallestImagePixelValue(String smallestImagePixelValue) {
		this.smallestImagePixelValue = smallestImagePixelValue;
	}

	@Override
	public Dataset getDataset() {
		
		// Built once and reused. Each call rewrites only non-null fields, so nulling a field
		// leaves its earlier value.
		if (dataset == null) {
			dataset = createDataset();
		}		

		// 0028 0002 Samples Per Pixel
		setValue(2621442, samplesPerPixel);
		
		// 0028 0004 Photometric Interpretation
		setValue(2621444, photometricInterpretation);
		
		// 0028 0010 Rows US
		setValue(2621456, rows);		
		
		// 0028 0011 Columns US
		setValue(2621457, columns);
		
		// 0028 0100 Bits Allocated US	
		setValue(2621696, bitsAllocated);
		
		// 0028 0101 Bits Stored US
		setValue(2621697, bitsStored);
		
		// 0028 0102 High Bit US
		setValue(2621698, highBit);
		
		// 0028 0103 Pixel Representation US
		setValue(2621699, pixelRepresentation);		
		
		// 7FE0 0010 Pixel Data OW or OB
		setValue(2145386512, pixelData);	
		
		// 0028 0006 Planar Configuration US
		setValue(2621446, planarConfiguration);

		// 0028 0034 Pixel Aspect Ratio IS
		setValue(2621492, pixelAspectRatio);	
		
		// 0028 0106 Smallest Image Pixel Value US or SS
		setValue(2621702, smallestImagePixelValue);
		
		// 0028 0107 Largest Image Pixel Value US or SS
		setValue(2621703, largestImagePixelValue);

		// 0028 1101 Red Palette Color Lookup Table Descriptor US
		setValue(2625793, redPaletteColorLookupTableDescriptor);
		
		// 0028 1102 Green Palette Color Lookup Table Descriptor US
		setValue(2625794, greenPaletteColorLookupTableDescriptor);
		
		// 0028 1103 Blue Palette Color Lookup Table Descriptor US
		setValue(2625795, bluePaletteColorLookupTableDescriptor);
		
		// 0028 1201 Red Palette Color Lookup Table Data OW
		setValue(2626049, redPaletteColorLookupTableData);
		
		// 0028 1202 Green Palette Color Lookup Table Data OW
		setValue(2626050, greenPaletteColorLookupTableData);
		
		// 0028 1203 Blue Palette Color Lookup Table Data OW
		setValue(2626051, bluePaletteColorLookupTableData);
		
		return dataset;
	}
}
