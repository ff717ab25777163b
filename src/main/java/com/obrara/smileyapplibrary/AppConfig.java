package com.obrara.smileyapplibrary;

import android.content.Context;
import android.content.res.Resources;

import com.obrara.drawautosizedtext.TextBitmapResult;
import com.obrara.smileyapplibrary.model.DownloadablePackageDefinition;
import com.obrara.smileyapplibrary.model.DownloadablePackageDictionary;

import java.util.ArrayList;
import java.util.List;

/**
 * What an app puts on the main screen: its page icons, featured stickers, packs, generated text
 * pictures and special pages, and the families of the installed packages.
 */
public interface AppConfig {

    int[] getPackIconIds();

    ArrayList<Integer> getDrawableIds();

    /** The drawables of each pack, in page order. */
    List<? extends List<Integer>> getPackDrawableIds();

    /** Pages before the first pack (recent and featured). */
    int getPackPageOffset();

    /** Pages between the leading pages and the packs. */
    int getExtraPageCount();

    TextBitmapResult buildPage(Context context, int page);

    TextBitmapResult buildCustomPage(Context context, Resources resources, int resId);

    boolean isLocked(int page);

    boolean isLastOfGroup(boolean isInGif, boolean isInIcon, int page, int position);

    /** Columns taken by one sticker in the grid. */
    int getSpanCount();

    ArrayList<String> getEmptyNames();

    int getEventsStart();

    int getEventsEnd();

    int getEventsOffset();

    int getUserOffset();

    int indexOfValentine();

    int indexOfMothersday();

    int indexOfCarnaval();

    /** Records the installed packages and the stickers that come from downloadable packages. */
    void registerDownloadableStickers(DownloadablePackageDictionary dictionary);

    /** The downloadable package a sticker comes from, or null. */
    DownloadableSticker getDownloadableSticker(int resId);

    List<DownloadablePackageDefinition> getPackageDefinitions();

    int getTotalFamiliesCount();

    /** The skin tone picked among the five images of a diversity family. */
    int getDiversityOffset();
}
