/*
 * Renders a contact card with the contact's name, photo and phone numbers in one of three layouts,
 * chosen by cardStyle: full screen (1), floating bubble (0) or outer screen (2). setCardStyle must
 * run before bindCardData. It inflates the matching ViewStub into fullView, floatView or outView,
 * and each bind method returns early while its view is still null. The bubble and outer-screen
 * layouts branch on the number count: two or more numbers fill a ListView, and a single number
 * shows one row with copy and call buttons. Tapping a row or the single-number layout opens the
 * contact in the system contacts viewer and then removes the float window.
 */
package com.vivo.agent.view.card;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.transform.CircleBorderTransform;
import com.vivo.agent.base.util.CollectionUtils;
import com.vivo.agent.base.util.ImageLoader;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.base.util.ToastUtils;
import com.vivo.agent.intentparser.message.Contact;
import com.vivo.agent.intentparser.message.PhoneInfo;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.ViewContactCardData;
import com.vivo.agent.util.AppIconUtil;
import com.vivo.agent.util.AppLaunchUtil2;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.adapter.ViewContactAdapter;

import java.util.List;

/**
 * @Description: 联系人详情卡片
 */
public class ViewContactCardView extends BaseCardView {
    private static final String TAG = "ViewContactCardView";

    /**
     * 全屏卡片的view
     */
    private View fullView;
    /**
     * 气泡卡片的view
     */
    private View floatView;
    /**
     * 端侧主屏卡片view
     */
    private View outView;

    public ViewContactCardView(Context context) {
        super(context);
    }

    public ViewContactCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewContactCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setCardStyle(int style) {
        // Branches on cardStyle after the base class has handled the style. Values other than 0, 1
        // and 2 inflate nothing, so bindCardData later binds nothing either.
        super.setCardStyle(style);
        // 1: 全屏卡片, 0: 气泡卡片, 2: 端侧卡片
        if (cardStyle == 1) {
            ViewStub stubFull = findViewById(R.id.view_stub_full);
            // An inflated ViewStub removes itself from the hierarchy, so on a repeat call with the
            // same style findViewById returns null. The null check on the cached view is what
            // keeps inflate from being called on that null stub.
            if (fullView == null) {
                fullView = stubFull.inflate();
            }
        } else if (cardStyle == 0) {
            ViewStub stubLarge = findViewById(R.id.view_stub_float);
            if (floatView == null) {
                floatView = stubLarge.inflate();
            }
        } else if (cardStyle == 2) {
            ViewStub stubSmall = findViewById(R.id.view_stub_out);
            if (outView == null) {
                outView = stubSmall.inflate();
            }
        }
    }

    @Override
    public void bindCardData(BaseCardData cardData) {
        super.bindCardData(cardData);
        // Data of any other type is ignored, and whatever the inflated views showed before stays
        // as it was.
        if (cardData == null || !(cardData instanceof ViewContactCardData)) {
            return;
        }
        final ViewContactCardData contactCardData = (ViewContactCardData) cardData;
        // Dispatches on the same cardStyle that setCardStyle used to inflate, so the bind method
        // always targets the view that style created.
        if (cardStyle == 1) {
            bindFullView(contactCardData);
        } else if (cardStyle == 0) {
            bindFloatView(contactCardData);
        } else if (cardStyle == 2) {
            bindOutView(contactCardData);
        }
    }

