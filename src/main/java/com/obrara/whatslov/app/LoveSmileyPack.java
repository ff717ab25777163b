/*
 * Sets up a sticker app from a fixed list of sticker packs. The constructor records a list of
 * featured drawables, derives page indices for the smiley, custom-text, gift, events, heart and
 * second smiley packs from their positions in packNameIds, and then loads each pack's drawable
 * names and ids from comma-separated string resources. The query methods compare page numbers
 * against those indices, which are pack positions plus two, shifted further by getExtraPageCount()
 * and packPageOffset, so the overrides must keep that arithmetic consistent. buildPage and
 * buildCustomPage draw localized text onto selected drawables through TextDrawer and return null
 * for every other page or id. The page indices are static fields written by the constructor, so
 * they read -1 until an instance is built and are shared by all instances.
 */
package com.obrara.whatslov.app;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.RectF;
import android.text.Layout;

import core.lib.utils.ResourceLookup;

import com.obrara.drawautosizedtext.TextBitmapResult;
import com.obrara.drawautosizedtext.TextDrawer;
import com.obrara.drawautosizedtext.TextOptions;
import com.obrara.drawautosizedtext.TextRenderMode;
import com.obrara.smileyapplibrary.DefaultAppConfig;
import com.obrara.smileyapplibrary.DownloadableSticker;
import com.obrara.smileyapplibrary.model.DownloadablePackageDictionary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds on DefaultAppConfig and reads and fills its packDrawableIds, packDrawableNames,
 * packPageOffset and downloadableStickers members and its getExtraPageCount() value.
 */
public class LoveSmileyPack extends DefaultAppConfig {

    /**
     * This holds the featured drawables in the order of the featuredIds array in the constructor.
     */
    protected ArrayList<Integer> drawableIds;
    /**
     * Page index of the smiley pack: packNameIds position 0 plus two gives 2. Like the other
     * static indices, it stays -1 until the constructor runs and is then shared by every instance.
     */
    private static int smileyIndex = -1;
    /**
     * Nothing in this class assigns this field, so it keeps -1. getUserOffset() therefore returns
     * one less than getExtraPageCount().
     */
    private static int baseOffset = -1;
    /**
     * Heart pack page index: position 9 plus two gives 11.
     */
    private static int heartIndex = -1;
    /**
     * Gift pack page index: position 6 plus two gives 8.
     */
    private static int giftIndex = -1;
    /**
     * Events pack page index: position 7 plus two gives 9.
     */
    private static int eventsIndex = -1;
    /**
     * Second smiley pack page index: position 10 plus two gives 12.
     */
    private static int smiley2Index = -1;
    /**
     * Each entry is a string resource that holds a comma-separated list of drawable names.
     * loadPackages turns entry i into packDrawableIds.get(i) and packDrawableNames.get(i), and the
     * constructor gives the same entry page index i + 2. Reordering or inserting entries therefore
     * shifts every derived index, the icon alignment and the events name lookups.
     */
    public static final int[] packNameIds = {
            R.string.smiley,
            R.string.gif,
            R.string.gifs_krasivon_smileys,
            R.string.gif_xmas_krasivon_smileys,
            R.string.custos,
            R.string.kiss,
            R.string.gift,
            R.string.events,
            R.string.flower,
            R.string.heart,
            R.string.smiley2,
            R.string.animals,
            R.string.family,
            R.string.lock,
    };
    /**
     * Captured in the constructor so that buildCustomPage can return null for Resources objects
     * that do not equal the application's own.
     */
    private final Resources appResources;

    /**
     * Both the start and the end of the events range are eventsIndex (9), so the events range
     * spans a single page.
     */
    @Override
    public int getEventsStart() {
        return eventsIndex;
    }

    @Override
    public int getEventsEnd() {
        return eventsIndex;
    }

