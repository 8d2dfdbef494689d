/*
 * Plain mutable holder for one row of equalizer data: a preset id and five integer band values.
 * EqualizerManager.applyPresetBands reads the band values and passes each one to applyBandLevel as
 * a vertical position Y, not as a level.
 */
package lorbelor.playmee.musicplayer.pro.equalizer;

/**
 * One stored row of band positions: the five bands and the preset chosen with them.
 */
public class BandLevels {

    /**
     * Stays 0 unless the six-argument constructor or setPresetId sets it.
     */
    int presetId;
    int band0;
    int band1;
    int band2;
    int band3;
    int band4;

    public BandLevels() {
    }

    /**
     * Sets the band values only, so presetId keeps its default of 0.
     */
    public BandLevels(int band0, int band1, int band2, int band3, int band4) {
        this.band0=band0;
        this.band1=band1;
        this.band2=band2;
        this.band3=band3;
        this.band4=band4;

    }
    /**
     * The arguments fill, in order, what getPresetId and getBand0 to getBand4 return.
     */
    public BandLevels(int presetId,int band0, int band1, int band2, int band3, int band4) {
        this.presetId=presetId;
        this.band0=band0;
        this.band1=band1;
        this.band2=band2;
        this.band3=band3;
        this.band4=band4;
    }

    public int getPresetId() {
        return presetId;
    }

    public void setPresetId(int presetId) {
        this.presetId = presetId;
    }

    public int getBand0() {

        return band0;
    }

    public void setBand0(int band0) {
        this.band0 = band0;
    }
    public int getBand1() {
        return band1;
    }

    public void setBand1(int band1) {
        this.band1 = band1;
    }
    public int getBand2() {
        return band2;
    }

    public void setBand2(int band2) {
        this.band2 = band2;
    }
    public int getBand3() {
        return band3;
    }

    public void setBand3(int band3) {
        this.band3 = band3;
    }
    public int getBand4() {
        return band4;
    }

    public void setBand4(int band4) {
        this.band4 = band4;
    }
}
