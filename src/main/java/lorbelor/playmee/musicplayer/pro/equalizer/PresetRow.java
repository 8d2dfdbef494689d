/*
 * Mutable holder pairing a preset title with five integer values, first through fifth, each read
 * and written through its own getter and setter.
 */
package lorbelor.playmee.musicplayer.pro.equalizer;

/**
 * A preset: a title plus five band levels in millibels, stored exactly as given with no range check.
 */
public class PresetRow {
    String title;
    int firstValue;
    int secondValue;
    int thirdValue;
    int fourthValue;
    int fifthValue;

    /**
     * Leaves title null and all five values 0 until the setters are called.
     */
    public PresetRow() {
    }

    /**
     * Arguments fill title, then firstValue through fifthValue, in that order.
     */
    public PresetRow(String title,int firstValue, int secondValue, int thirdValue, int fourthValue, int fifthValue) {
        this.title=title;
        this.firstValue=firstValue;
        this.secondValue=secondValue;
        this.thirdValue=thirdValue;
        this.fourthValue=fourthValue;
        this.fifthValue=fifthValue;

    }

    public String getTitle() {

        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    public int getFirstValue() {
        return firstValue;
    }

    public void setFirstValue(int firstValue) {
        this.firstValue = firstValue;
    }

    public int getSecondValue() {
        return secondValue;
    }

    public void setSecondValue(int secondValue) {
        this.secondValue = secondValue;
    }
    public int getThirdValue() {
        return thirdValue;
    }

    public void setThirdValue(int thirdValue) {
        this.thirdValue = thirdValue;
    }
    public int getFourthValue() {
        return fourthValue;
    }

    public void setFourthValue(int fourthValue) {
        this.fourthValue = fourthValue;
    }
    public int getFifthValue() {
        return fifthValue;
    }

    public void setFifthValue(int fifthValue) {
        this.fifthValue = fifthValue;
    }
}
