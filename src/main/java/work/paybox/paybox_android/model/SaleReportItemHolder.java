/*
 * Serializable record for one sale-report line, carrying client, vending, shift, transaction and
 * item details plus money amounts, with a list of holders of the same type so that entries can
 * nest.
 */
package work.paybox.paybox_android.model;

import java.io.Serializable;
import java.util.List;

public class SaleReportItemHolder implements Serializable {

    public int index;
    public int clientId;
    public String clientName;
    public int vendingId;
    public String vendingName;
    public String shiftUuid;
    public int queueNo;
    public String txnUuid;
    public String shiftOpen;
    public String categoryName;
    public String skuName;
    public String itemName;
    /**
     * Counts and ids are primitive ints, whereas the money fields are boxed Doubles and may be
     * null.
     */
    public int qty;
    public Double price;
    public Double total;
    public Double change;
    public Double unchange;
    public Double sellAmount;
    public String status;
    public String created;
    public List<SaleReportItemHolder> list;

    /**
     * Parameters come in a different order from the fields: queueNo precedes shiftUuid, created
     * follows shiftOpen, and txnUuid sits between unchange and sellAmount, so positional calls
     * must follow this signature.
     */
    public SaleReportItemHolder(int index, int clientId, String clientName, int vendingId, String vendingName, int queueNo, String shiftUuid,
                                String shiftOpen, String created, String skuName, String itemName, String categoryName, int qty, Double price,
                                Double total, Double change, Double unchange, String txnUuid, Double sellAmount, String status, List<SaleReportItemHolder> list) {
        this.index = index;
        this.clientId = clientId;
        this.clientName = clientName;
        this.vendingId = vendingId;
        this.vendingName = vendingName;
        this.queueNo = queueNo;
        this.shiftUuid = shiftUuid;
        this.shiftOpen = shiftOpen;
        this.created = created;
        this.skuName = skuName;
        this.itemName = itemName;
        this.categoryName = categoryName;
        this.qty = qty;
        this.price = price;
        this.total = total;
        this.change = change;
        this.unchange = unchange;
        this.txnUuid = txnUuid;
        this.sellAmount = sellAmount;
        this.status = status;
        // The list reference is stored as given, so later changes the caller makes to that list
        // show here.
        this.list = list;
    }
}