    /**
     * Java precedence groups this as (isInGif && (smiley2 or smiley match)) || (!isInGif &&
     * !isInIcon && (smiley2, smiley, heart or gift match)), so in icon mode the result is false. A
     * match needs the page to equal that pack's index and position to be its last item. Example
     * with no extra pages and packPageOffset 2: page 11, not gif, not icon, position equal to the
     * heart pack's size minus one returns true.
     */
    @Override
    public boolean isLastOfGroup(boolean isInGif, boolean isInIcon, int page, int position) {
        // Adding packPageOffset back gives page - getExtraPageCount(), which is compared with the
        // +2-based page indices. With no extra pages, page = 2 is the smiley page, and position must equal
        // that pack's size minus one.
        final int relativeIndex = page - getExtraPageCount() - packPageOffset;
        // The size lookup uses index minus packPageOffset as the packDrawableIds position. This
        // matches the pack's packNameIds position when packPageOffset is 2, for example
        // smileyIndex 2 maps to list 0.
        return isInGif && (relativeIndex + packPageOffset == smiley2Index && (position == packDrawableIds.get(smiley2Index - packPageOffset).size() - 1) || relativeIndex + packPageOffset == smileyIndex && (position == packDrawableIds.get(smileyIndex - packPageOffset).size() - 1))
                || !isInGif && !isInIcon && (relativeIndex + packPageOffset == smiley2Index && (position == packDrawableIds.get(smiley2Index - packPageOffset).size() - 1) || relativeIndex + packPageOffset == smileyIndex && (position == packDrawableIds.get(smileyIndex - packPageOffset).size() - 1) || relativeIndex + packPageOffset == heartIndex && (position == packDrawableIds.get(heartIndex - packPageOffset).size() - 1) || relativeIndex + packPageOffset == giftIndex && (position == packDrawableIds.get(giftIndex - packPageOffset).size() - 1));
    }

    /**
     * Pages before packPageOffset and the extra pages right after it get null. Of the remaining
     * pages, only the custom-text pack and the events pack produce a bitmap. Example with
     * packPageOffset 2 and one extra page: page 7 gives offset 5, which is past the extra page,
     * and relativeIndex 6, which equals custosIndex and so selects the kiss page.
     */
    @Override
    public TextBitmapResult buildPage(Context context, int page) {
        if (page < packPageOffset) {
            return null;
        }
        final int offset = page - packPageOffset;
        if (offset < getExtraPageCount()) {
            return null;
        }
        // This subtracts only the extra-page count, not packPageOffset, so relativeIndex lines up
        // with the +2-based indices set in the constructor.
        final int relativeIndex = page - getExtraPageCount();
        if (relativeIndex == custosIndex) {
            // The text is read through the given context on each call, so it follows that
            // context's configuration.
            String text = context.getString(R.string.custo_kiss);

            // A new bitmap is drawn on every call; this method keeps no cache, so repeated calls
            // repeat the drawing work.
            return
                    TextDrawer.drawOnDrawable(text, R.drawable.nsmiley_big_kiss, context.getResources(), new TextOptions(Color.parseColor("#FFEF92E2"), Color.BLACK, "fonts/gooddog.ttf", null, 4, Layout.Alignment.ALIGN_CENTER, -3, 1F, false, false, TextRenderMode.STANDARD, Color.DKGRAY, 0, Color.BLACK, 0, 0F, 0.5F, 1f, 1f), new RectF(0,48.5f,99.8f,100f), new RectF(0,0,0,46.1f));
        } else {
            // The events page is built by the inherited buildEventsPage.
            if (relativeIndex == eventsIndex) {
                return buildEventsPage(context);
            }
        }
        // Every other pack page, including gift, heart and both smiley packs, gets no bitmap from
        // this method.
        return null;
    }

    /**
     * A single column for every page.
     */
    @Override
    public int getSpanCount() {
        return 1;
    }

    /**
     * Also eventsIndex, so each of the three indexOf methods below reads the same events pack.
     */
    @Override
    public int getEventsOffset() {
        return eventsIndex;
    }

    /**
     * With baseOffset at its initial -1, this gives getExtraPageCount() - 1.
     */
    @Override
    public int getUserOffset() {
        return baseOffset + getExtraPageCount();
    }

    /**
     * eventsIndex - 2 is 7, the events entry in packNameIds, so the name is looked up in the
     * events pack's name list. indexOf returns -1 when the name is absent. Because the name and id
     * lists are filled in parallel, a found position is also the drawable's position in
     * packDrawableIds.
     */
    @Override
    public int indexOfValentine() {
        return packDrawableNames.get(getEventsEnd() - 2).indexOf("heart_custom_valentine_1");
    }

    /**
     * Same events-pack lookup as indexOfValentine, reached through getEventsStart(), which also
     * returns eventsIndex.
     */
    @Override
    public int indexOfMothersday() {
        return packDrawableNames.get(getEventsStart() - 2).indexOf("pk_mothersday_22");
    }

