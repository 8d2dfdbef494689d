/*
 * Holds the image URLs of one photo. PhotosAdapter loads mediumUrl into the grid cell and passes
 * largestUrl to DownloadDialog when the cell is tapped.
 */
package lorbelor.playmee.musicplayer.pro.facebook;

public class FacebookPhoto {

    private String pictureUrl;
    private String mediumUrl;
    private String largestUrl;

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getMediumUrl() {
        return mediumUrl;
    }

    public void setMediumUrl(String mediumUrl) {
        this.mediumUrl = mediumUrl;
    }

    public String getLargestUrl() {
        return largestUrl;
    }

    public void setLargestUrl(String largestUrl) {
        this.largestUrl = largestUrl;
    }
}
