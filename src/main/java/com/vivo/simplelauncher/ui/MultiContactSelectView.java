/*
 * Shows a full-screen contact picker. After inflation it sets up the title bar, a pinned-header
 * list backed by ContactAdapter and an alphabet thumb strip, then starts loader 0, which queries
 * the contacts provider. Loader results go through onLoadFinished to showCursor, which switches
 * between the empty view and the indexer and hands the cursor to the adapter. showSelector reloads
 * both the query and the set of contact ids already on the desktop before telling the presenter,
 * and hideSelector hands off to the presenter and restores the status and navigation bar styles.
 * setPresenter must be called before either method, since both use presenter without a null check.
 */
package com.vivo.simplelauncher.ui;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.common.AbcThumbsSelect;
import com.vivo.common.BbkTitleView;
import com.vivo.simplelauncher.LauncherApplication;
import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.changed.feature.FeatureSwitch;
import com.vivo.simplelauncher.data.SimpleLauncherModel;
import com.vivo.simplelauncher.data.adapter.ContactAdapter;
import com.vivo.simplelauncher.data.collection.VersionedList;
import com.vivo.simplelauncher.data.item.ContactsItemInfo;
import com.vivo.simplelauncher.defaults.LauncherEnvironmentManager;
import com.vivo.simplelauncher.ui.contract.ContactSelectHost;
import com.vivo.simplelauncher.util.Logger;
import com.vivo.simplelauncher.util.SimpleUtilities;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The raw LoaderCallbacks type is why onLoadFinished receives an Object and casts it to Cursor.
 */