    /**
     * Same events-pack lookup, reached through getEventsOffset().
     */
    @Override
    public int indexOfCarnaval() {
        return packDrawableNames.get(getEventsOffset() - 2).indexOf("custo_carnaval_1");
    }


    /**
     * Returns the static array itself, so any caller that writes into it changes the icons for
     * every instance.
     */
    @Override
    public int[] getPackIconIds() {
        return packIconIds;
    }

    /**
     * The base registrations run first through super, then each drawable below is mapped to a
     * DownloadableSticker built from that same drawable id, a number and a package name string.
     * The map key and the sticker's first argument are the same id in every entry. The dictionary
     * parameter is used only by the super call.
     */
    @Override
    public void registerDownloadableStickers(DownloadablePackageDictionary dictionary) {
        super.registerDownloadableStickers(dictionary);
        downloadableStickers.put(R.drawable.pk_smileys_bpn_studio_0,
                new DownloadableSticker(R.drawable.pk_smileys_bpn_studio_0, 6, "package_smileys_BPN_studio"));
        downloadableStickers.put(R.drawable.pk_smileys_bpn_studio_24,
                new DownloadableSticker(R.drawable.pk_smileys_bpn_studio_24, 22, "package_smileys_BPN_studio"));
        downloadableStickers.put(R.drawable.pk_smileys_bpn_studio_30,
                new DownloadableSticker(R.drawable.pk_smileys_bpn_studio_30, 26, "package_smileys_BPN_studio"));
        downloadableStickers.put(R.drawable.pk_smileys_bpn_studio_40,
                new DownloadableSticker(R.drawable.pk_smileys_bpn_studio_40, 35, "package_smileys_BPN_studio"));
        downloadableStickers.put(R.drawable.morelov_6, new DownloadableSticker(R.drawable.morelov_6, 6, "package_morelov"));
        downloadableStickers.put(R.drawable.morelov_12, new DownloadableSticker(R.drawable.morelov_12, 12, "package_morelov"));
        downloadableStickers.put(R.drawable.morelov_17, new DownloadableSticker(R.drawable.morelov_17, 17, "package_morelov"));
        downloadableStickers.put(R.drawable.animal_talks_5, new DownloadableSticker(R.drawable.animal_talks_5, 5, "package_animal_talks"));
        downloadableStickers.put(R.drawable.pk_love2_esdac_21, new DownloadableSticker(R.drawable.pk_love2_esdac_21, 21, "package_love2_esdac"));
        downloadableStickers.put(R.drawable.pk_love2_esdac_24, new DownloadableSticker(R.drawable.pk_love2_esdac_24, 24, "package_love2_esdac"));
        downloadableStickers.put(R.drawable.pk_love_talks_7, new DownloadableSticker(R.drawable.pk_love_talks_7, 7, "package_love_talks"));
        downloadableStickers.put(R.drawable.pk_love_talks_8, new DownloadableSticker(R.drawable.pk_love_talks_8, 8, "package_love_talks"));
        downloadableStickers.put(R.drawable.pk_love_talks_20, new DownloadableSticker(R.drawable.pk_love_talks_20, 19, "package_love_talks"));
        downloadableStickers.put(R.drawable.pk_kissingcouples_1, new DownloadableSticker(R.drawable.pk_kissingcouples_1, 1, "package_kissingcouples"));
        downloadableStickers.put(R.drawable.pk_kissingcouples_13, new DownloadableSticker(R.drawable.pk_kissingcouples_13, 9, "package_kissingcouples"));
        downloadableStickers.put(R.drawable.pk_kissingcouples_15, new DownloadableSticker(R.drawable.pk_kissingcouples_15, 11, "package_kissingcouples"));
        downloadableStickers.put(R.drawable.pk_anim_smileys_gif_2,
                new DownloadableSticker(R.drawable.pk_anim_smileys_gif_2, 2, "package_anim_smileys_gif"));
        downloadableStickers.put(R.drawable.pk_valentine_couple_0,
                new DownloadableSticker(R.drawable.pk_valentine_couple_0, 0, "package_valentine_couple"));
        downloadableStickers.put(R.drawable.pk_valentine_couple_2,
                new DownloadableSticker(R.drawable.pk_valentine_couple_2, 2, "package_valentine_couple"));
        downloadableStickers.put(R.drawable.pk_valentine_couple_5,
                new DownloadableSticker(R.drawable.pk_valentine_couple_5, 5, "package_valentine_couple"));
        downloadableStickers.put(R.drawable.pk_animals_1_5, new DownloadableSticker(R.drawable.pk_animals_1_5, 5, "package_animals_1"));
        downloadableStickers.put(R.drawable.pk_animals_1_11, new DownloadableSticker(R.drawable.pk_animals_1_11, 11, "package_animals_1"));
        downloadableStickers.put(R.drawable.pk_animals_1_28, new DownloadableSticker(R.drawable.pk_animals_1_28, 28, "package_animals_1"));
        downloadableStickers.put(R.drawable.family_4, new DownloadableSticker(R.drawable.family_4, 5, "package_family"));
        downloadableStickers.put(R.drawable.family_3, new DownloadableSticker(R.drawable.family_3, 4, "package_family"));
        downloadableStickers.put(R.drawable.family_0, new DownloadableSticker(R.drawable.family_0, 0, "package_family"));
        // The package string is chosen per entry and need not match the drawable's name prefix:
        // gift_16, hand_drawn_6, the flat_ entries and symbol_5 are all registered under
        // package_family.
        downloadableStickers.put(R.drawable.gift_16, new DownloadableSticker(R.drawable.gift_16, 3, "package_family"));
        downloadableStickers.put(R.drawable.hand_drawn_6, new DownloadableSticker(R.drawable.hand_drawn_6, 16, "package_family"));
        downloadableStickers.put(R.drawable.flat_15, new DownloadableSticker(R.drawable.flat_15, 13, "package_family"));
        downloadableStickers.put(R.drawable.flat_17, new DownloadableSticker(R.drawable.flat_17, 14, "package_family"));
        downloadableStickers.put(R.drawable.flat_23, new DownloadableSticker(R.drawable.flat_23, 15, "package_family"));
        downloadableStickers.put(R.drawable.family_sticker_1, new DownloadableSticker(R.drawable.family_sticker_1, 9, "package_family"));
        downloadableStickers.put(R.drawable.family_sticker_3, new DownloadableSticker(R.drawable.family_sticker_3, 10, "package_family"));
        downloadableStickers.put(R.drawable.family_sticker_6, new DownloadableSticker(R.drawable.family_sticker_6, 11, "package_family"));
        downloadableStickers.put(R.drawable.symbol_5, new DownloadableSticker(R.drawable.symbol_5, 24, "package_family"));
        // The smiley_ drawables here are grouped as package_love_smileys, and their numbers do not
        // follow the name suffixes.
        downloadableStickers.put(R.drawable.smiley_0, new DownloadableSticker(R.drawable.smiley_0, 0, "package_love_smileys"));
        downloadableStickers.put(R.drawable.smiley_82, new DownloadableSticker(R.drawable.smiley_82, 2, "package_love_smileys"));
        downloadableStickers.put(R.drawable.smiley_79, new DownloadableSticker(R.drawable.smiley_79, 28, "package_love_smileys"));
        downloadableStickers.put(R.drawable.smiley_84, new DownloadableSticker(R.drawable.smiley_84, 29, "package_love_smileys"));
        // Drawables with flower_, nflowers_, morelov_ and valentine_ prefixes all share
        // package_flowers_gifts.
        downloadableStickers.put(R.drawable.flower_14, new DownloadableSticker(R.drawable.flower_14, 1, "package_flowers_gifts"));
        downloadableStickers.put(R.drawable.flower_7, new DownloadableSticker(R.drawable.flower_7, 4, "package_flowers_gifts"));
        downloadableStickers.put(R.drawable.morelov_33, new DownloadableSticker(R.drawable.morelov_33, 6, "package_flowers_gifts"));
        downloadableStickers.put(R.drawable.flower_5, new DownloadableSticker(R.drawable.flower_5, 9, "package_flowers_gifts"));
        downloadableStickers.put(R.drawable.nflowers_2, new DownloadableSticker(R.drawable.nflowers_2, 10, "package_flowers_gifts"));
        downloadableStickers.put(R.drawable.nflowers_3, new DownloadableSticker(R.drawable.nflowers_3, 11, "package_flowers_gifts"));
        downloadableStickers.put(R.drawable.nflowers_4, new DownloadableSticker(R.drawable.nflowers_4, 12, "package_flowers_gifts"));
        downloadableStickers.put(R.drawable.valentine_20, new DownloadableSticker(R.drawable.valentine_20, 13, "package_flowers_gifts"));
        downloadableStickers.put(R.drawable.nflowers_5, new DownloadableSticker(R.drawable.nflowers_5, 14, "package_flowers_gifts"));
        downloadableStickers.put(R.drawable.flower_2, new DownloadableSticker(R.drawable.flower_2, 7, "package_flowers_gifts"));
        downloadableStickers.put(R.drawable.nflowers_8, new DownloadableSticker(R.drawable.nflowers_8, 17, "package_flowers_gifts"));
        downloadableStickers.put(R.drawable.nflowers_6, new DownloadableSticker(R.drawable.nflowers_6, 18, "package_flowers_gifts"));
        downloadableStickers.put(R.drawable.flower_8, new DownloadableSticker(R.drawable.flower_8, 15, "package_flowers_gifts"));
    }


