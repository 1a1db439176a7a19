package biz.dalvetix.unity.bluetoothmediator;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class AdapterStateReceiver extends BroadcastReceiver
{
    // The handler callback.
    private BluetoothMediator mediator;

    // Construct the object and set its callback handler.
    AdapterStateReceiver(BluetoothMediator mediator_)
    {
        // Save the handler.
        mediator = mediator_;
    }

    // Called when the broadcast receiver receives a broadcast.
    public final void onReceive(Context context, Intent intent)
    {
        // Check the action.
        if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED))
        {
            // Check the new adapter state.
            switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE))
            {
                case BluetoothAdapter.STATE_ON:
                    BluetoothMediator.Logger.instance.log("onBluetoothAdapterEnabled", "1");
                    mediator.onBluetoothAdapterEnabled();
                    break;
                // Integer.MIN_VALUE is the default for a missing EXTRA_STATE, so an intent without
                // a state counts as disabled.
                case Integer.MIN_VALUE:
                // Disabling is reported as soon as the adapter starts turning off; STATE_OFF and
                // STATE_TURNING_ON are ignored.
                case BluetoothAdapter.STATE_TURNING_OFF:
                    BluetoothMediator.Logger.instance.log("onBluetoothAdapterDisabled", "1");
                    mediator.onBluetoothAdapterDisabled();
                    break;
            }
        }
    }
}
