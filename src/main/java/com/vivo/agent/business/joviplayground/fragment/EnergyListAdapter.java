/*
 * Binds a list of EnergyData items to RecyclerView rows, each showing an intent text, an
 * introduction line with a red-colored energy amount, and a receive button whose text, background
 * color and sweep animation follow the item's state. The owner supplies the list through
 * setEnergyList, the login flag through setLoggedIn and the tap callback through setClickListener.
 * bind reads the flag and the listener when a row is bound, so both need to be set before rows are
 * bound. updateAnimation is called from outside for each visible position and reads the same list
 * the adapter shows.
 */
package com.vivo.agent.business.joviplayground.fragment;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.business.joviplayground.bean.EnergyData;
import com.vivo.agent.business.joviplayground.util.SignleLineTextView;

import java.util.List;

public class EnergyListAdapter extends RecyclerView.Adapter {

    private OnEnergyClickListener clickListener;
    private List<EnergyData> energyList;
    private boolean loggedIn;
    /**
     * End index of the red span in the introduction text; every bind overwrites it, so it only
     * holds the value for the last bound row.
     */
    private int spanEnd;

    public void setClickListener(OnEnergyClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setEnergyList(List<EnergyData> list) {
        this.energyList = list;
        // Stores the caller's list reference as is and redraws every row; a null list shows zero
        // rows through getItemCount.
        notifyDataSetChanged();
    }

    public List<EnergyData> getEnergyList() {
        return energyList;
    }

    public interface OnEnergyClickListener {
        void onClick(int position, EnergyData energyData);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(AgentApplication.getContext()).inflate(R.layout.item_energy_receive, parent, false);
        return new EnergyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EnergyViewHolder viewHolder = (EnergyViewHolder) holder;
        viewHolder.bind(energyList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return energyList != null ? energyList.size() : 0;
    }

    public class EnergyViewHolder extends RecyclerView.ViewHolder {

        private TextView introView;
        private TextView intentView;
        private SignleLineTextView receiveView;

        public EnergyViewHolder(View itemView) {
            super(itemView);
            intentView = itemView.findViewById(R.id.intent);
            receiveView = itemView.findViewById(R.id.receive);
            introView = itemView.findViewById(R.id.text_introduce);
        }

        public void bind(final EnergyData energyData, final int position) {
            intentView.setText(energyData.getIntent());
            // mutate gives this view its own drawable, so the color set below does not change
            // other views that share the same background resource.
            GradientDrawable drawable = (GradientDrawable) receiveView.getBackground().mutate();
            // Three states are checked in order: received (its text depends on the login flag),
            // then active but not received, then inactive. Received wins even when active is also
            // true.
            if (energyData.isReceive()) {
                if (loggedIn) {
                    receiveView.setText(AgentApplication.getContext().getString(R.string.game_energy_received));
                } else {
                    receiveView.setText(AgentApplication.getContext().getString(R.string.game_energy_received_local));
                }
                drawable.setColor(Color.parseColor("#4DFF7281"));
            } else if (energyData.isActive()) {
                receiveView.setText(AgentApplication.getContext().getString(R.string.game_energy_can_received));
                drawable.setColor(Color.parseColor("#FF7281"));
            } else {
                receiveView.setText(AgentApplication.getContext().getString(R.string.game_try_tell_to_jovi));
                drawable.setColor(Color.parseColor("#76C1FF"));
            }

            // Received or inactive rows stop any sweep left over on a recycled holder. Active,
            // unreceived rows are not started here; updateAnimation starts them.
            if (energyData.isReceive() || !energyData.isActive()) {
                receiveView.stopSweep();
            }
            String introduceStr = String.format(AgentApplication.getContext().getString(R.string.game_get_energy_introduce), energyData.getEnergy());
            SpannableString spannableString = new SpannableString(introduceStr);
            // Colors the characters from index 3 up to, but not including, spanEnd, widening by
            // one for a two-digit amount: energy 5 gives [3,5), energy 20 gives [3,6).
            spanEnd = energyData.getEnergy() >= 10 ? 6 : 5;
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(AgentApplication.getContext().getColor(R.color.vivo_color_red));
            spannableString.setSpan(colorSpan, 3, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            introView.setText(spannableString);

            // The click handler captures this bind's position and item; if no listener is set yet,
            // this bind attaches none.
            if (clickListener != null) {
                receiveView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onClick(position, energyData);
                    }
                });
            }
        }

        public void updateAnimation(int position) {
            // Stops before starting, so repeated calls, such as one on every scroll, restart the
            // sweep from a stopped state; any other state only stops it.
            if (energyList.get(position).isActive() && !energyList.get(position).isReceive()) {
                receiveView.stopSweep();
                receiveView.startSweep();
            } else {
                receiveView.stopSweep();
            }
        }
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }
}
