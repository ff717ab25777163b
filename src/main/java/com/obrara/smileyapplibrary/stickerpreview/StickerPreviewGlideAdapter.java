/*
 * Fills a RecyclerView grid with sticker thumbnails for one pack type taken from an AppConfig.
 * Pack type 0 reads getResIds/getNames, type 1 reads the smiley lists, and any other value goes
 * through the pack repository to a downloadable package family, an asset family or a StickerPack,
 * in that order. onBindViewHolder picks a source for each item and loads it with Glide as a GIF, a
 * file path, a resource URI or a resource id, or decodes and draws a bitmap for custom and text
 * stickers. applyStickerOverlay then tints and borders the image from the activity's selection.
 * Clicks and context-menu actions go to the two listener interfaces, and getItemId derives stable
 * ids from resource ids or names.
 */
package com.obrara.smileyapplibrary.stickerpreview;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import common.util.helpers.AppLog;
import common.util.helpers.BitmapUtils;
import common.util.helpers.ResourceHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.obrara.drawautosizedtext.TextBitmapResult;
import com.obrara.drawautosizedtext.TextDrawer;
import com.obrara.smileyapplibrary.AppConfig;
import com.obrara.smileyapplibrary.ColorIds;
import com.obrara.smileyapplibrary.DefaultAppConfig;
import com.obrara.smileyapplibrary.DrawableRes;
import com.obrara.smileyapplibrary.LayoutIds;
import com.obrara.smileyapplibrary.SmileyApplication;
import com.obrara.smileyapplibrary.StringRes;
import com.obrara.smileyapplibrary.activities.SmileyActivity;
import com.obrara.smileyapplibrary.share.ShareMode;
import com.obrara.smileyapplibrary.model.DownloadablePackageDefinition;
import com.obrara.smileyapplibrary.model.StickerLocation;
import com.obrara.smileyapplibrary.packages.StickerPack;
import com.obrara.smileyapplibrary.stickers.StickerBitmaps;
import com.obrara.smileyapplibrary.stickers.StickerUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Adapter to display images from an {@link AppConfig} instance
 */
public class StickerPreviewGlideAdapter extends RecyclerView.Adapter<StickerViewHolder> {

	/**
	 * Static, so it is shared by every adapter instance and overwritten by each constructor from
	 * the screen density; it sets the decode size for bitmaps drawn by hand.
	 */
	public static int thumbnailSize = 128;
	public static String TAG = "StickerPreviewGlideAdapter";

	final private AssetManager assets;
	final private Resources resources;
	final private LayoutInflater inflater;
	final private StickerClickListener clickListener;
	final private StickerMenuListener menuListener;
	final private AppConfig source;
	final private int packType;
	final private boolean adventEnabled;
	/**
	 * primaryFilter is a MULTIPLY tint in the primary colour used for selected items, adventFilter
	 * is an OVERLAY tint used for GIFs and selected advent items, and dimmedFilter is a MULTIPLY
	 * tint used for advent-mode days that are not advent days.
	 */
	final private ColorFilter primaryFilter;
	final private ColorFilter dimmedFilter;
	final private ColorFilter adventFilter;

	private SmileyActivity activity;

	/**
	 * Static caches shared by all instances: the asset root listing is read once, and each
	 * "<name>.gif" lookup result is stored so later binds skip the list search.
	 */
	private static List<String> assetNames;
	private static Map<String, Boolean> assetExistsCache;

