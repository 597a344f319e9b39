/*
 * Serializable bean describing one shift on a vending unit, with its ids, opening and closing
 * times, deposit and withdrawal amounts, an image URL, a mode and an error flag, all read and
 * written through plain getters and setters.
 */
package work.paybox.paybox_android.model;

import java.io.Serializable;

public class ShiftPerVending implements Serializable {
    /**
     * Every text field starts as an empty string and error starts as false, so an unset field
     * reads as "" rather than null; the setters store null as given.
     */
    private String vendingName = "";
    private String vendingID = "";
    private String shiftID = "";
    private String date_open = "";
    private String date_close = "";
    /**
     * Deposit and withdraw are kept as text; no parsing or arithmetic happens in this class.
     */
    private String deposit = "";
    private String withdraw = "";
    private String imgURL = "";
    private String mode = "";
    private Boolean error = false;

    public String getVendingName() {
        return this.vendingName;
    }

    /**
     * Setter parameters use snake_case names but write the camelCase fields.
     */
    public void setVendingName(String vending_name) {
        this.vendingName = vending_name;
    }

    public String getVendingID() {
        return this.vendingID;
    }

    public void setVendingID(String vending_id) {
        this.vendingID = vending_id;
    }

    public String getShiftID() {
        return this.shiftID;
    }

    public void setShiftID(String shift_id) {
        this.shiftID = shift_id;
    }

    public String getDate_open() {
        return this.date_open;
    }

    public void setDate_open(String date_open) {
        this.date_open = date_open;
    }

    public String getDate_close() {
        return this.date_close;
    }

    public void setDate_close(String date_close) {
        this.date_close = date_close;
    }

    public String getDeposit() { return this.deposit; }

    public void setDeposit(String deposit) {
        this.deposit = deposit;
    }

    public String getWithdraw() { return this.withdraw; }

    public void setWithdraw(String withdraw) {
        this.withdraw = withdraw;
    }

    public String getImgURL() {
        return this.imgURL;
    }

    public void setImgURL(String imgURL) {
        this.imgURL = imgURL;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getMode() {
        return this.mode;
    }

    public Boolean getError() {
        return this.error;
    }

    public void setError(Boolean error) {
        this.error = error;
    }

}
