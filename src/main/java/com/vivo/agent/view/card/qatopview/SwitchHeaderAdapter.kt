/*
 * Backs a RecyclerView of CityBean rows for the switch dialog header. Each row shows a picture,
 * title and brief with a radio button, and the row whose position equals selectedPosition is shown
 * checked. setItems and setPersonMode only store values; rows redraw when setSelectedPosition
 * calls notifyDataSetChanged or when the caller refreshes the list. A tap on a row that is not
 * selected posts OpenSecondPageEvent, stores NLU slots from that row and sends its subtitle as a
 * command. Whether or not the selection changed, the tap is reported to the item click listener 50
 * ms later on the main thread.
 */
package com.vivo.agent.view.card.qatopview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.vivo.agent.R
import com.vivo.agent.base.handler.TaskExecutor
import com.vivo.agent.base.util.DensityUtils
import com.vivo.agent.base.util.ImageLoader
import com.vivo.agent.event.EventDispatcher
import com.vivo.agent.event.OpenSecondPageEvent
import com.vivo.agent.util.AccessibilityUtil
import com.vivo.agent.view.card.setlist.CityBean
import com.vivo.agent.view.card.setlist.SetListAdapter
import com.vivo.agent.view.custom.ComRoundImageView
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.TimeUnit

/**
 * 切换弹窗标题头的adapter
 */
