/*
 * Builds a flip list card for cinema tickets. After the base class binds the list data, it adds a
 * source footer whose action opens an order page and logs the tap, then inflates the rows. The row
 * layout is chosen by screen type.
 */
package com.vivo.agent.view.card.cinematicket;

import android.content.Context;

import com.vivo.agent.R;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.model.carddata.FlipCardData;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.AppLaunchUtil2;
import com.vivo.agent.view.card.flipCardView.FlipCardListViewBase;

import java.util.HashMap;

public class CinemaTicketCard extends FlipCardListViewBase {
    private static String ORDER_URL =
            "hap://app/com.maoyan.movie.quickapp/pages/order-manager?deeplinkParams=%7B%22goHomePage%22%3Atrue%2C%22channelId%22%3A%22SampleChannel%22%7D";
    public CinemaTicketCard(Context context) {
        super(context);
    }

    @Override
    public void bindCardData(FlipCardData cardData) {
        // Data without list content is dropped here, so neither the base binding, the footer nor
        // the rows are set up.
        if (cardData.getFlipCardListData() == null) {
            return;
        }
        super.bindCardData(cardData);
        addOrderButton();
        // Outside the foldable inner screen the _nex row layout is used; on the inner screen the
        // plain layout is used.
        if (!DeviceUtils.isFoldInnerScreen()) {
            inflateRows(R.layout.flip_list_card_recycler_view_item_cinema_ticket_nex);
        } else {
            inflateRows(R.layout.flip_list_card_recycler_view_item_cinema_ticket);
        }
    }
    private void addOrderButton() {
        setSourceInfo(
                context.getDrawable(R.drawable.card_bottom_icon_maoyan),
                context.getString(R.string.cinema_ticket_maoyan),
                context.getString(R.string.cinema_ticket_get_my_order),
                new ActionCallback() {
                    @Override
                    public void onAction() {
                        // The order page is opened first, then an analytics event is scheduled
                        // carrying the button label and the cinema ticket card type.
                        AppLaunchUtil2.openUrl(ORDER_URL);
                        HashMap<String, String> params = new HashMap();
                        params.put("btn", context.getString(R.string.cinema_ticket_get_my_order));
                        params.put("type", Integer.toString(FlipCardData.CARD_TYPE_CINEMA_TICKET));
                        DataReportUtil.getInstance().scheduleReport("093|001|01|032", params);
                    }
                });
    }
}
