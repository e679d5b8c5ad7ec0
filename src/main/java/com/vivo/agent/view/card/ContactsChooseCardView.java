/*
 * Shows a list of contacts or phone numbers for the user to pick from, and turns a tap into a
 * "client.select_list" event that carries the 1-based item number and the card's slot map.
 * loadCardData picks one of three layouts. Cards that support background messages get a horizontal
 * RecyclerView with arrow buttons. Car-mode and carlife cards get a paged ViewPager or ViewPager2
 * with page dots. All other cards get a ListView from one of three stubs, chosen by displayType.
 * Each stub is inflated on first use and its views are kept for later loads. The pager path keeps
 * viewList, indicators and the fold-screen flag in fields, which the page listeners and
 * refreshItemStyles read after showCarCard has filled them.
 */
package com.vivo.agent.view.card;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.base.util.CollectionUtils;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.display.DisplayManager;
import com.vivo.agent.event.PayloadCreateEvent;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.intentparser.message.Contact;
import com.vivo.agent.intentparser.message.PhoneInfo;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.ContactsChooseCardData;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.util.AppLauncher;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.BaseFlipListCardView;
import com.vivo.agent.view.adapter.CarlifeChooseAdapter;
import com.vivo.agent.view.adapter.ContactBgMsgAdapter;
import com.vivo.agent.view.adapter.ContactBgMsgItmeDecration;
import com.vivo.agent.view.adapter.ContactsChooseAdapter;
import com.vivo.agent.view.adapter.FlipCarNetAdapter;
import com.vivo.agent.view.adapter.PhoneInfoChooseAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsChooseCardView extends BaseFlipListCardView implements CardBindable {
    private final String tag = "ContactsChooseCardView";
    private Context context;
    /**
     * ListView adapter, replaced on each ListView load. It is a ContactsChooseAdapter for
     * contactsType 0 and a PhoneInfoChooseAdapter for contactsType 1.
     */
    private ArrayAdapter adapter;
    /**
     * Report parameters shared by loads and list clicks. Entries are overwritten, never cleared,
     * so keys such as content or message_id from an earlier click stay until they are replaced.
     */
    private Map<String, String> extras = new HashMap<>();

    /* ViewStub */
    private ViewStub floatContactStub;
    /**
     * Stubs are looked up in initView and each one is inflated at most once. The matching
     * inflated-view field below stays null until then and serves as the guard.
     */
    private ViewStub flipOutsideContactStub;
    private ViewStub fullContactStub;
    private ViewStub bgMsgStub;
    private ViewStub carLifeStub;
    private ViewStub carModeStub;
    /* ListView */
    private ListView listView;
    /**
     * Row of the background-message layout. Its adapter, layout manager and scroll listener are
     * set on every load.
     */
    private RecyclerView bgMsgRecyclerView;
    private ContactBgMsgAdapter bgMsgAdapter;
    private ImageView leftArrow;
    private ImageView rightArrow;
    /* ViewStub inflate */
    private View floatContactView;
    /**
     * Inflated stub roots. A non-null value means the stub has already been replaced in the
     * hierarchy and must not be inflated again.
     */
    private View flipOutsideContactView;
    private View fullContactView;
    private View bgMsgView;
    private View carLifeView;
    private View carModeView;

    /**
     * Bottom panel of the carlife layout. Its background is re-chosen from night mode on every car
     * load.
     */
    private View carLifeBottomView;
    /* ViewPager */
    private ViewPager carModePager;
    private ViewPager2 carLifePager;
    /* ViewPage Item View List */
    private List<View> viewList = new ArrayList<>();
    /* ViewPage indicators */
    private List<ImageView> indicators = new ArrayList<>();

    /**
     * Slot map from the card data. Every click path sends it with its selection event, and the
     * phone-number ListView click writes selectType into it in place, so later events carry that
     * entry too.
     */
    private Map slot;
    /**
     * Set only when loadCardData gets non-null data. The page listeners and refreshItemStyles read
     * it; the inherited currentCardData is set separately, and only for car cards.
     */
    private ContactsChooseCardData cardData;

    /**
     * Holds the fold inner-screen state from DeviceUtils, which decides the car-mode item
     * margins.
     */
    private boolean nightMode = false;
    /**
     * Adapter positions the arrow buttons scroll to. updateArrows recomputes both on every scroll
     * callback, and -1 means that arrow has no target.
     */
    private int leftTargetPosition = -1;
    private int rightTargetPosition = -1;

    /**
     * The context is kept for inflating pages, building adapters and resolving colours and
     * strings.
     */
    public ContactsChooseCardView(Context context) {
        super(context);
        this.context = context;
    }

    public ContactsChooseCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ContactsChooseCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public void initView(int pageNum) {
        // All six stubs are looked up here. loadCardData and the inflate helpers dereference these
        // fields, so initView must run before any card data is loaded.
        super.initView(pageNum);
        floatContactStub = findViewById(R.id.float_contact_choose_view_stub);
        flipOutsideContactStub = findViewById(R.id.flip_outside_contact_choose_view_stub);
        fullContactStub = findViewById(R.id.full_contact_choose_view_stub);
        bgMsgStub = findViewById(R.id.float_back_msg_view_stub);
        carLifeStub = findViewById(R.id.float_car_life_view_stub);
        carModeStub = findViewById(R.id.float_car_mode_view_stub);
    }

    @Override
    public void loadCardData(BaseCardData cardData) {
        super.loadCardData(cardData);
        // These common report keys are written on every load, even when cardData is null.
        extras.put("button_type", "choose_list");
        extras.put("execute_link", "do_for_more");
        extras.put("intent", AgentSessionInfo.getActionType());
        if (cardData != null) {
            this.cardData = (ContactsChooseCardData) cardData;
            LogUtils2.verbose("ContactsChooseCardView", "ContactsChooseCardData: " + this.cardData);
            slot = ((ContactsChooseCardData) cardData).getSlot();
            // The report gets the list's string form; a null list becomes the text "null".
            String list = String.valueOf(((ContactsChooseCardData) cardData).getList());
            extras.put("list", list);
            // Branch order matters: background-message support wins over the car flags, and the
            // ListView layout is used only when neither applies.
            if (((ContactsChooseCardData) cardData).isSupportBgMsg()) {
                showBgMsgCard(cardData);
            } else if (this.cardData.isCarlifeCard() || this.cardData.isCarModeCard()) {
                MinFloatDisappearEngine.getInstance().stopTimer(102);
                // currentCardData must be set before showCarCard, which stores the page count in
                // it for initIndicator to read.
                currentCardData = (ContactsChooseCardData) cardData;
                showCarCard(cardData);
            } else {
                // displayType 1 uses the full list and 0 uses the float list; any other value uses
                // the flip-outside list. Each helper assigns listView only on its first inflate.
                if (displayType == 1) {
                    inflateFullList();
                } else if (displayType == 0) {
                    inflateFloatList();
                } else {
                    inflateFlipOutsideList();
                }

                // contactsType 0 lists whole contacts. Type 1 lists phone numbers, and any other
                // value sets no adapter or click listener.
                if (((ContactsChooseCardData) cardData).getContactsType() == 0) {
                    // A copy is taken so the adapter and the click handler index the same list,
                    // whatever later happens to the card data's own list.
                    final List<Contact> contactList = new ArrayList<>(((ContactsChooseCardData) cardData).getList());
                    adapter = new ContactsChooseAdapter(context,
                            R.layout.phone_contact_list_item, contactList, displayType);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                Map params;
                                // The request text embeds the 1-based row number, so tapping
                                // position 2 sends "3" both in the text and as the event's
                                // selection argument.
                                String content = AgentApplication.getContext()
                                        .getString(R.string.moran_list_choose_request, (position + 1) + "");
                                extras.put("content", content);
                                extras.put("message_id", AgentSessionInfo.getUtterance());
                                extras.put("session_id", AgentSessionInfo.getRequestId());
                                DataReportUtil.getInstance().scheduleReport("035|001|01|032", extras);
                                params = PayloadBuilder.buildAsrTextSlot(content, "");
                                onItemChosen();
                                SmartVoiceManager.getInstance().submitEvent(new PayloadCreateEvent("client.select_list",
                                        slot, params, (position + 1) + "", "1"));
                                LogUtils2.verbose("ContactsChooseCardView",
                                        "ContactsChooseCard clicked item NO: " + (position + 1)
                                                + ", Data: " + contactList.get(position).toString());
                            } catch (IndexOutOfBoundsException e) {
                                LogUtils2.error("ContactsChooseCardView", "IndexOutOfBoundsException: " + e);
                                LogUtils2.error("ContactsChooseCardView", "contactList: "
                                        + contactList + ", position: " + position);
                            }
                        }
                    });
                }
                // Type 1 needs the first contact and its phone list to be non-null. Without them
                // no adapter is set and the list keeps any previous one.
                if (((ContactsChooseCardData) cardData).getContactsType() == 1
                        && ((ContactsChooseCardData) cardData).getList().get(0) != null
                        && ((ContactsChooseCardData) cardData).getList().get(0).getPhoneInfoList() != null) {
                    final List<PhoneInfo> phoneInfoList = new ArrayList<>();
                    phoneInfoList.addAll(((ContactsChooseCardData) cardData).getList().get(0).getPhoneInfoList());

                    // For a phone call, the numbers of all contacts are appended in list order, so
                    // row numbers run across contacts. For example, with 2 numbers for the first
                    // contact and 3 for the second, row 4 is the second contact's second number.
                    if ("phone.phone_call".equals(slot.get("intent"))) {
                        for (int i = 1; i < ((ContactsChooseCardData) cardData).getList().size(); i++) {
                            phoneInfoList.addAll(((ContactsChooseCardData) cardData).getList().get(i)
                                    .getPhoneInfoList());
                        }
                    }

                    adapter = new PhoneInfoChooseAdapter(context,
                            R.layout.phone_contact_list_item, phoneInfoList, (String) slot.get("intent"), displayType);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                Map params;
                                String content = AgentApplication.getContext()
                                        .getString(R.string.moran_list_choose_request, (position + 1) + "");
                                extras.put("content", content);
                                extras.put("message_id", AgentSessionInfo.getUtterance());
                                extras.put("session_id", AgentSessionInfo.getRequestId());
                                DataReportUtil.getInstance().scheduleReport("035|001|01|032", extras);
                                params = PayloadBuilder.buildAsrTextSlot(content, "");
                                // selectType 1 is put into the shared slot before submitting, so
                                // this event, and any later event using the same slot, carries it.
                                slot.put("selectType", 1);
                                SmartVoiceManager.getInstance().submitEvent(new PayloadCreateEvent("client.select_list",
                                        slot, params, (position + 1) + "", "1"));
                                onItemChosen();
                                LogUtils2.verbose("ContactsChooseCardView",
                                        "ContactsChooseCard clicked item NO: " + (position + 1)
                                                + ", Data: " + phoneInfoList.get(position).toString());
                            } catch (IndexOutOfBoundsException e) {
                                LogUtils2.error("ContactsChooseCardView", "IndexOutOfBoundsException: " + e);
                                LogUtils2.error("ContactsChooseCardView", "phoneInfoList: "
                                        + phoneInfoList + ", position: " + position);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Binds listView to the full-screen list on first inflate. Only this variant turns off
     * over-scroll effects.
     */
    private void inflateFullList() {
        if (fullContactView == null) {
            fullContactView = fullContactStub.inflate();
            listView = fullContactView.findViewById(R.id.full_list_choose);
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    /**
     * Binds listView to the float list on first inflate. Later loads reuse the bound list.
     */
    private void inflateFloatList() {
        if (floatContactView == null) {
            floatContactView = floatContactStub.inflate();
            listView = floatContactView.findViewById(R.id.float_list_choose);
        }
    }

    /**
     * Binds listView to the flip-outside list on first inflate. Later loads reuse the bound list.
     */
    private void inflateFlipOutsideList() {
        if (flipOutsideContactView == null) {
            flipOutsideContactView = flipOutsideContactStub.inflate();
            listView = flipOutsideContactView.findViewById(R.id.flip_outside_list_choose);
        }
    }

    /**
     * Builds the horizontal background-message row. Contacts or the first contact's numbers go
     * into a ContactBgMsgAdapter, taps go to handleContactClick, and the scroll listener keeps the
     * left and right arrows in step with the visible items.
     */
    private void showBgMsgCard(BaseCardData cardData) {
        // The stub is inflated once; a later load reuses the same row.
        if (bgMsgView == null) {
            bgMsgView = bgMsgStub.inflate();
            bgMsgRecyclerView = (RecyclerView) bgMsgView.findViewById(R.id.contact_bg_msg_list);
            leftArrow = (ImageView) bgMsgView.findViewById(R.id.contact_bg_msg_left);
            rightArrow = (ImageView) bgMsgView.findViewById(R.id.contact_bg_msg_right);
        }
        // Both arrows start hidden on each load, and only updateArrows makes them visible again.
        leftArrow.setVisibility(View.INVISIBLE);
        rightArrow.setVisibility(View.INVISIBLE);
        // A new layout manager is made per load, and the scroll listener closes over this
        // instance.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        ContactsChooseCardData contactsChooseCardData = (ContactsChooseCardData) cardData;
        // Both lists are created so the click lambda can capture them; only the one matching
        // contactsType is filled.
        final List<PhoneInfo> phoneInfoList = new ArrayList<>();
        final List<Contact> contactList = new ArrayList<>();
        if (contactsChooseCardData.getContactsType() == 0) {
            contactList.addAll(contactsChooseCardData.getList());
            // An empty contact list returns before any adapter or listener is set on the row.
            if (contactList.size() == 0) {
                LogUtils2.error(tag, "contact info error");
                return;
            }
            bgMsgAdapter = new ContactBgMsgAdapter(context, contactList);
        } else if (contactsChooseCardData.getContactsType() == 1) {
            // Unlike the ListView and pager paths, type 1 here shows only the first contact's
            // numbers, together with that contact's name, even for phone calls.
            if (contactsChooseCardData.getList().get(0) == null || contactsChooseCardData.getList().get(0).getPhoneInfoList() == null) {
                LogUtils2.error(tag, "phone info error");
                return;
            }
            phoneInfoList.addAll(contactsChooseCardData.getList().get(0).getPhoneInfoList());
            String name = contactsChooseCardData.getList().get(0).getName();
            bgMsgAdapter = new ContactBgMsgAdapter(context, phoneInfoList, name);
        }
        if (bgMsgAdapter != null) {
            // Both lists are passed to the handler, which picks the one matching contactsType for
            // its log line.
            bgMsgAdapter.setOnItemClickListener(pos -> handleContactClick(contactsChooseCardData, contactList, phoneInfoList, pos));
            bgMsgRecyclerView.setLayoutManager(linearLayoutManager);
            bgMsgRecyclerView.setAdapter(bgMsgAdapter);
            ContactBgMsgItmeDecration decration = new ContactBgMsgItmeDecration(DensityUtils.dpToPx(context, 6.0F), 0, 0, 0);
            // A later load reuses the row, which already has its spacing.
            if (bgMsgRecyclerView.getItemDecorationCount() == 0) {
                bgMsgRecyclerView.addItemDecoration(decration);
            }

            // onScrolled fires during drags and flings; the idle callback recomputes the arrows
            // once more after scrolling settles.
            bgMsgRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int fullStart = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                    int fullend = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                    int visbleEnd = linearLayoutManager.findLastVisibleItemPosition();
                    int visbleStart = linearLayoutManager.findFirstVisibleItemPosition();
                    int size = bgMsgAdapter.getItemCount();
                    LogUtils2.debug(tag, "first" + " size " + size + " fullStart " + fullStart + " fullend " + fullend + "  visbleEnd " + visbleEnd + " visbleStart " + visbleStart);
                    updateArrows(fullStart, fullend, visbleStart, visbleEnd, size, linearLayoutManager);
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        int fullStart = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                        int fullend = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                        int visbleEnd = linearLayoutManager.findLastVisibleItemPosition();
                        int visbleStart = linearLayoutManager.findFirstVisibleItemPosition();
                        int size = bgMsgAdapter.getItemCount();
                        LogUtils2.debug(tag, "size " + size + " fullStart " + fullStart + " fullend " + fullend + "  visbleEnd " + visbleEnd + " visbleStart " + visbleStart);
                        updateArrows(fullStart, fullend, visbleStart, visbleEnd, size, linearLayoutManager);
                    }
                }
            });
        }
    }

    /**
     * Converts the 0-based adapter position into the 1-based selection: pos 0 becomes "1". It
     * submits the event, calls onItemChosen, then logs and reports an order result whose codes
     * depend on contactsType. The catch covers any failure here, including an out-of-range index
     * in the log lines, which run after the event has been sent.
     */
    private void handleContactClick(final ContactsChooseCardData cardData, final List<Contact> contactList,
                                    final List<PhoneInfo> phoneInfoList, int pos) {

        try {
            int index = pos + 1;
            String content = String.valueOf(index);
            String result = AgentApplication.getContext().getString(R.string.moran_list_choose_request, content);
            Map params = PayloadBuilder.buildAsrTextSlot(result, "");
            SmartVoiceManager.getInstance().submitEvent(new PayloadCreateEvent("client.select_list",
                    slot, params, content, "1"));
            onItemChosen();
            if (cardData.getContactsType() == 0) {
                LogUtils2.debug(tag,
                        "ContactsChooseCard clicked item NO: " + index
                                + ", Data: " + contactList.get(pos).toString());
                DataReportUtil.getInstance().reportOrderResult(
                        "message", "msg_send_message", "2", "3", content);
            } else {
                if (cardData.getContactsType() == 1) {
                    LogUtils2.debug(tag,
                            "phoneChooseCard clicked item NO: " + index
                                    + ", Data: " + phoneInfoList.get(pos).toString());
                    DataReportUtil.getInstance().reportOrderResult(
                            "message", "msg_send_message", "3", "4", content);
                }
            }
        } catch (Exception e) {
            LogUtils2.debug(tag, "contact choose", e);
        }
    }

    /**
     * Decides which arrows show and where they scroll, from the first and last visible and fully
     * visible positions. A fully-visible position of -1 means no item is wholly on screen, and
     * then both arrows point at the partly visible ends. For example, with 10 items, visible 2..5
     * and fully visible 3..4, the left target is 2 and the right target is 5. With visible and
     * fully visible both 3..5, the targets become 2 and 6.
     */
    private void updateArrows(int fullStart, int fullend, int visbleStart, int visbleEnd, int size, LinearLayoutManager manager) {
        // With no items or no manager, the arrows are left as they are.
        if (size <= 0 || manager == null) {
            return;
        }
        // The targets are reset so an arrow that ends up hidden carries no stale position.
        leftTargetPosition = -1;
        rightTargetPosition = -1;
        if (fullStart == -1) {
            leftArrow.setVisibility(View.VISIBLE);
            leftTargetPosition = visbleStart;
            if (leftTargetPosition < 0) {
                leftTargetPosition = 0;
            }
        } else if (visbleStart < fullStart) {
            leftArrow.setVisibility(View.VISIBLE);
            leftTargetPosition = visbleStart;
            if (leftTargetPosition < 0) {
                leftTargetPosition = 0;
            }
        } else if (visbleStart == fullStart && visbleStart == 0) {
            leftArrow.setVisibility(View.INVISIBLE);
        } else if (visbleStart == fullStart && visbleStart > 0) {
            leftArrow.setVisibility(View.VISIBLE);
            leftTargetPosition = visbleStart - 1;
        } else {
            leftArrow.setVisibility(View.INVISIBLE);
        }

        // Mirror of the left-arrow rules. A partly cut item at the end is the target; otherwise
        // the target is the item after the last visible one, unless that item is the last of the
        // list.
        if (fullStart == -1) {
            rightArrow.setVisibility(View.VISIBLE);
            rightTargetPosition = visbleEnd;
        } else if (visbleEnd > fullend) {
            rightArrow.setVisibility(View.VISIBLE);
            rightTargetPosition = visbleEnd;
        } else if (visbleEnd == fullend && visbleEnd == size - 1) {
            rightArrow.setVisibility(View.INVISIBLE);
        } else if (visbleEnd == fullend && visbleEnd < size - 1) {
            rightArrow.setVisibility(View.VISIBLE);
            rightTargetPosition = visbleEnd + 1;
            if (rightTargetPosition >= size) {
                rightTargetPosition = size - 1;
            }
        } else {
            rightArrow.setVisibility(View.INVISIBLE);
        }
        LogUtils2.debug(tag, "click next left: " + leftTargetPosition + " right: " + rightTargetPosition);
        // Listeners are only set when the arrow shows and has a target. They read the target
        // fields when tapped, so the latest computed position is used.
        if (leftArrow.getVisibility() == View.VISIBLE && leftTargetPosition != -1) {
            leftArrow.setOnClickListener(v -> scrollToPrevious(manager, v));
        }
        if (rightArrow.getVisibility() == View.VISIBLE && rightTargetPosition != -1) {
            rightArrow.setOnClickListener(v -> scrollToNext(manager, v));
        }
    }

    /**
     * Offset 0 puts the target item at the start edge of the row.
     */
    private void scrollToPrevious(LinearLayoutManager manager, View view) {
        manager.scrollToPositionWithOffset(leftTargetPosition, 0);
    }

    /**
     * Putting the next hidden item at the start edge moves the row forward by about one visible
     * width.
     */
    private void scrollToNext(LinearLayoutManager manager, View view) {
        manager.scrollToPositionWithOffset(rightTargetPosition, 0);
    }

    /**
     * Builds the paged car layout. It collects up to nine contacts or numbers, puts three per page
     * into inflated item layouts, hands the pages to the pager's adapter, and then adds page dots
     * and restores the saved page when there is more than one page.
     */
    private void showCarCard(BaseCardData cardData) {
        LinearLayout indicator = null;
        // Car mode uses a horizontal ViewPager. Carlife uses a vertical ViewPager2 whose
        // background follows night mode.
        // Each stub is inflated once; a later load reuses the same pager.
        if (cardData.isCarModeCard()) {
            if (carModeView == null) {
                carModeView = carModeStub.inflate();
                carModePager = carModeView.findViewById(R.id.list_choose_view_pager);
                carModePager.addOnPageChangeListener(carModePageListener);
            }
            // The dot container is looked up again on each load from the inflated car view.
            indicator = carModeView.findViewById(R.id.list_choose_indicator);
        } else {
            if (carLifeView == null) {
                carLifeView = carLifeStub.inflate();
                carLifeBottomView = carLifeView.findViewById(R.id.carlife_bottom_card);
                carLifePager = carLifeView.findViewById(R.id.carlife_choose_card_view_pager);
            }
            if (DisplayManager.getInstance().isNightMode()) {
                carLifeBottomView.setBackground(getResources().getDrawable(R.drawable.carlife_window_bg_night, null));
            } else {
                carLifeBottomView.setBackground(getResources().getDrawable(R.drawable.carlife_window_bg, null));
            }
            carLifePager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
            // Removing before adding keeps exactly one copy of the callback registered across
            // reloads of the same pager.
            carLifePager.unregisterOnPageChangeCallback(carLifePageCallback);
            carLifePager.registerOnPageChangeCallback(carLifePageCallback);
            indicator = carLifeView.findViewById(R.id.list_choose_indicator);
        }
        // Dots and pages are rebuilt for each load, so the dot list, the container and the page
        // list are emptied first.
        indicators.clear();
        indicator.removeAllViews();
        viewList.clear();
        SpecialStateBaseUtil.forbidNightMode(indicator);

        ContactsChooseCardData contactsChooseCardData = (ContactsChooseCardData) cardData;
        // The raw list holds Contact items for type 0 and PhoneInfo items for type 1, built with
        // the same phone-call merging as the ListView path.
        List list = new ArrayList<>();
        if (contactsChooseCardData.getContactsType() == 0) {
            list.addAll(contactsChooseCardData.getList());
        } else if (contactsChooseCardData.getContactsType() == 1 && contactsChooseCardData.getList().get(0) != null
                && contactsChooseCardData.getList().get(0).getPhoneInfoList() != null) {
            list.addAll(contactsChooseCardData.getList().get(0).getPhoneInfoList());
            if ("phone.phone_call".equals(slot.get("intent"))) {
                for (int i = 1; i < contactsChooseCardData.getList().size(); i++) {
                    list.addAll(contactsChooseCardData.getList().get(i)
                            .getPhoneInfoList());
                }
            }
        }

        // An empty list returns after the old dots and pages were cleared, before any adapter is
        // set.
        if (CollectionUtils.isEmpty(list)) {
            LogUtils2.debug(tag, "list is empty");
            return;
        }

        // Car-mode cards use their own item layout; carlife cards use the car-net layout.
        int resId = R.layout.list_car_net;
        if (contactsChooseCardData.isCarModeCard()) {
            resId = R.layout.list_car_mode_contact;
        }

        // Each page holds up to three items, at most nine items are shown
        View v = inflate(context, resId, null);
        viewList.add(v);
        View view = null;
        // The page count follows from the item count: 7 items give 3 pages holding 3, 3 and 1
        // items, and 4 items give 2 pages.
        int pageNum = 1;
        for (int i = 0, listSize = list.size(); i < listSize && i < 9; i++) {
            if (i == 3) {
                v = inflate(context, resId, null);
                viewList.add(v);
                pageNum = 2;
            } else if (i == 6) {
                v = inflate(context, resId, null);
                viewList.add(v);
                pageNum = 3;
            }

            // The index modulo 3 picks the slot on the current page: i = 4 fills contact_two on
            // page 2.
            if (i % 3 == 0) {
                view = v.findViewById(R.id.contact_one);
            } else if (i % 3 == 1) {
                view = v.findViewById(R.id.contact_two);
            } else {
                view = v.findViewById(R.id.contact_three);
            }

            // The tap handler reads the number back from the order text, so it depends on the "N."
            // format written below. A slot whose order text is empty sends nothing.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView contactPlace = v.findViewById(R.id.contact_order);
                    if (contactPlace != null && !TextUtils.isEmpty(contactPlace.getText())) {
                        // The trailing dot is dropped: "5." becomes "5", which is then sent as the
                        // selection.
                        String content = ((String) contactPlace.getText()).substring(0, contactPlace
                                .getText().length() - 1);
                        String orderResult = AgentApplication.getContext()
                                .getString(R.string.moran_list_choose_request, content);
                        Map params = PayloadBuilder.buildAsrTextSlot(orderResult, "");
                        SmartVoiceManager.getInstance().submitEvent(new PayloadCreateEvent("client.select_list",
                                slot, params, content, "1"));
                        LogUtils2.verbose("ContactsChooseCardView", "ContactsChooseCard clicked item NO: " + content);
                        onItemChosen();
                    }
                }
            });

            TextView order = view.findViewById(R.id.contact_order);
            TextView contactName = view.findViewById(R.id.contact_name);
            TextView contactPhone = view.findViewById(R.id.contact_phone);
            TextView contactPlace = view.findViewById(R.id.contact_place);
            // Text is white in night mode or on car-mode cards, and black otherwise.
            if (DisplayManager.getInstance().isNightMode() || cardData.isCarModeCard()) {
                order.setTextColor(context.getColor(R.color.color_white));
                contactName.setTextColor(context.getColor(R.color.color_white));
                contactPhone.setTextColor(context.getColor(R.color.color_white));
                contactPlace.setTextColor(context.getColor(R.color.color_white));
            } else {
                order.setTextColor(context.getColor(R.color.color_black));
                contactName.setTextColor(context.getColor(R.color.color_black));
                contactPhone.setTextColor(context.getColor(R.color.color_black));
                contactPlace.setTextColor(context.getColor(R.color.color_black));
            }
            contactPlace.setTypeface(Typeface.create("sans-serif-black", Typeface.NORMAL));

            Serializable item = (Serializable) list.get(i);
            // A Contact shows its first number and location only when its first PhoneInfo has a
            // non-null getEncrypt value. Otherwise those two fields keep the freshly inflated
            // layout's content.
            if (item instanceof Contact) {
                Contact contact = (Contact) item;
                order.setText((i + 1) + ".");
                contactName.setText(contact.getName());
                List<PhoneInfo> phoneInfoList = contact.getPhoneInfoList();
                if (!CollectionUtils.isEmpty(phoneInfoList) && phoneInfoList.get(0).getEncrypt() != null) {
                    PhoneInfo phoneInfo = phoneInfoList.get(0);
                    contactPhone.setText(phoneInfo.getPhoneNum());
                    String location = phoneInfo.getLocation();
                    // A location equal to the unknown string is shown with the unknown_location
                    // string instead.
                    if (context.getResources().getString(R.string.unknown).equals(phoneInfo.getLocation())) {
                        location = context.getResources().getString(R.string.unknown_location);
                    }
                    contactPlace.setText(location);
                }
            } else if (item instanceof PhoneInfo) {
                PhoneInfo phoneInfo = (PhoneInfo) item;
                order.setText((i + 1) + ".");
                contactName.setText(phoneInfo.getName());
                contactPhone.setText(phoneInfo.getPhoneNum());
                String location = phoneInfo.getLocation();
                if (context.getResources().getString(R.string.unknown).equals(phoneInfo.getLocation())) {
                    location = context.getResources().getString(R.string.unknown_location);
                }
                contactPlace.setText(location);
            }
        }
        // initIndicator reads this count to decide how many dots to draw.
        currentCardData.setPageNum(pageNum);

        if (cardData.isCarModeCard()) {
            FlipCarNetAdapter flipCarNetAdapter = new FlipCarNetAdapter(viewList);
            carModePager.setAdapter(flipCarNetAdapter);
            carModePager.setVisibility(VISIBLE);
        } else {
            CarlifeChooseAdapter carlifeChooseAdapter = new CarlifeChooseAdapter(viewList);
            carLifePager.setAdapter(carlifeChooseAdapter);
            carLifePager.setVisibility(VISIBLE);
        }

        // With several pages, the dots are built and the pager jumps to the page saved by the page
        // listeners. A single page hides the dots, and with exactly two items the empty third slot
        // is hidden. The early return means margin styling only runs for multi-page cards.
        if (pageNum > 1) {
            indicator.setVisibility(View.VISIBLE);
            initIndicator(indicator);
            if (cardData.isCarModeCard()) {
                carModePager.setCurrentItem(contactsChooseCardData.getCurrentPage());
            } else {
                carLifePager.setCurrentItem(contactsChooseCardData.getCurrentPage());
            }
        } else {
            indicator.setVisibility(View.GONE);
            if (!CollectionUtils.isEmpty(list) && list.size() == 2) {
                View three = v.findViewById(R.id.contact_three);
                three.setVisibility(View.GONE);
            }
            return;
        }
        // The fold inner-screen state is stored so onConfigurationChanged can restyle only when it
        // changes.
        nightMode = DeviceUtils.isFoldInnerScreen();
        refreshItemStyles();
    }

    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean night = DeviceUtils.isFoldInnerScreen();
        if (night != nightMode) {
            nightMode = night;
            refreshItemStyles();
        }
    }

    /**
     * Only car-mode cards are restyled. Each built page's three slots are visited, and slots
     * missing from a page are skipped by setItemStyle.
     */
    private void refreshItemStyles() {
        if (cardData == null || !cardData.isCarModeCard()) {
            return;
        }
        for (int i = 0; i < viewList.size(); i++) {
            View view = viewList.get(i);
            setItemStyle(view.findViewById(R.id.contact_one));
            setItemStyle(view.findViewById(R.id.contact_two));
            setItemStyle(view.findViewById(R.id.contact_three));
        }
    }

    /**
     * Sets the order, name and place margins for one slot. On a fold inner screen they are 20, 24
     * and 14 dp; otherwise they are 70, 50 and 70 dp. The cast requires these views to sit in a
     * ConstraintLayout. Setting the params again is what makes the changed margins take effect.
     */
    public void setItemStyle(View v) {
        if (v == null) {
            return;
        }
        TextView order = v.findViewById(R.id.contact_order);
        TextView name = v.findViewById(R.id.contact_name);
        TextView location = v.findViewById(R.id.contact_place);
        ConstraintLayout.LayoutParams orderParams = (ConstraintLayout.LayoutParams) order.getLayoutParams();
        ConstraintLayout.LayoutParams nameParams = (ConstraintLayout.LayoutParams) name.getLayoutParams();
        ConstraintLayout.LayoutParams locationParams = (ConstraintLayout.LayoutParams) location.getLayoutParams();
        if (nightMode) {
            orderParams.leftMargin = AppLauncher.dpToPx(20.0F);
            order.setLayoutParams(orderParams);

            nameParams.leftMargin = AppLauncher.dpToPx(24.0F);
            name.setLayoutParams(nameParams);

            locationParams.rightMargin = AppLauncher.dpToPx(14.0F);
            location.setLayoutParams(locationParams);
        } else {
            orderParams.leftMargin = AppLauncher.dpToPx(70.0F);
            order.setLayoutParams(orderParams);

            nameParams.leftMargin = AppLauncher.dpToPx(50.0F);
            name.setLayoutParams(nameParams);

            locationParams.rightMargin = AppLauncher.dpToPx(70.0F);
            location.setLayoutParams(locationParams);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Stops the same float-disappear timer, id 102, that loadCardData stops for car cards.
        MinFloatDisappearEngine.getInstance().stopTimer(102);
    }

    @Override
    protected void initIndicator(LinearLayout indicator) {
        if (currentCardData != null && currentCardData instanceof ContactsChooseCardData) {
            ContactsChooseCardData cardData = currentCardData;
            int bt_select = R.drawable.car_net_circle_select;
            int bt_unselect = R.drawable.car_net_circle_not_selector;
            if (cardData.isCarModeCard() || DisplayManager.getInstance().isNightMode()) {
                bt_select = R.drawable.car_life_circle_select;
                bt_unselect = R.drawable.car_life_circle_not_select;
            }
            for (int i = 0, size = currentCardData.getPageNum(); i < size; i++) {
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                if (cardData.isCarModeCard()) {
                    layoutParams.leftMargin = 10;
                    layoutParams.rightMargin = 10;
                } else {
                    layoutParams.topMargin = 10;
                    layoutParams.bottomMargin = 10;
                }
                if (i == 0) {
                    imageView.setImageResource(bt_select);
                } else {
                    imageView.setImageResource(bt_unselect);
                }
                indicators.add(imageView);
                indicator.addView(imageView, layoutParams);
            }
        }
    }

    @Override
    public boolean isListCard() {
        return true;
    }

    /**
     * Car-mode page listener. On each page change it stores the page in cardData, so a reload can
     * restore it, and repaints every dot. The page is stored inside the dot loop, so with no dots
     * nothing is stored.
     */
    private ViewPager.OnPageChangeListener carModePageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            for (int j = 0, indicatorSize = indicators.size(); j < indicatorSize; j++) {
                ImageView iv = indicators.get(j);
                cardData.setCurrentPage(position);
                int bt_select = R.drawable.car_net_circle_select;
                int bt_unselect = R.drawable.car_net_circle_not_selector;
                if (cardData.isCarModeCard()) {
                    bt_select = R.drawable.car_life_circle_select;
                    bt_unselect = R.drawable.car_life_circle_not_select;
                }
                if (j == position) {
                    iv.setImageResource(bt_select);
                } else {
                    iv.setImageResource(bt_unselect);
                }
            }
        }
    };

    /**
     * Carlife page callback. It does the same as the car-mode listener, except that the drawables
     * depend on night mode, as they do for carlife dots in initIndicator.
     */
    private ViewPager2.OnPageChangeCallback carLifePageCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            for (int j = 0, indicatorSize = indicators.size(); j < indicatorSize; j++) {
                ImageView iv = indicators.get(j);
                cardData.setCurrentPage(position);
                int bt_select = R.drawable.car_net_circle_select;
                int bt_unselect = R.drawable.car_net_circle_not_selector;
                if (DisplayManager.getInstance().isNightMode()) {
                    bt_select = R.drawable.car_life_circle_select;
                    bt_unselect = R.drawable.car_life_circle_not_select;
                }
                if (j == position) {
                    iv.setImageResource(bt_select);
                } else {
                    iv.setImageResource(bt_unselect);
                }
            }
        }
    };
}
