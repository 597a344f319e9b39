/*
 * Serializable report entry; the constructor fills queue, date, id and payment, while name,
 * quantity and price are not among its parameters.
 */
package work.paybox.paybox_android.model;

import java.io.Serializable;

public class ReportItemHolder implements Serializable {

    public String id;
    public Integer queue;
    public Integer quantity;
    public Double price;
    public Double payment;
    public String name;
    public String date;

    public ReportItemHolder(Integer queue, String date, String id, Double payment) {
        this.id = id;
        this.queue = queue;
        this.date = date;
        this.name = name;
        this.quantity = quantity;
        this.price = price;
        this.payment = payment;
    }
}
