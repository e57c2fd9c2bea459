package com.lanbelor.dicom.macro;

import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmElement;

/**
 * The Waveform Reference Macro is a Referenced Sequence Macro extended by the
 * referenced waveform channels, wrapped in a Referenced SOP Sequence.
 */
public class WaveformReferenceMacro extends ReferencedSequenceMacro {

    private String referencedWaveformChannels;

    /**
     * Setter for referencedWaveformChannels.
     *
     * @param referencedWaveformChannels The Channel Numbers which serve as the basis for the measurement.
     */
    public void setReferencedWaveformChannels(String referencedWaveformChannels) {
        this.referencedWaveformChannels = referencedWaveformChannels;
    }

    /**
     * Get the contents as a <code>Dataset</code> object.
     *
     * @return <code>Dataset</code> object
     */
    @Override
    public Dataset getDataset() {
        // super.getDataset() returns the cached inner dataset, so the channels are added into it.
        // Each call then builds a new outer dataset that holds that single item in sequence
        // 528793.
        Dataset seq = super.getDataset();
        seq.putXX(4235440, referencedWaveformChannels);
        Dataset ds = createDataset();
        DcmElement element = ds.putSQ(528793);
        element.addItem(seq);
        return ds;
    }
}