public class MultiContactSelectView extends RelativeLayout implements LoaderManager.LoaderCallbacks,
		AbsListView.OnScrollListener {
	private BbkTitleView titleView = null;
	private TextView emptyView = null;
	private PinnedHeaderListView listView = null;
	private ContactAdapter adapter = null;
	private AbcThumbsSelect alphabetIndexer = null;
	/**
	 * This single set is given to the adapter when it is built and refilled in place by
	 * getDesktopContactsId, so the adapter always holds the same instance.
	 */
	private Set<Long> desktopContactIds = new HashSet<Long>();
	private View headerView;
	
	ContactSelectHost.ItemCallbacks presenter = null;
	
	public MultiContactSelectView(Context context) {
		super(context);
	}
	
	public MultiContactSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MultiContactSelectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private void initViews() {
	    if (SimpleUtilities.isRomVersion9OrLater() || SimpleUtilities.isRomVersion12OrLater()) {
	        setBackground(getContext().getDrawable(R.drawable.list_view_bg_color_9_0));
	    }
		titleView = (BbkTitleView)findViewById(R.id.title_btn_view);
		
		// On ROM 13 or later the default title bar is hidden and the alternate one replaces it in
		// titleView, so all later title setup applies to the visible bar.
		if (SimpleUtilities.isRomVersion13OrLater()) {
		    titleView.setVisibility(View.GONE);
		    titleView = (BbkTitleView)findViewById(R.id.title_btn_view_os2);
		    titleView.setVisibility(View.VISIBLE);
		}
		
		titleView.getCenterView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				scrollToTop();
			}
		});
		listView = (PinnedHeaderListView)findViewById(R.id.listview);
		
		titleView.setCenterText(getContext().getString(R.string.edit_contact_in_destop));
		titleView.setLeftButtonText(getContext().getString(R.string.dlg_cancle));
		titleView.setLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK);
		titleView.showLeftButton();
		titleView.setLeftButtonClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideSelector(true);
			}
		});
		
		emptyView = (TextView)findViewById(android.R.id.empty);
		
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The newest ROM check comes first, so a device that passes the 13 check gets the os2
		// header no matter what the older checks return.
		int resId = R.layout.contact_select_item_header;
		if (SimpleUtilities.isRomVersion13OrLater()) {
		    resId = R.layout.contact_select_item_header_os2;
		} else if (SimpleUtilities.isRomVersion12OrLater()) {
		    resId = R.layout.contact_select_item_header_os1;
		} else if (SimpleUtilities.isRomVersion9OrLater()) {
		    resId = R.layout.contact_select_item_header_9_0;
		}
		headerView=inflater.inflate(resId , listView, false);
		listView.setPinnedHeaderView(headerView);
		
		adapter = new ContactAdapter(getContext(), null, null, null, desktopContactIds);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(adapter);
		listView.setDivider(null);
		
		// The height of the section header, used as the top offset when a label's position is not
		// a section start.
		final int itemHeight = getResources().getDimensionPixelSize(R.dimen.list_item_header_height);
		alphabetIndexer = (AbcThumbsSelect)findViewById(R.id.alphabet_indexer);
		alphabetIndexer.setThumbsTouchListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(adapter!=null&&adapter.getIndexer()!=null&&listView!=null){
					AlphabetIndexer mAlphabetIndexer=adapter.getIndexer();
					String label=((TextView)v).getText().toString();
					
					// The "~" thumb is looked up as "★" in the indexer.
					if (label.equalsIgnoreCase("~"))
						label = "★";
					
					Logger.logDebug("SimpleLauncher.MultiContactSelectView", "label: "+label);
					int position=mAlphabetIndexer.getPositionForLabel(label);
					// A section start is scrolled flush to the top. Any other position is placed
					// itemHeight below the top so the pinned header does not cover it.
					if (mAlphabetIndexer.hasSectionAt(position)) {
					    listView.setSelection(position);
					} else {
					    listView.setSelectionFromTop(position, itemHeight);
					}
				}else{
					Logger.logError("SimpleLauncher.MultiContactSelectView", "adapter, indexer and listView should not be null !");
				}
				
			}
		});
		
		// The indexer keeps its own padding unless overridden: curved screens replace the right
		// side, ROM 12 (but not 13) replaces top and bottom, and ROMs below 12 keep the padding
		// and set the thumb text height instead.
		int paddingLeft = alphabetIndexer.getPaddingLeft();
        int paddingRight = alphabetIndexer.getPaddingRight();
        int paddingTop = alphabetIndexer.getPaddingTop();
        int paddingBottom = alphabetIndexer.getPaddingBottom();
        if (LauncherEnvironmentManager.getInstance().isCurvedScreen()) {
            paddingRight = getResources().getDimensionPixelSize(R.dimen.curved_thumbs_padding_right);
        }

        if (SimpleUtilities.isRomVersion13OrLater()) {
        } else if (SimpleUtilities.isRomVersion12OrLater()) {
            paddingTop = getResources().getDimensionPixelSize(R.dimen.contact_thumbs_margin_top);
            paddingBottom = getResources().getDimensionPixelSize(R.dimen.contact_thumbs_margin_bottom);
        } else {
            alphabetIndexer.setThumbsTextHeight((int) getResources().getDimension(
                    R.dimen.contact_list_thumbs_text_height));
        }
		alphabetIndexer.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

		SimpleMainLauncher.getInstance().getLoaderManager();
		LoaderManager.enableDebugLogging(Logger.logEnabled);
		// Loader id 0 with this view as callbacks; refreshList restarts the same id to query
		// again.
		SimpleMainLauncher.getInstance().getLoaderManager().initLoader(0, null, this);
		onCreateLoader(0, null);

	}
	
	/**
	 * The bottom padding matches the navigation bar height only while the bar is shown; otherwise
	 * the padding is left as it is.
	 */
	private void applyWindowInsets() {
        if (FeatureSwitch.getInstance().isNavigationBarShown()) {
            setPadding(getPaddingStart(), getPaddingTop(), getPaddingEnd(),
                    FeatureSwitch.getInstance().getNavigationBarHeight());
        }
    }

	/**
	 * The set is cleared first, so contacts removed from the desktop drop out. Each getContactId
	 * value is widened to long to match the Set<Long> type.
	 */
	private void getDesktopContactsId(){
		desktopContactIds.clear();
		VersionedList<ContactsItemInfo> contacts =
				SimpleLauncherModel.getInstance(LauncherApplication.getInstance()).getContactCollection();
		for(int i = 0; i < contacts.size(); i++){
			desktopContactIds.add((long)contacts.get(i).getContactId());
		}
	}
	
	private Set<Long> getSelectedList() {
        // Before initViews has created the adapter, this returns an empty set instead of null.
        return adapter != null ? adapter.getSelectedIds() : Collections.<Long>emptySet();
	}
	
	public void refreshList(){
	    Logger.logDebug("SimpleLauncher.MultiContactSelectView", "updateList");
	    // The restart queries again asynchronously, while the desktop ids below are refreshed at
	    // once. The adapter therefore redraws with the new ids over the old cursor until the new
	    // one arrives.
	    SimpleMainLauncher.getInstance().getLoaderManager().restartLoader(0, null, this);
		getDesktopContactsId();
		if (adapter != null) {
		    adapter.setDesktopContactIds(desktopContactIds);
            adapter.notifyDataSetChanged();
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
		Uri baseUri = ContactsContract.Contacts.CONTENT_URI;
		// Two query parameters are added to the contacts URI. The projection asks for
		// phonebook_label along with id, name and lookup key, and rows are ordered by sort_key.
		Uri uri = baseUri.buildUpon().appendQueryParameter("encrypt", " < 2")
				.appendQueryParameter("android.provider.extra.ADDRESS_BOOK_INDEX", "true").build();
		String[] projection = { "_id", "display_name", "lookup", "phonebook_label" };
		return new CursorLoader(getContext(), uri, projection, null, null,
				"sort_key");
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		showCursor(loader, (Cursor)data);
	}
	
	public void showCursor(Loader<Cursor> loader, Cursor data) {
        Logger.logDebug("SimpleLauncher.MultiContactSelectView", "onLoadFinished..." + data);
        // If either view is still null, visibility is left unchanged but the cursor is still
        // passed on. A null or zero-row cursor hides the indexer and shows the empty view.
        if (alphabetIndexer != null && emptyView != null) {
            if (data != null && data.getCount() > 0) {
                alphabetIndexer.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                alphabetIndexer.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
        if (adapter != null) {
            adapter.changeCursor(data);
        }
	}
	
	public void showSelector(boolean showAnimation) {
		// The list is refreshed before the presenter is told to show the selector, so the query is
		// already restarted when the panel appears.
		refreshList();
		presenter.onShowSelector(showAnimation);
		applyWindowInsets();

		SimpleUtilities.setLightStatusBar(SimpleMainLauncher.getInstance().getWindow(), true);
		
        if (FeatureSwitch.getInstance().isNavigationBarShown() && SimpleMainLauncher.getInstance() != null) {
            SimpleUtilities.setNavigationBarStyle(SimpleMainLauncher.getInstance().getWindow(), true, true);
        }
	}
	
	public void scrollToTop(){
		if(listView!=null) {
			listView.smoothScrollToPosition(0);
		}
	}
	
	public void hideSelector(boolean showAnimation){
		presenter.onHideSelector(showAnimation);
        // Scrolling back to the top on hide means the next showSelector starts at the first entry.
        scrollToTop();

		SimpleUtilities.setLightStatusBar(SimpleMainLauncher.getInstance().getWindow(), false);
		
		if (FeatureSwitch.getInstance().isNavigationBarShown() && SimpleMainLauncher.getInstance() != null) {
            SimpleUtilities.setNavigationBarStyle(SimpleMainLauncher.getInstance().getWindow(), false, true);
        }
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    // 326 is a device-specific key code
	    if (SimpleUtilities.isRomVersion12OrLater() && event.getAction() == KeyEvent.ACTION_UP
	            && event.getKeyCode() == 326) {
	        scrollToTop();
	        return true;
	    }
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// initViews runs here because its findViewById calls need the inflated children to exist.
		initViews();
	}
	
	@Override
	public void onLoaderReset(Loader loader) {
		// When the loader resets, the adapter's cursor is dropped and the list is invalidated so
		// no rows from the old cursor stay on screen.
		if (adapter != null) {
		    adapter.changeCursor(null);
		    adapter.notifyDataSetInvalidated();
		}
	}
	
	public void setPresenter(ContactSelectHost.ItemCallbacks presenter){
		this.presenter = presenter;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The pinned header follows the first visible position on every scroll callback.
		if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView)view).updatePinnedHeader(firstVisibleItem);
        }
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
	}
}
