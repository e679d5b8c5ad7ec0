package com.vivo.agent.model.carddata;

/**
 * A festival day: the calendar day card with the festival's animation.
 */
public class FestivalCardData extends CalendarDetailCardData {
    public static final int CARD_TYPE = 40;

    public FestivalCardData(String dateTime, String mainTitleNumberText, String mainTitleTextStr, String subTitle, AnimeCardData animeModel) {
        super(CARD_TYPE, dateTime, mainTitleNumberText, mainTitleTextStr, subTitle);
        setFestivalAnimeModel(animeModel);
    }
}
