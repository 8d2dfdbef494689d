package lorbelor.playmee.musicplayer.pro.equalizer;

/**
 * A title plus five integers, stored exactly as given with no range check. The setter parameter
 * names play no part in what is stored.
 */
public class PresetRow {
    String title;
    int firstValue;
    int secondValue;
    int thirdValue;
    int fourthValue;
    int fifthValue;

    public PresetRow() {
    }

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

    public void setFirstValue(int pressetlevel) {
        this.firstValue = pressetlevel;
    }

    public int getSecondValue() {
        return secondValue;
    }

    public void setSecondValue(int virtuzaer) {
        this.secondValue = virtuzaer;
    }
    public int getThirdValue() {
        return thirdValue;
    }

    public void setThirdValue(int bassboost) {
        this.thirdValue = bassboost;
    }
    public int getFourthValue() {
        return fourthValue;
    }

    public void setFourthValue(int music) {
        this.fourthValue = music;
    }
    public int getFifthValue() {
        return fifthValue;
    }

    public void setFifthValue(int music) {
        this.fifthValue = music;
    }
}
