/*
 * Gathers general study attributes: nine strings set directly and five lists of sequence items,
 * each item being the dataset of a person identification, referenced sequence or code sequence
 * macro, taken at the moment it is added. getDataset then writes every string through setValue and
 * every list through setSequence into the single inherited dataset. Setters and add calls may come
 * in any order before getDataset, and a later getDataset call writes the current values again into
 * the same dataset.
 */
package com.lanbelor.dicom.module.study;

import com.lanbelor.dicom.macro.CodeSequenceMacro;
import com.lanbelor.dicom.macro.DicomMacro;
import com.lanbelor.dicom.macro.PersonIdentificationMacro;
import com.lanbelor.dicom.macro.ReferencedSequenceMacro;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmObjectFactory;

public class GeneralStudyModule extends DicomMacro {
	
	private String studyInstanceUID;
	private String studyDate;
	private String studyTime;
	private String referringPhysiciansName;
	private String studyID;
	private String accessionNumber;
	private String studyDescription;
	private String physiciansOfRecord;
	private String nameOfPhysiciansReadingStudy;
	
	/**
	 * Each sequence list stays null until its first add call, so a list passed to setSequence is
	 * either null or holds at least one item.
	 */
	private List<Dataset> referringPhysicianIdentificationSequenceElements;
	private List<Dataset> physiciansOfRecordIdentificationSequenceElements;
	private List<Dataset> physiciansReadingStudyIdentificationSequenceElements;
	private List<Dataset> referencedStudySequenceElements;
	private List<Dataset> procedureCodeSequenceElements;
	
	public void setAccessionNumber(String number) {
		accessionNumber = number;
	}
	
	public void setNameOfPhysiciansReadingStudy(String name) {
		nameOfPhysiciansReadingStudy = name;
	}
	
	public void setPhysiciansOfRecord(String physicians) {
		physiciansOfRecord = physicians;
	}
	
	public void setReferringPhysiciansName(String name) {
		referringPhysiciansName = name;
	}
	
	public void setStudyDate(String date) {
		studyDate = date;
	}
	
	public void setStudyDescription(String description) {
		studyDescription = description;
	}
	
	public void setStudyID(String id) {
		studyID = id;
	}
	
	public void setStudyInstanceUID(String uid) {
		studyInstanceUID = uid;
	}
	
	/**
	 * Replaces any UID set earlier with one from the inherited createUID; if this is called more
	 * than once, the last generated UID is the one written.
	 */
	public void createStudyInstanceUID() {
		setStudyInstanceUID(createUID());
	}
	
	public void setStudyTime(String time) {
		studyTime = time;
	}
	
	/**
	 * Appends the dataset the macro returns at this moment; adding the same macro twice yields two
	 * items, and the macro is read once here, not again in getDataset.
	 */
	public void addReferringPhysicianIdentificationSequenceElement(PersonIdentificationMacro pim) {
		if (referringPhysicianIdentificationSequenceElements == null) {
			referringPhysicianIdentificationSequenceElements = new ArrayList<>();
		}
		referringPhysicianIdentificationSequenceElements.add(pim.getDataset());
	}
	
	public void addPhysiciansOfRecordIdentificationSequenceElement(PersonIdentificationMacro pim) {
		if (physiciansOfRecordIdentificationSequenceElements == null) {
			physiciansOfRecordIdentificationSequenceElements = new ArrayList<>();
		}
		physiciansOfRecordIdentificationSequenceElements.add(pim.getDataset());
	}
	
	public void addPhysiciansReadingStudyIdentificationSequenceElement(PersonIdentificationMacro pim) {
		if (physiciansReadingStudyIdentificationSequenceElements == null) {
			physiciansReadingStudyIdentificationSequenceElements = new ArrayList<>();
		}
		physiciansReadingStudyIdentificationSequenceElements.add(pim.getDataset());
	}
	
	public void addReferencedStudySequenceElement(ReferencedSequenceMacro rsm) {
		if (referencedStudySequenceElements == null) {
			referencedStudySequenceElements = new ArrayList<>();
		}
		referencedStudySequenceElements.add(rsm.getDataset());
	}
	
	public void addProcedureCodeSequenceElement(CodeSequenceMacro csm) {
		if (procedureCodeSequenceElements == null) {
			procedureCodeSequenceElements = new ArrayList<>();
		}
		procedureCodeSequenceElements.add(csm.getDataset());
	}
	
	@Override
	public Dataset getDataset() {
		DcmObjectFactory dof = DcmObjectFactory.getInstance();
		// Created once; each call after that rewrites all fourteen tags into the same dataset, so
		// values set between calls show up on the next call.
		if (dataset == null) {
			dataset = dof.newDataset();
		}
		setValue(2097165, studyInstanceUID);
		setValue(524320, studyDate);
		setValue(524336, studyTime);
		setValue(524432, referringPhysiciansName);
		setValue(2097168, studyID);
		setValue(524368, accessionNumber);
		setValue(528432, studyDescription);
		setValue(528456, physiciansOfRecord);
		setValue(528480, nameOfPhysiciansReadingStudy);
		// Sequences are written after the plain values; each list is handed over whole, in the
		// order its add method was called.
		setSequence(524438, referringPhysicianIdentificationSequenceElements);
		setSequence(528457, physiciansOfRecordIdentificationSequenceElements);
		setSequence(528482, physiciansReadingStudyIdentificationSequenceElements);
		setSequence(528656, referencedStudySequenceElements);
		setSequence(528434, procedureCodeSequenceElements);
		return dataset;
	}
}
