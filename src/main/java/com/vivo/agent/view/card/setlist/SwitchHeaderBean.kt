/*
 * Mutable header model holding display text, an icon, a list of CityBean entries and an enabled
 * flag; query, text, sid and sole are private and only read by toString.
 */
package com.vivo.agent.view.card.setlist

class SwitchHeaderBean {

    var title: String? = null
    var subtitle: String? = null
    var picture: String? = null
    var brief: String? = null

    private var query: String? = null

    private var text: String? = null
    var icon: String? = null
    var items: List<CityBean>? = null
    var enabled: Boolean = false
    private var sid: String? = null
    private var sole: String? = null

    /** The title, or "" when unset. */
    fun titleOrEmpty(): String = title ?: ""

    /**
     * The string omits subtitle, picture and items, and labels enabled as enable.
     */
    override fun toString(): String {
        return "SwitchHeaderBean{" +
                "enable=" + enabled +
                ", icon='" + icon + '\'' +
                ", title='" + title + '\'' +
                ", brief='" + brief + '\'' +
                ", query='" + query + '\'' +
                ", text='" + text + '\'' +
                ", sid='" + sid + '\'' +
                ", sole='" + sole + '\'' +
                '}'
    }
}
