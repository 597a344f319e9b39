package work.paybox.paybox_android.model;

/**
 * One chart row: its local time and the count and sum as received.
 */
public class ChartStructureInnerItem {
    private String time;
    private String count;
    private String sum;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getSum() {
        return sum;
    }

    public void setSum(String sum) {
        this.sum = sum;
    }
}
