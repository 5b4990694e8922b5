/*
 * Builds round contact icons for the launcher and checks stored contact ids against the contacts
 * provider. getContactPhoto decodes a contact's photo and hands it to makeContactsPhoto. That
 * method calls scaleDrawableByMask to scale the picture so its opaque area fits the contact mask's
 * visible width, then clips it to a circle and lays it over a border drawable. getVisibleBounds
 * measures the opaque area of both the mask and the photo, and the first measurement of the mask
 * is cached in the shared static sMaskVisibleSize. The matching helpers query the Data table with
 * IN lists built by formatNameList and formatIdList, and report the stored ids that no longer find
 * a contact.
 */
package com.vivo.simplelauncher.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;

import com.vivo.simplelauncher.LauncherApplication;
import com.vivo.simplelauncher.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class ContactsUtils {

    private static final String TAG = "SimpleLauncher.ContactsUtils";

    public static final Uri contactsUri = ContactsContract.Contacts.CONTENT_URI;
    /**
     * Data table URI with the extra encrypt query parameter appended as it stands; the
     * name-matching queries in getUnmatchedIds and getUpdatedContactsList run against it.
     */
    public static final Uri dataUri = ContactsContract.Data.CONTENT_URI.buildUpon().
            appendQueryParameter("encrypt"
            , " < 2").build();
    /**
     * Contacts URI carrying the same encrypt parameter plus secret_privilege set to true.
     */
    public static final Uri privilegedContactsUri = ContactsContract.Contacts.CONTENT_URI.buildUpon()
            .appendQueryParameter("encrypt",
                    " < 2")
            .appendQueryParameter("secret_privilege",
                    "true").build();


    /**
     * Width in pixels of the opaque part of the contact mask, measured lazily from the mask
     * resource, where -1 means not yet measured; whichever of makeContactsPhoto or
     * scaleDrawableByMask runs first fills it, and nothing in this class sets it back to -1.
     */
    private static int sMaskVisibleSize = -1;




    /**
     * Contacts URI with only the encrypt parameter; every per-contact lookup in this class (photo,
     * name, existence, deleted ids) either appends the contact id to it or queries it directly.
     */
    public static final Uri encryptedContactsUri = ContactsContract.Contacts.CONTENT_URI.buildUpon()
            .appendQueryParameter("encrypt", " < 2")
            .build();

    /**
     * Returns the masked contact icon, or the default contact mipmap (the os2 variant on ROM 13 or
     * later) when no icon could be built.
     */
    public static Bitmap getContactPhoto(Context context, long contactId) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(ContactsUtils.encryptedContactsUri, contactId);
        // For a contact without a photo this stream is null, decodeStream returns null, and the
        // BitmapDrawable wraps no bitmap; drawableToBitmap then yields null, makeContactsPhoto
        // returns null, and the default icon below is used.
        InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(resolver, uri);
        Bitmap photo = BitmapFactory.decodeStream(input);
        Bitmap coutactPhoto = makeContactsPhoto(context, new BitmapDrawable(context.getResources(),
                photo));
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (coutactPhoto == null) {
            coutactPhoto = BitmapFactory.decodeResource(context.getResources(),
                    SimpleUtilities.isRomVersion13OrLater() ? R.mipmap.icon_contact_default_os2
                            : R.mipmap.icon_contact_default);
        }
        return coutactPhoto;
    }


    /**
     * response for transfering a contact's raw photo to a bitmap for a certain demension which
     * can be located in the resource file.
     *
     * @param context     the context to which the photo's demension is related
     * @param contactDraw your raw photo of a contact
     * @return a bitmap for showing in launcher to replace default contacts' icon
     */
    public static Bitmap makeContactsPhoto(Context context, Drawable contactDraw) {
        // Null in, null out; callers read a null result as "no icon built".
        if (contactDraw == null) {
            return null;
        }

        // Edge of the final square icon in pixels; the circle, the scaled photo and the border all
        // share this square.
        int size = context.getResources().getDimensionPixelSize(R.dimen.simple_app_icon_size);
        // The returned bitmap is already size by size, with the photo's opaque area centred and
        // scaled to the mask's visible width, so it lines up with the circle drawn below.
        Bitmap bitmap = scaleDrawableByMask(context, contactDraw);
        if (bitmap == null) {
            return null;
        }

        Logger.logDebug(TAG, "makeContactsPhoto, newWidth: "
                + bitmap.getWidth() + ", newHeight: " + bitmap.getHeight());

        Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(icon);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // Starts from a fully transparent canvas so everything outside the circle stays clear.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242); // dark gray
        if (sMaskVisibleSize == -1) {
            Bitmap mask = BitmapFactory.decodeResource(context.getResources(),
                    R.mipmap.icon_mask_contacts);
            Rect visibleBounds = new Rect();
            getVisibleBounds(mask, visibleBounds);
            sMaskVisibleSize = visibleBounds.width();

            Logger.logDebug(TAG, "makeContactsPhoto, maskRect: " + visibleBounds
                    + ", sMaskVisibleSize: " + sMaskVisibleSize);
            mask.recycle();
        }

        // Circle whose diameter is the mask's visible width, centred in the icon: a 144 px icon
        // with a 120 px mask width gives radius 60 at (72, 72).
        canvas.drawCircle(size / 2, size / 2, 1.0f * sMaskVisibleSize / 2, paint);

        // SRC_IN keeps the photo's pixels only where the circle is already opaque, which clips the
        // photo to the circle.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // Drawing at (0, 0) works because the scaled photo has the same size and centre as the
        // icon.
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // The scaled photo isn't used again, so its memory is released here.
        bitmap.recycle();

        int borderResId = SimpleUtilities.isRomVersion13OrLater() ?
                R.mipmap.icon_contacts_border_os2 : R.mipmap.icon_contacts_border;
        Drawable borderLine = context.getResources().getDrawable(borderResId, null);

        // The border goes onto a second bitmap first, and the clipped circle is drawn over it, so
        // the photo covers the border's inner area.
        Bitmap resizedIcon = Bitmap.createBitmap(size, size,
                Bitmap.Config.ARGB_8888);
        canvas.setBitmap(resizedIcon);

        borderLine.setBounds(0, 0, size, size);
        borderLine.draw(canvas);

        canvas.drawBitmap(icon, 0, 0, null);
        // Detach the canvas and free the intermediate circle bitmap; only resizedIcon leaves this
        // method.
        canvas.setBitmap(null);
        icon.recycle();

        return resizedIcon;
    }

    /**
     * Rasterises a drawable. A BitmapDrawable's own bitmap is returned as it is, with no copy, and
     * may be null. Any other drawable is drawn into a new ARGB_8888 bitmap.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            Logger.logDebug(TAG, "is bitmap drawable");
            return ((BitmapDrawable) drawable).getBitmap();
        }

        Logger.logDebug(TAG, "drawable is " + drawable);
        int width = -1;
        int height = -1;
        if (drawable != null) {
            width = drawable.getIntrinsicWidth();
            height = drawable.getIntrinsicHeight();
        }

        // A null drawable, or one that reports no intrinsic size (Drawable returns -1 for that),
        // is rendered as a square at the launcher icon size.
        if (width <= 0 || height <= 0) {
            width = LauncherApplication.getInstance().getResources()
                    .getDimensionPixelSize(R.dimen.simple_app_icon_size);
            height = width;
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // With a null drawable the result stays a blank transparent bitmap.
        if (drawable != null) {
            // The drawable's bounds are saved and restored, so the caller's drawable keeps its
            // layout after being drawn at the bitmap's size.
            Rect oldBounds = new Rect();
            oldBounds.set(drawable.getBounds());
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            drawable.setBounds(oldBounds);
        }

        return bitmap;
    }

    /**
     * Renders ids as an SQL list for an IN clause, for example [3, 7, 9] gives "(3,7,9)". A null
     * or empty list throws RuntimeException instead of returning an empty list.
     */
    public static String formatIdList(List<Long> srcList) {
        if (null == srcList || srcList.isEmpty()) {
            throw new RuntimeException("illegal arguments!");
        }

        StringBuilder builder = new StringBuilder();
        builder.append("(");
        for (int i = 0; i < srcList.size(); i++) {
            if (i < srcList.size() - 1) {
                builder.append(srcList.get(i));
                builder.append(",");
            } else {
                builder.append(srcList.get(i));
            }
        }
        builder.append(")");

        return builder.toString();
    }

    /**
     * Looks up the stored names in the Data table's DATA1 column and returns the stored ids whose
     * names found no row. Each hit is recorded in excludeIds as stored id to current contact id,
     * so a map passed in is filled in place. Example: {"Ann"->5, "Bob"->8} with one Ann row for
     * contact 42 adds 5->42 and returns [8].
     */
    public static List<Long> getUnmatchedIds(Map<String, Long> sourceMap,
            Map<Long, Long> excludeIds) {
        // Null or empty input returns the immutable empty list without any query.
        if (null == sourceMap || sourceMap.isEmpty()) {
            return Collections.emptyList();
        }

        if (null == excludeIds) {
            // A null map is replaced by a local one, so the matches are then not visible to the
            // caller.
            excludeIds = new HashMap<Long, Long>();
        }

        Cursor cursor = null;
        try {

            List<String> nameList = new ArrayList<String>();
            nameList.addAll(sourceMap.keySet());

            String[] projection = new String[] { ContactsContract.Data.DATA1,
                    ContactsContract.Data.CONTACT_ID };
            // formatNameList quotes each name into the SQL text itself; no selection arguments are
            // bound.
            String selection = ContactsContract.Data.DATA1 + " IN " + formatNameList(nameList);

            Logger.logDebug(TAG, "selection: " + selection);

            ContentResolver cr = LauncherApplication.getInstance().getContentResolver();
            cursor = cr.query(dataUri, projection, selection, null, null);

            // A failed query is only logged; the id list below is still built, from whatever
            // excludeIds holds at that point.
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(0);
                    long contactId = cursor.getLong(1);

                    Logger.logDebug(TAG, "name: " + name + ", contactId: "
                            + contactId);
                    // When several rows share a name, each later row overwrites the contact id
                    // stored for that name's id.
                    excludeIds.put(sourceMap.get(name), contactId);
                }
            }
        } catch (Exception e) {
            Logger.logDebugWithError(TAG, "error", e);
        } finally {
            LauncherUtils.closeQuietly(cursor);
        }

        List<Long> unMatchedIds = new ArrayList<Long>();
        Iterator<Entry<String, Long>> iter = sourceMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Long> entry = iter.next();
            // An id counts as matched when it is a key in excludeIds, and that includes keys the
            // caller put there before the call.
            if (!excludeIds.containsKey(entry.getValue())) {
                unMatchedIds.add(entry.getValue());
            }
        }

        return unMatchedIds;
    }

    /**
     * Finds the box around pixels whose alpha is above 100. It scans rows from the top, columns
     * from the left, columns from the right and rows from the bottom, and each scan stops at its
     * first hit. right and bottom hold the index of the last opaque column and row, so opaque
     * columns 10 to 109 give width 99. When no pixel passes the threshold, the defaults (0, 0,
     * width, height) remain.
     */
    public static void getVisibleBounds(Bitmap bitmap, Rect bounds) {
        int size = bitmap.getWidth() * bitmap.getHeight();
        // All pixels are copied once into a width*height int array, and all four scans read from
        // it.
        int[] bitmapPixels = new int[size];
        bitmap.getPixels(bitmapPixels, 0, bitmap.getWidth(), 0, 0,
                bitmap.getWidth(), bitmap.getHeight());

        boolean found = true;
        int left = 0;
        int right = bitmap.getWidth();

        int top = 0;
        int bottom = bitmap.getHeight();

        int width = bitmap.getWidth();

        found = true;
        // top
        for (int y = 0; y < bitmap.getHeight() && found; y++) {
            for (int x = 0; x < bitmap.getWidth() && found; x++) {
                // Row-major index: pixel (x, y) sits at y * width + x.
                if (Color.alpha(bitmapPixels[width * y + x]) > 100) {
                    top = y;
                    found = false;
                    // break leaves the inner loop, and the cleared found flag ends the outer loop
                    // too.
                    break;
                }
            }
        }

        found = true;
        // left
        for (int x = 0; x < bitmap.getWidth() && found; x++) {
            for (int y = 0; y < bitmap.getHeight() && found; y++) {
                if (Color.alpha(bitmapPixels[width * y + x]) > 100) {
                    left = x;
                    found = false;
                    break;
                }
            }
        }

        found = true;
        // right
        for (int x = bitmap.getWidth() - 1; x >= 0 && found; x--) {
            for (int y = 0; y < bitmap.getHeight() && found; y++) {
                if (Color.alpha(bitmapPixels[width * y + x]) > 100) {
                    right = x;
                    found = false;
                    break;
                }
            }
        }
        found = true;
        // bottom
        for (int y = bitmap.getHeight() - 1; y >= 0 && found; y--) {
            for (int x = 0; x <= bitmap.getWidth() - 1 && found; x++) {
                if (Color.alpha(bitmapPixels[width * y + x]) > 100) {
                    bottom = y;
                    found = false;
                    break;
                }
            }
        }

        bounds.set(left, top, right, bottom);
    }

    /**
     * Logs each name with its id list, for example "Ann: 5, 9, " with a trailing separator,
     * between two marker lines.
     */
    public static void printSameHashIdMap(Map<String, List<Long>> sameHashIdMap) {
        Logger.logDebug(TAG, "---------sameHashIdMap----------");
        for (Map.Entry<String, List<Long>> entry : sameHashIdMap.entrySet()) {
            StringBuilder sb = new StringBuilder();
            sb.append(entry.getKey());
            List<Long> idList = entry.getValue();
            sb.append(": ");
            for (int i = 0; i < idList.size(); i++) {
                sb.append(idList.get(i) + ", ");
            }
            Logger.logDebug(TAG, sb.toString());
        }
        Logger.logDebug(TAG, "---------sameHashIdMap----------");
    }

    /**
     * Returns true for a negative id, and also when the query throws, returns null or finds no
     * row. It returns false only when a row with that _ID exists under encryptedContactsUri.
     */
    public static boolean isContactMissing(long contactId) {
        boolean ret = true;
        if (contactId < 0) {
            return ret;
        }

        Cursor cursor = null;
        try {
            String[] projection = new String[] { ContactsContract.Contacts._ID };
            // The id is passed as a bound argument, not written into the selection text.
            String selection = ContactsContract.Contacts._ID + "=?";
            cursor = LauncherApplication.getInstance().getContentResolver().query(encryptedContactsUri,
                    projection, selection, new String[] { String.valueOf(contactId) }, null);
            if (null != cursor && cursor.getCount() > 0) {
                ret = false;
            }
        } catch (Exception e) {
        } finally {
            LauncherUtils.closeQuietly(cursor);
        }

        return ret;
    }

    /**
     * Scales a drawable so the smaller side of its opaque box equals the mask's visible width,
     * then copies a square of that width, centred on the box, into the middle of a size by size
     * bitmap. Example: size 144, mask width 120, a 200x200 source with box (20,20,180,180) gives
     * scale 120/160 = 0.75, a 150x150 drawing, scaleRect and src (15,15,135,135), and dst
     * (12,12,132,132).
     */
    public static Bitmap scaleDrawableByMask(Context context, Drawable contactDraw) {
        int size = context.getResources().getDimensionPixelSize(R.dimen.simple_app_icon_size);

        // contactDraw must not be null; its intrinsic size is read here, before any check.
        Logger.logDebug(
                TAG,
                "scaledDrawableByMask, source drawable, width: "
                        + contactDraw.getIntrinsicWidth() + ", height: "
                        + contactDraw.getIntrinsicHeight());

        // Measures the mask's opaque width once and shares it through the static field with
        // makeContactsPhoto.
        if (sMaskVisibleSize == -1) {
            Bitmap mask = BitmapFactory.decodeResource(context.getResources(),
                    R.mipmap.icon_mask_contacts);
            Rect visibleBounds = new Rect();
            getVisibleBounds(mask, visibleBounds);
            sMaskVisibleSize = visibleBounds.width();

            Logger.logDebug(TAG, "maskRect: " + visibleBounds
                    + ", sMaskVisibleSize: " + sMaskVisibleSize);

            mask.recycle();
        }

        final int desiredSize = sMaskVisibleSize;
        Rect srcRect = new Rect();
        // This is null only for a BitmapDrawable that holds no bitmap, such as a contact without a
        // photo.
        Bitmap srcBitmap = drawableToBitmap(contactDraw);
        if (null == srcBitmap) {
            Logger.logDebug(TAG, "srcBitmap is null.");
            return null;
        }

        getVisibleBounds(srcBitmap, srcRect);
        Logger.logDebug(TAG, "srcRect: " + srcRect);

        if (Math.abs(srcRect.left - (srcBitmap.getWidth() - srcRect.right)) > 10
                || srcRect.width() - srcRect.height() > 10) {
            getVisibleBounds(srcBitmap, srcRect);
            Logger.logDebug(TAG, "srcRect2: " + srcRect);
        }

        // The smaller opaque side sets the scale, so after scaling the other side equals or
        // exceeds desiredSize and is trimmed evenly below.
        int originalSize = srcRect.width() > srcRect.height() ? srcRect.height() : srcRect.width();

        Canvas tmpCanvas = new Canvas();
        double scale = 1.0f * desiredSize / originalSize;
        Logger.logDebug(TAG, "scale: " + scale);

        // The opaque box mapped into the scaled bitmap's coordinates, with each edge truncated to
        // a whole pixel.
        Rect scaleRect = new Rect((int) (srcRect.left * scale), (int) (srcRect.top * scale),
                (int) (srcRect.right * scale), (int) (srcRect.bottom * scale));
        Logger.logDebug(TAG, "scaleRect: " + scaleRect);
        int scaleWidth = (int) (srcBitmap.getWidth() * scale);
        int scaleHeight = (int) (srcBitmap.getHeight() * scale);

        Logger.logDebug(TAG, "scaleWidth: " + scaleWidth + ", scaleHeight: "
                + scaleHeight);

        Bitmap scaledIcon = Bitmap.createBitmap(scaleWidth, scaleHeight, Bitmap.Config.ARGB_8888);
        tmpCanvas.setBitmap(scaledIcon);

        Rect oldBounds = new Rect();
        oldBounds.set(contactDraw.getBounds());

        // directly use scaleWidth and scaleHeight, can scale the srcBitmap.
        contactDraw.setBounds(0, 0, scaleWidth, scaleHeight);
        contactDraw.draw(tmpCanvas);
        // srcBitmap is recycled only after contactDraw.draw, because for a BitmapDrawable it is
        // the same bitmap that was just drawn.
        srcBitmap.recycle();

        // Trims half the excess from each side to leave a square of about desiredSize centred on
        // the opaque box. With an odd excess the halves truncate: a width of 125 against 120 trims
        // 2 per side and leaves 121.
        Rect src = new Rect(scaleRect.left + (scaleRect.width() - desiredSize) / 2,
                scaleRect.top + (scaleRect.height() - desiredSize) / 2,
                scaleRect.right - (scaleRect.width() - desiredSize) / 2,
                scaleRect.bottom - (scaleRect.height() - desiredSize) / 2);

        // The desiredSize square centred in the icon; if desiredSize exceeded size, the offsets
        // would go negative and the photo would run past the edges.
        Rect dst = new Rect((size - desiredSize) / 2,
                (size - desiredSize) / 2, size
                - (size - desiredSize) / 2,
                size - (size - desiredSize) / 2);

        Logger.logDebug(TAG, "src: " + src);
        Logger.logDebug(TAG, "dst: " + dst);

        Bitmap newIcon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        tmpCanvas.setBitmap(newIcon);

        // drawBitmap stretches src onto dst, which absorbs the one-pixel difference left by an odd
        // trim.
        tmpCanvas.drawBitmap(scaledIcon, src, dst, paint);
        tmpCanvas.setBitmap(null);
        scaledIcon.recycle();

        return newIcon;
    }

    /**
     * Renders names as a quoted SQL list, for example [Ann, O'Neil] gives ('Ann','O''Neil').
     * String.valueOf turns a null element into the text null, and a null or empty list throws
     * RuntimeException.
     */
    public static String formatNameList(List<String> srcList) {
        if (null == srcList || srcList.isEmpty()) {
            throw new RuntimeException("illegal arguments!");
        }

        StringBuilder builder = new StringBuilder();
        builder.append("(\'");
        for (int i = 0; i < srcList.size(); i++) {
            // quotes are doubled so the values stay inside the SQL string literals
            if (i < srcList.size() - 1) {
                builder.append(String.valueOf(srcList.get(i)).replace("\'", "\'\'"));
                builder.append("\',\'");
            } else {
                builder.append(String.valueOf(srcList.get(i)).replace("\'", "\'\'"));
            }
        }
        builder.append("\')");

        return builder.toString();
    }

    /**
     * Matches names that several stored ids share. Each Data row whose DATA1 equals a name takes
     * the first id still in that name's list, records it in matchedIdMap as stored id to contact
     * id, and removes it from the list, so the caller's lists are used up in place. The ids left
     * in any list come back as the set that found no contact. Example: {"Ann": [5, 9]} with one
     * Ann row for contact 42 gives {5->42} and returns {9}.
     */
    public static Set<Long> getUpdatedContactsList(Map<String, List<Long>> sameHashIdMap,
            Map<Long, Long> matchedIdMap) {
        Logger.logDebug(TAG, "getUpdatedContactsList for sameHashIdMap...");
        // Null or empty input returns the immutable empty set without a query.
        if (null == sameHashIdMap || sameHashIdMap.isEmpty()) {
            return Collections.emptySet();
        }

        if (null == matchedIdMap) {
            matchedIdMap = new HashMap<Long, Long>();
        }

        // The map dump is built only when logging is enabled.
        if (Logger.logEnabled) {
            printSameHashIdMap(sameHashIdMap);
        }

        Cursor cursor = null;
        try {

            List<String> nameList = new ArrayList<String>();
            nameList.addAll(sameHashIdMap.keySet());

            String[] projection = new String[] { ContactsContract.Data.DATA1,
                    ContactsContract.Data.CONTACT_ID };
            String selection = ContactsContract.Data.DATA1 + " IN " + formatNameList(nameList);

            Logger.logDebug(TAG, "selection: " + selection);

            ContentResolver cr = LauncherApplication.getInstance().getContentResolver();
            cursor = cr.query(dataUri, projection, selection, null, null);

            if (null != cursor && cursor.moveToFirst()) {
                 Logger.logDebug(TAG, "count:  " + cursor.getCount());
                do {
                    String name = cursor.getString(0);
                    long contactId = cursor.getLong(1);

                    Logger.logDebug(TAG, "name: " + name + ", contactId: "
                            + contactId);

                    // Rows beyond the number of stored ids for a name find an empty list and are
                    // skipped, so each stored id is taken at most once. The remove(0) sits inside
                    // the log call's argument, and Java evaluates it whether or not the log
                    // prints. Removing that log line would stop ids from being used up.
                    if (sameHashIdMap.containsKey(name) && sameHashIdMap.get(name).size() > 0) {
                        matchedIdMap.put(sameHashIdMap.get(name).get(0), contactId);
                        Logger.logDebug(TAG,
                                "find contact: " + sameHashIdMap.get(name).remove(0));
                    } else {
                        Logger.logDebug(TAG,
                                "there is other contact has same HashId in contact database, just igore it.");
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.logDebugWithError(TAG, "error", e);
        } finally {
            LauncherUtils.closeQuietly(cursor);
        }

        Logger.logDebug(TAG, "size: " + sameHashIdMap.size());
        // If the query failed part way, the lists hold whatever was not yet taken, and all of it
        // is returned.
        Set<Long> set = new HashSet<Long>();
        Iterator<Entry<String, List<Long>>> iter = sameHashIdMap.entrySet().iterator();
        while (iter.hasNext()) {
            Entry<String, List<Long>> entry = iter.next();
            Logger.logDebug(TAG, "value: " + entry.getValue());
            set.addAll(entry.getValue());
        }

        return set;
    }

    /**
     * True when the photo stream decodes to a bitmap; a contact without a photo gives a null
     * stream, which decodes to null and gives false.
     */
    public static boolean hasContactPhoto(Context context, long contactsId) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(ContactsUtils.encryptedContactsUri, contactsId);
        InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(resolver, uri);
        try {
            return BitmapFactory.decodeStream(input) != null;
        } finally {
            LauncherUtils.closeQuietly(input);
        }
    }

    /**
     * Returns the contact's DISPLAY_NAME, or an empty string when no row is found. Only
     * IllegalArgumentException is caught; any other exception reaches the caller after the cursor
     * is closed.
     */
    public static String getContactName(Context context, long contactId) {
        String contactName = "";
        ContentResolver resolver = context.getContentResolver();
        Uri contentUri = ContentUris.withAppendedId(ContactsUtils.encryptedContactsUri, contactId);
        Cursor cursor = null;
        try {
            // A null projection fetches every column, and DISPLAY_NAME is then looked up by name.
            cursor = resolver.query(contentUri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts
                        .DISPLAY_NAME));
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            SimpleUtilities.closeQuietly(cursor);
        }
        Logger.logVerbose(TAG, "getContactsName contactId: " + contactId);
        return contactName;
    }

    /**
     * Returns the ids from notExistIds that the Contacts table no longer has. The list must not be
     * null, and an empty list returns an empty result without a query. If the query fails,
     * including a null cursor failing at getColumnIndex, allIds stays empty and every input id is
     * returned.
     */
    public static List<Long> getFakedDeleteList(List<Long> notExistIds) {
        List<Long> deleteList = new ArrayList<Long>();
        if (notExistIds.size() > 0) {
            String[] contactProjections =
                    new String[]{ContactsContract.Contacts._ID,
                            ContactsContract.Contacts.DISPLAY_NAME};

            List<Long> allIds = new ArrayList<Long>();
            Cursor contactsCursor = null;
            String where = ContactsContract.Contacts._ID +
                    " IN " + ContactsUtils.formatIdList(notExistIds);
            Logger.logVerbose(TAG, "getFakedDeleteList selection:" + where);
            try{
                contactsCursor = LauncherApplication.getInstance().getContentResolver().query(ContactsUtils.encryptedContactsUri,
                        contactProjections, where, null, null);
                int columnIndex = contactsCursor.getColumnIndex(ContactsContract.Contacts._ID);
                while (contactsCursor.moveToNext()) {
                    long id = contactsCursor.getLong(columnIndex);
                    allIds.add(id);
                    Logger.logVerbose(TAG, "getFakedDeleteList id:" + id);
                }}
            catch (Exception e){
                Logger.logErrorWithError(TAG, "query contact database error: ", e);
            }finally {
                LauncherUtils.closeQuietly(contactsCursor);
            }
            for (Long id : notExistIds) {
                // allIds.contains is a linear scan, so this check is quadratic in the list size.
                if (!allIds.contains(id)) {
                    Logger.logDebug(TAG, "add id to deleteList: " + id);
                    deleteList.add(id);
                    Logger.logVerbose(TAG, "getFakedDeleteList delete:" + id);
                }
            }
        }
        return deleteList;
    }

    /**
     * Contacts are matched again by name (see ContactReceiver), so the name serves as the hash id.
     */
    public static String getContactHashId(Context context, long contactId) { return getContactName(context, contactId); }
    /**
     * These aliases forward their arguments unchanged to getFakedDeleteList, getUnmatchedIds and
     * getUpdatedContactsList.
     */
    public static List<Long> getRemovedContactIds(List<Long> contactIds) { return getFakedDeleteList(contactIds); }
    public static List<Long> matchUniqueNameContacts(HashMap<String, Long> nameToId, HashMap<Long, Long> matchedIds) { return getUnmatchedIds(nameToId, matchedIds); }
    public static Set<Long> matchSameNameContacts(HashMap<String, List<Long>> nameToIds, HashMap<Long, Long> matchedIds) { return getUpdatedContactsList(nameToIds, matchedIds); }
}