	/**
	 * Construct a sticker preview grid adapter
	 * @param activity {@link SmileyActivity} calling instance
	 * @param inflater a {@link LayoutInflater} to provide cell views
	 * @param definitions the {@link AppConfig} from which to draw images
	 */
	StickerPreviewGlideAdapter(SmileyActivity activity, LayoutInflater inflater, AppConfig definitions,
									  int packType, StickerClickListener listener, StickerMenuListener contextListener, boolean enableAdvent) {

		// The asset listing is loaded only on the first construction; an IOException leaves it
		// null.
		if (assetNames == null) {
			try {
				assetNames = Arrays.asList(activity.getAssets().list(""));
			} catch (IOException ignored) {}
		}
		if (assetExistsCache == null) {
			assetExistsCache = new HashMap<>();
		}

		this.resources = activity.getApplication().getResources();
		this.assets = activity.getAssets();
		this.activity = activity;
		this.inflater = inflater;
		this.source = definitions;
		this.packType = packType;
		clickListener = listener;
		menuListener = contextListener;
		adventEnabled = enableAdvent;

		int density = activity.getResources().getDisplayMetrics().densityDpi;
		// Screens below 480 dpi get 192 px thumbnails and denser ones get 128 px, e.g. 320 dpi
		// gives 192 and 480 gives 128.
		thumbnailSize = (density < 480 ? 192 : 128);

		primaryFilter = new PorterDuffColorFilter(ContextCompat.getColor(activity, ColorIds.colorPrimary), PorterDuff.Mode.MULTIPLY);
		adventFilter = new PorterDuffColorFilter(ContextCompat.getColor(activity, ColorIds.colorPrimary), PorterDuff.Mode.OVERLAY);
		dimmedFilter = new PorterDuffColorFilter(ContextCompat.getColor(activity, ColorIds.dimmed), PorterDuff.Mode.MULTIPLY);
		new PorterDuffColorFilter(ContextCompat.getColor(activity, ColorIds.materiaYellow200), PorterDuff.Mode.MULTIPLY);

		// Stable ids require getItemId to return the same value for the same sticker across data
		// changes.
		setHasStableIds(true);
	}

	@Override
	public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		
		View view = inflater.inflate(LayoutIds.sticker_image_glide, parent, false);
		final StickerViewHolder holder = new StickerViewHolder(view, packType);
		// The menu is built on each long press, and the adapter position is read at that moment;
		// ids 0, 1 and 2 tell the menu listener which action was chosen.
		holder.imageView.setOnCreateContextMenuListener((menu, v, menuInfo) -> {
			if (StickerUtils.shouldHideMenu(source, holder.packType)) {
				return;
			}
			final int position = holder.getAdapterPosition();
			// Only pack type 0 offers removal.
			if (holder.packType == 0) {
				menu.add(0, 2, 0, activity.getString(StringRes.remove_from_history))
						.setOnMenuItemClickListener(item -> {
							menuListener.onMenuAction(item, holder.imageView, holder.packType, position,
									StickerPreviewGlideAdapter.this);
							return true;
						});
			}
			// The multi-selection toggle appears only when the share mode is not image-only and,
			// under SHARE_IMAGE, only when sharing is allowed; its label flips with the current
			// selection state.
			if ((SmileyActivity.currentShareMode != ShareMode.SHARE_IMAGE ||
					activity.isShareAllowed) &&
							!ShareMode.isImageOnly(SmileyActivity.currentShareMode)) {
				menu.add(0, 1, 1, activity.getSelection().enabled ?
						activity.getString(StringRes.stopMultiSelection) :
							activity.getString(StringRes.multiple_selection))
							.setOnMenuItemClickListener(item -> {
								menuListener.onMenuAction(item, holder.imageView, holder.packType,
										position, StickerPreviewGlideAdapter.this);
								// Rebinding every cell makes applyStickerOverlay redraw the
								// selection tints after the mode changes.
								notifyDataSetChanged();
								return true;
							});
			}
			menu.add(0, 0, 0, activity.getString(StringRes.save_to_gallery))
					.setOnMenuItemClickListener(item -> {
						menuListener.onMenuAction(item, holder.imageView, holder.packType, position,
								StickerPreviewGlideAdapter.this);
						return true;
					});
		});
		
