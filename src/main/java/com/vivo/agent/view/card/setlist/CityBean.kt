/*
 * Mutable holder for one city entry's text and image fields, each defaulting to null.
 */
package com.vivo.agent.view.card.setlist

class CityBean {
    var title: String? = null
    var picture: String? = null
    var brief: String? = null
    var link: String? = null
    var icon: String? = null
    var subtitle: String? = null
}
