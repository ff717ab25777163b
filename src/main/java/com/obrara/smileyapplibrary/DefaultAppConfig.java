package com.obrara.smileyapplibrary;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.RectF;
import android.text.Layout;

import com.obrara.drawautosizedtext.TextBitmapResult;
import com.obrara.drawautosizedtext.TextDrawer;
import com.obrara.drawautosizedtext.TextOptions;
import com.obrara.drawautosizedtext.TextRenderMode;
import com.obrara.smileyapplibrary.model.DownloadablePackageDefinition;
import com.obrara.smileyapplibrary.model.DownloadablePackageDictionary;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The library's configuration: the recent and featured pages, no pack of its own, and the
 * families of the installed packages after the app's pages.
 */
public class DefaultAppConfig implements AppConfig {

    /** First page of the installed packages' families: after the leading pages and the packs. */
    public static int positionOffset = 2;

    protected int packPageOffset = 2;
    protected ArrayList<ArrayList<Integer>> packDrawableIds = new ArrayList<>();
    protected ArrayList<ArrayList<String>> packDrawableNames = new ArrayList<>();
    protected Map<Integer, DownloadableSticker> downloadableStickers = new HashMap<>();
    protected List<DownloadablePackageDefinition> packageDefinitions = new ArrayList<>();
    protected int diversityOffset = 0;

    public DefaultAppConfig() {
    }

    /** The packs named by the string resources ids come after the leading pages. */
    protected void loadPackages(Resources resources, int[] ids, String packageName) {
        positionOffset = packPageOffset + getExtraPageCount() + ids.length;
    }

    @Override
    public int[] getPackIconIds() {
        return new int[]{R.drawable.clock_outline, R.drawable.top};
    }

    @Override
    public ArrayList<Integer> getDrawableIds() {
        return new ArrayList<>();
    }

    @Override
    public List<? extends List<Integer>> getPackDrawableIds() {
        return packDrawableIds;
    }

    @Override
    public int getPackPageOffset() {
        return packPageOffset;
    }

    @Override
    public int getExtraPageCount() {
        return 0;
    }

    @Override
    public TextBitmapResult buildPage(Context context, int page) {
        return null;
    }

    @Override
    public TextBitmapResult buildCustomPage(Context context, Resources resources, int resId) {
        return null;
    }

    /** The events page: today's day of the month on the calendar. */
    protected TextBitmapResult buildEventsPage(Context context) {
        String day = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        TextOptions options = new TextOptions(Color.parseColor("#FFD81B60"), Color.WHITE, null, null, 1, Layout.Alignment.ALIGN_CENTER, 0, 1f, false, true, TextRenderMode.STANDARD, Color.DKGRAY, 0, Color.BLACK, 0, 0f, 0f, 1f, 1f);
        return TextDrawer.drawOnDrawable(day, R.drawable.calendar_icon_empty, context.getResources(), options, new RectF(20f, 35f, 80f, 90f), null);
    }

    @Override
    public boolean isLocked(int page) {
        return false;
    }

    @Override
    public boolean isLastOfGroup(boolean isInGif, boolean isInIcon, int page, int position) {
        return false;
    }

    @Override
    public int getSpanCount() {
        return 1;
    }

    @Override
    public ArrayList<String> getEmptyNames() {
        return new ArrayList<>();
    }

    @Override
    public int getEventsStart() {
        return -1;
    }

    @Override
    public int getEventsEnd() {
        return -1;
    }

    @Override
    public int getEventsOffset() {
        return -1;
    }

    @Override
    public int getUserOffset() {
        return getExtraPageCount() - 1;
    }

    @Override
    public int indexOfValentine() {
        return -1;
    }

    @Override
    public int indexOfMothersday() {
        return -1;
    }

    @Override
    public int indexOfCarnaval() {
        return -1;
    }

    @Override
    public void registerDownloadableStickers(DownloadablePackageDictionary dictionary) {
        downloadableStickers = new HashMap<>();
        packageDefinitions = new ArrayList<>();
        if (dictionary != null) {
            for (DownloadablePackageDefinition definition : dictionary.packages.values()) {
                if (definition.isInstalled() && definition.getFamiliesCount() > 0) {
                    packageDefinitions.add(definition);
                }
            }
            Collections.sort(packageDefinitions);
        }
    }

    @Override
    public DownloadableSticker getDownloadableSticker(int resId) {
        return downloadableStickers.get(resId);
    }

    @Override
    public List<DownloadablePackageDefinition> getPackageDefinitions() {
        return packageDefinitions;
    }

    @Override
    public int getTotalFamiliesCount() {
        int count = 0;
        for (DownloadablePackageDefinition definition : packageDefinitions) {
            count += definition.getFamiliesCount();
        }
        return count;
    }

    @Override
    public int getDiversityOffset() {
        return diversityOffset;
    }
}
