/*
 * Serializable pair of an integer id and a long price, both set by the constructor.
 */
package work.paybox.paybox_android.model;

import java.io.Serializable;

public class CancelitemHolder implements Serializable {

    public Integer id;
    public Long price;

    public CancelitemHolder(Integer id, Long price) {
        this.id = id;
        this.price = price;
    }
}
