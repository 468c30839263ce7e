/*
 * Inventory query callback for the main activity; failures are logged under the MainActivity tag,
 * and the constructor keeps no reference to the activity.
 */
package app.ui;

import com.solmetec.dice.Logger;
import com.solmetec.dice.MainActivity;

public class MainInventoryCallback implements Callback {
    public MainInventoryCallback(MainActivity activity) {}

    @Override
    public void onSuccess(Object data) {
        Result result = (Result) data;
    }

    @Override
    public void onError(String str) {
        Logger.d("MainActivity", "queryInventory failed " + str);
    }
}