    /**
     * Order matters: featured list and resources first, then the empty pack lists, then the static
     * indices, and finally loadPackages, which appends to those lists.
     */
    public LoveSmileyPack(Application application){
        // Entries are copied in the order written, and duplicates would be kept as written.
        Integer[] featuredIds = {
                R.drawable.pk_smileys_bpn_studio_gif_0,
                R.drawable.anim_message2,
                R.drawable.pk_krasivon_smileys_g_kiss,
                R.drawable.heart_custom_love_you_2,
                R.drawable.smiley_yayayoyo_5,
                R.drawable.pk_bpn_custo_27,
                R.drawable.pk_ws_custo_12,
                R.drawable.custo_good_morning_love_cup,
                R.drawable.custo_good_night_cute,
                R.drawable.hot_gif_lips_kiss_0,
                R.drawable.pk_kissingcouples2_23,
                R.drawable.pk_smileys_bpn_studio_gif_2,
                R.drawable.nteddy_heart_0,
                R.drawable.pk_kravison_gif_12,
                R.drawable.anim_message1,
                R.drawable.pk_smileys_bpn_studio_gif_3,
                R.drawable.pk_ws_custo_16,
                R.drawable.heart_custom_event_today_2,
                R.drawable.pk_kissingcouples_15,
                R.drawable.custo_i_miss_you_yaya,
                R.drawable.birthday_custo_cake,
                R.drawable.pk_plic_ploc_rabbit_9,
                R.drawable.smiley_yayayoyo_4,
                R.drawable.nheart3d_6,
                R.drawable.custom_event_today_cake_2,
                R.drawable.pk_bpn_custo_21,
                R.drawable.heart_custom_love_you_3,
                R.drawable.heart_61,
                R.drawable.custo_i_love_you_with_all_my_heart_couple_9,
                R.drawable.cute_cat_sticker_2,
                R.drawable.pk_krasivon_smileys_gb_kiss,
                R.drawable.nflowers_1,
                R.drawable.pk_krasivon_smileys_w_kiss,
                R.drawable.pk_krasivon_smileys_b_goodnight,
                R.drawable.gif_lock_90_smiling_face_with_hearts,
                R.drawable.custo_happy_birthday_birthday_0,
                R.drawable.smiley_yayayoyo_1,
                R.drawable.custo_i_think_of_you_nflowers,
                R.drawable.gif_lock_102_see_no_evil_monkey,
                R.drawable.birthday_custo_balloon,
                R.drawable.custom_event_have_nice_day_girl,
                R.drawable.gif_birthday_text_2,
                R.drawable.smiley_love_custom_0,
                R.drawable.custo_good_morning_girl,
                R.drawable.pk_cmc_dogs_06_happyhearts,
                R.drawable.pk_smileys_bpn_studio_gif_1,
                R.drawable.pk_ws_custo_7d,
                R.drawable.pk_kissingcouples2_24,
                R.drawable.gif_lock_107_revolving_hearts,
                R.drawable.nvista_love_77,
                R.drawable.vee_60_y,
                R.drawable.hot_mouth_9,
                R.drawable.cute_cat_sticker_5,
                R.drawable.pk_kravison_gif_3,
                R.drawable.heart_cartoon3_6,
                R.drawable.custo_hello_girl,
                R.drawable.custom_event_have_nice_day_boy,
                R.drawable.flower_11,
                R.drawable.pk_cmc_gif_20,
                R.drawable.pk_krasivon_smileys_g_coffee,
                R.drawable.custom_event_today_smiley_cute_18,
                R.drawable.pk_kissingcouples2_0,
                R.drawable.smiley_social_talks_custom_missu,
                R.drawable.custom_event_today_flower_nvista_love_39,
                R.drawable.app_smiley_2,
                R.drawable.pk_kissingcouples2_2,
                R.drawable.pk_cliply_signs_waving_hand,
                R.drawable.custo_how_are_you_dog,
                R.drawable.flower_10,
                R.drawable.custo_good_morning_boy,
                R.drawable.gif_lock_14_face_blowing_a_kiss,
                R.drawable.custom_event_today_flower_11,
                R.drawable.pk_smileys_bpn_studio_27,
                R.drawable.smiley_kiss_0,
                R.drawable.pk_ws_custo_0a,
                R.drawable.pk_smileys_bpn_studio_40,
                R.drawable.pk_kissingcouples_13,
                R.drawable.love_anim2,
                R.drawable.custo_good_night_nflowers_1,
                R.drawable.gif_bpn_birthday,
                R.drawable.pk_xmas_dance_11,
                R.drawable.nflowers_2,
                R.drawable.gif_ws,
                R.drawable.pk_xmas_gif_smileys_2,
                R.drawable.animal_couple_paint_1,
                R.drawable.heart_81,
                R.drawable.custo_good_evening_mouth1,
                R.drawable.pk_plic_ploc_rabbit_8,
                R.drawable.pk_kissingcouples2_28,
                R.drawable.nflowers_7,
                R.drawable.pk_smileys_bpn_studio_29,
                R.drawable.pk_cmc_gif_27,
                R.drawable.gif_birthday_cake_0,
                R.drawable.morelov_33,
                R.drawable.custo_good_morning_mouth7,
                R.drawable.birthday_0,
                R.drawable.custo_i_miss_you_heart_cartoon3_6,
                R.drawable.custo_how_are_you_girl,
                R.drawable.custo_mom_7,
                R.drawable.flower_7,
                R.drawable.custo_kiss_mouth1,
                R.drawable.nteddy_4,
                R.drawable.pk_krasivon_smileys_g_ok,
                R.drawable.cute_18,
                R.drawable.wa_mouth_9,
                R.drawable.pk_krasivon_smileys_g_goodmorning_kiss,
                R.drawable.pk_bpn_custo_40,
                R.drawable.custo_have_a_good_day_girl,
                R.drawable.pk_animals_1_5,
                R.drawable.pk_women_power_25,
                R.drawable.gif_champagne_0,
                R.drawable.anim_burning1,
                R.drawable.custo_coffee_love_cup,
                R.drawable.pk_cmc_gif_0,
                R.drawable.couple_custom_0,
                R.drawable.custo_yes_yaya,
                R.drawable.heart_76,
                R.drawable.pk_kissingcouples2_13,
                R.drawable.pk_smileys_bpn_studio_1,
                R.drawable.nchristmas_gift_3,
                R.drawable.custo_xmas_couple_kiss_0,
                R.drawable.pk_women_power_22,
                R.drawable.flower_14,
                R.drawable.balloon_birthday_1,
                R.drawable.nteddy_3,
                R.drawable.heart_89,
                R.drawable.gif_newyear_2,
                R.drawable.pk_iconka_dogs_6,
                R.drawable.smiley_yayayoyo_2,
                R.drawable.vee_77_y,
                R.drawable.custo_good_evening_cute,
                R.drawable.gif_lock_66_zany_face,
                R.drawable.custo_hello_smiley,
                R.drawable.nheart_1a,
                R.drawable.pk_kissingcouples2_10,
                R.drawable.custom_event_today_smiley_banner,
                R.drawable.pk_kissingcouples_4,
                R.drawable.custo_thank_you_hand,
                R.drawable.valentine_10,
                R.drawable.pk_smileys_bpn_studio_17,
                R.drawable.pk_kissingcouples2_27,
                R.drawable.pk_birthday_6,
                R.drawable.heart_35,
                R.drawable.nmouth_1,
                R.drawable.pk_valentine_couple_29,
                R.drawable.heart_80,
                R.drawable.custo_i_miss_you_girl,
                R.drawable.custom_event_today_flowers,
                R.drawable.hot_mouth_11,
                R.drawable.custom_event_happy_day_or_happy_weekend,
                R.drawable.pk_love_esdac_7,
                R.drawable.custo_kiss_cute,
                R.drawable.heart_112,
                R.drawable.custom_event_today_cake_1,
                R.drawable.smiley_love_6,
                R.drawable.pk_krasivon_smileys_g_cake,
                R.drawable.pk_smileys_bpn_studio_gif_4,
                R.drawable.anim_sparkling1,
                R.drawable.custom_event_today_gift_3,
                R.drawable.valentine_28,
                R.drawable.nvista_love_23,
                R.drawable.animated_emoji_08,
                R.drawable.smiley_anim,
                R.drawable.pk_emoji_3d_20,
                R.drawable.anim_couple3,
                R.drawable.custo_how_are_you_emoticon_19,
                R.drawable.flower_12,
                R.drawable.pk_emoji_3d_14,
                R.drawable.pk_kravison_gif_9,
                R.drawable.heart_custom_birthday_2,
                R.drawable.anim_sign1,
                R.drawable.custo_its_sad_emoticon_10,
                R.drawable.family_4,
                R.drawable.nflowers_8,
                R.drawable.nhanddrawn_3,
                R.drawable.custo_great_smiley_yayayoyo_4,
                R.drawable.custo_have_a_good_day_mouth7,
                R.drawable.animated_emoji_09,
                R.drawable.custom_event_happy_date,
                R.drawable.pk_krasivon_smileys_gb_eyecontact,
                R.drawable.custom_event_have_nice_date_girl,
                R.drawable.pk_ws_custo_3,
                R.drawable.pk_kissingcouples2_25,
                R.drawable.smiley_86,
                R.drawable.nheart_sexy_0,
                R.drawable.pk_cmc_gif_28,
                R.drawable.heart_cute_6,
                R.drawable.nteddy_2,
                R.drawable.vee_06_y,
                R.drawable.pk_cmc_gif_5,
                R.drawable.pk_love_talks_7,
                R.drawable.nflowers_3,
                R.drawable.hot_gif_kiss_0,
                R.drawable.nvista_love_55,
                R.drawable.pk_love_esdac_20,
                R.drawable.smiley_social_talks_custom_sorry,
                R.drawable.family_0,
                R.drawable.kisshug,
                R.drawable.smiley_yayayoyo_3,
                R.drawable.nvista_love_39,
        };
        // Arrays.asList gives a fixed-size view over featuredIds. Copying it into an ArrayList makes
        // drawableIds resizable.
        List<Integer> list = Arrays.asList(featuredIds);
        // getDrawableIds hands out this same list object.
        drawableIds = new ArrayList<>(list);
        appResources = application.getResources();
        // Passed only to super.loadPackages. The overriding loadPackages resolves names through
        // R.drawable instead.
        String packageName = application.getPackageName();
        // Created fresh so that loadPackages can append exactly one list per pack, which makes
        // list index i match packNameIds[i].
        packDrawableIds = new ArrayList<>();
        packDrawableNames = new ArrayList<>();
        // Pack pages come after the two leading pages, hence the offset of two
        for (int index = 0;index < packNameIds.length;index++) {

            // Only six of the fourteen pack names get an index; gif, kiss, flower, animals,
            // family, lock and the two krasivon packs match no branch. Examples: smiley at
            // position 0 gives 2, events at 7 gives 9 and smiley2 at 10 gives 12.
            if (packNameIds[index] == R.string.smiley) {
                smileyIndex = index + 2;
            }else if (packNameIds[index] == R.string.heart) {
                heartIndex = index + 2;
            }  else if (packNameIds[index] == R.string.gift) {
                giftIndex = index + 2;
            } else if (packNameIds[index] == R.string.events) {
                eventsIndex = index + 2;
            } else if (packNameIds[index] == R.string.smiley2) {
                smiley2Index = index + 2;
            } else if (packNameIds[index] == R.string.custos) {
                // Custom-text pack at position 4 gives 6, the page that buildPage draws the kiss
                // text on.
                custosIndex = index + 2;
            }
        }
        // This runs last because the override below appends to the lists created just above.
        // Because loadPackages is overridden, the subclass version already runs here during
        // construction.
        loadPackages(appResources, packNameIds, packageName);
    }

