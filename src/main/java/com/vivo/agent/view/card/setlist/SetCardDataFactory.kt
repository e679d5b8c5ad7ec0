/*
 * Turns a native card's JSON into a typed set-list card. createCard reads cardId, parses the
 * nested data object and its list array, and a when branch per card type builds the card and one
 * item bean per list element. Each item's link JSON goes through applyItemCommon to fill its jump
 * fields, and each card then gets its icon, title and optional sid, sole and query from data
 * through applyCardCommon. Any parse failure or unexpected error in createCard yields null for the
 * whole card, while failures inside the two helpers are swallowed and leave those fields unset.
 */
package com.vivo.agent.view.card.setlist

import android.text.TextUtils
import com.vivo.agent.model.carddata.BaseCardData
import com.vivo.agent.model.carddata.setlist.BaseSetCardData
import com.vivo.agent.model.carddata.setlist.CartoonPersonCardData
import com.vivo.agent.model.carddata.setlist.CartoonVideoCardData
import com.vivo.agent.model.carddata.setlist.CityCardData
import com.vivo.agent.model.carddata.setlist.CityItem
import com.vivo.agent.model.carddata.setlist.DietSetCardData
import com.vivo.agent.model.carddata.setlist.HealthFoodBenefitSet
import com.vivo.agent.model.carddata.setlist.HealthFoodCrowdSet
import com.vivo.agent.model.carddata.setlist.HealthFoodMoreRecommendSet
import com.vivo.agent.model.carddata.setlist.HyBridSetCardData
import com.vivo.agent.model.carddata.setlist.IngredientSetCardData
import com.vivo.agent.model.carddata.setlist.MenuCardData
import com.vivo.agent.model.carddata.setlist.MenuItem
import com.vivo.agent.model.carddata.setlist.MovieSelectionCardData
import com.vivo.agent.model.carddata.setlist.MovieSeriesCardData
import com.vivo.agent.model.carddata.setlist.NutritionSetCardData
import com.vivo.agent.model.carddata.setlist.PictureCardData
import com.vivo.agent.model.carddata.setlist.PictureCardData2
import com.vivo.agent.model.carddata.setlist.RecipeSetCardData
import com.vivo.agent.model.carddata.setlist.SpotCardData
import com.vivo.agent.model.carddata.setlist.SpotCardData2
import com.vivo.agent.model.carddata.setlist.TextSetCardData
import com.vivo.agent.model.carddata.setlist.TitleContentSetCardData
import com.vivo.agent.model.carddata.setlist.TitleSetCardData
import com.vivo.agent.model.carddata.setlist.TitleSubtitleSetCardData
import com.vivo.agent.model.carddata.setlist.TravelCardData
import com.vivo.agent.model.carddata.setlist.TravelGuideCardData
import com.vivo.agent.model.carddata.setlist.ZyEpisodeCardData
import com.vivo.agent.model.carddata.setlist.ZyEpisodeItem
import com.vivo.agent.util.LogUtils2
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object SetCardDataFactory {
    /**
     * 创建卡片数据的工厂方法
     * @param nativeCardInfo 原生卡片原始 JSON 数据
     * @return 创建的卡片数据对象，失败返回null
     */
    fun createCard(nativeCardInfo: JSONObject): BaseCardData? {
        // Wrapping everything in one try makes createCard all-or-nothing: one bad element discards
        // the whole card rather than skipping that element.
        return try {
            // optString yields an empty string when cardId is absent, which the check below turns
            // into null.
            val cardType = nativeCardInfo.optString("cardId")
            // data is read as a string and parsed again, so it may arrive either as a nested
            // object or as a JSON string; if it is missing, parsing the empty string throws and
            // the card is null before cardType is even checked.
            val data = JSONObject(nativeCardInfo.optString("data"))
            // list is kept as raw text and parsed per branch; a missing list becomes an empty
            // string, which makes JSONArray throw in every branch except HYBRID_WALL, which never
            // parses it.
            val list = data.optString("list")
            if (TextUtils.isEmpty(cardType)) {
                return null
            }
            // Each branch's last expression is the card, which becomes the value of the when and
            // so of the try; an unknown cardId falls to else and returns null.
            when (cardType) {
                "ZY_EPISODE_WALL" -> {
                    val zyEpisodeCardData = ZyEpisodeCardData()
                    val jsonArray = JSONArray(list)
                    val length = jsonArray.length()
                    val beans: MutableList<SetListCardBase> = ArrayList()
                    for (i in 0 until length) {
                        // optJSONObject gives null for an element that is not an object, so the
                        // getString call below throws and the Throwable catch returns a null card;
                        // the same holds in every branch.
                        val itemJson = jsonArray.optJSONObject(i)
                        val bean = ZyEpisodeItem()
                        // getString throws when title is missing, so every episode item needs a
                        // title, while link may be absent.
                        bean.title = itemJson.getString("title")
                        val link = itemJson.optString("link")
                        // An absent link yields an empty string, which applyItemCommon fails to
                        // parse and only logs, leaving the item's jump fields unset.
                        applyItemCommon(bean, link)
                        beans.add(bean)
                    }
                    // Items are ZyEpisodeItem beans, the type ZySelectionSetItem binds; list order
                    // is kept.
                    zyEpisodeCardData.beanList = beans
                    // Card-level fields are applied after the items and come from data, not from
                    // nativeCardInfo.
                    applyCardCommon(zyEpisodeCardData, data)
                    zyEpisodeCardData
                }

                "EFFECT_WALL" -> {
                    // keyword and background come from the top level of nativeCardInfo, not from
                    // data.
                    val background = nativeCardInfo.optString("background")
                    val keyword = nativeCardInfo.optString("keyword")
                    val card = HealthFoodBenefitSet(keyword, background)
                    val jsonArray = JSONArray(list)
                    val length = jsonArray.length()
                    val beans: MutableList<SetListCardBase?> = ArrayList()
                    // A TextSetCardData holding the keyword goes first, so beanList has one more
                    // entry than the list: three elements give four beans.
                    beans.add(TextSetCardData(keyword))
                    for (i in 0 until length) {
                        val itemJson = jsonArray.optJSONObject(i)
                        // picture, title, subtitle and brief are all required, so any missing one
                        // fails the whole card; the keyword is also passed into each bean.
                        val bean = NutritionSetCardData(
                            itemJson.getString("picture"), itemJson.getString("title"), itemJson.getString("subtitle"), itemJson.getString("brief"), keyword
                        )
                        applyItemCommon(bean, itemJson.optString("link"))
                        beans.add(bean)
                    }
                    card.beanList = beans
                    applyCardCommon(card, data)
                    card
                }

                "CROWD_WALL" -> {
                    val background = nativeCardInfo.optString("background")
                    val keyword = nativeCardInfo.optString("keyword")
                    val card = HealthFoodCrowdSet(keyword, background)
                    val jsonArray = JSONArray(list)
                    val length = jsonArray.length()
                    val beans: MutableList<SetListCardBase?> = ArrayList()
                    // Same layout as EFFECT_WALL: keyword header first, then one DietSetCardData
                    // per element with the same four required keys.
                    beans.add(TextSetCardData(keyword))
                    for (i in 0 until length) {
                        val itemJson = jsonArray.optJSONObject(i)
                        val bean = DietSetCardData(
                            itemJson.getString("picture"), itemJson.getString("title"), itemJson.getString("subtitle"), itemJson.getString("brief"), keyword
                        )
                        applyItemCommon(bean, itemJson.optString("link"))
                        beans.add(bean)
                    }
                    card.beanList = beans
                    applyCardCommon(card, data)
                    card
                }

                "FOODRECOMMEND_WALL" -> {
                    val background = nativeCardInfo.optString("background")
                    val keyword = nativeCardInfo.optString("keyword")
                    val card = HealthFoodMoreRecommendSet(keyword, background)
                    val jsonArray = JSONArray(list)
                    val length = jsonArray.length()
                    // No keyword header here; beanList holds only the ingredient items.
                    val beans: MutableList<SetListCardBase?> = ArrayList()
                    for (i in 0 until length) {
                        val itemJson = jsonArray.optJSONObject(i)
                        // brief is itself a JSON array in string form, such as
                        // [{"title":"A","brief":"B"}], which yields the single pair A to B.
                        val briefJson = itemJson.getString("brief")
                        // Elements whose brief is blank are skipped entirely, so beanList can be
                        // shorter than the list and holds no placeholder for them.
                        if (briefJson.isNotBlank()) {
                            val brief = mutableListOf<Pair<String, String>>()
                            // A non-blank brief that is not a JSON array throws here and nulls the
                            // whole card; each pair object must also carry both title and brief.
                            val array = JSONArray(briefJson)
                            for (index in 0 until array.length()) {
                                val obj = array.optJSONObject(index)
                                val title = obj.getString("title")
                                val content = obj.getString("brief")
                                brief.add(title to content)
                            }
                            // The raw brief string is passed alongside the parsed pairs, so the
                            // bean receives both forms.
                            val bean = IngredientSetCardData(
                                itemJson.getString("picture"),
                                itemJson.getString("title"),
                                itemJson.getString("subtitle"),
                                itemJson.getString("brief"),
                                keyword,
                                brief
                            )
                            applyItemCommon(bean, itemJson.optString("link"))
                            beans.add(bean)
                        }
                    }
                    card.beanList = beans
                    applyCardCommon(card, data)
                    card
                }

                "HYBRID_WALL" -> {
                    // Hybrid cards carry no items: only the card-level fields from data are set
                    // and list is never parsed.
                    val card = HyBridSetCardData()
                    applyCardCommon(card, data)
                    card
                }

                "RELATION_WALL" -> {
                    val card = CartoonPersonCardData()
                    val jsonArray = JSONArray(list)
                    val length = jsonArray.length()
                    val beans: MutableList<SetListCardBase> = ArrayList()
                    for (i in 0 until length) {
                        val itemJson = jsonArray.optJSONObject(i)
                        // Only picture and title are read into each bean, and both are required.
                        val bean = TitleSubtitleSetCardData()
                        bean.picture = itemJson.getString("picture")
                        bean.title = itemJson.getString("title")
                        val link = itemJson.optString("link")
                        applyItemCommon(bean, link)
                        beans.add(bean)
                    }
                    card.beanList = beans
                    applyCardCommon(card, data)
                    card
                }

                "VIDEO_WALL" -> {
                    val card = CartoonVideoCardData()
                    val jsonArray = JSONArray(list)
                    val length = jsonArray.length()
                    val beans: MutableList<SetListCardBase> = ArrayList()
                    for (i in 0 until length) {
                        val itemJson = jsonArray.optJSONObject(i)
                        // picture, title and series are all required for each item.
                        val bean = RecipeSetCardData()
                        bean.picture = itemJson.getString("picture")
                        bean.title = itemJson.getString("title")
                        bean.series = itemJson.getString("series")
                        val link = itemJson.optString("link")
                        applyItemCommon(bean, link)
                        beans.add(bean)
                    }
                    card.beanList = beans
                    applyCardCommon(card, data)
                    card
                }

                "EPISODE_WALL" -> {
                    val movieSelectionCardData = MovieSelectionCardData()
                    val jsonArray = JSONArray(list)
                    val length = jsonArray.length()
                    val beans: MutableList<SetListCardBase> = ArrayList()
                    for (i in 0 until length) {
                        val itemJson = jsonArray.optJSONObject(i)
                        // Episode items need only a title.
                        val bean = TitleSetCardData()
                        bean.title = itemJson.getString("title")
                        val link = itemJson.optString("link")
                        applyItemCommon(bean, link)
                        beans.add(bean)
                    }
                    movieSelectionCardData.beanList = beans
                    applyCardCommon(movieSelectionCardData, data)
                    movieSelectionCardData
                }

                "PLOT_WALL" -> {
                    val movieSeriesCardData = MovieSeriesCardData()
                    val jsonArray = JSONArray(list)
                    val length = jsonArray.length()
                    val beans: MutableList<SetListCardBase> = ArrayList()
                    for (i in 0 until length) {
                        val itemJson = jsonArray.optJSONObject(i)
                        // Builds the TitleContentSetCardData that MovieSeriesSetItem binds into
                        // its title and detail views; title and content are both required.
                        val bean = TitleContentSetCardData()
                        bean.title = itemJson.getString("title")
                        bean.content = itemJson.getString("content")
                        applyItemCommon(bean, itemJson.optString("link"))
                        beans.add(bean)
                    }
                    movieSeriesCardData.beanList = beans
                    applyCardCommon(movieSeriesCardData, data)
                    movieSeriesCardData
                }

                "PLAN_WALL" -> {
                    val travelGuideCardData = TravelGuideCardData()
                    val jsonArray = JSONArray(list)
                    val length = jsonArray.length()
                    val beans: MutableList<SetListCardBase?> = ArrayList()
                    for (i in 0 until length) {
                        // Travel items use optString throughout, so a missing field becomes an
                        // empty string instead of failing the card; only a non-object element
                        // still fails it.
                        val bean = TravelCardData()
                        val itemJson = jsonArray.optJSONObject(i)
                        bean.title = itemJson.optString("title")
                        bean.picture = itemJson.optString("picture")
                        bean.place = itemJson.optString("place")
                        bean.authorText = itemJson.optString("authorText")
                        bean.authorIcon = itemJson.optString("authorIcon")
                        applyItemCommon(bean, itemJson.optString("link"))
                        beans.add(bean)
                    }
                    travelGuideCardData.beanList = beans
                    applyCardCommon(travelGuideCardData, data)
                    travelGuideCardData
                }

                "FOOD_WALL" -> {
                    val menuCardData = MenuCardData()
                    val jsonArray = JSONArray(list)
                    val length = jsonArray.length()
                    val beans: MutableList<SetListCardBase?> = ArrayList()
                    for (i in 0 until length) {
                        // As in PLAN_WALL, title, picture and brief are optional and default to
                        // empty strings.
                        val bean = MenuItem()
                        val itemJson = jsonArray.optJSONObject(i)
                        bean.title = itemJson.optString("title")
                        bean.picture = itemJson.optString("picture")
                        bean.brief = itemJson.optString("brief")
                        applyItemCommon(bean, itemJson.optString("link"))
                        beans.add(bean)
                    }
                    menuCardData.beanList = beans
                    applyCardCommon(menuCardData, data)
                    menuCardData
                }

                "CITY_WALL" -> {
                    val cityCardData = CityCardData()
                    val jsonArray = JSONArray(list)
                    val length = jsonArray.length()
                    val beans: MutableList<SetListCardBase?> = ArrayList()
                    for (i in 0 until length) {
                        // Same optional-field parsing as FOOD_WALL, producing CityItem beans.
                        val bean = CityItem()
                        val itemJson = jsonArray.optJSONObject(i)
                        bean.title = itemJson.optString("title")
                        bean.picture = itemJson.optString("picture")
                        bean.brief = itemJson.optString("brief")
                        applyItemCommon(bean, itemJson.optString("link"))
                        beans.add(bean)
                    }
                    cityCardData.beanList = beans
                    applyCardCommon(cityCardData, data)
                    cityCardData
                }

                "PICTURE_WALL" -> {
                    val pictureCardData = PictureCardData()
                    val jsonArray = JSONArray(list)
                    val length = jsonArray.length()
                    val beans: MutableList<SetListCardBase?> = ArrayList()
                    for (i in 0 until length) {
                        val itemJson = jsonArray.optJSONObject(i)
                        // Picture items skip applyItemCommon, so they get no link fields; rawUrl,
                        // url, height and width are all required.
                        val bean = PictureCardData2()
                        bean.rawUrl = itemJson.getString("rawUrl")
                        bean.url = itemJson.getString("url")
                        // getInt fails on a missing or non-numeric height or width, which nulls
                        // the whole card.
                        bean.height = itemJson.getInt("height")
                        bean.width = itemJson.getInt("width")
                        beans.add(bean)
                    }
                    pictureCardData.beanList = beans
                    applyCardCommon(pictureCardData, data)
                    pictureCardData
                }

                "SPOT_WALL" -> {
                    val spotCardData = SpotCardData()
                    val jsonArray = JSONArray(list)
                    val length = jsonArray.length()
                    val beans: MutableList<SetListCardBase?> = ArrayList()
                    for (i in 0 until length) {
                        // Same optional-field parsing as the city and food walls, producing
                        // SpotCardData2 beans.
                        val bean = SpotCardData2()
                        val itemJson = jsonArray.optJSONObject(i)
                        bean.title = itemJson.optString("title")
                        bean.picture = itemJson.optString("picture")
                        bean.brief = itemJson.optString("brief")
                        applyItemCommon(bean, itemJson.optString("link"))
                        beans.add(bean)
                    }
                    spotCardData.beanList = beans
                    applyCardCommon(spotCardData, data)
                    spotCardData
                }

                else -> {
                    // 不支持的卡片类型
                    null
                }
            }

        } catch (e: JSONException) {
            // Malformed data or list text and missing required keys end here; nothing is logged.
            null
        } catch (e: Throwable) {
            // Other failures, such as calling getString on a null item from optJSONObject, also
            // return null without logging.
            null
        }
    }

    /**
     * Fills an item's jump fields from its link JSON. Every key is read with optString, so only
     * the parse itself can throw; on failure no field is assigned, one error line is logged, and
     * nothing is rethrown.
     */
    private fun applyItemCommon(bean: SetListCardBase, link: String) {
        try {
            val js = JSONObject(link)
            bean.sid = js.optString("sid")
            bean.query = js.optString("query")
            bean.sole = js.optString("sole")
            bean.linkType = js.optString("type")
            bean.appLink = js.optString("appLink")
            bean.h5Link = js.optString("h5Link")
            bean.hapLink = js.optString("hapLink")
            bean.appPackageName = js.optString("appPackageName")
            // The subpage title is read from the snake_case key sub_page_title, unlike the
            // camelCase keys above.
            bean.subPageTitle = js.optString("sub_page_title")
        } catch (e: JSONException) {
            LogUtils2.error("SetCardDataFactory", "setItemCommonMessage error")
        }
    }

    /**
     * Copies card-level header fields from data onto the card. icon, iconLink, iconText and title
     * are always set, defaulting to empty strings; sid, sole and query are set only when data
     * carries a non-empty link that parses as JSON.
     */
    private fun applyCardCommon(baseCard: BaseSetCardData, data: JSONObject) {
        try {
            val icon = data.optString("icon")
            val jump = data.optString("iconLink")
            val iconText = data.optString("iconText")
            val name = data.optString("name")
            baseCard.icon = icon
            baseCard.iconText = iconText
            baseCard.iconLink = jump
            // The card title comes from data's name key.
            baseCard.title = name
            val link = data.optString("link")
            // Returning here leaves sid, sole and query at the card's defaults; the icon and title
            // fields above are already set.
            if (TextUtils.isEmpty(link)) {
                return
            }
            // A link that is not valid JSON throws here and is ignored by the empty catch below,
            // with the same result as an empty link.
            val js = JSONObject(link)
            val query = js.optString("query")
            val sid = js.optString("sid")
            val sole = js.optString("sole")
            baseCard.sid = sid
            baseCard.sole = sole
            baseCard.query = query
        } catch (e: JSONException) {
        }
    }
}
