package com.lanbelor.dicom.macro;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che.data.Dataset;

/**
 * One content item. Plain values go first, then every nested macro that is set writes its tags
 * into this same dataset.
 */
public class DocumentContentMacro extends DicomMacro {

	private String valueType;
	private String continuityOfContent;
	private String textValue;
	private String dateTime;
	private String date;
	private String time;
	private String personName;
	private String uid;
	
	private NumericMeasurementMacro numericMeasurementMacroModule;
	private CodeMacro codeMacro;
	private CompositeObjectReferenceMacro compositeObjectReferenceMacroModule;
	private ImageReferenceMacro imageReferenceMacroModule;
	private WaveformReferenceMacro waveformReferenceMacroModule;
	private SpatialCoordinatesMacro spatialCoordinatesMacroModule;
	private TemporalCoordinatesMacro temporalCoordinatesMacroModule;
	/**
	 * Filled only through addConceptNameCodeSequenceElement, and null until the first add.
	 */
	private List<Dataset> conceptNameCodeSequenceElements;
	
	public DocumentContentMacro() {}

	/**
	 * Sets Continuity of Content
	 * @param continuityOfContent
	 */
	public void setContinuityOfContent(String continuityOfContent) {
		this.continuityOfContent = continuityOfContent;
	}

	/**
	 * Sets Date
	 * @param date
	 */
	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * Sets Date TIme
	 * @param dateTime
	 */
	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	/**
	 * Sets Person Name
	 * @param personName
	 */
	public void setPersonName(String personName) {
		this.personName = personName;
	}

	/**
	 * Sets Text Value
	 * @param textValue
	 */
	public void setTextValue(String textValue) {
		this.textValue = textValue;
	}

	/**
	 * Sets Time
	 * @param time
	 */
	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * Sets UID
	 * @param uid
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Sets Value Type
	 * @param valueType
	 */
	public void setValueType(String valueType) {
		this.valueType = valueType;
	}

	/**
	 * Sets Code Macro
	 * @param codeMacro
	 */
	public void setCodeMacro(CodeMacro codeMacro) {
		this.codeMacro = codeMacro;
	}

	/**
	 * Sets Composite Object Reference Macro Module
	 * @param compositeObjectReferenceMacroModule
	 */
	public void setCompositeObjectReferenceMacroModule(
			CompositeObjectReferenceMacro compositeObjectReferenceMacroModule) {
		this.compositeObjectReferenceMacroModule = compositeObjectReferenceMacroModule;
	}

	/**
	 * Sets Image Reference Macro Module
	 * @param imageReferenceMacroModule
	 */
	public void setImageReferenceMacroModule(
			ImageReferenceMacro imageReferenceMacroModule) {
		this.imageReferenceMacroModule = imageReferenceMacroModule;
	}

	/**
	 * Sets Numeric Measurement Macro Module
	 * @param numericMeasurementMacroModule
	 */
	public void setNumericMeasurementMacroModule(
			NumericMeasurementMacro numericMeasurementMacroModule) {
		this.numericMeasurementMacroModule = numericMeasurementMacroModule;
	}

	/**
	 * Sets Spatial Coordinates Macro Module
	 * @param spatialCoordinatesMacroModule
	 */
	public void setSpatialCoordinatesMacroModule(
			SpatialCoordinatesMacro spatialCoordinatesMacroModule) {
		this.spatialCoordinatesMacroModule = spatialCoordinatesMacroModule;
	}

	/**
	 * Sets Temporal Coordinates Macro Module
	 * @param temporalCoordinatesMacroModule
	 */
	public void setTemporalCoordinatesMacroModule(
			TemporalCoordinatesMacro temporalCoordinatesMacroModule) {
		this.temporalCoordinatesMacroModule = temporalCoordinatesMacroModule;
	}

	/**
	 * Sets Waveform Reference Macro Module
	 * @param waveformReferenceMacroModule
	 */
	public void setWaveformReferenceMacroModule(
			WaveformReferenceMacro waveformReferenceMacroModule) {
		this.waveformReferenceMacroModule = waveformReferenceMacroModule;
	}

	/**
	 * Add ConceptNameCodeSequenceElement
	 * @param csm
	 */
	public void addConceptNameCodeSequenceElement(CodeSequenceMacro csm) {
		if (this.conceptNameCodeSequenceElements == null) {
			this.conceptNameCodeSequenceElements = new ArrayList<Dataset>();
		}
		
		// Stores the code element's dataset as it is now. Set its fields before adding it.
		this.conceptNameCodeSequenceElements.add(csm.getDataset());
	}
	
	/**
	 * Repeat calls reuse the cached dataset and rewrite the non-null fields. Cleared fields do not
	 * remove earlier values.
	 */
	public Dataset getDataset() {
		if (this.dataset == null) {
			this.dataset = createDataset();
		}
		
		// (0040,A040) Value Type cs
		setValue(4235328, valueType);

		// (0040,A050) Continuity Of Content cs
		setValue(4235344, continuityOfContent);			
		
		// (0040,A160) Text Value	ut
		setValue(4235616, textValue);
		
		// (0040,A120) DateTime dt
		setValue(4235552, dateTime);
		
		// (0040,A121) Date da
		setValue(4235553, date);
		
		// (0040,A122) Time tm
		setValue(4235554, time);
		
		// (0040,A123) Person Name pn
		setValue(4235555, personName);
		
		// (0040,A124) UID ui
		setValue(4235556, uid);
		
		// (0040,A043) Concept Name Code Sequence sq
		setSequence(4235331, this.conceptNameCodeSequenceElements);
		
		// Nested macros write in this fixed order into the shared dataset. Each is redirected to
		// this dataset by setValueToDataset and keeps it afterwards.
		if (codeMacro != null) {
			codeMacro.setValueToDataset(dataset);
		}
		
		if (compositeObjectReferenceMacroModule != null) {
			compositeObjectReferenceMacroModule.setValueToDataset(dataset);
		}
		
		if (imageReferenceMacroModule != null) {
			imageReferenceMacroModule.setValueToDataset(dataset);
		}
		
		if (numericMeasurementMacroModule != null) {
			numericMeasurementMacroModule.setValueToDataset(dataset);
		}
		
		if (spatialCoordinatesMacroModule != null) {
			spatialCoordinatesMacroModule.setValueToDataset(dataset);
		}
		
		if (temporalCoordinatesMacroModule != null) {
			temporalCoordinatesMacroModule.setValueToDataset(dataset);
		}
		
		if (waveformReferenceMacroModule != null) {
			waveformReferenceMacroModule.setValueToDataset(dataset);
		}

		return this.dataset;
	}
}