    /**
     * For each string id in order, builds one list of drawable names and a parallel list of
     * drawable ids, after the base class has done its own loading.
     */
    @Override
    protected void loadPackages(Resources resources, int[] ids, String packageName) {
        // The base loading runs before the lists for this class are appended.
        super.loadPackages(resources, ids, packageName);
        for (int id : ids) {
            // Splitting on commas does no trimming, so any space around a comma becomes part of a
            // name. String.split drops trailing empty pieces, so a trailing comma adds no entry.
            String[] split = resources.getString(id).split(",");
            ArrayList<Integer> packIds = new ArrayList<>();
            ArrayList<String> packNames = new ArrayList<>();
            for (String text : split) {
                packNames.add(text);
                // Each name is resolved to a drawable id by looking it up on R.drawable, so
                // packIds.get(k) corresponds to packNames.get(k).
                packIds.add(ResourceLookup.getId(R.drawable.class, text));
            }
            // Appended in ids order, so pack i of packNameIds lands at list index i and page index
            // i + 2.
            packDrawableIds.add(packIds);
            // Kept parallel to packDrawableIds, which lets indexOf on a name list give the
            // matching position in the id list.
            packDrawableNames.add(new ArrayList<>(packNames));
        }
    }

    /**
     * Returns null for Resources that are not appResources. Otherwise the base class result wins
     * when it is non-null, and only after that does this class handle its own drawable.
     */
    @Override
    public TextBitmapResult buildCustomPage(Context context, Resources resources, int resId) {
        if (!resources.equals(appResources)) {
            return null;
        }
        // Base class custom pages take precedence; this class only adds to them.
        TextBitmapResult customPage = super.buildCustomPage(context, resources, resId);
        if (customPage != null) {
            return customPage;
        }
        TextBitmapResult textBitmapResult = null;
        // couple_custom_0 is the only drawable handled here. Any other id reaching this point
        // returns null.
        if (resId == R.drawable.couple_custom_0) {
            String text = context.getString(R.string.custo_you_and_me);
            TextOptions textOptions = new TextOptions(Color.parseColor("#FF231C02"), Color.WHITE, "fonts/gloria_hallelujah.ttf", null, 3, Layout.Alignment.ALIGN_NORMAL, 0, 0.7f, false, false, TextRenderMode.STANDARD, Color.DKGRAY, 0, Color.BLACK, 0, 0F, 0.5F, 1f, 1f);
            RectF relativePosition = new RectF(4.4f, 58.3f, 47.1f, 95f);
            // The last argument is null here, whereas buildPage passes a second RectF for the kiss
            // page.
            textBitmapResult = TextDrawer.drawOnDrawable(text, resId, resources, textOptions, relativePosition, null);
        }
        return textBitmapResult;
    }
    /**
     * Sixteen icons, two more than the fourteen entries in packNameIds. That matches the +2 shift
     * used for pack page indices: for example entry 2 is cute_18, in step with smiley at position
     * 0, and entry 15 is lock_list, in step with lock at position 13.
     */
    public static final int[] packIconIds = new int[] {
            R.drawable.clock_outline,
            R.drawable.top,
            R.drawable.cute_18,
            R.drawable.icon_gif,
            R.drawable.icon_krasivon_smileys,
            R.drawable.pk_krasivon_gif_icon_xmas,
            R.drawable.smiley_social_talks_cry_empty,
            R.drawable.icon_package_cmc_gif,
            R.drawable.birthday_0,
            R.drawable.calendar_icon_empty,
            R.drawable.flower_10,
            R.drawable.nheart_sexy_5,
            R.drawable.vee_60_y,
            R.drawable.cute_cat_sticker_2,
            R.drawable.family_4,
            R.drawable.lock_list,
    };
    /**
     * An empty, resizable list held statically, so every instance shares the same object through
     * getEmptyNames.
     */
    public static final ArrayList<String> noNames = new ArrayList<>(Arrays.asList());
    /**
     * Custom-text pack page index, set to 6 by the constructor and compared in buildPage. Like the
     * other indices, it is -1 before any instance exists.
     */
    private static int custosIndex = -1;

    /**
     * Returns the live featured list, not a copy, so callers that modify it change this config's
     * featured order.
     */
    @Override
    public ArrayList<Integer> getDrawableIds() {
        return drawableIds;
    }


    /**
     * Always the shared empty noNames list.
     */
    @Override
    public ArrayList<String> getEmptyNames() {
        return noNames;
    }

    /**
     * No page or item is reported as locked for any index.
     */
    @Override
    public boolean isLocked(int i) {
        return false;
    }
}
