/*
 * Shows a scrolling card that lists either contacts or phone numbers for the user to pick from.
 * setContainerType must run before loadCardData, because it looks up the ListView that
 * loadCardData fills. loadCardData picks an adapter by contacts type and installs a click handler.
 * On a click, the handler reports the choice and submits a "client.select_list" payload carrying
 * the card's slot map and the 1-based row number. The slot map and report parameters are fields
 * shared by every click on the card.
 */
package com.vivo.agent.view.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.event.PayloadCreateEvent;
import com.vivo.agent.intentparser.message.Contact;
import com.vivo.agent.intentparser.message.PhoneInfo;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.ContactsChooseCardData;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.adapter.ContactsChooseAdapter;
import com.vivo.agent.view.adapter.PhoneInfoChooseAdapter;
import com.vivo.agent.view.card.newbase.ScrollCardView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsChooseFullCardView extends ScrollCardView implements CardBindable {

    private final String tag = "ContactsChooseFullCardView";
    private ListView listView;
    private ContactsChooseCardData cardData;
    private ArrayAdapter adapter;
    /**
     * Holds the card data's own slot map by reference, not a copy. The phone-number click handler
     * writes into it.
     */
    private Map slot;
    /**
     * Reused across clicks; each click overwrites the same three keys before scheduling the
     * report.
     */
    private Map<String, String> reportParams = new HashMap();

    public ContactsChooseFullCardView(Context context) {
        super(context);
        this.context = context;
        inflate(context, R.layout.card_full_list_choose, this);
    }

    public ContactsChooseFullCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflate(context, R.layout.card_full_list_choose, this);
    }

    public ContactsChooseFullCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        this.context = context;
        inflate(context, R.layout.card_full_list_choose, this);
    }

    /**
     * The ListView is looked up here rather than in a constructor. loadCardData relies on this
     * call having happened first.
     */
    @Override
    public void setContainerType(int containerType) {
        super.setContainerType(containerType);
        listView = (ListView) findViewById(R.id.full_list_choose);
        listView.setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    public void loadCardData(BaseCardData data) {
        super.loadCardData(data);
        // A null card returns only after the base class has already handled it.
        if (data == null) {
            return;
        }

        // Any non-null data that is not a ContactsChooseCardData fails this cast.
        cardData = (ContactsChooseCardData) data;
        slot = cardData.getSlot();

        if (cardData.getContactsType() == 0) {
            // Copies the contact list so the adapter and the click handler's log line share one
            // snapshot.
            List<Contact> list = new ArrayList<>(cardData.getList());
            adapter = new ContactsChooseAdapter(context, R.layout.phone_contact_list_item, list, cardStyle);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    try {
                        // The ListView position is 0-based, so it is shifted to 1-based. Tapping
                        // the third row gives position 2, which sends "3".
                        String inputText = AgentApplication.getContext().getString(R.string.moran_list_choose_request, (position + 1) + "");
                        reportParams.put("content", inputText);
                        reportParams.put("message_id", AgentSessionInfo.getUtterance());
                        reportParams.put("session_id", AgentSessionInfo.getRequestId());
                        DataReportUtil.getInstance().scheduleReport("035|001|01|032", reportParams);
                        Map asrTextSlot = PayloadBuilder.buildAsrTextSlot(inputText, "");
                        PayloadCreateEvent payloadCreateEvent = new PayloadCreateEvent("client.select_list",
                                slot, asrTextSlot, (position + 1) + "", "1");
                        SmartVoiceManager.getInstance().submitEvent(payloadCreateEvent);
                        // Any failure in reporting, building or submitting is caught and only
                        // logged, so a bad click never crashes the list.
                        LogUtils2.debug(tag, "ContactsChooseCard clicked item NO: " + (position + 1) + ", Data: " + list.get(position).toString());
                    } catch (Exception e) {
                        LogUtils2.error(tag, "e", e);
                    }
                }
            });
        }

        // The two type checks are separate ifs, and any other type leaves the list unchanged. Type
        // 1 reads element 0 directly, so the contact list must not be empty.
        if (cardData.getContactsType() == 1 && cardData.getList().get(0) != null && cardData.getList().get(0).getPhoneInfoList() != null) {
            List<PhoneInfo> list = new ArrayList<>();
            list.addAll(cardData.getList().get(0).getPhoneInfoList());
            // For a phone-call intent, the numbers of every contact are merged into one list.
            // Otherwise only the first contact's numbers are shown. With contacts A (2 numbers)
            // and B (1), a call shows 3 rows; any other intent shows 2.
            if ("phone.phone_call".equals(slot.get("intent"))) {
                for (int i = 1, size = cardData.getList().size(); i < size; i++) {
                    list.addAll(cardData.getList().get(i).getPhoneInfoList());
                }
            }

            // The intent goes to the adapter so it can render rows differently for calls and other
            // intents.
            adapter = new PhoneInfoChooseAdapter(context, R.layout.phone_contact_list_item, list, (String) slot.get("intent"), cardStyle);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    try {
                        String inputText = AgentApplication.getContext().getString(R.string.moran_list_choose_request, (position + 1) + "");
                        reportParams.put("content", inputText);
                        reportParams.put("message_id", AgentSessionInfo.getUtterance());
                        reportParams.put("session_id", AgentSessionInfo.getRequestId());
                        DataReportUtil.getInstance().scheduleReport("035|001|01|032", reportParams);
                        Map asrTextSlot = PayloadBuilder.buildAsrTextSlot(inputText, "");
                        // The flag is written into the shared slot map, so it stays there for
                        // every later click and payload from this card.
                        slot.put("selectType", 1);
                        PayloadCreateEvent payloadCreateEvent = new PayloadCreateEvent("client.select_list",
                                slot, asrTextSlot, (position + 1) + "", "1");
                        SmartVoiceManager.getInstance().submitEvent(payloadCreateEvent);
                        LogUtils2.verbose(tag, "ContactsChooseCard clicked item NO: " + (position + 1) + ", Data: " + list.get(position).toString());
                    } catch (Exception e) {
                        LogUtils2.error(tag, "e", e);
                    }
                }
            });
        }
    }
}
