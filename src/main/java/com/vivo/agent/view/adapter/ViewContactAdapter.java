/*
 * Lists a contact's phone numbers, each row showing a formatted number with a call button and a
 * copy button. Items come from ArrayAdapter's backing list of PhoneInfo. getView binds the number
 * and attaches click listeners that capture that row's raw number. Copy places the number on the
 * system clipboard and shows a toast. Call builds a prompt from the contact name and passes both
 * to AppLaunchUtil2.showConfirmCardWithContact. The constructor refreshes the lock-screen state
 * through SpecialStateBaseUtil.
 */
package com.vivo.agent.view.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.base.util.ToastUtils;
import com.vivo.agent.intentparser.message.PhoneInfo;
import com.vivo.agent.util.AppLaunchUtil2;
import com.vivo.agent.util.LogUtils2;

import java.util.List;

public class ViewContactAdapter extends ArrayAdapter<PhoneInfo> {
    private final String logTag = "ViewContactAdapter";
    private Context context;
    private int layoutResId;
    /**
     * Shared by every row; used only for the call prompt and the confirm card.
     */
    private String contactName;

    public ViewContactAdapter(Context context, int layoutResourceId, List<PhoneInfo> phoneInfos, String contactName) {
        super(context, layoutResourceId, phoneInfos);
        this.context = context;
        this.layoutResId = layoutResourceId;
        this.contactName = contactName;
        // Runs once per adapter creation, before any row is bound.
        SpecialStateBaseUtil.refreshLockScreenState(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhoneInfo mPhoneInfo = getItem(position);
        ContactViewHolder mViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
            mViewHolder = new ContactViewHolder();
            mViewHolder.phoneText = convertView.findViewById(R.id.view_contact_phone_num);
            mViewHolder.callButton = convertView.findViewById(R.id.view_contact_call);
            mViewHolder.copyButton = convertView.findViewById(R.id.view_contact_copy);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ContactViewHolder) convertView.getTag();
        }
        // Listeners are set again on every bind, so a recycled row's buttons act on the number it
        // now shows; a null PhoneInfo leaves the row's previous text and listeners in place.
        if (mPhoneInfo != null) {
            // The unformatted number is the one copied and dialed; the formatted string is only
            // displayed.
            final String phoneNum = mPhoneInfo.getPhoneNum();
            String phoneText = AppLaunchUtil2.formatPhoneNumber(phoneNum);
            mViewHolder.phoneText.setText(phoneText);
            mViewHolder.copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    copyToClipboard(phoneNum);
                }
            });
            mViewHolder.callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The contact name fills the argument of the phone_calling_contact string.
                    String prompt = context.getString(R.string.phone_calling_contact, contactName);
                    AppLaunchUtil2.showConfirmCardWithContact(context, phoneNum, contactName, prompt);

                }
            });
        }
        return convertView;
    }

    private void copyToClipboard(String phone) {
        LogUtils2.debug(logTag, "copy phone num " + phone);
        // The application context is used for the clipboard and toasts, and this local shadows the
        // adapter's context field.
        Context context = AgentApplication.getContext();
        // Any exception here, including a null ClipboardManager failing at setPrimaryClip, is
        // caught, shown as a param-error toast and logged.
        try {
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // 将文本内容放到系统剪贴板里。
            ClipData clip = ClipData.newPlainText("text", phone);
            cmb.setPrimaryClip(clip);
            ToastUtils.showToast(context, context.getString(R.string.phone_number_copied), 2000);
        } catch (Exception e) {
            ToastUtils.showToast(context, context.getString(R.string.msg_param_error), 2000);
            LogUtils2.error(logTag, "copy to clipboard exception!", e);
        }
    }

    /**
     * Static, so holders do not keep a reference to the adapter.
     */
    static class ContactViewHolder {
        TextView phoneText;
        ImageView callButton;
        ImageView copyButton;
    }
}
