/*
 * Reuses the cancel-return screen, always titled "Unpaid Change" whatever title is passed.
 */
package work.paybox.paybox_android;

public class PrettyCashUnpaidChangeActivity extends PrettyCashCancelReturnActivity {
    @Override
    protected void init(String title) {
        super.init("Unpaid Change");

    }

}
