/*
 * Shows a question-and-answer card in one of two layouts, each inflated from a view stub: a
 * full-screen layout when the inherited cardContainerType is 1, and a float-window layout
 * otherwise. initView must run before bindCardData, because binding writes into the child views
 * that initView looks up. bindCardData casts the data to QuestionCardData and picks the
 * "button_card", "list_card" or "button_list_card" branch, and in full mode it may also fill a
 * service section. Binding leaves buttonText, jumpLink, buttonListBean and servicePartData in
 * fields, and onClick reads them later to route each button through handleServicePartJump or to
 * send the text as a new query. Tablet padding is tuned at the end of every bind, and phone
 * padding when the view is attached.
 */
package com.vivo.agent.view.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.util.CollectionUtils;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.base.util.VarFontUtils;
import com.vivo.agent.base.view.ShadowCardView;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.fullscreeninteraction.event.FullScreenEventEngine;
import com.vivo.agent.intentparser.GlobalCommandBuilder;
import com.vivo.agent.model.bean.QaButtonBean;
import com.vivo.agent.model.bean.QaButtonList;
import com.vivo.agent.model.bean.QuestionAnswer;
import com.vivo.agent.model.bean.ServiceCard;
import com.vivo.agent.model.carddata.AskCardData;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.QuestionCardData;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.agent.util.AccessibilityUtil;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.adapter.QueryPhoneCardAdapter;
import com.vivo.agent.view.card.setlist.GridItemDecoration;
import com.vivo.agent.view.custom.ExpandableTextLayoutByLen;
import com.vivo.aisdk.net.payload.VivoPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The view is the click listener for every button it wires up, so onClick tells the buttons apart
 * by view id.
 */
public class QueryCardView extends BaseDynamicScrollCardView implements View.OnClickListener, CardBindable {
	/**
	 * Each of these stays null until its stub is inflated, and initView uses that null to inflate
	 * each stub at most once.
	 */
	private View floatCardView;
	private View fullCardView;
	private RecyclerView queryRecyclerView;
	private ViewStub floatCardStub;
	private ViewStub fullCardStub;
	private ViewGroup intentListView;
	private LinearLayout fullCardImageLayout;
	private RelativeLayout floatCardImageLayout;
	private TextView queryShowText;
	private TextView relativeQuestionText;
	private TextView querySubText;
	/**
	 * Written by the button_card and list_card binds and read by onClick; a bind that doesn't
	 * assign it leaves the earlier value in place.
	 */
	private String buttonText;
	private ExpandableTextLayoutByLen nlgText;
	private ExpandableTextLayoutByLen nlgButtonText;
	private ExpandableTextLayoutByLen nlgSubText;
	private QuestionCardData questionCardData;
	private CardSourceView cardSourceView;
	private Button jumpButton;
	private Button jumpButtonSub;
	private Button jumpButtonNew;
	private Button jumpButtonSubNew;
	/**
	 * When non-empty, onClick opens this link in preference to sending buttonText as a query.
	 */
	private String jumpLink;
	private final String TAG = "QueryCardView";
	private Context context;
	/**
	 * Assigned only in the button_list_card branch; onClick dereferences it only when the bound
	 * type is button_list_card.
	 */
	private QaButtonList buttonListBean;
	private LinearLayout subContentLayout;
	private TextView buttonTitleText;
	private ConstraintLayout servicePartLayout;
	private LinearLayout serverLeftLayout;
	private LinearLayout serverRightLayout;
	private TextView serverLeftText;
	private TextView serverRightText;
	private LinearLayout serverSingleLayout;
	private TextView serverSingleText;
	private TextView serverIntroText;
	private ImageView serverPartBg;
	/**
	 * Set only by bindServicePart, which runs in full mode; onClick null-checks it before using
	 * the service actions.
	 */
	private ServiceCard servicePartData;
	/**
	 * Every constructor keeps its context for color lookups and dp conversion in the bind methods.
	 */
	public QueryCardView(Context context) {
		super(context);
		this.context = context;
	}

