/*
 * A ConstraintLayout row that shows one combination command item: its text, plus an icon chosen by
 * the item's concrete subclass. The shorter constructors chain to the three-argument one. That
 * constructor inflates the row layout into this view and sets the row to full parent width and 26
 * dp height. Child views are looked up on first access and cached in fields. Each setter returns
 * quietly when its view cannot be found.
 */
package com.vivo.agent.business.teachingsquare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.vivo.agent.R;
import com.vivo.agent.base.model.bean.teachingsquare.BaseCombinationCommandItem;
import com.vivo.agent.base.model.bean.teachingsquare.CombinationCommandItemLearnCommand;
import com.vivo.agent.base.model.bean.teachingsquare.CombinationCommandItemOfficialCommand;
import com.vivo.agent.base.model.bean.teachingsquare.CombinationCommandItemReply;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.base.util.ImageLoader;

public class CombinationItemView extends ConstraintLayout {
    private TextView contentText;
    private ImageView typeIcon;

    public CombinationItemView(@NonNull Context context) {
        this(context, null);
    }

    public CombinationItemView(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CombinationItemView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View.inflate(context, R.layout.combination_command_item_view, this);

        // The height is 26 dp converted to pixels through DensityUtils. The width matches the
        // parent.
        int h = DensityUtils.dpToPx(context, 26f);
        int w = ViewGroup.LayoutParams.MATCH_PARENT;
        // A parent that adds this view without its own params starts from these.
        setLayoutParams(new ViewGroup.LayoutParams(w, h));
    }

    public void setCombinationItem(@NonNull BaseCombinationCommandItem item) {

        // Text is set before the icon lookup, so it still appears if the icon view is missing.
        setContent(item.getContent());
        ImageView typeImageView = getImageViewType();
        if (typeImageView == null) {
            return;
        }
        // Reply and official items load their icon through ImageLoader, while learn-command items
        // set the resource directly. Any other subclass leaves the icon unchanged, so a reused row
        // keeps its previous icon.
        if (item instanceof CombinationCommandItemReply) {
            ImageLoader.getInstance().loadResourceImage(getContext(), R.drawable.teaching_square_combination_command_replay_icon, typeImageView);
        } else if (item instanceof CombinationCommandItemLearnCommand) {
            typeImageView.setImageResource(R.drawable.step_teaching_small);
        } else if (item instanceof CombinationCommandItemOfficialCommand) {
            ImageLoader.getInstance().loadResourceImage(getContext(), R.drawable.teaching_square_combination_command_operate_icon, typeImageView);
        }

    }

    /**
     * Null content returns without touching the view, so earlier text stays on screen.
     */
    public void setContent(String content) {
        if (content == null) {
            return;
        }
        TextView textView = getTextViewContent();
        if (textView == null) {
            return;
        }
        textView.setText(content);
    }

    /**
     * The lookup repeats on every call until a TextView is found. The instanceof check also
     * rejects a null result from findViewById.
     */
    public TextView getTextViewContent() {
        if (this.contentText == null) {
            View contentTextView = findViewById(R.id.appCompatTextViewContent);
            if (contentTextView instanceof TextView) {
                contentText = (TextView) contentTextView;
            }
        }
        return contentText;
    }

    /**
     * Same lazy lookup as for the text view. The field stays null, and the lookup is retried, as
     * long as no ImageView carries that id.
     */
    public ImageView getImageViewType() {
        if (this.typeIcon == null) {
            View typeTextView = findViewById(R.id.appCompatImageViewItemType);
            if (typeTextView instanceof ImageView) {
                this.typeIcon = (ImageView) typeTextView;
            }
        }
        return typeIcon;
    }
}