    /**
     * 绑定全屏半屏卡片View
     */
    private void bindFullView(ViewContactCardData contactCardData) {
        final List<PhoneInfo> phoneList = contactCardData.getPhoneInfoList();
        // An empty or null number list leaves the card unbound. No empty-state text is shown.
        if (CollectionUtils.isEmpty(phoneList) || fullView == null) {
            return;
        }

        Context context = AgentApplication.getContext();
        Contact contact = contactCardData.getContact();

        ImageView iconView = fullView.findViewById(R.id.contact_photo);
        SpecialStateBaseUtil.forbidNightMode(iconView);
        TextView contactNameView = fullView.findViewById(R.id.contact_name);
        ListView listView = fullView.findViewById(R.id.contact_list);
        String contactName = contact.getName();
        setContactName(contactNameView, contact.getName());
        loadContactPhoto(iconView, contact.getPhoto());

        CardSourceView sourceView = fullView.findViewById(R.id.view_contact_source);
        // The source row always shows the icon resolved for the package com.android.contacts and a
        // fixed label, whatever produced the card data.
        sourceView.getImageViewIcon().setImageResource(AppIconUtil.getAppIconResId("com.android.contacts"));
        // The label string comes from the view's own context field, while the colour and adapter
        // use the application context held in the local variable that shadows it.
        sourceView.getTextViewName().setText(this.context.getString(R.string.contact_pkg_name));
        sourceView.announceTalkback();
        sourceView.getTextViewName().setTextColor(context.getColor(R.color.view_contact_full_source));

        //可手动滚动的列表
        listView.setAdapter(new ViewContactAdapter(context, R.layout.item_full_view_contact, phoneList, contactName));
        // Disables the overscroll effect, so dragging past either end of the number list shows no
        // glow.
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Every item opens the same contact detail. The tapped position and number are not used.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openContactDetail(contact);
            }
        });
    }


    /**
     * 绑定气泡卡片View
     */
    private void bindFloatView(ViewContactCardData contactCardData) {
        final List<PhoneInfo> phoneList = contactCardData.getPhoneInfoList();
        if (CollectionUtils.isEmpty(phoneList) || floatView == null) {
            return;
        }
        Context context = AgentApplication.getContext();
        final ConstraintLayout onlyOneLayout = floatView.findViewById(R.id.view_contact_only_one);
        final ConstraintLayout listLayout = floatView.findViewById(R.id.view_contact_list);

        CardSourceView sourceView = floatView.findViewById(R.id.view_contact_source);
        sourceView.getImageViewIcon().setImageResource(AppIconUtil.getAppIconResId("com.android.contacts"));
        sourceView.getTextViewName().setText(this.context.getString(R.string.contact_pkg_name));
        sourceView.getTextViewName().setTextColor(context.getColor(R.color.float_source_text_color));

        final Contact contact = contactCardData.getContact();
        String photoUri = contact.getPhoto();

        // For example, two numbers hide the single-number layout and fill the list, while one
        // number hides the list layout instead. Both layouts live in floatView, and only the
        // unused one is set to GONE here.
        if (phoneList.size() > 1) {
            onlyOneLayout.setVisibility(GONE);
            //多个号码使用ListView显示
            ListView listView = listLayout.findViewById(R.id.contact_list);
            TextView contactNameView = listLayout.findViewById(R.id.contact_name);
            String contactName = contact.getName();
            setContactName(contactNameView, contactName);
            ImageView iconView = listLayout.findViewById(R.id.contact_photo);
            loadContactPhoto(iconView, photoUri);

            listView.setAdapter(new ViewContactAdapter(context, R.layout.item_float_view_contact, phoneList, contactName));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    openContactDetail(contact);
                }
            });
        } else {
            ImageView contactCopy = onlyOneLayout.findViewById(R.id.contact_copy);
            ImageView contactCall = onlyOneLayout.findViewById(R.id.contact_call);
            TextView contactNumView = onlyOneLayout.findViewById(R.id.contact_phone_num);
            // The earlier empty check guarantees this branch sees exactly one entry, so index 0 is
            // always present.
            final String phoneNum = phoneList.get(0).getPhoneNum();
            // The raw number is kept for copy and call, and only the displayed text is formatted.
            contactNumView.setText(AppLaunchUtil2.formatPhoneNumber(phoneNum));
            listLayout.setVisibility(GONE);
            TextView contactNameView = onlyOneLayout.findViewById(R.id.contact_name);
            final String contactName = contact.getName();
            setContactName(contactNameView, contactName);
            ImageView iconView = onlyOneLayout.findViewById(R.id.contact_photo);
            loadContactPhoto(iconView, photoUri);

            contactCopy.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    copyPhoneNum(phoneNum);
                }
            });
            contactCall.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The spoken or displayed call text fills the phone_calling_contact format
                    // with the contact name. It is passed alongside the raw number and the name.
                    String contactCallText = ViewContactCardView.this.context.getString(R.string.phone_calling_contact,
                            contactName);
                    AppLaunchUtil2.callPhoneWithContact(AgentApplication.getContext(), phoneNum, contactName, contactCallText);
                }
            });
            // Taps on the copy and call buttons go to their own listeners. A tap anywhere else on
            // the single-number row opens the contact detail.
            onlyOneLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openContactDetail(contact);
                }
            });
        }
    }

    /**
     * 绑定端侧卡片
     */
    private void bindOutView(ViewContactCardData contactCardData) {
        // Follows the same steps as bindFloatView, with three differences: the photo goes through
        // loadOutContactPhoto, the source colour differs, and the list adapter uses the
        // outer-screen item layout.
        final List<PhoneInfo> phoneList = contactCardData.getPhoneInfoList();
        if (CollectionUtils.isEmpty(phoneList) || outView == null) {
            return;
        }
        Context context = AgentApplication.getContext();
        final ConstraintLayout onlyOneLayout = outView.findViewById(R.id.view_contact_only_one);
        final ConstraintLayout listLayout = outView.findViewById(R.id.view_contact_list);
        CardSourceView sourceView = outView.findViewById(R.id.view_contact_source);
        sourceView.getImageViewIcon().setImageResource(AppIconUtil.getAppIconResId("com.android.contacts"));
        sourceView.getTextViewName().setText(this.context.getString(R.string.contact_pkg_name));
        sourceView.getTextViewName().setTextColor(context.getColor(R.color.view_contact_out_source));

        final Contact contact = contactCardData.getContact();
        String photoUri = contact.getPhoto();

        if (phoneList.size() > 1) {
            onlyOneLayout.setVisibility(GONE);
            //多个号码使用ListView显示
            ListView listView = listLayout.findViewById(R.id.contact_list);
            TextView contactNameView = listLayout.findViewById(R.id.contact_name);
            String contactName = contact.getName();
            setContactName(contactNameView, contactName);
            ImageView iconView = listLayout.findViewById(R.id.contact_photo);
            TextView iconTextView = listLayout.findViewById(R.id.contact_photo_text);
            loadOutContactPhoto(iconView, photoUri, iconTextView, contactName);

            // List items are inflated with the context from DeviceUtils.getFlipContext() rather
            // than the application context used by the other two styles.
            listView.setAdapter(new ViewContactAdapter(DeviceUtils.getFlipContext(), R.layout.item_flip_outside_view_contact, phoneList, contactName));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    openContactDetail(contact);
                }
            });
        } else {
            ImageView contactCopy = onlyOneLayout.findViewById(R.id.contact_copy);
            ImageView contactCall = onlyOneLayout.findViewById(R.id.contact_call);
            TextView contactNumView = onlyOneLayout.findViewById(R.id.contact_phone_num);
            final String phoneNum = phoneList.get(0).getPhoneNum();
            contactNumView.setText(AppLaunchUtil2.formatPhoneNumber(phoneNum));
            listLayout.setVisibility(GONE);

            TextView contactNameView = onlyOneLayout.findViewById(R.id.contact_name);
            final String contactName = contact.getName();
            setContactName(contactNameView, contactName);
            ImageView iconView = onlyOneLayout.findViewById(R.id.contact_photo);
            TextView iconTextView = onlyOneLayout.findViewById(R.id.contact_photo_text);
            loadOutContactPhoto(iconView, photoUri, iconTextView, contactName);

            contactCopy.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    copyPhoneNum(phoneNum);
                }
            });
            contactCall.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    String contactCallText = ViewContactCardView.this.context.getString(R.string.phone_calling_contact,
                            contactName);
                    AppLaunchUtil2.callPhoneWithContact(AgentApplication.getContext(), phoneNum, contactName, contactCallText);
                }
            });
            onlyOneLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openContactDetail(contact);
                }
            });
        }
    }

    @Override
    public boolean hasPendingContent() {
        // Always reports true, whatever data was bound.
        return true;
    }

    private void setContactName(TextView contactNameView, String name) {
        contactNameView.setText(name);
    }

    /**
     * 加载联系人头像
     */
    private void loadContactPhoto(ImageView iconView, String uriString) {
        // Style 1 falls back to the full-screen account drawable, and every other style falls back
        // to the float variant. Style 2 never reaches this method, because it uses
        // loadOutContactPhoto.
        int defaultImgId = R.drawable.ic_mine_account;
        if (cardStyle != 1) {
            defaultImgId = R.drawable.ic_float_mine_account;
        }
        // With a non-empty URI the default drawable is handed to the circular loader. With an
        // empty or null URI it is set as the view's background, not its image.
        if (!TextUtils.isEmpty(uriString)) {
            try {
                Uri uri = Uri.parse(uriString);
                //使用圆形加载
                ImageLoader.getInstance().loadUriCircle(AgentApplication.getContext(), uri, iconView, defaultImgId);
            } catch (Exception e) {
                // A failure in parsing or loading is only logged, so the view keeps whatever it
                // showed before.
                LogUtils2.debug(TAG, "error is ", e);
            }
        } else {
            iconView.setBackgroundResource(defaultImgId);
        }
    }

    /**
     * 加载外屏联系人头像
     */
    private void loadOutContactPhoto(ImageView iconView, String uriString, TextView textView, String contactName) {
        // The placeholder background and the name's first character are set before any loading, so
        // they show while loading, on failure and when no photo URI exists. For example, the name
        // "Anna" shows "A".
        iconView.setBackgroundResource(R.drawable.bg_view_contact_flip_outside_head);
        // With an empty or null name the text view keeps its previous text, and the log line below
        // prints that text.
        if (!TextUtils.isEmpty(contactName)) {
            textView.setText(contactName.substring(0, 1));
        }
        LogUtils2.info(TAG, "setOutContactPhoto " + textView.getText().toString());
        if (!TextUtils.isEmpty(uriString)) {
            try {
                Uri uri = Uri.parse(uriString);
                // Uses the view's context field, not the application context. When that context is
                // no longer alive the method returns, leaving only the placeholder and initial.
                if (!ImageLoader.getInstance().isContextAlive(context)) {
                    return;
                }
                // Loads the photo without disk caching or animation, centre-cropped and drawn
                // through a circular border transform into the image view. The placeholder
                // background remains beneath the loaded image.
                Glide.with(context)
                        .load(uri)
                        .centerCrop()
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .listener(new RequestListener<Uri, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, Uri model, Target<GlideDrawable> target, boolean isFirstResource) {
                                // On a load error this restores the placeholder and initial.
                                // Returning false lets Glide go on with its default failure
                                // handling.
                                iconView.setBackgroundResource(R.drawable.bg_view_contact_flip_outside_head);
                                if (!TextUtils.isEmpty(contactName)) {
                                    textView.setText(contactName.substring(0, 1));
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                // Returning false lets Glide set the loaded drawable into the
                                // target as usual.
                                return false;
                            }
                        })
                        .transform(new CircleBorderTransform(context))
                        .into(iconView);
            } catch (Exception e) {
                LogUtils2.debug(TAG, "error is ", e);
            }
        }
    }

    /**
     * 复制电话号码
     */
    private void copyPhoneNum(String phoneNum) {
        // The full number is written to the debug log before copying.
        LogUtils2.debug(TAG, "copy phone num " + phoneNum);
        final Context context = AgentApplication.getContext();

        try {
            // The number is placed on the clipboard as plain text under the label "text". The
            // value 2000 is the duration argument passed to the toast helper.
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData realPasteClip = ClipData.newPlainText("text", phoneNum);
            clipboardManager.setPrimaryClip(realPasteClip);
            ToastUtils.showToast(context, context.getString(R.string.phone_number_copied),
                    2000);
        } catch (Exception e) {
            // Any exception from the clipboard service or the toast shows the parameter-error
            // toast instead and logs the failure.
            ToastUtils.showToast(context, context.getString(R.string.msg_param_error)
                    , 2000);
            LogUtils2.error(TAG, "copy to clipboard exception!", e);
        }
    }

    /**
     * 打开联系人详情
     */
    private void openContactDetail(Contact contact) {
        Uri singleUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(contact.getId()));
        Intent locationIntent = new Intent();
        locationIntent.setAction(Intent.ACTION_VIEW);
        locationIntent.setData(singleUri);
        // FLAG_ACTIVITY_NEW_TASK is set only when ActivityFlagUtil reports that it is required.
        // Otherwise the intent carries no flags.
        if (ActivityFlagUtil.isNewTaskRequired()) {
            locationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Launches through the view's context field with ActivityLauncher.startActivitySafely.
        ActivityLauncher.startActivitySafely(context, locationIntent);
        // The float window is removed right after the launch request, whether or not a contacts
        // viewer handled the intent.
        FloatWindowManager.getInstance().removeFloatWindow();
    }
}
