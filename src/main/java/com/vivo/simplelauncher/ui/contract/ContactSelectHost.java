package com.vivo.simplelauncher.ui.contract;

import com.vivo.simplelauncher.LauncherStateListener;

/**
 * Contract between the contact selector view (MultiContactSelectView) and its presenter.
 */
public class ContactSelectHost {

    /**
     * Implemented by the presenter, which slides the selector in and out.
     */
    public interface ItemCallbacks extends LauncherStateListener {

        void showContactList(boolean isAnim);

        void setContactListVisible(boolean isAnim);

        default void onShowSelector(boolean isAnim) {
            showContactList(isAnim);
        }

        default void onHideSelector(boolean isAnim) {
            setContactListVisible(isAnim);
        }
    }
}
