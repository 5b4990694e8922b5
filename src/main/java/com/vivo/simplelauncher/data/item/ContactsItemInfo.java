/*
 * Represents a contact shortcut of item type 40. Its contact URI is kept on the item itself and is
 * written to the "uri" column after the base columns.
 */
package com.vivo.simplelauncher.data.item;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.vivo.simplelauncher.util.Logger;

public class ContactsItemInfo extends ItemInfo {
    private String uri;

    public ContactsItemInfo(String uri) {
        this.uri = uri;
        getAttributes().setItemType(40, getCollectionHash());
    }

    @Override
    public void fillValues(Context context, ContentValues values) {
        super.fillValues(context, values);
        values.put("uri", this.uri);
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return this.uri;
    }

    /**
     * Reads the id from the URI's last path segment. A null or unparsable URI is logged and gives
     * -1, and an id beyond the int range is truncated by the cast.
     */
    public int getContactId() {
        try {
            Uri phoneUri = Uri.parse(this.uri);
            return (int) ContentUris.parseId(phoneUri);
        } catch (Exception e) {
            Logger.logDebug("SimpleLauncher.ContactsItemInfo", "getContactId, parseIdEX: " + e);
            return -1;
        }
    }
}
