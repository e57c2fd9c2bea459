/*
 * Writes structured report content into a dataset supplied by the caller by delegating to a
 * document content macro and a document relationship macro.
 */
package com.lanbelor.dicom.module.document;

import com.lanbelor.dicom.macro.DicomMacro;
import com.lanbelor.dicom.macro.DocumentContentMacro;
import com.lanbelor.dicom.macro.DocumentReleationshipMacro;

import org.dcm4che.data.Dataset;

public class SRDocumentContentModule extends DicomMacro {
    private DocumentContentMacro documentContentMacro;
    private DocumentReleationshipMacro documentReleationshipMacro;
    public SRDocumentContentModule(
        DocumentContentMacro documentContentMacro,
        DocumentReleationshipMacro documentReleationshipMacro) {
        setDocumentContentMacro(documentContentMacro);
        setDocumentReleationshipMacro(documentReleationshipMacro);
    }
    public void setDocumentContentMacro(
        DocumentContentMacro documentContentMacro) {
        this.documentContentMacro = documentContentMacro;
    }
    public void setDocumentReleationshipMacro(
        DocumentReleationshipMacro documentReleationshipMacro) {
        this.documentReleationshipMacro = documentReleationshipMacro;
    }
    @Override
    public Dataset setValueToDataset(Dataset dataset) {
        // A null dataset returns null before either macro is touched; otherwise both macros must
        // be non-null, content is written before relationships into the same dataset, and that
        // dataset is returned.
        if (dataset == null) {
            return null;
        }

        documentContentMacro.setValueToDataset(dataset);
        documentReleationshipMacro.setValueToDataset(dataset);

        return dataset;
    }
}