	public QueryCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public QueryCardView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
	}

	public QueryCardView(Context mContext, ViewGroup mParent, int cardType) {
		super(mContext, mParent, cardType);
		this.context = mContext;
	}

	@Override
	public void initView(int cardType) {
		super.initView(cardType);
		LogUtils2.i(TAG, "initView: if cardContainerType: " + cardType);
		// Both stubs are looked up on each call, but only the stub for the current container type
		// is inflated.
		floatCardStub = findViewById(R.id.float_card_qa_view_stub);
		fullCardStub = findViewById(R.id.full_card_qa_view_stub);
		// The branch reads the inherited cardContainerType field, not the cardType argument.
		if (cardContainerType == 1) {
			// ViewStub.inflate removes the stub from its parent, so a second inflate would throw;
			// the null check makes a repeated initView keep the existing views.
			if (fullCardView == null) {
				fullCardView = fullCardStub.inflate();
				queryRecyclerView = fullCardView.findViewById(R.id.query_request_listview);
				intentListView = fullCardView.findViewById(R.id.intent_list);
				fullCardImageLayout = fullCardView.findViewById(R.id.queryCardImage);
				nlgText = fullCardView.findViewById(R.id.intent_choose_nlg_text1);
				nlgButtonText = fullCardView.findViewById(R.id.intent_choose_nlg_button);
				nlgSubText = fullCardView.findViewById(R.id.intent_choose_nlg_text_sub);
				subContentLayout = fullCardView.findViewById(R.id.sub_content_layout);
				querySubText = fullCardView.findViewById(R.id.query_show_sub);
				buttonTitleText = fullCardView.findViewById(R.id.button_title);
				jumpButton = fullCardView.findViewById(R.id.query_jump_bnt);
				VarFontUtils.setFontWeight(jumpButton, 80, 900);
				jumpButtonSub = fullCardView.findViewById(R.id.query_jump_bnt_sub);
				VarFontUtils.setFontWeight(jumpButtonSub, 80, 900);
				jumpButtonSubNew = fullCardView.findViewById(R.id.jump_bnt_sub);
				VarFontUtils.setFontWeight(jumpButtonSubNew, 80, 900);
				jumpButtonNew = fullCardView.findViewById(R.id.jump_bnt_new);
				VarFontUtils.setFontWeight(jumpButtonNew, 80, 900);
				queryShowText = fullCardView.findViewById(R.id.query_show);
				relativeQuestionText = fullCardView.findViewById(R.id.relative_question);
				cardSourceView = fullCardView.findViewById(R.id.query_card_source);
				// The source header gets a fixed label and icon here, once per inflation.
				cardSourceView.getTextViewName().setText(R.string.card_query_card);
				cardSourceView.getImageViewIcon().setBackgroundResource(R.drawable.icon_query_card);

				serverIntroText = fullCardView.findViewById(R.id.server_intro);
				servicePartLayout = fullCardView.findViewById(R.id.service_part);
				serverLeftLayout = fullCardView.findViewById(R.id.server_left);
				serverLeftText = fullCardView.findViewById(R.id.server_left_text);
				serverRightText = fullCardView.findViewById(R.id.server_right_text);
				serverRightLayout = fullCardView.findViewById(R.id.server_right);
				serverSingleText = fullCardView.findViewById(R.id.server_single_text);
				serverSingleLayout = fullCardView.findViewById(R.id.server_single);
				serverPartBg = fullCardView.findViewById(R.id.server_part_bg);
				// Must come after the lookups above, because it styles nlgButtonText, nlgText and
				// nlgSubText and reads fullCardView.
				applyCardStyle();
				// The service layouts and the three extra buttons exist only in the full layout,
				// so only this branch attaches listeners to them.
				serverLeftLayout.setOnClickListener(this);
				serverRightLayout.setOnClickListener(this);
				serverSingleLayout.setOnClickListener(this);

				jumpButtonSubNew.setOnClickListener(this);
				jumpButtonNew.setOnClickListener(this);
				jumpButtonSub.setOnClickListener(this);
				cardSourceView.refreshView();
			}
		} else {
			if (floatCardView == null) {
				floatCardView = floatCardStub.inflate();
				queryRecyclerView = floatCardView.findViewById(R.id.query_request_listview);
				intentListView = floatCardView.findViewById(R.id.intent_list);
				floatCardImageLayout = floatCardView.findViewById(R.id.queryCardImage);
				// In the float layout, nlgButtonText takes the id that the full layout uses for
				// nlgText; nlgText, nlgSubText and the service views stay null in float mode.
				nlgButtonText = floatCardView.findViewById(R.id.intent_choose_nlg_text1);
				jumpButton = floatCardView.findViewById(R.id.query_jump_bnt);
			}
		}
		// jumpButton exists in both layouts, so its listener is set after the branch on every
		// call.
		jumpButton.setOnClickListener(this);

	}

	@Override
	public void bindCardData(BaseCardData cardData) {
		// With null data only the padding is adjusted; any non-null data is cast to
		// QuestionCardData, so another card type throws ClassCastException.
		super.bindCardData(cardData);
		LogUtils2.i(TAG, "loadCardData");
		if(null == cardData) {
			adjustBottomPadding();
			return;
		}
		questionCardData = (QuestionCardData) cardData;
		LogUtils2.i(TAG, "QuestionCardData: " + questionCardData);
		String type = questionCardData.getType();
		// The service section is filled only in full mode, because its views are looked up only
		// there.
		if (cardContainerType == 1 && questionCardData.getmServicePart() != null) {
			bindServicePart(questionCardData.getmServicePart());
		}
		if ("button_card".equals(type)) {
			nlgButtonText.setVisibility(View.VISIBLE);
			// With a service part and no button bean, the answer is set directly here; with a bean
			// present, the full-mode block below sets the bean's answer instead. Without a service
			// part, the answer goes through setExpandableText.
			if(questionCardData.getmServicePart() != null) {
				if(questionCardData.getButtonBean() == null) {
					nlgButtonText.setTextAndSpacing(questionCardData.getAnswer());
				} else {
					LogUtils2.d(TAG, "has cardData ButtonBean");
				}
			}else {
				nlgButtonText.setExpandableText(questionCardData.getAnswer(), 10);
			}
			intentListView.setVisibility(View.GONE);
			if (cardContainerType == 1) {
				fullCardImageLayout.setVisibility(View.VISIBLE);
				nlgText.setVisibility(View.GONE);
				// A button bean replaces the card's answer with its own query and answer; the
				// smaller sub section appears only when querySub is non-empty.
				if(questionCardData.getButtonBean() != null) {
					QaButtonBean buttonBean = questionCardData.getButtonBean();
					queryShowText.setVisibility(View.VISIBLE);
					queryShowText.setText(buttonBean.getQuery());
					nlgButtonText.setTextAndSpacing(buttonBean.getAnswer());
					if(!TextUtils.isEmpty(buttonBean.getQuerySub())) {
						subContentLayout.setVisibility(View.VISIBLE);
						querySubText.setText(buttonBean.getQuerySub());
						nlgSubText.setTextAndSpacing(buttonBean.getAnswerSub());
						nlgSubText.setTextSize(12.0f);
						nlgSubText.setTextColor(context.getColor(R.color.general_qa_content_color));
					}
				}
			} else {
				floatCardImageLayout.setVisibility(View.VISIBLE);
			}

			// jumpLink is assigned only when the button text is non-empty, so a card with no
			// button text leaves both fields as an earlier bind set them.
			buttonText = questionCardData.getButtonText();
			if (!TextUtils.isEmpty(buttonText)) {
				jumpButton.setVisibility(View.VISIBLE);
				jumpLink = questionCardData.getButtonLink();
				jumpButton.setText(buttonText);
			} else {
				jumpButton.setVisibility(View.GONE);
			}
		} else if ("list_card".equals(type)) {
			bindListCard(questionCardData);
		} else if ("button_list_card".equals(type)) {
			// In float mode this type only hides the list and returns. In full mode the bean is
			// dereferenced straight away, so it must be non-null.
			intentListView.setVisibility(View.GONE);
			buttonListBean = questionCardData.getButtonListBean();
			if (cardContainerType != 1) {
				adjustBottomPadding();
				return;
			}
			queryShowText.setText(buttonListBean.getQuery());
			nlgText.setTextAndSpacing(buttonListBean.getAnswer());
			queryShowText.setVisibility(View.VISIBLE);
			nlgText.setVisibility(View.VISIBLE);
			// Three layouts follow: querySub and answerSub both set gives the sub section with the
			// alternate buttons; querySub alone becomes a title above the default buttons; no
			// querySub gives only the default buttons.
			if (!TextUtils.isEmpty(buttonListBean.getQuerySub())) {
				if(!TextUtils.isEmpty(buttonListBean.getAnswerSub())) {
					subContentLayout.setVisibility(View.VISIBLE);
					querySubText.setText(buttonListBean.getQuerySub());
					nlgSubText.setTextAndSpacing(buttonListBean.getAnswerSub());
					nlgSubText.setTextSize(12.0f);
					nlgSubText.setTextColor(context.getColor(R.color.general_qa_content_color));
					updateAltButtons();
				} else {
					buttonTitleText.setText(buttonListBean.getQuerySub());
					buttonTitleText.setVisibility(View.VISIBLE);
					updateDefaultButtons();
				}
			} else {
				updateDefaultButtons();
			}
		}


		// Runs last because adjustBottomPadding chooses its spacing from the visibilities set
		// above.
		adjustBottomPadding();
	}
	/**
	 * Fills the default pair, jumpButton and jumpButtonSub, and shows each button only when its
	 * text is non-empty.
	 */
	private void updateDefaultButtons() {
		if (!TextUtils.isEmpty(buttonListBean.getButton())) {
			jumpButton.setText(buttonListBean.getButton());
			jumpButton.setVisibility(View.VISIBLE);
		} else {
			jumpButton.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(buttonListBean.getButtonSub())) {
			jumpButtonSub.setText(buttonListBean.getButtonSub());
			jumpButtonSub.setVisibility(View.VISIBLE);
		} else {
			jumpButtonSub.setVisibility(View.GONE);
		}
	}
	/**
	 * jumpButton is hidden here because an earlier bind may have shown it. onClick handles
	 * jump_bnt_new and jump_bnt_sub exactly like the default pair, so only the placement differs.
	 */
	private void updateAltButtons() {
		jumpButton.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(buttonListBean.getButton())) {
			jumpButtonNew.setText(buttonListBean.getButton());
			jumpButtonNew.setVisibility(View.VISIBLE);
		} else {
			jumpButtonNew.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(buttonListBean.getButtonSub())) {
			jumpButtonSubNew.setText(buttonListBean.getButtonSub());
			jumpButtonSubNew.setVisibility(View.VISIBLE);
		} else {
			jumpButtonSubNew.setVisibility(View.GONE);
		}
	}

	/**
	 * Only the first "*" fixes the colored range, while replace swaps every "*". For example, text
	 * "Try * now" with keyword "Notes" gives startIndex 4, result "Try Notes now" and endIndex 9,
	 * so "Notes" is colored. The caller checks for "*" first, so startIndex is never -1.
	 */
	private SpannableString highlightKeyword(String text, String keyword) {
		int startIndex = text.indexOf("*");
		String result = text.replace("*", keyword);
		int endIndex = startIndex + keyword.length();

		SpannableString spannableString = new SpannableString(result);
		spannableString.setSpan(new ForegroundColorSpan(context.getColor(R.color.general_qa_x_color)), startIndex, endIndex,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		// The background is changed only for this exact keyword and is never reset here.
		if("X Note".equals(keyword)) {
			serverPartBg.setBackgroundResource(R.drawable.note_background);
		}
		return spannableString;
	}

	private void bindServicePart(ServiceCard servicePartData) {
		// The section is made visible on every call, and getIntro must not be null because
		// contains is called on it.
		this.servicePartData = servicePartData;
		servicePartLayout.setVisibility(View.VISIBLE);
		String intro = servicePartData.getIntro();
		if(intro.contains("*") && !TextUtils.isEmpty(servicePartData.getHighLight())) {
			SpannableString ss = highlightKeyword(intro, servicePartData.getHighLight());
			serverIntroText.setText(ss);
		}else {
			serverIntroText.setText(intro);
		}

		// An empty right label selects the single-button layout. Visibility is only ever set to
		// GONE here, so the shown layout depends on its default visibility.
		if(TextUtils.isEmpty(servicePartData.getButtonRight())) {
			serverLeftLayout.setVisibility(View.GONE);
			serverRightLayout.setVisibility(View.GONE);
			// The two leading spaces become part of the displayed label.
			serverSingleText.setText(String.format("  %s", servicePartData.getButtonLeft()));
		}else {
			serverSingleLayout.setVisibility(View.GONE);
			serverLeftText.setText(servicePartData.getButtonLeft());
			serverRightText.setText(servicePartData.getButtonRight());
			AccessibilityUtil.setDescriptions(serverLeftLayout, servicePartData.getButtonLeft(), getResources().getString(R.string.talkback_button));
			AccessibilityUtil.setDescriptions(serverRightLayout, servicePartData.getButtonRight(), getResources().getString(R.string.talkback_button));
		}
	}

	private void bindListCard(QuestionCardData cardData) {
		intentListView.setVisibility(View.VISIBLE);
		if (cardContainerType == 1) {
			fullCardImageLayout.setVisibility(View.GONE);
		} else {
			floatCardImageLayout.setVisibility(View.GONE);
		}
		// The list is copied so that remove(0) below doesn't change the card data; a null question
		// list would make this constructor throw NullPointerException.
		List<String> questionList = new ArrayList<>(cardData.getQuestionList());
		List<QuestionAnswer> qaList = cardData.getQaList();
		// In float mode the method only shows the list area and hides the image; no answer text is
		// filled and no adapter is set.
		if (cardContainerType == 1) {
			nlgButtonText.setVisibility(View.GONE);
			nlgText.setVisibility(View.VISIBLE);
			// The related-questions heading appears only when more than one question exists, which
			// means at least one question will remain for the list after the first is removed.
			if(questionList.size() > 1) {
				relativeQuestionText.setVisibility(View.VISIBLE);
			} else {
				relativeQuestionText.setVisibility(View.GONE);
			}
			// Net effect in full mode: the image layout hidden above is shown again here.
			fullCardImageLayout.setVisibility(View.VISIBLE);
			LogUtils2.i(TAG, "qa map : " + questionList.size());
			// The first question and answer fill the top of the card; an empty qaList or
			// questionList makes get(0) throw IndexOutOfBoundsException.
			QuestionAnswer questionAnswer = qaList.get(0);
			String original = questionList.get(0);
			String action = questionAnswer.getAction();
			queryShowText.setVisibility(View.VISIBLE);
			// Type 1 uses the sub section (or a title when answerSub is empty), type 0 shows the
			// plain query and answer, and any other type shows the expandable answer under the
			// original question text.
			if (questionAnswer.getType() == 1) {
				subContentLayout.setVisibility(View.VISIBLE);
				queryShowText.setText(questionAnswer.getQuery());
				nlgText.setTextAndSpacing(questionAnswer.getAnswer());
				if(!TextUtils.isEmpty(questionAnswer.getAnswerSub())) {
					querySubText.setText(questionAnswer.getQuerySub());
					nlgSubText.setTextAndSpacing(questionAnswer.getAnswerSub());
					nlgSubText.setTextSize(12.0f);
					nlgSubText.setTextColor(context.getColor(R.color.general_qa_content_color));
				} else {
					buttonTitleText.setVisibility(View.VISIBLE);
					buttonTitleText.setText(questionAnswer.getQuerySub());
				}
			} else if (questionAnswer.getType() == 0) {
				nlgText.setTextAndSpacing(questionAnswer.getAnswer());
				queryShowText.setText(questionAnswer.getQuery());
			} else {
				nlgText.setExpandableText(questionAnswer.getAnswer(), 10);
				queryShowText.setText(original);
			}
			// An action starting with "http" becomes the link behind a fixed detail label; any
			// other action becomes the label itself and is sent as a query on click. An empty
			// action leaves buttonText and jumpLink as before.
			if (!TextUtils.isEmpty(action)) {
				LogUtils2.d(TAG, "action full " + action);
				if (action.startsWith("http")) {
					buttonText = AgentApplication.getContext().getString(R.string.query_detail);
					jumpLink = action;
				} else {
					buttonText = action;
					jumpLink = null;
				}
			}
			if (!TextUtils.isEmpty(buttonText)) {
				// Type 1 cards use the alternate button placed beside the sub section instead of
				// jumpButton.
				if (questionAnswer.getType() != 1) {
					jumpButton.setVisibility(View.VISIBLE);
					jumpButton.setText(buttonText);
				} else {
					jumpButton.setVisibility(View.GONE);
					jumpButtonNew.setVisibility(View.VISIBLE);
					jumpButtonNew.setText(buttonText);
				}
			} else {
				// With no button, the list moves up. On phones it gets 20dp side margins and a 4dp
				// top margin; on tablets the top margin is 0 and the sides come from a dimension
				// resource.
				jumpButton.setVisibility(View.GONE);
				ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) intentListView
						.getLayoutParams();
				int marginTop = DensityUtils.dpToPx(context, 4f);
				int marginLeft = DensityUtils.dpToPx(context, 20f);
				if (DeviceUtils.isTablet()) {
					marginTop = 0;
					marginLeft = getResources().getDimensionPixelSize(R.dimen.card_phone_query_margin_horizontal);
				}
				marginParams.setMargins(marginLeft, marginTop, marginLeft, 0);
				intentListView.setLayoutParams(marginParams);
			}
			// The first question is already shown above, so only the rest go into the list, which
			// leaves the list positions one behind qaList.
			questionList.remove(0);
			initQuestionList(questionList, qaList);
		}
	}

	private void initQuestionList(List<String> questionList, List<QuestionAnswer> qaList) {
		// On full-mode tablets an empty remainder hides the list area. Otherwise the area stays as
		// it is and no adapter is set.
		if (CollectionUtils.isEmpty(questionList)) {
			if (DeviceUtils.isTablet() && cardContainerType == 1) {
				if (this.intentListView != null) {
					this.intentListView.setVisibility(View.GONE);
				}
			}
			return;
		}
		queryRecyclerView.setNestedScrollingEnabled(false);

		RecyclerView.ItemDecoration itemDecoration;
		RecyclerView.LayoutManager layoutManager;
		// Tablets get a divided vertical list for a single item and a 2-column grid with 12dp
		// spacing for several. A foldable that is not on its inner screen gets a 2-column grid
		// with 8dp spacing, and every other device gets a divided vertical list.
		if (DeviceUtils.isTablet()) {
			if(1 == questionList.size()) {
				layoutManager = new LinearLayoutManager(context);
				DividerItemDecoration dividerDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
				dividerDecoration.setDrawable(
						ContextCompat.getDrawable(getContext(), R.drawable.full_card_query_phone_divider_pad));
				itemDecoration = dividerDecoration;
			}else {
				layoutManager = new GridLayoutManager(context, 2);
				int spacing = DensityUtils.dpToPx(context, 12f);
				itemDecoration = new GridItemDecoration(2, spacing, spacing);
			}
		} else if (DeviceUtils.isFoldable() && !DeviceUtils.isFoldInnerScreen()) {
			layoutManager = new GridLayoutManager(context, 2);
			int spacing = DensityUtils.dpToPx(context, 8f);
			itemDecoration = new GridItemDecoration(2, spacing, spacing);
		} else {
			layoutManager = new LinearLayoutManager(context);
			DividerItemDecoration dividerDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
			dividerDecoration.setDrawable(
					ContextCompat.getDrawable(getContext(), R.drawable.full_card_hot_command_divider));
			itemDecoration = dividerDecoration;
		}
		// Earlier decorations are removed because each bind adds a new one, and left in place they
		// would stack their spacing.
		while (queryRecyclerView.getItemDecorationCount() > 0) {
			queryRecyclerView.removeItemDecorationAt(0);
		}
		queryRecyclerView.addItemDecoration(itemDecoration);
		queryRecyclerView.setLayoutManager(layoutManager);
		QueryPhoneCardAdapter adapter = new QueryPhoneCardAdapter(context, questionList, false, cardContainerType == 1);
		queryRecyclerView.setAdapter(adapter);

		// Without answers, the list is dimmed and gets no click listener, because the listener
		// indexes into qaList.
		if (null == qaList || qaList.size() == 0) {
			intentListView.setAlpha(0.6f);
		} else {
			// A click builds a new button_card card from the clicked question and its answer,
			// using the same action rule as bindListCard, then asks the dispatcher to show it and
			// sends a report.
			adapter.setOnItemClickListener((view, position) -> {
				int size = questionList.size() - 1;
				Map<String, String> optionMap = new HashMap<>();
				StringBuilder optionValue = new StringBuilder();
				for (int i = 0; i < questionList.size() - 1; i++) {
					optionValue.append(questionList.get(i));
					if (i < size - 1) {
						optionValue.append("^");
					}
				}
				optionMap.put("option", optionValue.toString());
				optionMap.put("type", "1");
				optionMap.put("way", "1");
				optionMap.put("content", questionList.get(position));
				// The new card has type "button_card", so binding it later goes through the
				// button_card branch of bindCardData.
				QuestionCardData questionCardData = new QuestionCardData();
				questionCardData.setTitleText(AgentApplication.getContext().getString(R.string.about)
						+ questionList.get(position)
						+ AgentApplication.getContext().getString(R.string.qa_title));
				String clickQuery = questionList.get(position);
				// qaList still holds the first answer, so it is one ahead of questionList
				QuestionAnswer clickQa = qaList.get(position + 1);
				questionCardData.setAnswer(clickQa.getAnswer());
				questionCardData.setQuery(clickQuery);
				String clickAction = clickQa.getAction();
				questionCardData.setWebSearch(0);
				if (!TextUtils.isEmpty(clickAction)) {
					LogUtils2.d(TAG, "action" + clickAction);
					if (clickAction.startsWith("http")) {
						questionCardData.setButtonLink(clickAction);
						questionCardData.setButtonText(AgentApplication.getContext().getString(R.string.query_detail));
					} else {
						questionCardData.setButtonText(clickAction);
					}
				}
				questionCardData.setType("button_card");
				// The dispatcher requests come in this order: the user's question card, then the
				// spoken title, then the answer card.
				AskCardData askCardData = new AskCardData(clickQuery);
				EventDispatcher.getInstance().requestCardView(askCardData);
				EventDispatcher.getInstance().requestNlg(questionCardData.getTitleText(), true);
				EventDispatcher.getInstance().requestCardView(questionCardData);
				DataReportUtil.getInstance().scheduleReport("088|001|01|032", optionMap);
			});
		}
	}

	@Override
	public void onClick(View view) {
		// Every click clears the NLU slot before any routing.
		EventDispatcher.getInstance().clearNluSlot();
		int viewId = view.getId();
		// For button_list_card, the main buttons run the bean's action and return before the
		// report. For other types, jumpLink wins over buttonText, and the report is sent even when
		// both are empty.
		if (viewId == R.id.query_jump_bnt || viewId == R.id.jump_bnt_new) {
			if ("button_list_card".equals(questionCardData.getType())) {
				if (!TextUtils.isEmpty(buttonListBean.getAction())) {
					handleServicePartJump(buttonListBean.getAction());
				}
				return;
			}
			if (!TextUtils.isEmpty(jumpLink)) {
				handleServicePartJump(jumpLink);
			} else if (!TextUtils.isEmpty(buttonText)) {
				// Sending buttonText as a query first removes the float window and dispatches
				// full-screen event 18, the same steps as the plain-query branch of
				// handleServicePartJump.
				FloatWindowManager.getInstance().removeFloatWindow();
				FullScreenEventEngine.getInstance().dispatchEvent(18, null);
				EventDispatcher.getInstance().requestNlu(buttonText, false);
				FullScreenStateHolder.getInstance().setAnimating(true);
			}
			Map<String, String> value = new HashMap<>();
			value.put("content", buttonText);
			DataReportUtil.getInstance().scheduleReport("089|001|01|032", value);
		} else if (viewId == R.id.jump_bnt_sub || viewId == R.id.query_jump_bnt_sub) {
			if ("button_list_card".equals(questionCardData.getType())) {
				if (!TextUtils.isEmpty(buttonListBean.getActionSub())) {
					handleServicePartJump(buttonListBean.getActionSub());
				}
			}
		} else if(viewId == R.id.server_left || viewId == R.id.server_single) {
			if(null != servicePartData && !TextUtils.isEmpty(servicePartData.getActionLeft())) {
				handleServicePartJump(servicePartData.getActionLeft());
			}
		} else if(viewId == R.id.server_right) {
			if(null != servicePartData && !TextUtils.isEmpty(servicePartData.getActionRight())) {
				handleServicePartJump(servicePartData.getActionRight());
			}
		}
	}

	// "http" opens a web page, "#" a deep link, "*" an internal intent; anything else is sent as a query
	private void handleServicePartJump(String jumpLink) {
		// Routes by the first character of the link, and the parameter hides the jumpLink field.
		// Callers pass only non-empty strings, because startsWith would throw on null.
		LogUtils2.d(TAG, "serPartJump action: " +jumpLink);
		// A web link becomes a VIEW intent. The intent is placed on the shared static field and
		// then an open_intent payload is dispatched.
		if (jumpLink.startsWith("http")) {
			Intent intent = new Intent();
			Uri uri = Uri.parse(jumpLink);
			intent.setData(uri);
			intent.setAction("android.intent.action.VIEW");
			GlobalCommandBuilder.mActivityIntent = intent;
			PayloadSender.dispatch((VivoPayload) PayloadBuilder.toXflipSlotString("open_intent", null));
			FullScreenStateHolder.getInstance().setAnimating(true);
		} else if (jumpLink.startsWith("#")) {
			String realLink = jumpLink.substring(1, jumpLink.length());
			LogUtils2.d(TAG, "serPartJump deeplink " + realLink);
			Intent intent = new Intent();
			Uri uri = Uri.parse(realLink);
			intent.setData(uri);
			GlobalCommandBuilder.mActivityIntent = intent;
			PayloadSender.dispatch((VivoPayload) PayloadBuilder.toXflipSlotString("open_intent", null));
			FullScreenStateHolder.getInstance().setAnimating(true);
		} else if(jumpLink.startsWith("*")) {
			LogUtils2.d(TAG, "serPartJump intent: "+ jumpLink);
			String realLink = jumpLink.substring(1, jumpLink.length());
			switch (realLink) {
				case "social.home_server_local":
					FloatWindowManager.getInstance().setCardData((BaseCardData) null);
					FullScreenStateHolder.getInstance().setAnimating(false);
					FullScreenStateHolder.getInstance().setInEditMode(true);
					PayloadSender.dispatch((VivoPayload) PayloadBuilder.buildWechatDownload(realLink));
					break;
				default:
					break;
			}
		} else {
			// Unlike the plain-query path in onClick, this branch does not set the animating flag.
			FloatWindowManager.getInstance().removeFloatWindow();
			FullScreenEventEngine.getInstance().dispatchEvent(18, null);
			EventDispatcher.getInstance().requestNlu(jumpLink, false);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Only full-mode phones take this step; it clears the bottom padding of the activity's
		// answer view once the card is attached.
		if (cardContainerType == 1 && !DeviceUtils.isTablet()) {
			adjustActivityPadding();
		}
	}

	private void adjustActivityPadding() {
		// Nothing happens when no Activity is found or the activity has no answer view.
		Activity activity = findActivity(this);
		if (activity != null) {
			View answerView = activity.findViewById(R.id.answerTv);
			if (answerView != null) {
				int paddingLeft = answerView.getPaddingLeft();
				int paddingTop = answerView.getPaddingTop();
				int paddingRight = answerView.getPaddingRight();
				answerView.setPadding(paddingLeft, paddingTop, paddingRight, 0);
			}
		}
	}

	private Activity findActivity(View view) {
		// Float mode always gets null. Otherwise the method walks up the parent chain, checking
		// each parent's own context.
		if (cardContainerType != 1 || view == null) {
			return null;
		}
		ViewParent parent = view.getParent();
		if (parent != null && parent instanceof ViewGroup) {
			ViewGroup parentGroup = (ViewGroup) parent;
			Context context = parentGroup.getContext();
			// A context that wraps an Activity is not an Activity instance, so such a parent is
			// skipped and the walk goes on upward.
			if (context instanceof Activity) {
				return (Activity) context;
			}
			return findActivity(parentGroup);
		}
		return null;
	}

	private void applyCardStyle() {
		// Float mode has no full layout, so there is nothing to style.
		if (fullCardView == null) {
			return;
		}
		View backgroundView = fullCardView.findViewById(R.id.backgroundView);
		// Tablets show the background view and make the shadow layout flat and transparent, while
		// phones keep the background INVISIBLE so it still takes its space.
		if (DeviceUtils.isTablet()) {
			backgroundView.setVisibility(View.VISIBLE);
			setCardBackground(true, backgroundView);
			ShadowCardView shadowCardView = fullCardView.findViewById(R.id.shadowLayout);
			shadowCardView.setShadowColor(Color.TRANSPARENT);
			shadowCardView.setCardColor(Color.TRANSPARENT);
			shadowCardView.setShadowTopHeight(0);
			shadowCardView.setShadowLeftHeight(0);
			shadowCardView.setShadowRightHeight(0);
			shadowCardView.setShadowOffsetY(0);
			shadowCardView.applyShadowStyle();
			nlgButtonText.setContentTextMinLines(1);
			nlgButtonText.setLineSpacingMultiplier(1.3f);
			nlgText.setContentTextMinLines(1);
			nlgText.setLineSpacingMultiplier(1.3f);
		} else {
			backgroundView.setVisibility(View.INVISIBLE);
		}
		// The same content color goes to all three answer views; in float mode nlgText and
		// nlgSubText are null, hence the checks.
		int textColor = getResources().getColor(R.color.full_card_phone_query_content_text_color);
		if (nlgButtonText != null) {
			nlgButtonText.setTextColor(textColor);
		}
		if (nlgText != null) {
			nlgText.setTextColor(textColor);
		}
		if (nlgSubText != null) {
			nlgSubText.setTextColor(textColor);
		}
	}

	private void adjustBottomPadding() {
		// Only tablets are adjusted. The first matching case applies: a visible list gets 18dp of
		// bottom padding, then a visible sub section gets a 30dp bottom margin, and otherwise the
		// image layout gets bottom padding.
		if (!DeviceUtils.isTablet()) {
			return;
		}
		if (intentListView != null && intentListView.getVisibility() == View.VISIBLE) {
			intentListView.setPadding(
					intentListView.getPaddingLeft(),
					intentListView.getPaddingTop(),
					intentListView.getPaddingRight(),
					DensityUtils.dpToPx(getContext(), 18f)
			);
		} else if (subContentLayout != null && subContentLayout.getVisibility() == View.VISIBLE) {
			ViewGroup.MarginLayoutParams subParams = (ViewGroup.MarginLayoutParams) subContentLayout.getLayoutParams();
			if (subParams != null) {
				subParams.bottomMargin = DensityUtils.dpToPx(getContext(), 30f);
				subContentLayout.setLayoutParams(subParams);
			}
		} else {
			// In float mode fullCardImageLayout is null, so the method stops here.
			if (fullCardImageLayout == null) {
				return;
			}
			// A visible default main or sub button leaves 10dp below the image layout, and no such
			// button leaves 20dp.
			if (jumpButton != null && jumpButton.getVisibility() == View.VISIBLE) {
				fullCardImageLayout.setPadding(
						fullCardImageLayout.getPaddingLeft(),
						fullCardImageLayout.getPaddingTop(),
						fullCardImageLayout.getPaddingRight(),
						DensityUtils.dpToPx(getContext(), 10f)
				);
			} else if (jumpButtonSub != null && jumpButtonSub.getVisibility() == View.VISIBLE) {
				fullCardImageLayout.setPadding(
						fullCardImageLayout.getPaddingLeft(),
						fullCardImageLayout.getPaddingTop(),
						fullCardImageLayout.getPaddingRight(),
						DensityUtils.dpToPx(getContext(), 10f)
				);
			} else {
				fullCardImageLayout.setPadding(
						fullCardImageLayout.getPaddingLeft(),
						fullCardImageLayout.getPaddingTop(),
						fullCardImageLayout.getPaddingRight(),
						DensityUtils.dpToPx(getContext(), 20f)
				);
			}
		}
	}
}