class SwitchHeaderAdapter(private val context: Context, private val itemClickListener: SetListAdapter.OnItemClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Replaced by setItems without a notify, so a new list shows only after a refresh.
     */
    private var items: List<CityBean>? = null
    /**
     * Starts at 0, so the first row shows checked before any tap; a value outside the list checks
     * no row.
     */
    private var selectedPosition = 0
    /**
     * Chooses the icon corner radius, the loader's last flag and the sub page title string;
     * changing it does not rebind rows already shown.
     */
    private var personMode: Boolean = false

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because createItemViewHolder builds only SwitchItemViewHolder.
        bindItem(holder as SwitchHeaderAdapter.SwitchItemViewHolder, position)
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0//如果list为null，返回0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(
            parent,
            viewType
        )
    }

    fun setItems(cityBeanList: List<CityBean>?) {
        this.items = cityBeanList
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    fun setPersonMode(personMode: Boolean) {
        this.personMode = personMode
    }

    fun getContext(): Context {
        return context
    }

    fun createItemViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SwitchItemViewHolder {
        // viewType is ignored and every row uses this one layout. It is inflated with attachToRoot
        // false, so the RecyclerView adds the row itself while parent still supplies layout
        // params.
        val itemView: View = LayoutInflater.from(context)
            .inflate(R.layout.qa_switch_dialog_item, parent, false)
        return SwitchItemViewHolder(itemView)
    }

    fun bindItem(viewholder: SwitchItemViewHolder, i: Int) {
        val element = items?.get(i)
        // Person mode rounds the icon with a fixed 18 dp radius; otherwise the radius comes from a
        // dimension resource. Both branches pass the same drawable twice and differ only in the
        // loader's last flag.
        if (personMode) {
            viewholder.getIconView().setRadius(DensityUtils.dpToPx(context, 18f).toFloat())
            ImageLoader.getInstance().loadSimpleImage(
                context, element?.picture, viewholder.getIconView(),
                R.drawable.shape_all_img_default_background,
                R.drawable.shape_all_img_default_background, true
            )
        } else {
            viewholder.getIconView().setRadius(
                context.getResources().getDimension(R.dimen.baike_qa_switch_dialog_item_img_radius))
            ImageLoader.getInstance().loadSimpleImage(
                context,
                element?.picture,
                viewholder.getIconView(),
                R.drawable.shape_all_img_default_background,
                R.drawable.shape_all_img_default_background,
                false
            )
        }
        viewholder.getTitleView().setText(element?.title)
        viewholder.getBriefView().setText(element?.brief)
        // Stored on the holder because click handling compares this position with
        // selectedPosition.
        viewholder.setBoundPosition(i)
        // Only the row at selectedPosition is checked; for example, with selectedPosition 2, rows
        // 0, 1 and 3 get unchecked radio buttons.
        viewholder.getCheckBox().isChecked = i == selectedPosition
        // The listener is replaced on each bind, so a recycled holder carries the element and
        // index of its latest row.
        viewholder.itemView.setOnClickListener { v ->
            onItemClick(viewholder, element, i)
        }
        // Runs last because it reads the checked state and the title and brief text set just
        // above.
        viewholder.updateAccessibility()
    }

    private fun onItemClick(
        viewholder: SwitchItemViewHolder, element: CityBean?, i: Int
    ) {
        // A tap on the row that is already selected skips this block, so no event, slot or command
        // is sent again; only the delayed callback below runs.
        if (selectedPosition != viewholder.getBoundPosition()) {
            EventBus.getDefault().post(OpenSecondPageEvent())
            // Checked here at once; setSelectedPosition then rebinds every row, which unchecks the
            // old one.
            viewholder.getCheckBox().isChecked = true
            setSelectedPosition(viewholder.getBoundPosition())
            // hybrid_sid and hybrid_sole take the row's link and icon, and sub_page_title takes a
            // string picked by personMode; all three are set before sendCommand runs.
            EventDispatcher.getInstance().putNluSlot("hybrid_sid", element?.link)
            EventDispatcher.getInstance().putNluSlot("hybrid_sole", element?.icon)
            if (personMode) {
                EventDispatcher.getInstance().putNluSlot(
                    "sub_page_title", context.getResources()
                        .getString(R.string.baike_switch_dialog_sub_page_title_person)
                )
            } else {
                EventDispatcher.getInstance().putNluSlot(
                    "sub_page_title",
                    context.getResources().getString(R.string.baike_switch_dialog_sub_page_title)
                )
            }
            EventDispatcher.getInstance().sendCommand(element?.subtitle, 36, false)
        }
        // Scheduled whether or not the selection changed.
        TaskExecutor.getInstance().scheduleOnMainDelayed({
            postSelectionChanged(i, viewholder)
        }, 50, TimeUnit.MILLISECONDS)
    }

    private fun postSelectionChanged(i: Int, viewholder: SwitchItemViewHolder) {
        // The second argument is computed when this runs, not at tap time. It is true only if the
        // holder's bound position then differs from selectedPosition, for example after the holder
        // was rebound to another row during the delay.
        itemClickListener.onItemSelected(
            i,
            selectedPosition != viewholder.getBoundPosition()
        )
    }


    /**
     * Holds the row's views, looked up once at creation, and the position the row was last bound
     * to.
     */
    inner class SwitchItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val iconView: ComRoundImageView = itemView.findViewById(R.id.switchIcon)
        private val titleView: TextView = itemView.findViewById(R.id.switchTitle)
        private val briefView: TextView = itemView.findViewById(R.id.switchBrief)
        private val checkBox: RadioButton = itemView.findViewById(R.id.checkBox)
        private val itemLayout: ConstraintLayout = itemView.findViewById(R.id.switchLayout)
        private var boundPosition = 0

        init {
            // The radio button ignores taps, so its checked state changes only through the
            // adapter's binding and click handling.
            checkBox.isClickable = false
        }

        fun getBoundPosition(): Int {
            return boundPosition
        }

        fun setBoundPosition(position: Int) {
            this.boundPosition = position
        }

        fun getIconView(): ComRoundImageView {
            return iconView
        }

        fun getTitleView(): TextView {
            return titleView
        }

        fun getBriefView(): TextView {
            return briefView
        }

        fun getCheckBox(): RadioButton {
            return checkBox
        }

        /**
         * A checked row is made non-clickable and announced as selected with its title and brief.
         * An unchecked row gets a custom action whose label is the select string.
         */
        fun updateAccessibility() {
            if (checkBox.isChecked) {
                itemLayout.isClickable = false
                AccessibilityUtil.setActions(
                    itemLayout,
                    getContext().resources.getString(R.string.talkback_selected),
                    getContext().resources.getString(
                        R.string.talkback_title_content,
                        titleView.text.toString(),
                        briefView.text.toString()
                    )
                )
            } else {
                AccessibilityUtil.setCustomAction(
                    itemLayout, getContext().resources.getString(
                        R.string.talkback_title_content,
                        titleView.text.toString(),
                        briefView.text.toString()
                    ), " ", 16, getContext().resources.getString(R.string.talkback_select)
                )
            }
        }
    }
}
