package lorbelor.playmee.musicplayer.pro.equalizer;

/**
 * One stored row of effect settings: bass boost and virtualizer strength (0 to 100, applied times 10)
 * and the preset chosen with them. valueOne to valueThree are kept beside them as stored.
 */
public class EffectRow {
    int id;
    int bassBoost;
    int presetLevel;
    int virtualizer;
    int valueOne;
    int valueTwo;
    int valueThree;

    public EffectRow(int id, int bassBoost, int presetLevel, int virtualizer, int valueOne, int valueTwo, int valueThree) {
        this.id = id;
        this.bassBoost = bassBoost;
        this.presetLevel = presetLevel;
        this.virtualizer = virtualizer;
        this.valueOne = valueOne;
        this.valueTwo = valueTwo;
        this.valueThree = valueThree;
    }

    public int getId() {
        return id;
    }

    public int getBassBoost() {
        return bassBoost;
    }

    public int getPresetLevel() {
        return presetLevel;
    }

    public int getVirtualizer() {
        return virtualizer;
    }

    public int getValueOne() {
        return valueOne;
    }

    public int getValueTwo() {
        return valueTwo;
    }

    public int getValueThree() {
        return valueThree;
    }
}
