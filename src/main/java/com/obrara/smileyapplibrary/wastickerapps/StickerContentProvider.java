/*
 * Answers WhatsApp's sticker queries from the installed packages of the application's dictionary.
 * The first request builds the pack list in getPacks, reading each package folder's info.json
 * through readPack, and the list stays until a "reset" query clears it. query serves pack and
 * sticker rows from that list, and openAssetFile opens a pack's icon or a picture file. The public
 * static strings keep the last URI asked, processed or rejected and the last loading error.
 * Writing operations are refused.
 */
package com.obrara.smileyapplibrary.wastickerapps;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.bluelinelabs.logansquare.LoganSquare;
import com.obrara.smileyapplibrary.SmileyApplication;
import com.obrara.smileyapplibrary.model.DownloadablePackageAdditionalInformation;
import com.obrara.smileyapplibrary.model.DownloadablePackageDefinition;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves the installed WhatsApp packs (packages whose info.json says WA or webp) to WhatsApp:
 * metadata, metadata/<id>, stickers/<id>, stickers_asset/<id>/<file>; "reset" drops the packs
 * read so far so the next question reads them again.
 */
public class StickerContentProvider extends ContentProvider {

    /**
     * Holds the text of the exception that stopped the last pack loading; nothing here clears it
     * when a later load succeeds.
     */
    public static String libLoadingError = "";
    public static String lastAsked = "";
    public static String lastProcessed = "";
    public static String lastError = "";

    /**
     * The names and their order must match the values of each row built in query: seven for a
     * pack, two for a sticker.
     */
    static final String[] PACK_COLUMNS = {"sticker_pack_identifier", "sticker_pack_name", "sticker_pack_publisher",
            "sticker_pack_icon", "android_play_store_link", "image_data_version", "animated_sticker_pack"};
    static final String[] STICKER_COLUMNS = {"sticker_file_name", "sticker_emoji"};

    /**
     * Id and name come from the package definition, folder is the package contents folder that
     * holds icon.png and pics/, and stickers keeps the order of info.json.
     */
    static class Pack {
        String id;
        String name;
        File folder;
        boolean animated;
        List<Sticker> stickers = new ArrayList<>();
    }

    /**
     * Null until the first getPacks call and again after a reset; read and written only while
     * holding this object's monitor.
     */
    private List<Pack> packs;

    @Override
    public boolean onCreate() {
        // Loads nothing; packs are read lazily on the first query or file request.
        return true;
    }

    /**
     * synchronized so two simultaneous first requests cannot build two lists or see a half-built
     * one.
     */
    private synchronized List<Pack> getPacks() {
        if (packs == null) {
            packs = new ArrayList<>();
            try {
                SmileyApplication application = (SmileyApplication) getContext().getApplicationContext();
                for (DownloadablePackageDefinition definition : application.getPackageDictionary().packages.values()) {
                    Pack pack = readPack(definition);
                    if (pack != null) {
                        packs.add(pack);
                    }
                }
            } catch (Exception e) {
                // Any exception, such as an unreadable info.json, stops the loop: packs read
                // before it stay in the list, and later ones are missing until the next reset.
                libLoadingError = String.valueOf(e);
            }
        }
        return packs;
    }

    private Pack readPack(DownloadablePackageDefinition definition) throws Exception {
        File folder = new File(definition.getPackageContentsFolder(getContext()));
        File info = new File(folder, "info.json");
        // A folder without info.json gives null, so that package is not served.
        if (!info.exists()) {
            return null;
        }
        DownloadablePackageAdditionalInformation information;
        try (FileInputStream in = new FileInputStream(info)) {
            information = LoganSquare.parse(in, DownloadablePackageAdditionalInformation.class);
        }
        if (!information.WA && !information.webp) {
            return null;
        }
        Pack pack = new Pack();
        pack.id = definition.id;
        pack.name = definition.getTranslatedTitle("en");
        pack.folder = folder;
        pack.animated = definition.isFullAnimated;
        // order numbers the stickers across all families, so information.emojis is indexed as one
        // flat list. With families [[a, b], [c]] the stickers get 0, 1 and 2, and if emojis has
        // two entries, c gets an empty emoji list.
        int order = 0;
        for (List<String> family : information.picsNames) {
            for (String name : family) {
                List<String> emojis = information.emojis != null && order < information.emojis.size() ? information.emojis.get(order) : new ArrayList<>();
                // The path points into the pics subfolder, the same place openAssetFile reads
                // every name but icon.png from.
                pack.stickers.add(new Sticker(name, emojis, new File(new File(folder, "pics"), name).getAbsolutePath(), order));
                order++;
            }
        }
        return pack;
    }

    private Pack findPack(String id) {
        for (Pack pack : getPacks()) {
            if (pack.id.equals(id)) {
                return pack;
            }
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        lastAsked = uri.toString();
        List<String> segments = uri.getPathSegments();
        String path = segments.isEmpty() ? "" : segments.get(0);
        switch (path) {
            case "reset":
                // Only drops the list; the next metadata, stickers or asset request reads every
                // info.json again. The returned cursor has a single "reset" column and no rows.
                synchronized (this) {
                    packs = null;
                }
                return new MatrixCursor(new String[]{"reset"});
            case "metadata": {
                MatrixCursor cursor = new MatrixCursor(PACK_COLUMNS);
                for (Pack pack : getPacks()) {
                    // Without an id segment all packs are listed; otherwise only the pack with
                    // that id, which can give an empty cursor.
                    if (segments.size() < 2 || pack.id.equals(segments.get(1))) {
                        // The publisher is this app's label. The icon is always icon.png, matching
                        // the special case in openAssetFile; image_data_version is fixed at "1",
                        // and animated is sent as 1 or 0.
                        cursor.addRow(new Object[]{pack.id, pack.name, getContext().getApplicationInfo().loadLabel(getContext().getPackageManager()),
                                "icon.png", "https://play.google.com/store/apps/details?id=" + getContext().getPackageName(), "1", pack.animated ? 1 : 0});
                    }
                }
                lastProcessed = uri.toString();
                return cursor;
            }
            case "stickers": {
                MatrixCursor cursor = new MatrixCursor(STICKER_COLUMNS);
                // A missing or unknown pack id gives an empty cursor rather than an error.
                Pack pack = segments.size() > 1 ? findPack(segments.get(1)) : null;
                if (pack != null) {
                    for (Sticker sticker : pack.stickers) {
                        // A sticker without emojis gets an empty string.
                        cursor.addRow(new Object[]{sticker.stickerName, String.join(",", sticker.emojis)});
                    }
                }
                lastProcessed = uri.toString();
                return cursor;
            }
            default:
                lastError = "Unknown URI: " + uri;
                throw new IllegalArgumentException(lastError);
        }
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        if (segments.size() != 3 || !"stickers_asset".equals(segments.get(0))) {
            lastError = "Unknown asset: " + uri;
            throw new FileNotFoundException(lastError);
        }
        Pack pack = findPack(segments.get(1));
        if (pack == null) {
            throw new FileNotFoundException("No pack " + segments.get(1));
        }
        String name = segments.get(2);
        // icon.png is read from the pack folder itself, and every other name from its pics
        // subfolder.
        File file = "icon.png".equals(name) ? new File(pack.folder, name) : new File(new File(pack.folder, "pics"), name);
        // Opened read-only whatever mode is asked; ParcelFileDescriptor.open throws
        // FileNotFoundException for a missing file, and UNKNOWN_LENGTH makes the descriptor cover
        // the whole file from offset 0.
        return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
