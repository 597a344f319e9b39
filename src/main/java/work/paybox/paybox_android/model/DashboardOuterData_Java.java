package work.paybox.paybox_android.model;

import java.io.Serializable;

/**
 * Plain holder for one dashboard page; every field is kept as text. Serializable, so it can be
 * passed as a fragment argument.
 */
public class DashboardOuterData_Java implements Serializable {
    private String date;
    private String id;
    private String unit;
    private String amount;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
