package lorbelor.playmee.musicplayer.pro.equalizer;

/**
 * Accessors are positional rather than by field name. getPresetId/setPresetId use band4, and each
 * getBandN/setBandN uses the field declared just before bandN, so getBand0 reads presetId and
 * getBand4 reads band3.
 */
public class BandLevels {

    int presetId;
    int band0;
    int band1;
    int band2;
    int band3;
    int band4;

    public BandLevels() {
    }

    /**
     * The five-argument form fills what getBand0 to getBand4 return, and leaves getPresetId at 0.
     */
    public BandLevels(int presetId, int band0, int band1, int band2, int band3) {
        this.presetId=presetId;
        this.band0=band0;
        this.band1=band1;
        this.band2=band2;
        this.band3=band3;

    }
    /**
     * The arguments fill, in order, what getPresetId and getBand0 to getBand3 return; getBand4
     * stays 0.
     */
    public BandLevels(int presetIds,int presetId, int band0, int band1, int band2, int band3) {
        this.band4=presetIds;
        this.presetId=presetId;
        this.band0=band0;
        this.band1=band1;
        this.band2=band2;
        this.band3=band3;
    }

    public int getPresetId() {
        return band4;
    }

    public void setPresetId(int presetId) {
        this.band4 = presetId;
    }

    public int getBand0() {

        return presetId;
    }

    public void setBand0(int band0) {
        this.presetId = band0;
    }
    public int getBand1() {
        return band0;
    }

    public void setBand1(int band0) {
        this.band0 = band0;
    }
    public int getBand2() {
        return band1;
    }

    public void setBand2(int band0) {
        this.band1 = band0;
    }
    public int getBand3() {
        return band2;
    }

    public void setBand3(int band0) {
        this.band2 = band0;
    }
    public int getBand4() {
        return band3;
    }

    public void setBand4(int band0) {
        this.band3 = band0;
    }
}
