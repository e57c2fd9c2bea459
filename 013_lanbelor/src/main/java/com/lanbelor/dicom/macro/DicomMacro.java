package com.lanbelor.dicom.macro;

import java.util.Calendar;
import java.util.List;

import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmElement;
import org.dcm4che.data.DcmObjectFactory;
import org.dcm4che.util.UIDGenerator;

/**
 * Base for all macros. Each subclass lazily creates one dataset and writes its non-null fields
 * into it. Tags are ints built as group << 16 | element.
 */
public class DicomMacro {
	
	protected Dataset dataset;

	/**
	 * Gets the dataset
	 * @return dataset
	 */
	public Dataset getDataset() {
		return dataset;
	}
	
	/**
	 * Sets a value to the backed dataset
	 * @param tag
	 * @param value
	 */
	protected void setValue(int tag, String value) {
		// A null value is skipped, so nothing is removed from the dataset.
		if (value != null) {
			dataset.putXX(tag, value);
		}
	}
	
	/**
	 * Sets multiple values to the backed dataset
	 * @param tag
	 * @param values
	 */
	protected void setValue(int tag, String[] values) {
		// Both null and empty arrays are skipped.
		if ((values != null) && (values.length != 0)) {
			dataset.putXX(tag, values);
		}
	}
	
	/**
	 * Sets a value to a dataset, dataset must be already defined
	 * @param dataset
	 * @return dataset
	 */
	public Dataset setValueToDataset(Dataset dataset) {
		// Points this macro at a parent's dataset so its fields are merged flat into it. This
		// macro then keeps writing to that dataset on later calls.
		this.dataset = dataset;
		
		return getDataset();
	}
	
	/**
	 * Sets a sequence element
	 * @param sequence
	 * @param elements
	 */
	protected void setSequence(int sequence, List<Dataset> elements) {
		// A null list writes nothing. An empty list still adds the sequence tag with no items.
		if (elements == null) {
			return;
		}
		
		// Requires the dataset to exist. Callers create it in getDataset first.
		DcmElement e = this.dataset.putSQ(sequence);
		
		for (Dataset ds : elements) {
			e.addItem(ds);
		}
	}
	
	protected Dataset createDataset() {
		DcmObjectFactory dof = DcmObjectFactory.getInstance();
		
		Dataset ds = dof.newDataset();
		
		return ds;
	}
	
	/**
	 * Creates and UID
	 * @return String UID
	 */
	public String createUID() {
		return UIDGenerator.getInstance().createUID();
	}
	
	/**
	 * Creates an ID
	 * @return String ID
	 */
	public String createID() {
		// Milliseconds halved, so calls within the same 2 ms window give the same ID. For example,
		// 1000 ms gives "500".
		return "" + System.currentTimeMillis()/2;
	}
	
	/**
	 * Creates a date string
	 * @return String yyyyMMdd
	 */
	public String createDate() {	
		
		// Uses the default time zone and locale calendar.
		Calendar c = Calendar.getInstance();
		
		String year = "" + c.get(Calendar.YEAR);
		String month = "";
		
		// Calendar.MONTH counts from 0, so 1 is added. March is 2, which becomes "03".
		if (c.get(Calendar.MONTH)+1 < 10) {
			month = "0" + (c.get(Calendar.MONTH)+1);
		}
		else {
			month = "" + (c.get(Calendar.MONTH)+1);
		}
		
		String day = "";
		
		// Days below 10 are zero-padded to keep yyyyMMdd at 8 characters.
		if (c.get(Calendar.DATE) < 10) {
			day = "0" + c.get(Calendar.DATE);
		}
		else {
			day = "" + c.get(Calendar.DATE);
		}
		
		String date = year + month + day;
		
		return date;
	}
	
	/**
	 * Creates a time string
	 * @return String HHmmss
	 */
	public String createTime() {	
		
		Calendar c = Calendar.getInstance();
		
		String hours = "";
		
		// HOUR_OF_DAY is 0 to 23, so 9 pm becomes "21".
		if (c.get(Calendar.HOUR_OF_DAY) < 10) {
			hours = "0" + c.get(Calendar.HOUR_OF_DAY);
		}
		else {
			hours = "" + c.get(Calendar.HOUR_OF_DAY);
		}
		
		String minutes = "";
		
		if (c.get(Calendar.MINUTE) < 10) {
			minutes = "0" + c.get(Calendar.MINUTE);
		}
		else {
			minutes = "" + c.get(Calendar.MINUTE);
		}
		
		String seconds = "";
		
		if (c.get(Calendar.SECOND) < 10) {
			seconds = "0" + c.get(Calendar.SECOND);
		}
		else {
			seconds = "" + c.get(Calendar.SECOND);
		}
		
		// Always 6 characters. 9:05:07 gives "090507".
		String time = hours + minutes + seconds;
		
		return time;
	}	
}
