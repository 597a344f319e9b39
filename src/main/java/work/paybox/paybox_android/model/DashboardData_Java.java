/*
 * Each getter returns whatever its setter stored last, or null before that. No field is parsed or
 * checked, so values such as quantity and amount come back exactly as the strings given.
 */
package work.paybox.paybox_android.model;

/**
 * Plain holder for one dashboard row; every field is kept as text.
 */
public class DashboardData_Java {
    private String name;
    private String no;
    private String quantity;
    private String amount;
    private String time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
