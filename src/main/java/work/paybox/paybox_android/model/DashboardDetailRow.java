package work.paybox.paybox_android.model;

/**
 * One row of the category detail list: a name with its count and value.
 */
public class DashboardDetailRow {
    private String itemName;
    private Integer count;
    private Float value;

    public DashboardDetailRow(String name, Integer count, Float value) {
        this.itemName = name;
        this.count = count;
        this.value = value;
    }

    public String getItemName() {
        return itemName;
    }

    public Integer getCount() {
        return count;
    }

    public Float getValue() {
        return value;
    }
}
