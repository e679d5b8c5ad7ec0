package com.vivo.agent.view.adapter;

import android.bluetooth.BluetoothDevice;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.view.activities.SmartLockActivitySettings;

import java.util.List;

/**
 * The car kits that unlock the phone (smart lock): a tap asks whether to remove the device.
 * Each row shows the device's name; the list is the page's own, so the page notifies after
 * changing it.
 */
public class SmartLockCarKitDeviceAdapter extends RecyclerView.Adapter<SmartLockCarKitDeviceAdapter.ViewHolder> {

    protected final SmartLockActivitySettings activity;
    private final List<BluetoothDevice> devices;

    public SmartLockCarKitDeviceAdapter(SmartLockActivitySettings activity, List<BluetoothDevice> devices) {
        this.activity = activity;
        this.devices = devices;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView textView = new TextView(parent.getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                parent.getResources().getDisplayMetrics());
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BluetoothDevice device = devices.get(position);
        String name;
        try {
            name = device.getName();
        } catch (SecurityException e) {
            name = null;
        }
        holder.name.setText(name == null ? device.getAddress() : name);
        holder.itemView.setOnClickListener(v -> onDeviceClick(device));
    }

    protected void onDeviceClick(BluetoothDevice device) {
        activity.showRemoveDialog(device);
    }

    @Override
    public int getItemCount() {
        return devices == null ? 0 : devices.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(TextView itemView) {
            super(itemView);
            name = itemView;
        }
    }
}
