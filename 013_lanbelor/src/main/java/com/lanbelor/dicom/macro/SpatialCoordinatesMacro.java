package com.lanbelor.dicom.macro;

import org.dcm4che.data.Dataset;

/**
 * Graphic data and graphic type are plain strings. Nothing here checks that the number of
 * coordinates fits the graphic type.
 */
public class SpatialCoordinatesMacro extends DicomMacro {

    private String graphicData;

    private String graphicType;

    /**
     * Setter for graphicData.
     *
     * @param graphicData This value, together with the type specified in Graphic Type, and
     *                    any parameters or other specifier, fully defines the region or points.
     */
    public void setGraphicData(String graphicData) {
        this.graphicData = graphicData;
    }

    /**
     * Setter for graphicType.
     *
     * @param graphicType The type of graphic region specified by the points in the
     *                    Graphic Data values.
     */
    public void setGraphicType(String graphicType) {
        this.graphicType = graphicType;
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
        setValue(7340066, graphicData);
        setValue(7340067, graphicType);
        return dataset;
    }
}
