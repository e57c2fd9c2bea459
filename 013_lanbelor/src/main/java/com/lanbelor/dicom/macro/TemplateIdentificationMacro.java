package com.lanbelor.dicom.macro;

import org.dcm4che.data.Dataset;

/**
 * The Template Identification macro identifies a Template and the Mapping
 * Resource that defines that Template.
 */
public class TemplateIdentificationMacro extends DicomMacro {

    private String templateIdentifier;

    private String mappingResource;

    /**
     * Explicit constructor
     *
     * @param mappingResource    Identifies a Mapping Resource under which this Template is
     *                           defined.
     * @param templateIdentifier Identifies a TID used in the creation of the
     *                           value of the current Content Item.
     */
    public TemplateIdentificationMacro(String mappingResource, String templateIdentifier) {
        // The arguments are mapping resource first, then template identifier, the reverse of the
        // field order. Swapping them writes each value under the other's tag.
        super();
        this.setMappingResource(mappingResource);
        this.setTemplateIdentifier(templateIdentifier);
    }

    /**
     * Setter for mappingResource.
     *
     * @param mappingResource Identifies a Mapping Resource under which this Template is defined.
     */
    public void setMappingResource(String mappingResource) {
        this.mappingResource = mappingResource;
    }

    /**
     * Setter for templateIdentifier.
     *
     * @param templateIdentifier Identifies a TID used in the creation of the value of the
     *                           current Content Item.
     */
    public void setTemplateIdentifier(String templateIdentifier) {
        this.templateIdentifier = templateIdentifier;
    }

    /**
     * Get the contents as a <code>Dataset</code> object.
     *
     * @return <code>Dataset</code> object
     */
    @Override
    public Dataset getDataset() {
        if (dataset == null) {
            dataset = createDataset();
        }
        // There is no no-argument constructor, so both values are always supplied, though either
        // may be null.
        setValue(4250368, templateIdentifier);
        setValue(524549, mappingResource);
        return dataset;
    }
}
