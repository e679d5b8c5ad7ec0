package com.vivo.agent.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.R;
import com.vivo.agent.intentparser.message.Contact;
import com.vivo.agent.intentparser.message.PhoneInfo;

import java.util.List;

/**
 * The horizontal row of the message card's contact choice: one chip per contact (its name), or,
 * for one contact, one chip per number (the contact's name over the number). A tap reports the
 * chip's position.
 */
public class ContactBgMsgAdapter extends RecyclerView.Adapter<ContactBgMsgAdapter.Holder> {
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    private List<Contact> contacts;
    private List<PhoneInfo> phoneInfos;
    private String name;
    private OnItemClickListener listener;

    public ContactBgMsgAdapter(Context context, List<Contact> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    public ContactBgMsgAdapter(Context context, List<PhoneInfo> phoneInfos, String name) {
        this.context = context;
        this.phoneInfos = phoneInfos;
        this.name = name;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_contact_bg_msg, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        if (contacts != null) {
            holder.nameView.setText(contacts.get(position).getName());
            holder.phoneView.setVisibility(View.GONE);
        } else {
            holder.nameView.setText(name);
            holder.phoneView.setText(phoneInfos.get(position).getPhoneNum());
            holder.phoneView.setVisibility(View.VISIBLE);
        }
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        if (contacts != null) {
            return contacts.size();
        }
        return phoneInfos == null ? 0 : phoneInfos.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView phoneView;

        Holder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.contact_name);
            phoneView = itemView.findViewById(R.id.contact_phone);
        }
    }
}
