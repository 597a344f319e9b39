/*
 * Plain bean for one vending location: id, place, picture URL and three status lists kept as
 * single strings, each with a getter and a setter.
 */
package work.paybox.paybox_android.model;

public class VendingData {

    /**
     * No field has an initializer, so every getter returns null until its setter runs.
     */
    private String id;
    private String place;
    private String picture_url;
    private String errorList;
    /**
     * Accessor names copy the field spellings exactly, okLits and penddingList included, so
     * calling code must use the same spellings.
     */
    private String okLits;
    private String penddingList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPlace() {
        return place;
    }
    public void setPlace(String place){
        this.place = place;
    }
    public String getPicture_url() {
        return picture_url;
    }

    public void setPicture_url(String picture_url) {
        this.picture_url = picture_url;
    }

    public String getErrorList() {
        return errorList;
    }

    public void setErrorList(String errorList) {
        this.errorList = errorList;
    }

    public String getOkLits() {
        return okLits;
    }

    public void setOkLits(String okLits) {
        this.okLits = okLits;
    }

    public String getPenddingList() {
        return penddingList;
    }

    public void setPenddingList(String penddingList) {
        this.penddingList = penddingList;
    }
}
