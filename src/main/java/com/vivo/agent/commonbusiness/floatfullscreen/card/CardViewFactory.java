package com.vivo.agent.commonbusiness.floatfullscreen.card;

import android.content.Context;
import android.view.LayoutInflater;

import com.vivo.agent.R;
import com.vivo.agent.model.carddata.AlarmClockSelectCardData;
import com.vivo.agent.model.carddata.AlarmTimerSettingCardData;
import com.vivo.agent.model.carddata.AllAlarmClockCardData;
import com.vivo.agent.model.carddata.AnswerCardData;
import com.vivo.agent.model.carddata.AppCardData;
import com.vivo.agent.model.carddata.AppellationSelectCardData;
import com.vivo.agent.model.carddata.AppsCardData;
import com.vivo.agent.model.carddata.AskCardData;
import com.vivo.agent.model.carddata.BaikeQaCardData;
import com.vivo.agent.model.carddata.BannerCardData;
import com.vivo.agent.model.carddata.BusInfoCardData;
import com.vivo.agent.model.carddata.CalendarDetailCardData;
import com.vivo.agent.model.carddata.CarKeyCardData;
import com.vivo.agent.model.carddata.ChatCardData;
import com.vivo.agent.model.carddata.ChatSkillCardData;
import com.vivo.agent.model.carddata.ContactsChooseCardData;
import com.vivo.agent.model.carddata.CustomCardData;
import com.vivo.agent.model.carddata.DuerImageListCardData;
import com.vivo.agent.model.carddata.DuerListCardData;
import com.vivo.agent.model.carddata.DuerStandardCardData;
import com.vivo.agent.model.carddata.DuerTextCardData;
import com.vivo.agent.model.carddata.FestivalCardData;
import com.vivo.agent.model.carddata.FlipCardData;
import com.vivo.agent.model.carddata.HybridCardData;
import com.vivo.agent.model.carddata.InitFloatWindowCardData;
import com.vivo.agent.model.carddata.IntentChooseCardData;
import com.vivo.agent.model.carddata.JoviVolumeCardData;
import com.vivo.agent.model.carddata.LittleSleepCardData;
import com.vivo.agent.model.carddata.MapChooseCardData;
import com.vivo.agent.model.carddata.MsgReplyCardData;
import com.vivo.agent.model.carddata.MusicCardData;
import com.vivo.agent.model.carddata.NbaMatchInfoCardData;
import com.vivo.agent.model.carddata.NbaPlayerInfoCardData;
import com.vivo.agent.model.carddata.NbaTeamInfoCardData;
import com.vivo.agent.model.carddata.NotSpeakRecommendCardData;
import com.vivo.agent.model.carddata.NotSupportCardData;
import com.vivo.agent.model.carddata.PermissionSwitchCardData;
import com.vivo.agent.model.carddata.PictureListCardData;
import com.vivo.agent.model.carddata.QQMusicCardData;
import com.vivo.agent.model.carddata.QuestionCardData;
import com.vivo.agent.model.carddata.RadioCardData;
import com.vivo.agent.model.carddata.RemoteCardData;
import com.vivo.agent.model.carddata.RubbishClassificationCardData;
import com.vivo.agent.model.carddata.Schedule;
import com.vivo.agent.model.carddata.SelectCardData;
import com.vivo.agent.model.carddata.SettingsCommonSwitchCardData;
import com.vivo.agent.model.carddata.SettingsListCardData;
import com.vivo.agent.model.carddata.SettingsSelectedCardData;
import com.vivo.agent.model.carddata.SettingsSwitchCardData;
import com.vivo.agent.model.carddata.TimeSceneCardData;
import com.vivo.agent.model.carddata.TipsCardData;
import com.vivo.agent.model.carddata.TranslateCardData;
import com.vivo.agent.model.carddata.UniversalListCardData;
import com.vivo.agent.model.carddata.UserPrivacyCardData;
import com.vivo.agent.model.carddata.ViewContactCardData;
import com.vivo.agent.model.carddata.WeatherCardData;
import com.vivo.agent.model.carddata.WeatherCitySelectCardData;
import com.vivo.agent.model.carddata.setlist.CartoonPersonCardData;
import com.vivo.agent.model.carddata.setlist.CartoonVideoCardData;
import com.vivo.agent.model.carddata.setlist.CityCardData;
import com.vivo.agent.model.carddata.setlist.HealthFoodBenefitSet;
import com.vivo.agent.model.carddata.setlist.HealthFoodCrowdSet;
import com.vivo.agent.model.carddata.setlist.HealthFoodMoreRecommendSet;
import com.vivo.agent.model.carddata.setlist.MovieSelectionCardData;
import com.vivo.agent.model.carddata.setlist.MovieSelectionTextCardData;
import com.vivo.agent.model.carddata.setlist.MovieSeriesCardData;
import com.vivo.agent.model.carddata.setlist.SpotCardData;
import com.vivo.agent.model.carddata.setlist.TravelGuideCardData;
import com.vivo.agent.model.carddata.setlist.ZyEpisodeCardData;
import com.vivo.agent.view.card.newbase.CardView;

