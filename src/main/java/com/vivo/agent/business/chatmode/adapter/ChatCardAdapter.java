package com.vivo.agent.business.chatmode.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.commonbusiness.floatfullscreen.card.CardViewFactory;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.ChatCardData;
import com.vivo.agent.view.card.newbase.CardView;

import java.util.List;

/**
 * The chat screens' card list. Each card is built by CardViewFactory for its card type, in the
 * style given (1, full screen, unless the caller names another), and bound to its data.
 */
public class ChatCardAdapter extends RecyclerView.Adapter<ChatCardAdapter.CardHolder> {

    /** Clicks on the chat screen's cards. */
    public interface CardClickListener {
        default void onImageClick(View view, BaseCardData cardData, int position) {
            onCardClick(view, cardData, position);
        }

        default void onBubbleClick(View view, BaseCardData cardData, int position) {
            onCardClick(view, cardData, position);
        }

        default void onAccountClick(View view, BaseCardData cardData, int position) {
        }

        /** The playground's names: any click on a card, a long click, an action. */
        default void onCardClick(View view, BaseCardData cardData, int position) {
        }

        default void onCardLongClick(View view, BaseCardData cardData, int position) {
        }

        default void onCardAction(View view, BaseCardData cardData, int position) {
        }
    }

    /** Clicks on the playground's cards. */
    public interface CardItemListener {
        void onItemClick(View view, BaseCardData data, int position);

        void onItemLongClick(View view, BaseCardData data, int position);

        void onItemChildClick(View view, BaseCardData data, int position);
    }

    private final Context context;
    private final List<BaseCardData> cards;
    private final int cardStyle;
    private CardClickListener cardClickListener;
    private CardItemListener cardItemListener;

    public ChatCardAdapter(Context context, List<BaseCardData> cards) {
        this(context, cards, 1);
    }

    public ChatCardAdapter(Context context, List<BaseCardData> cards, int cardStyle) {
        this.context = context;
        this.cards = cards;
        this.cardStyle = cardStyle;
    }

    public void setCardClickListener(CardClickListener listener) {
        this.cardClickListener = listener;
    }

    public void setCardItemListener(CardItemListener listener) {
        this.cardItemListener = listener;
    }

    public void addCard(BaseCardData cardData) {
        if (cardData == null) {
            return;
        }
        cards.add(cardData);
        notifyItemInserted(cards.size() - 1);
    }

    public void addCardData(BaseCardData cardData) {
        addCard(cardData);
    }

    public void removeCard(BaseCardData cardData) {
        int index = cards.indexOf(cardData);
        if (index >= 0) {
            cards.remove(index);
            notifyItemRemoved(index);
        }
    }

    public void removeCardData(BaseCardData cardData) {
        removeCard(cardData);
    }

    public void clear() {
        cards.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return cards.get(position).mCardType;
    }

    @NonNull
    @Override
    public CardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CardView cardView = CardViewFactory.createCardView(context, viewType, cardStyle);
        View view = cardView instanceof View ? (View) cardView : new View(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new CardHolder(view, cardView);
    }

    @Override
    public void onBindViewHolder(@NonNull CardHolder holder, int position) {
        final BaseCardData data = cards.get(position);
        if (holder.cardView != null) {
            holder.cardView.bindData(data);
        }
        holder.itemView.setOnClickListener(v -> onCardClick(v, data, holder.getAdapterPosition()));
        holder.itemView.setOnLongClickListener(v -> {
            if (cardClickListener != null) {
                cardClickListener.onCardLongClick(v, data, holder.getAdapterPosition());
            }
            if (cardItemListener != null) {
                cardItemListener.onItemLongClick(v, data, holder.getAdapterPosition());
                return true;
            }
            return false;
        });
    }

    private void onCardClick(View view, BaseCardData data, int position) {
        if (cardItemListener != null) {
            cardItemListener.onItemClick(view, data, position);
        }
        if (cardClickListener != null) {
            if (data instanceof ChatCardData && !TextUtils.isEmpty(((ChatCardData) data).getImage())) {
                cardClickListener.onImageClick(view, data, position);
            } else {
                cardClickListener.onBubbleClick(view, data, position);
            }
        }
    }

    @Override
    public int getItemCount() {
        return cards == null ? 0 : cards.size();
    }

    static class CardHolder extends RecyclerView.ViewHolder {
        final CardView cardView;

        CardHolder(View itemView, CardView cardView) {
            super(itemView);
            this.cardView = cardView;
        }
    }
}
