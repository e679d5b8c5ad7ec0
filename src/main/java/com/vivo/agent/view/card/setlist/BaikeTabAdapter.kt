/*
 * Renders a list of tab labels in a RecyclerView and highlights the one at the selected index.
 * Each bind compares the item's position with that index, then sets spacing, the selected state,
 * an indicator image and the accessibility text. Spacing depends on paddingMode: in that mode the
 * item's top padding varies with selection, and with exactly two tabs the item takes half the
 * usable width; otherwise only the title's top margin is set. A tap only forwards the position to
 * the registered listener. The highlight moves when the caller passes that index to
 * setSelectedPosition.
 */
package com.vivo.agent.view.card.setlist

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.recyclerview.widget.RecyclerView
import com.vivo.agent.R
import com.vivo.agent.app.AgentApplication
import com.vivo.agent.base.device.DeviceUtils
import com.vivo.agent.util.AppLauncher
import com.vivo.agent.util.AccessibilityUtil

class BaikeTabAdapter(
        private val context: Context,
        private var list: List<String> = emptyList(),
        private val paddingMode: Boolean = false
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The four spacing values are read once from the application resources when the adapter is
     * built. The baike pair sets item top padding in paddingMode; the other pair sets the title
     * top margin otherwise.
     */
    private val baikeNormalMarginTop = AgentApplication.getAppContext().resources.getDimensionPixelSize(R.dimen.baike_tab_normal_margin_top)
    private val normalMarginTop = AgentApplication.getAppContext().resources.getDimensionPixelSize(R.dimen.set_tab_selected_margin_top)
    private val baikeSelectedMarginTop = AgentApplication.getAppContext().resources.getDimensionPixelSize(R.dimen.baike_tab_selected_margin_top)
    private val selectedMarginTop = AgentApplication.getAppContext().resources.getDimensionPixelSize(R.dimen.set_tab_selected_margin_top)

    private var tabWidth = 0

    /**
     * Index of the highlighted tab, starting at 0 so the first tab is selected. It is never
     * checked against the list size, so an index past the end highlights no tab.
     */
    private var selected = 0
    val selectedPosition: Int get() = selected

    /**
     * Rebinds every item so both the old and the new selected tab redraw. It does not call the
     * listener.
     */
    fun setSelectedPosition(value: Int) {
        selected = value
        notifyDataSetChanged()
    }

    interface OnTabSelectListener {
        fun onTabSelected(position: Int)
    }

    /**
     * Read through getOnTabSelectListener at click time, so a listener set or cleared after
     * holders exist still takes effect.
     */
    private var tabSelectListener: OnTabSelectListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createTabViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because every holder comes from createTabViewHolder.
        bindTab(holder as TabViewHolder, position)
    }

    /**
     * Half the usable width: the screen width (normal_screen_width on the fold inner screen,
     * fold_screen_width otherwise) minus page_horizontal_margin on both sides. For example, 1080
     * px with a 24 px margin gives (1080 - 48) / 2 = 516 px. Resources are read on every call.
     */
    private fun computeItemWidth(): Int {
        val screenWidth = if (DeviceUtils.isFoldInnerScreen()) {
            AgentApplication.getAppContext().resources.getDimensionPixelSize(R.dimen.normal_screen_width)
        } else {
            AgentApplication.getAppContext().resources.getDimensionPixelSize(R.dimen.fold_screen_width)
        }
        val padding = AgentApplication.getAppContext().resources.getDimensionPixelSize(R.dimen.page_horizontal_margin)

        tabWidth = (screenWidth - padding * 2) / 2
        return tabWidth
    }

    fun getOnTabSelectListener(): OnTabSelectListener? {
        return tabSelectListener
    }

    fun setOnTabSelectListener(listener: OnTabSelectListener?) {
        tabSelectListener = listener
    }

    fun createTabViewHolder(parent: ViewGroup, viewType: Int): TabViewHolder {
        // attachToRoot is false so the RecyclerView adds the view itself, while parent still
        // supplies the layout params.
        val view = LayoutInflater.from(context).inflate(R.layout.item_full_screen_card_tab, parent, false)
        return TabViewHolder(view)
    }

    fun bindTab(holder: TabViewHolder, position: Int) {
        // Throws if position is outside the current list.
        val tabText = list[position]
        val isSelected = position == selectedPosition
        val params = holder.itemView.layoutParams
        val params2 = holder.titleView.layoutParams as ViewGroup.MarginLayoutParams

        // Holders are recycled, so each branch rewrites its spacing on every bind. Width is left
        // as it was when the tab count isn't two.
        if (paddingMode) {
            if (list.size == 2){
                params.width = computeItemWidth()
            }
            // 修改padding
            val topPadding = if (isSelected) baikeSelectedMarginTop else baikeNormalMarginTop
            // Bottom padding is a fixed 4 dp; left and right padding keep the layout's values.
            val bottomPadding = AppLauncher.dpToPx(4f)
            val paddingLeft = holder.itemView.paddingLeft
            val paddingRight = holder.itemView.paddingRight
            holder.itemView.setPadding(paddingLeft, topPadding, paddingRight, bottomPadding)
        } else {
            val topMargin = if (isSelected) selectedMarginTop else normalMarginTop
            params2.topMargin = topMargin
        }
        // Assigning the params back, even the same object, requests a layout so the changed margin
        // and width apply.
        holder.titleView.layoutParams = params2
        holder.itemView.layoutParams = params
        holder.titleView.text = tabText
        holder.titleView.isSelected = isSelected

        // Both branches are needed because a recycled holder may still show the previous
        // indicator. The image is a plain color resource.
        if (isSelected) {
            holder.iconView.setImageResource(R.color.os_11_common_blue)
        } else {
            holder.iconView.setImageResource(R.color.transparent)
        }

        // Must run after isSelected is set above, because updateAccessibility reads it.
        holder.updateAccessibility()
    }

    override fun getItemCount(): Int = list.size

    /**
     * Replaces the list and rebinds everything. selected is not reset, so it may point past the
     * new end.
     */
    fun setData(newData: List<String>) {
        list = newData
        notifyDataSetChanged()
    }

    /**
     * Inner so the click handler can reach the adapter's current listener.
     */
    inner class TabViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconView: ImageView = itemView.findViewById(R.id.tabIv)
        val titleView: TextView = itemView.findViewById(R.id.tabTv)
        private val titleContainer: RelativeLayout = itemView.findViewById(R.id.tabTvLayout)

        init {
            // Text size is fixed at 15 sp for every tab, whatever the layout declares.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            itemView.setOnClickListener {
                // layoutPosition is the index as currently laid out, which is what the listener is
                // expected to hand back to setSelectedPosition.
                getOnTabSelectListener()?.onTabSelected(layoutPosition)
            }
        }

        /**
         * Builds the talkback label from the title, replacing each "-" with the talkback_to string
         * so a label such as "1-10" is read as a range. A selected tab gets the selected state and
         * a click action; an unselected one gets the unselected state and a custom click action
         * labelled with talkback_activation.
         */
        fun updateAccessibility(){
            if (titleView.isSelected){
                AccessibilityUtil.setActions(titleContainer,AgentApplication.getAppContext().getString(R.string.talkback_selected),
                    titleView.text.toString().replace("-",AgentApplication.getAppContext().getString(R.string.talkback_to)),
                    AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK)
            }else{
                AccessibilityUtil.setCustomAction(titleContainer,AgentApplication.getAppContext().getString(R.string.talkback_unselected),
                    titleView.text.toString().replace("-",AgentApplication.getAppContext().getString(R.string.talkback_to)),
                    AccessibilityNodeInfo.ACTION_CLICK,AgentApplication.getAppContext().getString(R.string.talkback_activation))
            }
        }
    }

}