/**
 * Builds the view for a card type. Each card view is inflated from its layout (the layout's root
 * is the card class), put into its window (style 0: small float window, 1: full screen, 2:
 * flip-phone outer screen) and given its style; the caller then binds the card data.
 */
public class CardViewFactory {
    /** The loading placeholder shown while a result is fetched; it has no card data. */
    public static final int CARD_TYPE_LOADING = 18;
    /** The travel scene card (train, flight) of the ticket assistant. */
    public static final int CARD_TYPE_JOVI_SCENE = 801;

    /** The view for cardType in the given style, or null when no view shows that type. */
    public static CardView createCardView(Context context, int cardType, int style) {
        CardView cardView = createCard(context, cardType, style);
        if (cardView != null) {
            cardView.setContainerType(style);
            cardView.setupViews(style);
        }
        return cardView;
    }

    /** The bare view for cardType, before it has its style; null for unknown types. */
    public static CardView createCard(Context context, int cardType, int style) {
        int layoutId = layoutFor(cardType, style);
        if (layoutId == 0) {
            return null;
        }
        return (CardView) LayoutInflater.from(context).inflate(layoutId, null, false);
    }

    private static int layoutFor(int cardType, int style) {
        boolean full = style == 1;
        switch (cardType) {
            case AskCardData.CARD_TYPE:
                return R.layout.card_ask;
            case AnswerCardData.CARD_TYPE:
                return R.layout.card_answer;
            case TipsCardData.CARD_TYPE:
                return R.layout.card_tips;
            case NotSupportCardData.CARD_TYPE:
                return R.layout.card_not_support;
            case ChatCardData.CARD_TYPE:
                return R.layout.card_chat;
            case ChatSkillCardData.CARD_TYPE:
                return R.layout.card_chat_skill;
            case SettingsSwitchCardData.CARD_TYPE:
                return R.layout.card_settings_switch;
            case PermissionSwitchCardData.CARD_TYPE:
                return R.layout.card_permission_switch;
            case SelectCardData.CARD_TYPE:
            case MsgReplyCardData.CARD_TYPE:
                return R.layout.card_select;
            case IntentChooseCardData.CARD_TYPE:
                return R.layout.card_intent_choose;
            case UniversalListCardData.CARD_TYPE:
                return R.layout.card_universal_list;
            case AppCardData.CARD_TYPE:
                return R.layout.card_app;
            case AppsCardData.CARD_TYPE:
                return R.layout.card_apps;
            case UserPrivacyCardData.CARD_TYPE:
                return R.layout.card_user_privacy;
            case RemoteCardData.CARD_TYPE:
                return R.layout.card_remote;
            case NotSpeakRecommendCardData.CARD_TYPE:
                return R.layout.card_not_speak_recommend;
            case BannerCardData.CARD_TYPE:
                return R.layout.card_banner;
            case JoviVolumeCardData.CARD_TYPE:
                return R.layout.card_jovi_volume;
            case CARD_TYPE_LOADING:
                return R.layout.card_loading;
            case CARD_TYPE_JOVI_SCENE:
                return R.layout.card_jovi_scene;
            case WeatherCardData.CARD_TYPE:
                return full ? R.layout.card_weather_full : R.layout.card_weather;
            case WeatherCitySelectCardData.CARD_TYPE:
                return full ? R.layout.card_weather_city_select_full : R.layout.card_weather_city_select;
            case Schedule.CARD_TYPE:
                return R.layout.card_calendar_full_root;
            case CalendarDetailCardData.CARD_TYPE:
            case FestivalCardData.CARD_TYPE:
                return R.layout.card_calendar_detail;
            case AlarmTimerSettingCardData.CARD_TYPE:
                return R.layout.card_alarm_timer_setting;
            case AllAlarmClockCardData.CARD_TYPE:
                return R.layout.card_all_alarm_clock;
            case TranslateCardData.CARD_TYPE:
                return R.layout.card_translate;
            case DuerTextCardData.CARD_TYPE:
                return R.layout.card_duer_text;
            case DuerStandardCardData.CARD_TYPE:
                return R.layout.card_duer_standard;
            case DuerListCardData.CARD_TYPE:
                return R.layout.card_duer_list;
            case DuerImageListCardData.CARD_TYPE:
                return R.layout.card_duer_image_list;
            case RubbishClassificationCardData.CARD_TYPE:
                return R.layout.card_rubbish_classification;
            case PictureListCardData.CARD_TYPE:
                return R.layout.card_picture_list;
            case HybridCardData.CARD_TYPE:
                return R.layout.card_hybrid;
            case BaikeQaCardData.CARD_TYPE:
                return R.layout.card_baike_qa;
            case SettingsCommonSwitchCardData.CARD_TYPE:
                return R.layout.card_settings_common_switch;
            case SettingsListCardData.CARD_TYPE:
                return R.layout.card_settings_list;
            case SettingsSelectedCardData.CARD_TYPE:
                return R.layout.card_settings_selected;
            case AppellationSelectCardData.CARD_TYPE:
                return R.layout.card_appellation_select;
            case CustomCardData.CARD_TYPE:
                return R.layout.card_custom;
            case InitFloatWindowCardData.CARD_TYPE:
                return R.layout.card_init_float_window;
            case RadioCardData.CARD_TYPE:
                return R.layout.card_radio;
            case MusicCardData.CARD_TYPE:
                return full ? R.layout.card_music_full : R.layout.card_music;
            case QQMusicCardData.CARD_TYPE:
                return full ? R.layout.card_qqmusic_full : R.layout.card_qqmusic;
            case MapChooseCardData.CARD_TYPE:
                return R.layout.card_map_choose;
            case CarKeyCardData.CARD_TYPE:
                return R.layout.card_car_key;
            case QuestionCardData.CARD_TYPE:
                return R.layout.card_query;
            case CityCardData.CARD_TYPE:
                return R.layout.card_city_set;
            case SpotCardData.CARD_TYPE:
                return R.layout.card_spot_set;
            case TravelGuideCardData.CARD_TYPE:
                return R.layout.card_travel_guide_set;
            case CartoonPersonCardData.CARD_TYPE:
                return R.layout.card_cartoon_person_set;
            case CartoonVideoCardData.CARD_TYPE:
                return R.layout.card_cartoon_video_set;
            case MovieSelectionCardData.CARD_TYPE:
                return R.layout.card_movie_selection_set;
            case MovieSelectionTextCardData.CARD_TYPE:
                return R.layout.card_movie_selection_text_set;
            case MovieSeriesCardData.CARD_TYPE:
                return R.layout.card_movie_series_set;
            case ZyEpisodeCardData.CARD_TYPE:
                return R.layout.zy_selection_set_card_view;
            case HealthFoodBenefitSet.CARD_TYPE:
                return R.layout.card_qa_health_food_benefit_set;
            case HealthFoodCrowdSet.CARD_TYPE:
                return R.layout.card_qa_health_food_crowd_set;
            case HealthFoodMoreRecommendSet.CARD_TYPE:
                return R.layout.card_qa_health_food_more_recommend_set;
            case AlarmClockSelectCardData.CARD_TYPE:
                return R.layout.card_alarm_clock_select;
            case ViewContactCardData.CARD_TYPE:
                return R.layout.card_view_contact;
            case ContactsChooseCardData.CARD_TYPE:
                return full ? R.layout.card_contacts_choose_full : R.layout.card_contacts_choose;
            case 59: // SmallAudioData
                return R.layout.card_small_audio;
            case TimeSceneCardData.CARD_TYPE:
                return R.layout.card_time_scene;
            case FlipCardData.CARD_TYPE_VIDEO:
            case FlipCardData.CARD_TYPE_CINEMA_TICKET:
                return R.layout.card_flip_container;
            case NbaMatchInfoCardData.CARD_TYPE:
                return R.layout.card_nba_match_info;
            case NbaPlayerInfoCardData.CARD_TYPE:
                return R.layout.card_nba_player_info;
            case NbaTeamInfoCardData.CARD_TYPE:
                return R.layout.card_nba_team_info;
            case LittleSleepCardData.CARD_TYPE:
                return R.layout.card_little_sleep;
            case BusInfoCardData.CARD_TYPE:
                return R.layout.card_businfo;
            default:
                return 0;
        }
    }
}