		return holder;
	}
	
	@Override
	public void onBindViewHolder(StickerViewHolder holder, int position) {
		String picPath = null;
		String resourceName = null;
		String selectionName = null;
		int res = 0;
		String key = null;
		int family;
		boolean customPackage = false;
		DownloadablePackageDefinition definition = null;
		Resources rs = resources;

		//set pack type
		holder.packType = packType;

		//bind click listeners
		holder.imageView.setOnClickListener((v) -> {
			clickListener.onStickerClick(packType, holder.getAdapterPosition(), holder.imageView, StickerPreviewGlideAdapter.this);
			// A full rebind is needed because a click can change the selection shown on any cell.
			notifyDataSetChanged();
		});

		//read content
		switch (packType) {
			case 0:
				res = source.getResIds().get(position);
				key = source.getNames().get(position);
				rs = source.getResources().get(position);
				if (key.startsWith("advent_")) {
					// substring(7) drops the "advent_" prefix, so "advent_12" gives day 12.
					picPath = StickerUtils.getAdventImagePath(activity, Integer.parseInt(key.substring(7)));
				}
				break;
			case 1:
				if (SmileyApplication.isOfflineMode) {
					// In offline mode the smiley keys are read in pairs and only the even index is
					// used, so item 3 resolves the key at index 6.
					res = ResourceHelper.getResourceId(activity.getPackRepository().getPackLocale(), source.getSmileyKeys().get(position * 2));
				} else {
					res = source.getSmileyResIds().get(position);
				}
				break;
			default:
				// The family index is consumed in ranges: first downloadable families, then asset
				// families, then sticker packs. For example, with a custom count of 5 and packages
				// of 2 and 3 families, family 4 fails the first package, drops to 2, and selects
				// the third family of the second package.
				family = packType - DefaultAppConfig.FAMILY_OFFSET;
				// The grid position is remapped by the repository before any list is indexed.
				position = activity.getPackRepository().getItemPosition(packType, position);
				if (family < source.getCustomCount()) {
					for (DownloadablePackageDefinition def : source.getDownloadablePackages()) {
						if (family < def.getFamiliesCount()) {
							picPath = def.getThumbPicPath(family, position);
							// A missing thumbnail falls back to the full picture path.
							if (picPath == null) {
								picPath = def.getPicsPaths().get(family).get(position);
							}
							selectionName = def.getPicsNames().get(family).get(position);
							customPackage = def.hasCusto();
							definition = def;
							break;
						} else {
							family -= def.getFamiliesCount();
						}
					}
				} else {
					family -= source.getCustomCount();
					if (family < source.getAssetResIds().size()) {
						res = source.getAssetResIds().get(family).get(position);
						resourceName = source.getAssetNames().get(family).get(position);
					} else {
						family -= source.getAssetResIds().size();
						StickerPack pack = source.getStickerPacks().get(family);
						Resources packRes = pack.getResources();
						int id = pack.getResIds().get(position);
						String resApkName = packRes.getResourcePackageName(id);
						String type = packRes.getResourceTypeName(id);
						String resName = packRes.getResourceEntryName(id);
						// The pack's resource is addressed by its own package name, type and entry
						// name, so Glide loads it through an android.resource URI instead of this
						// app's resources.
						Uri packResUri = Uri.parse("android.resource://" + resApkName + "/" + type + "/" + resName);
						Glide.with(activity)
								 .load(packResUri)
								 .into(holder.imageView);
						applyStickerOverlay(holder.imageView, activity, id, null,
						                    primaryFilter, position, false);
						// Returning here skips the shared overlay and the offline background
						// below.
						return;
					}
				}
				break;
		}

		//load sticker
		String path = picPath;
		boolean isAdvent = false;
		try {
			if (packType == 0 || packType == 1) {
				// A resource id of 0 marks a file-based sticker, which is loaded from its path and
				// selected by name.
				if (res == 0) {
					path = source.getPicPath(key, true);
					selectionName = key;
				} else {
					resourceName = source.getResourceName(rs, res);
					for (StickerPack pack : source.getStickerPacks()) {
						if (!pack.isHidden() && pack.getNames().indexOf(resourceName) >= 0) {
							pack.getResources().getAssets();
							break;
						}
					}
				}
			}

			String url;
			boolean isGif;
			if (path != null) {
				// A sticker is treated as a GIF if its path contains ".gif"; without a path it is
				// a GIF only if "<resourceName>.gif" exists in the asset root.
				isGif = path.contains(".gif");
				url = path;
			} else {
				String picName = resourceName + ".gif";
				url = "file:///android_asset/" + picName;
				if (!assetExistsCache.containsKey(picName)) {
					isGif = assetNames.contains(picName);
					assetExistsCache.put(picName, isGif);
				} else {
					isGif = assetExistsCache.get(picName);
				}
			}
			if (isGif) {
				applyStickerOverlay(holder.imageView,
						activity,
						res,
						selectionName,
						adventFilter,
						position, false);
				Glide.with(activity)
						.asGif()
						.override(128)
						.placeholder(DrawableRes.image_placeholder)
						.load(path == null ? Uri.parse(url) : Uri.fromFile(new File(path)))
						.into(holder.imageView);
				return;
			}
		} catch (Exception ex) {
			AppLog.reportException(activity, TAG, ex, true);
		}

		// This branch runs for file paths or missing resource ids, except for custom packages,
		// which decode their own bitmap below.
		if ((path != null || res <= 0) && !customPackage) {
			if (key != null) {
				path = source.getPicPath(key, true);
				StickerLocation location = source.findLocation(key);
				// A key whose package has custom overlays is drawn into a bitmap instead of being
				// loaded by Glide.
				if (location != null &&
						location.definition != null &&
					location.definition.hasCusto()) {

					//draw a custom image
					loadCustomImage(holder, path, location.position, location.definition);
					applyStickerOverlay(holder.imageView, activity, res, key, primaryFilter, position, false);
					return;
				}
				selectionName = key;
			}

			if (path != null) {
				//load using glide
				RequestOptions options = new RequestOptions()
						.placeholder(DrawableRes.image_placeholder);
				Glide.with(activity)
						.load(path)
						.apply(options)
						.into(holder.imageView);
			} else {
				Glide.with(activity)
				   .load(res)
				   .into(holder.imageView);
			}
		} else {
			if (customPackage) {
				loadCustomImage(holder, picPath, position, definition);
			} else {
				// stickers with text are drawn into a bitmap
				final TextBitmapResult textResult = source.buildTextBitmap(
						activity, rs, res, resourceName);

				if (textResult != null) {
					if (textResult.getOverlay() != null) {
						// Clearing first cancels any Glide request still pending for this recycled
						// view, so it cannot overwrite the bitmap set by hand.
						Glide.with(activity).clear(holder.imageView);
						Bitmap bmp = BitmapUtils.decodeResource(
								textResult.getResources(),
								textResult.getResId(),
								thumbnailSize, thumbnailSize);
						// With an overlay the whole text result is applied; otherwise only the
						// first text is drawn into the first rectangle with its first options.
						bmp = StickerBitmaps.applyTextOverlay(activity, bmp, 0, textResult);
						holder.imageView.setImageBitmap(bmp);
					} else {
						Glide.with(activity).clear(holder.imageView);
						Bitmap bmp = BitmapUtils.decodeResource(
								textResult.getResources(),
								textResult.getResId(),
								thumbnailSize, thumbnailSize);
						bmp = TextDrawer.drawText(activity, bmp,
								textResult.getRects().get(0),
								textResult.getTexts().get(0),
								textResult.getOptions().get(0));
						holder.imageView.setImageBitmap(bmp);
					}
				} else if (adventEnabled) {
					int day = position + 1; // 0 based
					isAdvent = StickerUtils.hasAdventImage(activity, day);
					if (isAdvent) {
						String glideUrl = StickerUtils.getAdventImagePath(activity, day);
						Glide.with(activity)
								.asGif()
								.override(128)
								.placeholder(DrawableRes.image_placeholder)
								.load(glideUrl)
								.into(holder.imageView);
					} else {
						Glide.with(activity)
								.asBitmap()
								.override(128)
								.load(res)
								.into(holder.imageView);
					}
				} else {
					Glide.with(activity)
							.asBitmap()
							.override(128)
							.load(res)
							.into(holder.imageView);
				}
			}
		}

		// isAdvent is true only when an advent GIF was loaded above.
		applyStickerOverlay(holder.imageView, activity, res, selectionName, primaryFilter, position, isAdvent);

		if (SmileyApplication.isOfflineMode) {
			// The size check guards the paired key lookup; a selected key gets a red background
			// and any other gets colour 0, which is transparent.
			if (source.getSmileyKeys().size() > position * 2) {
				holder.imageView.setBackgroundColor(
						source.getSelectedSmileys().indexOf(source.getSmileyKeys().get(position * 2)) > -1 ? ContextCompat.getColor(activity, ColorIds.red_color) : 0);
			}
		}
	}

	private void applyStickerOverlay(ImageView imageView, SmileyActivity activity,
										    int resId, String key, ColorFilter colorFilter,
											int position, boolean isAdvent) {
		// An item counts as selected when selection is on and either its positive resource id or
		// its name is in the selection.
		final boolean isEnabledAndSelected = activity.getSelection().enabled &&
				(resId > 0 && activity.getSelection().containsPosition(resId) ||
				key != null && activity.getSelection().containsName(key));
		if (isEnabledAndSelected) {
			imageView.setColorFilter(colorFilter);
			// View.setForeground exists only from API 23, so older devices get the tint without a
			// border.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				imageView.setForeground(
						ContextCompat.getDrawable(activity, DrawableRes.border_1px));
			}
		} else {
			imageView.setColorFilter(null);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				imageView.setForeground(null);
			}
		}
		// Advent calendar stickers should have different colors/selection style
		if (adventEnabled) {
			if (StickerUtils.isAdventDay(position + 1)) {
				if (isAdvent) {
					if (activity.getSelection().enabled &&
							activity.getSelection().containsName("advent_" + (position + 1))) {
						imageView.setColorFilter(adventFilter);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							imageView.setForeground(
									ContextCompat.getDrawable(activity, DrawableRes.border_1px));
						}
					} else {
						imageView.setColorFilter(null);
					}
				} else {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						imageView.setForeground(
								ContextCompat.getDrawable(activity,
										DrawableRes.border_2px_rounded));
					}
				}
			} else {
				imageView.setColorFilter(dimmedFilter);
			}
		}
	}

	protected void loadCustomImage(StickerViewHolder holder,
											String picPath,
											int position,
											DownloadablePackageDefinition definition) {
		// The file is decoded at thumbnail size and the package's overlay is drawn with the
		// picture name at the same position; definition must be non-null.
		Glide.with(activity).clear(holder.imageView);
		Bitmap bmp = BitmapUtils.decodeFile(picPath, thumbnailSize, thumbnailSize);
		bmp = StickerBitmaps.applyPicOverlay(activity, bmp, 0, position, definition,
				definition.getPicNameAtPos(position));
		holder.imageView.setImageBitmap(bmp);
	}

	@Override
	public int getItemCount() {
   		return countItems(packType);
	}

	@Override
	public long getItemId(int position) {
		int res;
		int family;
		long id = 0;

		switch (packType) {
			case 0:
				// Types 0 and 1 use the resource id as the item id, except file stickers that have
				// no resource id.
				res = source.getResIds().get(position);
				// file-based stickers (resource id 0) use their name as id
				if (res == 0) {
					// Type 0 file stickers take the high 64 bits of a name-based UUID, so the same
					// name always gives the same id.
					return UUID.nameUUIDFromBytes(source.getNames().get(position).getBytes()).getMostSignificantBits();
				}
				break;
			case 1:
				if (SmileyApplication.isOfflineMode) {
					res = ResourceHelper.getResourceId(activity.getPackRepository().getPackLocale(), source.getSmileyKeys().get(position * 2));
				} else {
					res = source.getSmileyResIds().get(position);
				}
				break;
			default:
				family = packType - DefaultAppConfig.FAMILY_OFFSET;
				position = activity.getPackRepository().getItemPosition(packType, position);
				if (family < source.getCustomCount()) {
					for (DownloadablePackageDefinition def : source.getDownloadablePackages()) {
						if (family < def.getFamiliesCount()) {
							// downloaded pictures use their name as id
							String name = def.getPicsNames().get(family).get(position);
							// The name is joined with the position, e.g. "cat" at 3 hashes "cat3",
							// so repeated names at different positions get different ids.
							id = UUID.nameUUIDFromBytes(
									((name + position).getBytes())
							).getMostSignificantBits();
							return id;
						} else {
							family -= def.getFamiliesCount();
						}
					}
					// 0 is returned when no package covers the family.
					return 0L;
				} else {
					family -= source.getCustomCount();
					if (family < source.getAssetResIds().size()) {
						res = source.getAssetResIds().get(family).get(position);
					} else {
						family -= source.getAssetResIds().size();
						res = source.getStickerPacks().get(family).getResIds()
								.get(position);
					}
				}
				break;
		}
		id = res;
		return id;
	}

	private int countItems(int packType) {
		// Without a source, and on any exception in the switch below, the count is 0.
		if (source == null) {
			return 0;
		}
		int count = 0;

		try {
			switch (packType) {
				case 0:
					return source.getResIds().size();
				case 1:
					// Offline smiley keys come in pairs, so 10 keys give 5 items.
					return SmileyApplication.isOfflineMode
							? source.getSmileyKeys().size() / 2
							: source.getSmileyResIds().size();
				default:
					int size = activity.getPackRepository().getFamilyCount(packType);
					// Other types ask the repository for the family size and let the config turn
					// it into the item count.
					count = source.countForFamily(packType, size);
					break;
			}
		} catch (Exception e) {
			AppLog.logException(activity, "getFamilySize", e);
		}
		return count;
	}



	public interface StickerClickListener {
		void onStickerClick(int familyIndex, int itemIndex, View v, RecyclerView.Adapter adapter);
    }
	public interface StickerMenuListener {
		void onMenuAction(MenuItem menuItem, ImageView imageView,
						  int familyIndex, int itemIndex, RecyclerView.Adapter adapter);
	}
}
